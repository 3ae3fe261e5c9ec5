/*
 * A stand-in for the marketplace API's order endpoints (see MarketplaceServer): the order lists of
 * Query/general, order status changes, reviews, the delivery of an order and cash payments, all
 * working on the stored tables "orders" (a customer's orders at a retailer), "orders_wholesale"
 * (a retailer's orders at a supplier), "reviews", "reviews_wh", "delivery_requests" and
 * "cash_payments". Order rows are kept in the shape the app's lists and order screens read.
 */
package marketplace;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Orders {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    static void register(MarketplaceServer server) {
        server.query("Orders", request -> new JSONObject().put("orders", list(server, "orders", request)));
        server.query("Orders_wholesale", request -> new JSONObject().put("orders_wholesale", list(server, "orders_wholesale", request)));
        server.endpoint("Orders/update", request -> update(server, "orders", "retailerComments", "ordRetComments", request));
        server.endpoint("Orders_WH/update", request -> update(server, "orders_wholesale", "supplierComments", "ordSuppComments", request));
        server.endpoint("Reviews/fetch", request -> fetchReviews(server, "reviews", request));
        server.endpoint("Reviews_WH/fetch", request -> fetchReviews(server, "reviews_wh", request));
        // A buyer names the seller it rates (retId), a seller the buyer (revieweeId)
        server.endpoint("Reviews/add", request -> addReview(server, "orders", "reviews",
                request.has("retId") ? "buyer" : "retailer", request));
        // A retailer names the supplier it rates (suppId), a wholesaler its buyer (retId or revieweeId)
        server.endpoint("Reviews_WH/add", request -> addReview(server, "orders_wholesale", "reviews_wh",
                request.has("suppId") ? "retailer" : "wholesaler", request));
        // The order's delivery requests, with the name and phone of the agent carrying it ("" before one does)
        server.endpoint("delivery/fetch_by_order", request -> {
            JSONArray found = new JSONArray();
            JSONArray rows = server.rows("delivery_requests", "servOrderId", request.optString("orderId"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.optString("servTransactionType").equals(request.optString("transactionType"))) {
                    JSONObject agent = server.find("delivery_agents", "trId", row.optString("servTransporterId"));
                    JSONObject user = agent == null ? null : server.find("users", "userId", agent.getString("trUserId"));
                    found.put(new JSONObject().put("servStatus", row.getString("servStatus")).put("servCost", row.getString("servCost"))
                            .put("servTransporterTitle", user == null ? "" : user.getString("userFirstName") + " " + user.getString("userLastName"))
                            .put("servTransporterPhone", user == null ? "" : user.getString("userPhone")));
                }
            }
            return MarketplaceServer.ok().put("delivery_requests", found);
        });
        server.endpoint("payments/trigger", request -> triggerPayment(server, request));
        server.endpoint("payments/status_check", request -> {
            JSONObject order = server.find("orders", "ordId", request.optString("orderId"));
            if (order == null) return MarketplaceServer.failure("Order not found");
            JSONArray payments = payments(server, order.getString("ordId"));
            if (payments.length() == 0) return MarketplaceServer.failure("No payment has been made for this order yet");
            return MarketplaceServer.ok().put("cash_payments", payments);
        });
    }

    /** The orders of the party the request names, within the dates it gives (ms, whole days). */
    private static JSONArray list(MarketplaceServer server, String table, JSONObject request) throws JSONException {
        JSONArray rows = server.table(table);
        JSONArray found = new JSONArray();
        long start = request.optLong("startTime", Long.MIN_VALUE);
        long end = request.has("endTime") ? request.getLong("endTime") + DAY_MS : Long.MAX_VALUE;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            long time = row.optLong("ordTimestamp") * 1000;
            if (time >= start && time < end && ofParty(server, table, row, request)) found.put(row);
        }
        return found;
    }

    private static boolean ofParty(MarketplaceServer server, String table, JSONObject row, JSONObject request) throws JSONException {
        if (table.equals("orders")) {
            if (request.has("userId")) return row.optString("ordUserId").equals(request.getString("userId"));
            if (request.has("retId")) return row.optString("ordRetailerId").equals(request.getString("retId"));
            if (request.has("retUserId")) {
                JSONObject shop = server.find("retailers", "retId", row.optString("ordRetailerId"));
                return shop != null && shop.optString("retUserId").equals(request.getString("retUserId"));
            }
            return false;
        }
        if (request.has("retId")) return row.optString("ordRetailerId").equals(request.getString("retId"));
        if (request.has("suppId")) return row.optString("ordSupplierId").equals(request.getString("suppId"));
        if (request.has("userId")) return row.optString("ordCustUserId").equals(request.getString("userId"));
        return false;
    }

    /** Moves an order on: PENDING to ENROUTE (accepted, with estimates), on to DELIVERED, or CANCELLED. */
    private static JSONObject update(MarketplaceServer server, String table, String commentsKey, String commentsField,
                                     JSONObject request) throws JSONException {
        JSONObject order = server.find(table, "ordId", request.optString("orderId"));
        if (order == null) return MarketplaceServer.failure("Order not found");
        String from = order.optString("ordStatus");
        String to = request.optString("newStatus");
        if (from.equals("DELIVERED") || from.equals("CANCELLED")) {
            return MarketplaceServer.failure("This order is already " + from.toLowerCase(Locale.ROOT));
        }
        switch (to) {
            case "CANCELLED":
                String reason = request.optString("cancelReason").trim();
                if (reason.isEmpty()) return MarketplaceServer.failure("Please give the reason for cancelling");
                order.put("ordCancellation", reason);
                break;
            case "ENROUTE":
                if (!from.equals("PENDING")) return MarketplaceServer.failure("Only a pending order can be accepted");
                String deliveryDate = request.optString("deliveryDate").trim();
                if (deliveryDate.isEmpty()) return MarketplaceServer.failure("Please give the delivery date");
                double discount;
                try {
                    discount = Double.parseDouble(request.optString("orderDiscount", "0"));
                } catch (NumberFormatException e) {
                    return MarketplaceServer.failure("The discount is not a number");
                }
                if (discount < 0 || discount > order.optDouble("ordAmount", 0)) {
                    return MarketplaceServer.failure("The discount cannot be more than the order value");
                }
                order.put("ordDeliveryDate", deliveryDate)
                        .put(commentsField, request.optString(commentsKey))
                        .put("ordDiscount", request.optString("orderDiscount", "0"));
                break;
            case "DELIVERED":
                if (!from.equals("ENROUTE") && !from.equals("IN_TRANSIT")) {
                    return MarketplaceServer.failure("Only an order on its way can be delivered");
                }
                break;
            default:
                return MarketplaceServer.failure("Unknown status " + to);
        }
        order.put("ordStatus", to);
        return MarketplaceServer.ok().put("message", "Order updated");
    }

    /** The average rating of the one the request names (retId, suppId or revieweeId). */
    private static JSONObject fetchReviews(MarketplaceServer server, String table, JSONObject request) throws JSONException {
        String key = subjectKey(request);
        if (key == null) return MarketplaceServer.failure("Whose reviews?");
        return MarketplaceServer.ok().put("averageRating", rating(server, table, key, request.getString(key)));
    }

    /** The average of the stored ratings whose field names the one rated, "0" without any. */
    static String rating(MarketplaceServer server, String table, String field, String value) throws JSONException {
        JSONArray reviews = server.rows(table, field, value);
        double sum = 0;
        for (int i = 0; i < reviews.length(); i++) sum += reviews.getJSONObject(i).optDouble("reviewRate", 0);
        return reviews.length() == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / reviews.length());
    }

    /** Stores one side's rating of a delivered order and marks that side as having rated. */
    private static JSONObject addReview(MarketplaceServer server, String ordersTable, String table, String side,
                                        JSONObject request) throws JSONException {
        JSONObject order = server.find(ordersTable, "ordId", request.optString("orderId"));
        String key = subjectKey(request);
        if (order == null || key == null) return MarketplaceServer.failure("Order not found");
        if (!order.optString("ordStatus").equals("DELIVERED")) return MarketplaceServer.failure("Only a delivered order can be rated");
        double rate = request.optDouble("reviewRate", 0);
        if (rate < 1 || rate > 5) return MarketplaceServer.failure("Please rate from 1 to 5");
        JSONObject reviewed = new JSONObject(order.getString("ordReviewed"));
        if (!reviewed.optString(side, "0").equals("0")) return MarketplaceServer.failure("You have already rated this order");
        server.table(table).put(new JSONObject()
                .put("reviewId", server.nextId(table, "reviewId"))
                .put("orderId", order.getString("ordId"))
                .put("reviewerId", request.optString("reviewerId"))
                .put(key, request.getString(key))
                .put("reviewRate", rate)
                .put("reviewText", request.optString("reviewText")));
        order.put("ordReviewed", reviewed.put(side, "1").toString());
        return MarketplaceServer.ok().put("message", "Thank you for your review")
                .put(ordersTable, new JSONArray().put(order));
    }

    private static String subjectKey(JSONObject request) {
        for (String key : new String[]{"retId", "suppId", "revieweeId"}) {
            if (request.has(key)) return key;
        }
        return null;
    }

    /**
     * The buyer of a delivered cash order asks to pay: a pending payment is recorded unless one is
     * already pending or paid, and the order's payments are answered, the latest first.
     */
    private static JSONObject triggerPayment(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject order = server.find("orders", "ordId", request.optString("orderId"));
        if (order == null) return MarketplaceServer.failure("Order not found");
        if (!order.optString("ordUserId").equals(request.optString("userId"))) {
            return MarketplaceServer.failure("Only the buyer pays for an order");
        }
        if (!order.optString("ordPayType").equals("CASH") || !order.optString("ordStatus").equals("DELIVERED")) {
            return MarketplaceServer.failure("Only a delivered cash order is paid here");
        }
        JSONArray payments = payments(server, order.getString("ordId"));
        String latest = payments.length() == 0 ? "" : payments.getJSONObject(0).optString("cpStatus");
        if (!latest.equals("PENDING") && !latest.equals("PAID")) {
            double amount = order.optDouble("ordAmount", 0) - order.optDouble("ordDiscount", 0);
            JSONObject payment = new JSONObject()
                    .put("cpId", server.nextId("cash_payments", "cpId"))
                    .put("cpOrderId", order.getString("ordId"))
                    .put("cpUserId", order.getString("ordUserId"))
                    .put("cpStatus", "PENDING")
                    .put("cpExtraDescription", String.format(Locale.ROOT, "Cash payment of %.2f to %s, awaiting confirmation",
                            amount, order.optString("ordVendorName")))
                    .put("cpTimestamp", MarketplaceServer.now());
            server.table("cash_payments").put(payment);
            payments = payments(server, order.getString("ordId"));
        }
        return MarketplaceServer.ok().put("cash_payments", payments);
    }

    /** The stored payments of an order, the latest first. */
    private static JSONArray payments(MarketplaceServer server, String orderId) throws JSONException {
        JSONArray rows = server.table("cash_payments");
        JSONArray found = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString("cpOrderId").equals(orderId)) found.put(rows.getJSONObject(i));
        }
        return found;
    }
}
