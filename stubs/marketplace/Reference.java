/*
 * The marketplace server stand-in's reference tables (see MarketplaceServer): the Query/general
 * types the start screen asks for, each answered from its stored table under the app's key.
 */
package marketplace;

import org.json.JSONObject;

class Reference {

    static void register(MarketplaceServer server) {
        String[][] types = {{"Categories", "categories"}, {"SupplierCategories", "supplier_categories"}, {"Brands", "brands"},
                {"Settings", "settings"}, {"Countries", "countries"}, {"Regions", "regions"}, {"Districts", "districts"},
                {"Villages", "villages"}, {"storage_facilities", "storage_facilities"}};
        for (String[] type : types) {
            server.query(type[0], request -> new JSONObject().put(type[1], server.table(type[1])));
        }
    }
}
