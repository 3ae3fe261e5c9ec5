/*
 * The marketplace server stand-in's delivery endpoints (see MarketplaceServer): a delivery agent's
 * business (delivery_agents), its delivery managers (delivery_managers), the delivery requests it
 * serves (delivery_requests, which a checkout's delivery/add appends to) and in-kind deliveries
 * from warehouses (delivery_requests_in_kind, from the warehouses of storage_facilities).
 */
package marketplace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Deliveries {

    static void register(MarketplaceServer server) {
        server.endpoint("delivery/update_business", request -> {
            JSONObject agent = server.find("delivery_agents", "trId", request.optString("trId"));
            if (agent == null) return MarketplaceServer.failure("Unknown delivery agent");
            if (request.optString("bizTitle").isEmpty() || request.optString("contractNo").isEmpty()
                    || request.optString("emailAddress").isEmpty()) {
                return MarketplaceServer.failure("Please fill in the business details");
            }
            agent.put("trTitle", request.getString("bizTitle"));
            agent.put("trContractNo", request.getString("contractNo"));
            agent.put("trEmail", request.getString("emailAddress"));
            return MarketplaceServer.ok().put("message", "Business details updated")
                    .put("transporters", new JSONArray().put(agent));
        });

        server.endpoint("delivery/staff_fetch", request -> {
            if (server.find("delivery_agents", "trId", request.optString("trId")) == null) {
                return MarketplaceServer.failure("Unknown delivery agent");
            }
            return MarketplaceServer.ok().put("delivery_managers", server.rows("delivery_managers", "delMAgentShopId", request.getString("trId")));
        });

        server.endpoint("delivery/staff_update", request -> {
            String trId = request.optString("trId");
            if (server.find("delivery_agents", "trId", trId) == null) return MarketplaceServer.failure("Unknown delivery agent");
            JSONArray members = request.optJSONArray("staffMembers");
            if (members == null) return MarketplaceServer.failure("No staff members given");
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (member.optString("fullName").isEmpty() || member.optString("phoneNumber").isEmpty()) {
                    return MarketplaceServer.failure("Please add all details");
                }
            }
            // The list sent is the agent's whole list of managers: those left out are removed
            JSONArray managers = server.table("delivery_managers");
            for (int i = managers.length() - 1; i >= 0; i--) {
                JSONObject manager = managers.getJSONObject(i);
                if (trId.equals(manager.optString("delMAgentShopId")) && !kept(members, manager.optString("delMId"))) {
                    managers.remove(i);
                }
            }
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                JSONObject manager = member.optString("delMId").isEmpty() ? null
                        : server.find("delivery_managers", "delMId", member.getString("delMId"));
                if (manager == null || !trId.equals(manager.optString("delMAgentShopId"))) {
                    manager = new JSONObject().put("delMId", server.nextId("delivery_managers", "delMId"))
                            .put("delMAgentShopId", trId);
                    managers.put(manager);
                }
                manager.put("fullName", member.getString("fullName"));
                manager.put("phoneNumber", member.getString("phoneNumber"));
                manager.put("delMDistrictsServed", districts(member.opt("delMDistrictsServed")));
                manager.put("delMUserId", managerAccount(server, member));
            }
            return MarketplaceServer.ok().put("message", "Delivery managers updated");
        });

        server.endpoint("delivery/update_service", request -> {
            JSONObject service = server.find("delivery_requests", "servId", request.optString("servId"));
            if (service == null) return MarketplaceServer.failure("Unknown delivery request");
            JSONObject order = service.getJSONObject("orderDetail");
            String status = service.getString("servStatus");
            String newStatus = request.optString("newStatus");
            if (newStatus.equals("IN_TRANSIT") && (status.equals("PENDING") || status.equals("ENROUTE"))) {
                if (!order.optString("ordCollectionCode").equals(request.optString("collectionCode"))) {
                    return MarketplaceServer.failure("Wrong collection code");
                }
            } else if (newStatus.equals("DELIVERED") && status.equals("IN_TRANSIT")) {
                if (!order.optString("ordDeliveryCode").equals(request.optString("deliveryCode"))) {
                    return MarketplaceServer.failure("Wrong delivery code");
                }
                service.put("servDateTimeDelivered", MarketplaceServer.now());
                order.put("ordStatus", "DELIVERED");
            } else {
                return MarketplaceServer.failure("This request can no longer be modified");
            }
            service.put("servStatus", newStatus);
            return MarketplaceServer.ok().put("message", "Delivery updated");
        });

        server.endpoint("DeliveryInKind/update_service", request -> {
            JSONObject service = server.find("delivery_requests_in_kind", "servId", request.optString("servId"));
            if (service == null) return MarketplaceServer.failure("Unknown delivery request");
            if (!request.optString("newStatus").equals("IN_TRANSIT") || !service.getString("servStatus").equals("PENDING")) {
                return MarketplaceServer.failure("This request can no longer be modified");
            }
            if (!service.optString("servCollectionCode").equals(request.optString("collectionCode"))) {
                return MarketplaceServer.failure("Wrong collection code");
            }
            service.put("servStatus", "IN_TRANSIT");
            return MarketplaceServer.ok().put("message", "Delivery updated");
        });

        // The requests in the districts the agent serves
        server.query("delivery_requests", request -> {
            JSONObject agent = server.find("delivery_agents", "trId", request.optString("trId"));
            if (agent == null) return MarketplaceServer.failure("Unknown delivery agent");
            JSONArray served = districts(agent.opt("trDistrictsServed"));
            JSONArray found = new JSONArray();
            JSONArray requests = server.table("delivery_requests");
            for (int i = 0; i < requests.length(); i++) {
                JSONObject service = requests.getJSONObject(i);
                String transporter = service.optString("servTransporterId");
                if (listed(served, service.optString("servCustomerDistrictId"))
                        && (transporter.isEmpty() || transporter.equals(agent.getString("trId")))) {
                    JSONObject shown = new JSONObject(service.toString());
                    shown.getJSONObject("orderDetail").remove("ordCollectionCode");
                    found.put(shown);
                }
            }
            return new JSONObject().put("delivery_requests", found);
        });

        // The in-kind deliveries given to the agent, with their warehouse's title and address
        server.query("delivery_requests_in_kind", request -> {
            JSONArray found = new JSONArray();
            JSONArray given = server.rows("delivery_requests_in_kind", "servTransporterId", request.optString("trId"));
            for (int i = 0; i < given.length(); i++) {
                JSONObject shown = new JSONObject(given.getJSONObject(i).toString());
                shown.remove("servCollectionCode");
                JSONObject warehouse = server.find("storage_facilities", "stFId", shown.optString("servWarehouseId"));
                found.put(shown.put("warehouseTitle", warehouse.optString("stFTitle")).put("warehouseLocation", warehouse.optString("stFPhyAddress")));
            }
            return new JSONObject().put("delivery_requests_in_kind", found);
        });
    }

    /** The manager's user: the one with the phone number, else a new delivery manager account with the default password (setting 28). */
    private static String managerAccount(MarketplaceServer server, JSONObject member) throws JSONException {
        JSONObject user = server.find("users", "userPhone", member.getString("phoneNumber"));
        if (user == null) {
            String[] names = member.getString("fullName").trim().split("\\s+", 2);
            user = new JSONObject().put("userId", server.nextId("users", "userId"))
                    .put("userFirstName", names[0]).put("userLastName", names.length > 1 ? names[1] : "")
                    .put("userPhone", member.getString("phoneNumber")).put("userEmail", "")
                    .put("userPassword", server.setting("28")).put("userRoleGroup", "12").put("userHouseholdUUID", "");
            server.table("users").put(user);
        }
        return user.getString("userId");
    }

    /** District ids as strings, from an array or its text (the app may send "[1, 2]"). */
    private static JSONArray districts(Object value) throws JSONException {
        JSONArray ids = value instanceof JSONArray ? (JSONArray) value
                : value == null || value.toString().isEmpty() ? new JSONArray() : new JSONArray(value.toString());
        JSONArray strings = new JSONArray();
        for (int i = 0; i < ids.length(); i++) strings.put(ids.getString(i));
        return strings;
    }

    private static boolean listed(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) return true;
        }
        return false;
    }

    private static boolean kept(JSONArray members, String delMId) {
        for (int i = 0; i < members.length(); i++) {
            if (delMId.equals(members.optJSONObject(i).optString("delMId"))) return true;
        }
        return false;
    }
}
