/*
 * The marketplace server stand-in's notification endpoint (see MarketplaceServer): the app sends
 * the push token it was given, and the server keeps it on the user to reach the user later.
 */
package marketplace;

import org.json.JSONObject;

class Notifications {

    static void register(MarketplaceServer server) {
        server.endpoint("Users/update_fcm", request -> {
            JSONObject user = server.find("users", "userId", request.optString("userId"));
            if (user == null) return MarketplaceServer.failure("Unknown user");
            user.put("userFCMKey", request.getString("fcMKey"));
            return MarketplaceServer.ok();
        });
    }
}
