/*
 * The marketplace server stand-in's user endpoints (see MarketplaceServer).
 */
package marketplace;

class Users {

    static void register(MarketplaceServer server) {
    }
}
