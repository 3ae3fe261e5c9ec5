/*
 * The marketplace server stand-in's prescription endpoints (see MarketplaceServer): the stored
 * prescriptions of a user, the prescription orders made from them, their handling by the buyer
 * (cancel with a reason, or mark delivered with the delivery code) and the in-kind delivery
 * requests that carry them.
 */
package marketplace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Prescriptions {

    private static final String[] PRESCRIPTION_FIELDS = {"prId", "prDescription", "baskTitle", "baskItems", "warehouseTitle"};
    private static final String[] ORDER_FIELDS = {"ordId", "baskTitle", "ordVendorName", "ordVendorPhone", "ordVendorLocality",
            "ordTimestamp", "ordSnapshot", "ordStatus", "ordDelReport", "ordCanCancel", "ordReviewed", "ordCancellation"};
    private static final String[] DELIVERY_FIELDS = {"servDeliveryCode", "servTransporterTitle", "servTransporterPhone"};

    static void register(MarketplaceServer server) {
        server.endpoint("Prescriptions/fetch", request ->
                MarketplaceServer.ok().put("prescriptions", rows(server, "prescriptions", "prUserId", request.optString("userId"), PRESCRIPTION_FIELDS)));

        server.query("Prescription_orders", request ->
                new JSONObject().put("prescription_orders", rows(server, "prescription_orders", "ordUserId", request.optString("userId"), ORDER_FIELDS)));

        server.endpoint("DeliveryInKind/fetch_by_order", request ->
                MarketplaceServer.ok().put("delivery_requests", rows(server, "delivery_requests_in_kind", "servOrderId", request.optString("orderId"), DELIVERY_FIELDS)));

        server.endpoint("Prescription_orders/add", request -> {
            JSONObject prescription = server.find("prescriptions", "prId", request.optString("prescriptionId"));
            if (prescription == null || !prescription.getString("prUserId").equals(request.optString("userId"))) {
                return MarketplaceServer.failure("Prescription not found");
            }
            JSONObject snapshot = new JSONObject().put("baskTitle", prescription.getString("baskTitle"))
                    .put("baskItems", prescription.getString("baskItems"));
            JSONObject order = new JSONObject()
                    .put("ordId", server.nextId("prescription_orders", "ordId"))
                    .put("ordUserId", request.getString("userId"))
                    .put("ordPrescriptionId", prescription.getString("prId"))
                    .put("ordBuyerCoords", request.optString("orderBuyerCoords"))
                    .put("baskTitle", prescription.getString("baskTitle"))
                    .put("ordVendorName", prescription.getString("warehouseTitle"))
                    .put("ordVendorPhone", prescription.getString("warehousePhone"))
                    .put("ordVendorLocality", prescription.getString("warehouseLocality"))
                    .put("ordTimestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("ordSnapshot", snapshot.toString())
                    .put("ordStatus", "PENDING")
                    .put("ordDelReport", "[]")
                    .put("ordCanCancel", true)
                    .put("ordReviewed", "{\"buyer\":\"0\",\"retailer\":\"0\"}");
            server.table("prescription_orders").put(order);
            return MarketplaceServer.ok().put("message", "Prescription requested");
        });

        server.endpoint("Prescription_orders/update", request -> {
            JSONObject order = server.find("prescription_orders", "ordId", request.optString("orderId"));
            if (order == null) return MarketplaceServer.failure("Order not found");
            switch (request.optString("newStatus")) {
                case "CANCELLED":
                    if (!order.optBoolean("ordCanCancel")) return MarketplaceServer.failure("This order can no longer be cancelled");
                    if (request.optString("cancelReason").trim().isEmpty()) return MarketplaceServer.failure("Please give the reason");
                    order.put("ordStatus", "CANCELLED").put("ordCanCancel", false)
                            .put("ordCancellation", request.getString("cancelReason"));
                    return MarketplaceServer.ok().put("message", "Order cancelled");
                case "DELIVERED":
                    JSONObject delivery = server.find("delivery_requests_in_kind", "servOrderId", order.getString("ordId"));
                    if (!order.getString("ordStatus").equals("IN_TRANSIT") || delivery == null) {
                        return MarketplaceServer.failure("This order is not in transit");
                    }
                    if (!delivery.getString("servDeliveryCode").equals(request.optString("deliveryCode"))) {
                        return MarketplaceServer.failure("Wrong delivery code");
                    }
                    JSONArray report = new JSONArray(request.getString("basketItems"));
                    order.put("ordStatus", "DELIVERED").put("ordDelReport", report.toString())
                            .put("ordDelComments", request.optString("deliveryComments"));
                    delivery.put("servStatus", "DELIVERED");
                    return MarketplaceServer.ok().put("message", "Order delivered");
                default:
                    return MarketplaceServer.failure("Unknown status");
            }
        });
    }

    /** The rows of a table whose field holds the value, with only the given fields. */
    private static JSONArray rows(MarketplaceServer server, String table, String field, String value, String[] fields) throws JSONException {
        JSONArray all = server.rows(table, field, value), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            JSONObject out = new JSONObject();
            for (String name : fields) {
                if (row.has(name)) out.put(name, row.get(name));
            }
            found.put(out);
        }
        return found;
    }
}
