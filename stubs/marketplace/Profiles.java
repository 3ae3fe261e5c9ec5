/*
 * The marketplace server stand-in's profile endpoint (see MarketplaceServer): Users/update
 * changes the stored user's details, links the scope number (customers) or contract number (other
 * roles) while none is linked, and keeps a sent picture as an upload under uploads/profile/.
 */
package marketplace;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

class Profiles {

    static void register(MarketplaceServer server) {
        server.endpoint("Users/update", request -> {
            JSONObject user = server.find("users", "userId", request.optString("userId"));
            if (user == null) return MarketplaceServer.failure("Unknown user");
            String firstName = request.optString("firstName").trim();
            String lastName = request.optString("lastName").trim();
            String email = request.optString("emailAddress").trim();
            if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty()) {
                return MarketplaceServer.failure("First name, last name and email are required");
            }
            JSONObject samePhone = server.find("users", "userPhone", request.optString("phoneNumber"));
            if (samePhone != null && samePhone != user) {
                return MarketplaceServer.failure("This phone number belongs to another account");
            }
            user.put("userFirstName", firstName).put("userLastName", lastName).put("userEmail", email)
                    .put("userPhone", request.optString("phoneNumber"));
            if (request.has("userPassword")) user.put("userPassword", request.getString("userPassword"));
            if (user.optString("userHouseholdUUID").isEmpty()) {
                String linked = "4".equals(user.optString("userRoleGroup"))
                        ? request.optString("scopeTokenNumber") : request.optString("contractNo");
                user.put("userHouseholdUUID", linked.trim());
            }
            if (request.has("userImage")) {
                byte[] picture = Base64.getMimeDecoder().decode(request.getString("userImage"));
                String name = "user" + user.getString("userId") + "_" + server.nextId("uploads", "uploadId") + ".jpg";
                server.table("uploads").put(new JSONObject().put("uploadId", server.nextId("uploads", "uploadId"))
                        .put("uploadPath", "uploads/profile/" + name)
                        .put("uploadData", Base64.getEncoder().encodeToString(picture)));
                user.put("userImage", name);
            }
            JSONObject answer = new JSONObject();
            for (String field : new String[]{"userId", "userFirstName", "userLastName", "userPhone", "userEmail",
                    "userRoleGroup", "userImage", "userFCMKey", "userHouseholdUUID"}) {
                answer.put(field, user.optString(field));
            }
            return MarketplaceServer.ok().put("message", "Profile updated").put("users", new JSONArray().put(answer));
        });
    }
}
