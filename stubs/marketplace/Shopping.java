/*
 * The marketplace server stand-in's shopping endpoints (see MarketplaceServer): the product lists
 * the customers and wholesale buyers see, the customer's account (Customers/fetch), placing
 * retail and wholesale orders, which takes their stock, and delivery requests for an order.
 */
package marketplace;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Shopping {

    static void register(MarketplaceServer server) {
        // A brand's retail stock in a village
        server.query("Products", request -> {
            JSONArray found = new JSONArray();
            JSONArray products = server.table("products");
            String village = request.optString("locationId");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.optString("prBrandId").equals(request.optString("productBrandId")) && village.equals(product.optString("prVillageId"))
                        && product.optInt("prQuantity") > 0) {
                    JSONObject retailer = server.find("retailers", "retId", product.optString("prRetailerId"));
                    found.put(new JSONObject(product.toString()).put("retailerReviewsExtra", new JSONObject()
                            .put("retTitle", retailer.optString("retTitle"))
                            .put("retRating", Orders.rating(server, "reviews", "retId", retailer.optString("retId")))
                            .put("retEstDistance", distance(request.optString("buyerCoords"),
                                    retailer.optString("retLatitude"), retailer.optString("retLongitude")))));
                }
            }
            return new JSONObject().put("products", found);
        });

        // A brand's wholesale stock, of the suppliers of a country and supplier category when given
        server.query("Products_WH", request -> {
            JSONArray found = new JSONArray();
            JSONArray stock = server.table("products_wh");
            JSONObject category = server.find("supplier_categories", "supCatId", request.optString("suppCategoryId"));
            for (int i = 0; i < stock.length(); i++) {
                JSONObject item = stock.getJSONObject(i);
                JSONObject supplier = server.find("suppliers", "suppId", item.optString("stSupplierId"));
                if (item.optString("stBrandId").equals(request.optString("productBrandId")) && item.optInt("stQuantity") > 0
                        && matches(request.optString("countryId"), supplier.optString("suppCountryId"))
                        && (category == null || category.optString("supCatTitle").equalsIgnoreCase(supplier.optString("suppType")))) {
                    found.put(new JSONObject(item.toString()).put("supplierReviewsExtra", new JSONObject()
                            .put("whTitle", supplier.optString("suppTitle"))
                            .put("whRating", Orders.rating(server, "reviews_wh", "suppId", supplier.optString("suppId")))
                            .put("whEstDistance", distance(request.optString("buyerCoords"),
                                    supplier.optString("suppLatitude"), supplier.optString("suppLongitude")))));
                }
            }
            return new JSONObject().put("products_wh", found);
        });

        server.endpoint("Customers/fetch", request -> {
            JSONObject customer = server.find("customers", "custUserId", request.optString("userId"));
            if (customer == null) return MarketplaceServer.failure("No such customer");
            return MarketplaceServer.ok().put("customers", new JSONArray().put(new JSONObject()
                    .put("custGetsDisbursement", customer.optString("custGetsDisbursement"))
                    .put("custScopeBalance", customer.optString("custScopeBalance"))));
        });

        server.endpoint("Orders/add", request -> placeOrder(server, request, "products", "prId", "prRetailerId",
                "prPrice", "prQuantity", "prTitle", "orders"));

        server.endpoint("Orders_WH/add", request -> placeOrder(server, request, "products_wh", "stId", "stSupplierId",
                "stUnitPrice", "stQuantity", "stTitle", "orders_wholesale"));

        // The buyer asks for the order to be delivered: the request delivery agents of the district
        // then see, with the codes the seller and the buyer hand over
        server.endpoint("delivery/add", request -> {
            boolean wholesale = "B2B".equals(request.optString("transactionType"));
            JSONObject order = server.find(wholesale ? "orders_wholesale" : "orders", "ordId", request.optString("orderId"));
            if (order == null) return MarketplaceServer.failure("No such order");
            JSONArray requests = server.table("delivery_requests");
            for (int i = 0; i < requests.length(); i++) {
                if (requests.getJSONObject(i).optString("servOrderId").equals(order.getString("ordId"))
                        && requests.getJSONObject(i).optString("servTransactionType").equals(request.optString("transactionType"))) {
                    return MarketplaceServer.failure("Delivery is already requested for this order");
                }
            }
            Random random = new Random();
            order.put("ordCollectionCode", String.valueOf(1000 + random.nextInt(9000)));
            order.put("ordDeliveryCode", String.valueOf(1000 + random.nextInt(9000)));
            JSONArray snapshot = new JSONArray(order.getString("ordSnapshot"));
            StringBuilder description = new StringBuilder();
            for (int i = 0; i < snapshot.length(); i++) {
                description.append(i > 0 ? ", " : "").append(snapshot.getJSONObject(i).getString("productTitle"))
                        .append(" x ").append(snapshot.getJSONObject(i).getString("productQuantity"));
            }
            JSONObject shop = server.find("retailers", "retId", order.optString("ordRetailerId"));
            requests.put(new JSONObject()
                    .put("servId", server.nextId("delivery_requests", "servId"))
                    .put("servOrderId", order.getString("ordId"))
                    .put("servTransactionType", request.optString("transactionType"))
                    .put("servTransporterId", "")
                    .put("servStatus", "PENDING")
                    .put("servCost", "0.00")
                    .put("servDateTime", MarketplaceServer.now())
                    .put("servDateTimeDelivered", "")
                    .put("servCustomerDistrictId", shop == null ? "" : shop.optString("retDistrictId"))
                    .put("ordDescription", description.toString())
                    .put("sellerDetail", wholesale ? order.optString("ordSupplierName") + ", " + order.optString("ordSupplierPhone")
                            : order.optString("ordVendorName") + ", " + order.optString("ordVendorPhone"))
                    .put("buyerDetail", wholesale ? order.optString("ordVendorName") + ", " + order.optString("ordVendorPhone")
                            : order.optString("ordBuyerName") + ", " + order.optString("ordBuyerPhone"))
                    .put("pickUp", order.optString(wholesale ? "ordSupplierLocality" : "ordVendorLocality"))
                    .put("dropOff", order.optString(wholesale ? "ordVendorLocality" : "ordBuyerLocality"))
                    .put("orderDetail", new JSONObject()
                            .put("ordId", order.getString("ordId"))
                            .put("ordStatus", order.getString("ordStatus"))
                            .put("ordDetails", order.optString("ordDetails"))
                            .put("ordSnapshot", snapshot)
                            .put("ordDistance", order.optString("ordDistance"))
                            .put("ordTimestamp", order.optString("ordTimestamp"))
                            .put("ordDeliveryCode", order.getString("ordDeliveryCode"))
                            .put("ordCollectionCode", order.getString("ordCollectionCode"))));
            return MarketplaceServer.ok().put("message", "Delivery requested");
        });
    }

    /**
     * Places an order from the cart items: one seller, stock enough for every item, and for a scope
     * card payment a balance enough for the total; the stock taken and the balance spent are gone.
     */
    private static JSONObject placeOrder(MarketplaceServer server, JSONObject request, String stockTable,
                                         String idField, String sellerField, String priceField,
                                         String quantityField, String titleField, String ordersTable) throws JSONException {
        JSONArray items = request.optJSONArray("orderItems");
        if (items == null || items.length() == 0) return MarketplaceServer.failure("The cart is empty");
        String buyerUserId = request.optString("orderCustomerUserId");
        JSONObject buyerShop = server.find("retailers", "retId", request.optString("orderRetailerId"));
        if (buyerShop != null) buyerUserId = buyerShop.optString("retUserId");
        JSONObject buyer = server.find("users", "userId", buyerUserId);
        if (buyer == null) return MarketplaceServer.failure("No such buyer");

        String sellerId = null;
        double total = 0;
        JSONObject[] stock = new JSONObject[items.length()];
        JSONArray snapshot = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            stock[i] = server.find(stockTable, idField, item.optString("cartItemProductId"));
            int quantity = item.optInt("cartItemQuantity");
            if (stock[i] == null) return MarketplaceServer.failure("No such product");
            if (sellerId != null && !sellerId.equals(stock[i].optString(sellerField))) {
                return MarketplaceServer.failure("You can only buy from the same seller at a time");
            }
            sellerId = stock[i].optString(sellerField);
            if (quantity < 1 || quantity > stock[i].optInt(quantityField)) {
                return MarketplaceServer.failure("Only " + stock[i].optInt(quantityField) + " left of " + stock[i].optString(titleField));
            }
            total += quantity * stock[i].optDouble(priceField);
            snapshot.put(new JSONObject().put("productTitle", stock[i].optString(titleField))
                    .put("productQuantity", String.valueOf(quantity))
                    .put("productUnitPrice", stock[i].optString(priceField)));
        }

        boolean payCash = request.optBoolean("orderPayCash", true);
        JSONObject customer = server.find("customers", "custUserId", buyerUserId);
        if (!payCash) {
            if (customer == null || !"1".equals(customer.optString("custGetsDisbursement"))) {
                return MarketplaceServer.failure("No SCOPE card payments for this account");
            }
            if (total > customer.optDouble("custScopeBalance")) {
                return MarketplaceServer.failure("The total exceeds your SCOPE balance");
            }
            customer.put("custScopeBalance", String.format(Locale.ROOT, "%.2f", customer.optDouble("custScopeBalance") - total));
        }
        for (int i = 0; i < items.length(); i++) {
            stock[i].put(quantityField, String.valueOf(stock[i].optInt(quantityField) - items.getJSONObject(i).optInt("cartItemQuantity")));
        }

        String buyerName = buyer.optString("userFirstName") + " " + buyer.optString("userLastName");
        JSONObject order = new JSONObject()
                .put("ordId", server.nextId(ordersTable, "ordId"))
                .put("ordTimestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("ordStatus", "PENDING")
                .put("ordAmount", String.format(Locale.ROOT, "%.2f", total))
                .put("ordDiscount", "0")
                .put("ordDistance", "0")
                .put("ordDetails", "")
                .put("ordSnapshot", snapshot.toString())
                .put("ordCanCancel", true)
                .put("ordDeliveryCode", "0")
                .put("ordCollectionCode", "0")
                .put("ordDeliveryDate", "")
                .put("ordBuyerCoords", request.optString("orderBuyerCoords"));
        if (ordersTable.equals("orders")) {
            JSONObject retailer = server.find("retailers", "retId", sellerId);
            JSONObject seller = server.find("users", "userId", retailer.optString("retUserId"));
            order.put("ordRetailerId", sellerId)
                    .put("ordVendorName", retailer.optString("retTitle"))
                    .put("ordVendorPhone", seller == null ? "" : seller.optString("userPhone"))
                    .put("ordVendorLocality", locality(server, retailer))
                    .put("ordUserId", buyerUserId)
                    .put("ordBuyerName", buyerName)
                    .put("ordBuyerPhone", buyer.optString("userPhone"))
                    .put("ordBuyerLocality", customer == null ? "" : title(server, "villages", "vId", customer.optString("custLocationId"), "vTitle"))
                    .put("ordPayType", payCash ? "CASH" : "CARD")
                    .put("ordRetComments", "")
                    .put("ordReviewed", "{\"buyer\":\"0\",\"retailer\":\"0\"}");
        } else {
            JSONObject supplier = server.find("suppliers", "suppId", sellerId);
            JSONObject seller = server.find("users", "userId", supplier.optString("suppUserId"));
            order.put("ordSupplierId", sellerId)
                    .put("ordSupplierName", supplier.optString("suppTitle"))
                    .put("ordSupplierPhone", seller == null ? "" : seller.optString("userPhone"))
                    .put("ordSupplierLocality", title(server, "countries", "coId", supplier.optString("suppCountryId"), "coTitle"))
                    .put("ordRetailerId", buyerShop == null ? "0" : buyerShop.optString("retId"))
                    .put("ordVendorName", buyerShop == null ? buyerName : buyerShop.optString("retTitle"))
                    .put("ordVendorPhone", buyer.optString("userPhone"))
                    .put("ordVendorLocality", buyerShop != null ? locality(server, buyerShop) : customer == null ? ""
                            : title(server, "villages", "vId", customer.optString("custLocationId"), "vTitle"))
                    .put("ordCustUserId", buyerShop == null ? buyerUserId : "0")
                    .put("ordSuppComments", "")
                    .put("ordReviewed", "{\"wholesaler\":\"0\",\"retailer\":\"0\"}");
        }
        server.table(ordersTable).put(order);
        return MarketplaceServer.ok().put("message", "Order placed")
                .put(ordersTable, new JSONArray().put(new JSONObject().put("ordId", order.getString("ordId"))));
    }

    /** A shop's district and region, as "Hodan, Banadir". */
    private static String locality(MarketplaceServer server, JSONObject shop) throws JSONException {
        return title(server, "districts", "distId", shop.optString("retDistrictId"), "distTitle") + ", "
                + title(server, "regions", "regId", shop.optString("retRegionId"), "regTitle");
    }

    private static String title(MarketplaceServer server, String table, String idField, String id, String titleField) throws JSONException {
        JSONObject row = server.find(table, idField, id);
        return row == null ? "" : row.optString(titleField);
    }

    /** An empty choice matches every value. */
    private static boolean matches(String chosen, String value) {
        return chosen.isEmpty() || chosen.equals(value);
    }

    /** Kilometres between the buyer's "lat,lng" and the seller's place, "" when either is unknown. */
    private static String distance(String buyerCoords, String latitude, String longitude) {
        String[] buyer = buyerCoords.split(",");
        if (buyer.length != 2 || latitude.isEmpty() || longitude.isEmpty()) return "";
        double lat1 = Math.toRadians(Double.parseDouble(buyer[0])), lat2 = Math.toRadians(Double.parseDouble(latitude));
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(longitude) - Double.parseDouble(buyer[1]));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(Locale.ROOT, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
