/*
 * A stand-in for the marketplace API server that the app calls at Constants.apiURL: a small
 * working replacement that runs on 127.0.0.1. It keeps its data in memory, loaded at start from
 * seed.json beside it, and does each endpoint's work on that data. It answers POST
 * <base>/<path> with the form field requestData holding a JSON object; "status":"00" means
 * success, any other status comes with a "message".
 */
package marketplace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketplaceServer {

    /** The app's path under the server, as in Constants.apiURL. */
    public static final String API_PATH = "/api/v2/";
    public static final Path SEED = Paths.get("stubs", "marketplace", "seed.json");

    /** One endpoint: takes the request's requestData and gives the answer. */
    public interface Endpoint {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Query/general answers each queryType it is asked from these, under the type's key. */
    private final Map<String, Endpoint> queries = new HashMap<>();

    public MarketplaceServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8));
        endpoints.put("Query/general", this::query);
        Users.register(this);
        Orders.register(this);
        Profiles.register(this);
        Notifications.register(this);
        Deliveries.register(this);
        Prescriptions.register(this);
        Reference.register(this);
        Retailers.register(this);
        Shopping.register(this);
        Suppliers.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(API_PATH, this::serve);
        http.start();
    }

    public static MarketplaceServer start() throws IOException, JSONException {
        return new MarketplaceServer(0);
    }

    public static void main(String[] args) throws Exception {
        MarketplaceServer server = new MarketplaceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Marketplace server at " + server.baseUrl());
    }

    /** What Constants.apiURL is replaced with to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    public void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void query(String queryType, Endpoint answer) {
        queries.put(queryType, answer);
    }

    /** A stored table, made empty on first use. */
    public synchronized JSONArray table(String name) throws JSONException {
        JSONArray table = data.optJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            data.put(name, table);
        }
        return table;
    }

    /** The first row of a table whose field holds the value, or null. */
    public synchronized JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(field, null))) return row;
        }
        return null;
    }

    /** The rows of a table whose field holds the value. */
    public synchronized JSONArray rows(String table, String field, String value) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && value.equals(row.optString(field, null))) found.put(row);
        }
        return found;
    }

    /** The next free number for a table's id field. */
    public synchronized String nextId(String table, String field) throws JSONException {
        long max = 0;
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optLong(field, 0));
        }
        return String.valueOf(max + 1);
    }

    /** The value of a setting by its id, as the app reads settings (constId, constValue). */
    public String setting(String id) throws JSONException {
        JSONObject row = find("settings", "constId", id);
        return row == null ? "" : row.optString("constValue");
    }

    /** The time now, as the tables keep times. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "00");
    }

    public static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", "01").put("message", message);
    }

    private JSONObject query(JSONObject request) throws JSONException {
        JSONObject answer = ok();
        JSONArray types = request.optJSONArray("queryType");
        if (types == null) types = new JSONArray().put(request.optString("queryType"));
        for (int i = 0; i < types.length(); i++) {
            String type = types.getString(i);
            Endpoint endpoint = queries.get(type);
            if (endpoint == null) return failure("Unknown query type " + type);
            JSONObject part = endpoint.handle(request);
            for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, part.get(key));
            }
        }
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(API_PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            JSONObject request = new JSONObject();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("requestData")) {
                    request = new JSONObject(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Endpoint endpoint = endpoints.get(path);
            synchronized (this) {
                answer = (endpoint == null ? failure("Unknown path " + path) : endpoint.handle(request)).toString();
            }
        } catch (JSONException e) {
            answer = "{\"status\":\"02\",\"message\":\"Bad request: " + e.getMessage().replace("\"", "'") + "\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
