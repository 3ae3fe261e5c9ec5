/*
 * The marketplace server stand-in's shop endpoints (see MarketplaceServer): a retailer's details,
 * its stock (table products) and its staff (table retailer_staff, each member a row of users).
 */
package marketplace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Retailers {

    static void register(MarketplaceServer server) {
        server.endpoint("Retailers/fetch", request -> fetch(server, request));
        server.endpoint("Retailers/update", request -> update(server, request));
        server.endpoint("Products/fetch", request -> products(server, request));
        server.endpoint("Products/update", request -> updateProducts(server, request));
        server.endpoint("Retailers/staff_fetch", request -> staff(server, request));
        server.endpoint("Retailers/staff_update", request -> updateStaff(server, request));
    }

    private static JSONObject shop(MarketplaceServer server, JSONObject request) throws JSONException {
        return server.find("retailers", "retId", request.optString("retId"));
    }

    /** The asked shop and the other shops of its owner, as the owner's vendors. */
    static JSONObject fetch(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject shop = shop(server, request);
        if (shop == null) return MarketplaceServer.failure("Unknown shop");
        return MarketplaceServer.ok().put("vendors", server.rows("retailers", "retUserId", shop.getString("retUserId")));
    }

    static JSONObject update(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject shop = shop(server, request);
        if (shop == null) return MarketplaceServer.failure("Unknown shop");
        for (String field : new String[]{"bizTitle", "contractNo", "merchantId", "regionId", "districtId", "latitude", "longitude"}) {
            if (request.optString(field).trim().isEmpty()) return MarketplaceServer.failure("Missing " + field);
        }
        if (server.find("regions", "regId", request.getString("regionId")) == null) return MarketplaceServer.failure("Unknown region");
        if (server.find("districts", "distId", request.getString("districtId")) == null) return MarketplaceServer.failure("Unknown district");
        shop.put("retTitle", request.getString("bizTitle"))
                .put("retContractNo", request.getString("contractNo"))
                .put("retMerchantId", request.getString("merchantId"))
                .put("retRegionId", request.getString("regionId"))
                .put("retDistrictId", request.getString("districtId"))
                .put("retLatitude", request.getString("latitude"))
                .put("retLongitude", request.getString("longitude"));
        return MarketplaceServer.ok().put("message", "Shop details saved").put("vendors", new JSONArray().put(shop));
    }

    private static boolean sameItem(JSONObject a, JSONObject b) throws JSONException {
        return a.getString("prCategoryId").equals(b.getString("prCategoryId"))
                && a.getString("prBrandId").equals(b.getString("prBrandId"))
                && a.getString("prBrandMS").equals(b.getString("prBrandMS"));
    }

    /**
     * The shop's stock in every village. prExtraVillages lists, as a JSON array text, the other
     * villages where the shop sells the same item at the same price ("" when none).
     */
    static JSONObject products(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject shop = shop(server, request);
        if (shop == null) return MarketplaceServer.failure("Unknown shop");
        List<JSONObject> own = new ArrayList<>();
        JSONArray all = server.table("products");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("prRetailerId").equals(shop.getString("retId"))) own.add(all.getJSONObject(i));
        }
        JSONArray products = new JSONArray();
        for (JSONObject item : own) {
            JSONArray others = new JSONArray();
            for (JSONObject other : own) {
                if (!other.getString("prVillageId").equals(item.getString("prVillageId")) && sameItem(item, other)
                        && Double.parseDouble(other.getString("prPrice")) == Double.parseDouble(item.getString("prPrice"))) {
                    others.put(other.getString("prVillageId"));
                }
            }
            products.put(new JSONObject(item.toString()).put("prExtraVillages", others.length() == 0 ? "" : others.toString()));
        }
        return MarketplaceServer.ok().put("products", products);
    }

    /**
     * Saves the sent items as the shop's stock in stockVillage: kept items by their id, new ones
     * added, the village's other items removed. With stockCopy the items are added to (or update
     * the same items in) stockVillage and nothing is removed.
     */
    static JSONObject updateProducts(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject shop = shop(server, request);
        if (shop == null) return MarketplaceServer.failure("Unknown shop");
        String village = request.optString("stockVillage");
        if (server.find("villages", "vId", village) == null) return MarketplaceServer.failure("Unknown location");
        JSONArray items = request.optJSONArray("stockItems");
        if (items == null) return MarketplaceServer.failure("No stock items");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject brand = server.find("brands", "pbId", item.optString("stockItemBrandId"));
            String unit = item.optString("stockItemBrandMs");
            if (brand == null || !brand.getString("pbCategoryId").equals(item.optString("stockItemCategoryId"))
                    || !new JSONArray(brand.getString("pbDetailsArray")).toString().contains("\"msUnit\":" + JSONObject.quote(unit))) {
                return MarketplaceServer.failure("Item " + (i + 1) + ": choose a category, brand and unit");
            }
            try {
                if (Double.parseDouble(item.getString("stockItemCost")) < 0 || Integer.parseInt(item.getString("stockItemQuantity")) < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                return MarketplaceServer.failure("Item " + (i + 1) + ": enter a quantity and a price");
            }
            rows.add(new JSONObject().put("prId", item.optString("stockItemId")).put("prRetailerId", shop.getString("retId"))
                    .put("prVillageId", village).put("prCategoryId", brand.getString("pbCategoryId"))
                    .put("prBrandId", brand.getString("pbId")).put("prBrandMS", unit)
                    .put("prTitle", brand.getString("pbTitle") + " " + unit)
                    .put("prPrice", item.getString("stockItemCost")).put("prQuantity", item.getString("stockItemQuantity")));
        }
        boolean copy = request.optBoolean("stockCopy");
        JSONArray all = server.table("products");
        List<String> kept = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject stored = null;
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (!p.getString("prRetailerId").equals(shop.getString("retId")) || !p.getString("prVillageId").equals(village)) continue;
                if (copy ? sameItem(p, row) : p.getString("prId").equals(row.getString("prId"))) stored = p;
            }
            if (stored == null) {
                row.put("prId", server.nextId("products", "prId"));
                all.put(row);
            } else {
                for (String field : new String[]{"prCategoryId", "prBrandId", "prBrandMS", "prTitle", "prPrice", "prQuantity"}) {
                    stored.put(field, row.getString(field));
                }
            }
            kept.add(stored == null ? row.getString("prId") : stored.getString("prId"));
        }
        if (!copy) {
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject p = all.getJSONObject(i);
                if (p.getString("prRetailerId").equals(shop.getString("retId")) && p.getString("prVillageId").equals(village)
                        && !kept.contains(p.getString("prId"))) all.remove(i);
            }
        }
        return MarketplaceServer.ok().put("message", copy ? "Stock copied" : "Stock saved");
    }

    /** The shop's staff, each with the name and phone of its user; asRoles is a JSON array text. */
    static JSONObject staff(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject shop = shop(server, request);
        if (shop == null) return MarketplaceServer.failure("Unknown shop");
        JSONArray staff = new JSONArray();
        JSONArray members = server.rows("retailer_staff", "asRetailerId", shop.getString("retId"));
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            JSONObject user = server.find("users", "userId", member.getString("asUserId"));
            staff.put(new JSONObject(member.toString())
                    .put("fullName", (user.getString("userFirstName") + " " + user.getString("userLastName")).trim())
                    .put("phoneNumber", user.getString("userPhone")));
        }
        return MarketplaceServer.ok().put("staff", staff);
    }

    /**
     * Saves the sent members as the shop's staff: a member with a staffId is updated, one without
     * is added (a new user with the default password, setting 28, unless the phone has an account
     * that is no staff yet), and the shop's other members are removed.
     */
    static JSONObject updateStaff(MarketplaceServer server, JSONObject request) throws JSONException {
        JSONObject shop = shop(server, request);
        if (shop == null) return MarketplaceServer.failure("Unknown shop");
        JSONArray members = request.optJSONArray("staffMembers");
        if (members == null) return MarketplaceServer.failure("No staff members");
        JSONArray staff = server.table("retailer_staff");
        List<JSONObject> stored = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.optString("staffName").trim().isEmpty() || !m.optString("staffPhone").matches("\\+\\d{6,15}") || m.optString("staffType").isEmpty()) {
                return MarketplaceServer.failure("Member " + (i + 1) + ": enter a name, a phone number and a type");
            }
            JSONObject row = m.optString("staffId").isEmpty() ? null : server.find("retailer_staff", "asId", m.getString("staffId"));
            if (row != null && !row.getString("asRetailerId").equals(shop.getString("retId"))) row = null;
            JSONObject owner = server.find("users", "userPhone", m.getString("staffPhone"));
            if (owner != null) {
                JSONObject ownerStaff = server.find("retailer_staff", "asUserId", owner.getString("userId"));
                boolean isThisMember = row != null && row.getString("asUserId").equals(owner.getString("userId"));
                if (!isThisMember && (ownerStaff != null || row != null)) {
                    return MarketplaceServer.failure(m.getString("staffPhone") + " is already in use");
                }
            }
            stored.add(row);
        }
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            JSONObject row = stored.get(i);
            String name = m.getString("staffName").trim();
            int space = name.indexOf(' ');
            String first = space < 0 ? name : name.substring(0, space);
            String last = space < 0 ? "" : name.substring(space + 1).trim();
            JSONObject user = row != null ? server.find("users", "userId", row.getString("asUserId"))
                    : server.find("users", "userPhone", m.getString("staffPhone"));
            if (user == null) {
                user = new JSONObject().put("userId", server.nextId("users", "userId")).put("userEmail", "")
                        .put("userPassword", server.setting("28")).put("userRoleGroup", "8").put("userHouseholdUUID", "");
                server.table("users").put(user);
            }
            user.put("userFirstName", first).put("userLastName", last).put("userPhone", m.getString("staffPhone"));
            if (row == null) {
                row = new JSONObject().put("asId", server.nextId("retailer_staff", "asId")).put("asUserId", user.getString("userId"))
                        .put("asRetailerId", shop.getString("retId"));
                staff.put(row);
            }
            row.put("asType", m.getString("staffType")).put("asRoles", m.optJSONArray("staffRoles") == null ? "[]" : m.getJSONArray("staffRoles").toString());
            kept.add(row.getString("asId"));
        }
        for (int i = staff.length() - 1; i >= 0; i--) {
            JSONObject row = staff.getJSONObject(i);
            if (row.getString("asRetailerId").equals(shop.getString("retId")) && !kept.contains(row.getString("asId"))) staff.remove(i);
        }
        return MarketplaceServer.ok().put("message", "Staff saved");
    }
}
