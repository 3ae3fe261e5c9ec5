/*
 * The marketplace server stand-in's wholesaler endpoints (see MarketplaceServer): a supplier's
 * details (table suppliers) and its wholesale stock (table products_wh, one row an item in the
 * shape the wholesale product list reads).
 */
package marketplace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Suppliers {

    static void register(MarketplaceServer server) {
        server.endpoint("Suppliers/fetch", request -> fetch(server, request));
        server.endpoint("Suppliers/update", request -> update(server, request));
        server.endpoint("Products_WH/fetch", request -> products(server, request));
        server.endpoint("Products_WH/update", request -> updateProducts(server, request));
    }

    private static JSONObject supplier(MarketplaceServer server, JSONObject request) throws JSONException {
        return server.find("suppliers", "suppId", request.optString("suppId"));
    }

    /** The asked supplier and the other suppliers of its owner. */
    static JSONObject fetch(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject supplier = supplier(server, request);
        if (supplier == null) return MarketplaceServer.failure("Unknown supplier");
        return MarketplaceServer.ok().put("suppliers", server.rows("suppliers", "suppUserId", supplier.getString("suppUserId")));
    }

    static JSONObject update(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject supplier = supplier(server, request);
        if (supplier == null) return MarketplaceServer.failure("Unknown supplier");
        for (String field : new String[]{"bizTitle", "contractNo", "countryId", "latitude", "longitude"}) {
            if (request.optString(field).trim().isEmpty()) return MarketplaceServer.failure("Missing " + field);
        }
        if (server.find("countries", "coId", request.getString("countryId")) == null) return MarketplaceServer.failure("Unknown country");
        supplier.put("suppTitle", request.getString("bizTitle"))
                .put("suppContractNo", request.getString("contractNo"))
                .put("suppCountryId", request.getString("countryId"))
                .put("suppLatitude", request.getString("latitude"))
                .put("suppLongitude", request.getString("longitude"));
        return MarketplaceServer.ok().put("message", "Shop details saved").put("suppliers", new JSONArray().put(supplier));
    }

    /** The supplier's stock. */
    static JSONObject products(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject supplier = supplier(server, request);
        if (supplier == null) return MarketplaceServer.failure("Unknown supplier");
        return MarketplaceServer.ok().put("products_wh", server.rows("products_wh", "stSupplierId", supplier.getString("suppId")));
    }

    /** Saves the sent items as the supplier's stock: kept items by their id, new ones added, its other items removed. */
    static JSONObject updateProducts(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject supplier = supplier(server, request);
        if (supplier == null) return MarketplaceServer.failure("Unknown supplier");
        JSONArray items = request.optJSONArray("stockItems");
        if (items == null) return MarketplaceServer.failure("No stock items");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject brand = server.find("brands", "pbId", item.optString("stockItemBrandId"));
            String unit = item.optString("stockItemBrandMs");
            if (brand == null || !brand.getString("pbCategoryId").equals(item.optString("stockItemCategoryId")) || unit.isEmpty()) {
                return MarketplaceServer.failure("Item " + (i + 1) + ": choose a category, brand and unit");
            }
            try {
                if (Double.parseDouble(item.getString("stockItemCost")) < 0 || Integer.parseInt(item.getString("stockItemQuantity")) < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                return MarketplaceServer.failure("Item " + (i + 1) + ": enter a quantity and a price");
            }
            rows.add(new JSONObject().put("stId", item.optString("stockItemId")).put("stSupplierId", supplier.getString("suppId"))
                    .put("stCategoryId", brand.getString("pbCategoryId")).put("stBrandId", brand.getString("pbId"))
                    .put("stBrandMS", unit).put("stTitle", brand.getString("pbTitle") + " " + unit)
                    .put("stUnitPrice", item.getString("stockItemCost")).put("stQuantity", item.getString("stockItemQuantity")));
        }
        JSONArray all = server.table("products_wh");
        List<String> kept = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject stored = row.getString("stId").isEmpty() ? null : server.find("products_wh", "stId", row.getString("stId"));
            if (stored == null || !stored.getString("stSupplierId").equals(supplier.getString("suppId"))) {
                row.put("stId", server.nextId("products_wh", "stId"));
                all.put(row);
                stored = row;
            } else {
                for (String field : new String[]{"stCategoryId", "stBrandId", "stBrandMS", "stTitle", "stUnitPrice", "stQuantity"}) {
                    stored.put(field, row.getString(field));
                }
            }
            kept.add(stored.getString("stId"));
        }
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("stSupplierId").equals(supplier.getString("suppId")) && !kept.contains(p.getString("stId"))) all.remove(i);
        }
        return MarketplaceServer.ok().put("message", "Stock saved");
    }
}
