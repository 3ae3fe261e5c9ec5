/*
 * The marketplace server stand-in's user endpoints (see MarketplaceServer): sign in, password
 * reset and registration, on the stored users and their businesses.
 */
package marketplace;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Users {

    /** The customer types as the sign-up form offers them, in the order of their ids 1..4. */
    private static final List<String> CUSTOMER_TYPES = Arrays.asList("Beneficiary", "School", "Agency", "General public");
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(MarketplaceServer server) {
        server.endpoint("Users/login", request -> {
            JSONObject user = account(server, request.optString("emailOrPhone"));
            if (user == null || !user.optString("userPassword").equals(request.optString("userPassword"))) {
                return MarketplaceServer.failure("Wrong phone number, email or password");
            }
            return signedIn(server, user);
        });

        // The new password goes to the user by SMS or email; here the outbox table keeps it.
        server.endpoint("Users/password_reset", request -> {
            String to = request.optString("emailOrPhone");
            JSONObject user = account(server, to);
            if (user == null) return MarketplaceServer.failure("No account with " + to);
            String password = String.format("%06d", RANDOM.nextInt(1_000_000));
            user.put("userPassword", password);
            server.table("outbox").put(new JSONObject().put("to", to).put("text", "Your new password is " + password));
            return MarketplaceServer.ok().put("message", "A new password has been sent to " + to);
        });

        server.endpoint("Users/register", request -> {
            String phone = request.optString("phoneNumber");
            if (server.find("users", "userPhone", phone) != null) {
                return MarketplaceServer.failure("The phone number " + phone + " is already registered");
            }
            String type = request.optString("regUserType");
            String custTypeId = String.valueOf(CUSTOMER_TYPES.indexOf(request.optString("regCustType")) + 1);
            String role = type.equals("retailer") ? "3" : type.equals("supplier") ? "6" : custTypeId.equals("2") ? "10" : "4";
            String userId = server.nextId("users", "userId");
            String now = MarketplaceServer.now();
            JSONObject user = new JSONObject().put("userId", userId)
                    .put("userFirstName", request.optString("firstName")).put("userLastName", request.optString("lastName"))
                    .put("userPhone", phone).put("userEmail", request.optString("emailAddress"))
                    .put("userPassword", request.optString("userPassword")).put("userRoleGroup", role).put("userHouseholdUUID", "");
            server.table("users").put(user);
            switch (type) {
                case "retailer":
                    server.table("retailers").put(new JSONObject().put("retId", server.nextId("retailers", "retId")).put("retUserId", userId)
                            .put("retContractNo", request.optString("contractNo")).put("retTitle", request.optString("regBizTitle"))
                            .put("retRegionId", request.optString("regionId")).put("retDistrictId", request.optString("districtId"))
                            .put("retLatitude", "").put("retLongitude", "").put("retApproved", "0").put("retDateRegistered", now)
                            .put("retMerchantId", "").put("retContractExpiry", "").put("contractExpired", "0"));
                    break;
                case "supplier":
                    server.table("suppliers").put(new JSONObject().put("suppId", server.nextId("suppliers", "suppId")).put("suppUserId", userId)
                            .put("suppContractNo", request.optString("contractNo")).put("suppTitle", request.optString("regBizTitle"))
                            .put("suppType", request.optString("regSuppType")).put("suppCountryId", request.optString("countryId"))
                            .put("suppLatitude", "").put("suppLongitude", "").put("suppApproved", "0").put("suppDateRegistered", now));
                    break;
                default:
                    server.table("customers").put(new JSONObject().put("custUserId", userId).put("custTypeId", custTypeId)
                            .put("custContractNo", request.optString("contractNo")).put("custLocationId", request.optString("locationId"))
                            .put("custSchoolTitle", request.optString("schoolTitle")));
            }
            return signedIn(server, user).put("message", "Welcome, your account has been created");
        });
    }

    /** The user whose phone number or email is the given one. */
    private static JSONObject account(MarketplaceServer server, String phoneOrEmail) throws JSONException {
        JSONObject user = server.find("users", "userPhone", phoneOrEmail);
        return user != null ? user : server.find("users", "userEmail", phoneOrEmail);
    }

    /** What the app stores on sign in: the user, and the businesses and details of the user's role. */
    private static JSONObject signedIn(MarketplaceServer server, JSONObject user) throws JSONException {
        String userId = user.getString("userId");
        JSONObject answer = MarketplaceServer.ok().put("users", new JSONArray().put(copy(user, "userPassword")));
        switch (user.optString("userRoleGroup")) {
            case "3": // retailer: the shops owned, with their staff
                JSONArray shops = rows(server, "retailers", "retUserId", Set.of(userId), "retUserId");
                answer.put("vendors", shops).put("staff", rows(server, "retailer_staff", "asRetailerId", ids(shops, "retId")));
                break;
            case "8": // retail staff: the staff row and its shop
                JSONArray staff = rows(server, "retailer_staff", "asUserId", Set.of(userId));
                answer.put("staff", staff).put("vendors", rows(server, "retailers", "retId", ids(staff, "asRetailerId"), "retUserId"));
                break;
            case "6":
                answer.put("suppliers", rows(server, "suppliers", "suppUserId", Set.of(userId), "suppUserId", "suppType"));
                break;
            case "9": // delivery agent: the transport business owned, with its managers
                JSONArray transporters = rows(server, "delivery_agents", "trUserId", Set.of(userId), "trUserId");
                answer.put("transporters", transporters)
                        .put("delivery_managers", rows(server, "delivery_managers", "delMAgentShopId", ids(transporters, "trId"), "delMUserId"));
                break;
            case "12": // delivery manager: the manager row and its transport business
                JSONArray managers = rows(server, "delivery_managers", "delMUserId", Set.of(userId), "delMUserId");
                answer.put("delivery_managers", managers)
                        .put("transporters", rows(server, "delivery_agents", "trId", ids(managers, "delMAgentShopId"), "trUserId"));
                break;
            default: // customers and school managers
                JSONArray customers = new JSONArray();
                JSONArray mine = rows(server, "customers", "custUserId", Set.of(userId));
                for (int i = 0; i < mine.length(); i++) {
                    customers.put(new JSONObject().put("custTypeId", mine.getJSONObject(i).getString("custTypeId")));
                }
                answer.put("customers", customers);
        }
        return answer;
    }

    /** Copies of the rows whose field holds one of the values, without the hidden fields. */
    private static JSONArray rows(MarketplaceServer server, String table, String field, Set<String> values, String... hidden)
            throws JSONException {
        JSONArray found = new JSONArray();
        for (String value : values) {
            JSONArray rows = server.rows(table, field, value);
            for (int i = 0; i < rows.length(); i++) found.put(copy(rows.getJSONObject(i), hidden));
        }
        return found;
    }

    private static Set<String> ids(JSONArray rows, String field) throws JSONException {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows.length(); i++) ids.add(rows.getJSONObject(i).getString(field));
        return ids;
    }

    private static JSONObject copy(JSONObject row, String... hidden) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        for (String field : hidden) copy.remove(field);
        return copy;
    }
}
