/*
 * A small working replacement of the app's backend server, for tests, the start example and manual runs.
 * One com.sun.net.httpserver server on 127.0.0.1; its state is a JSON object in memory, seeded from
 * stubs/backend/seed.json when it starts (and again by reset()). Each *Api class registers the endpoints of
 * one part of the app under the paths the app calls; each endpoint reads the query string and the form
 * fields of a POST, answers a JSON object built from the state and changes the state as the call means.
 * Any other GET of a .png path is answered with the placeholder picture of that name from stubs/backend/pictures.
 *
 * Standalone: mvn test-compile exec:java [-Dexec.args=PORT]  (default port 8090)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    /** One endpoint: answers a call from the state. */
    public interface Endpoint {
        JSONObject handle(Call call) throws Exception;
    }

    /** A request: its query string and form fields, decoded, in one map. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Backend backend;

        Call(Backend backend) {
            this.backend = backend;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        public JSONObject db() {
            return backend.db;
        }
    }

    /** An endpoint that answers a picture's bytes (null when there is none) instead of JSON. */
    public interface PictureEndpoint {
        byte[] handle(Call call) throws Exception;
    }

    public static final File HOME = new File(System.getProperty("backend.home", "stubs/backend"));

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, PictureEndpoint> pictureRoutes = new HashMap<>();
    private final HttpServer server;
    JSONObject db;

    public Backend(int port) throws IOException, JSONException {
        reset();
        LoginApi.register(this);
        TablesApi.register(this);
        MenuApi.register(this);
        ManualApi.register(this);
        TakeAwayApi.register(this);
        PreordersApi.register(this);
        DeliveryApi.register(this);
        MainMenuApi.register(this);
        MarketingApi.register(this);
        MndApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The address the app is pointed at (its backend setting). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts the state back as the seed file has it. */
    public synchronized void reset() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The state, for a test to look at what a call changed. */
    public synchronized JSONObject state() {
        return db;
    }

    /** Registers an endpoint under the path the app calls, e.g. "appscripts/pos/getTables.php". */
    public void on(String path, Endpoint endpoint) {
        routes.put("/" + path, endpoint);
    }

    /** Registers an endpoint that serves pictures the app stored, e.g. uploaded photos. */
    public void onPicture(String path, PictureEndpoint endpoint) {
        pictureRoutes.put("/" + path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            Endpoint endpoint = routes.get(path);
            PictureEndpoint stored = pictureRoutes.get(path);
            if (endpoint == null && stored == null) {
                File picture = new File(HOME, "pictures/" + new File(path).getName());
                if (path.endsWith(".png") && picture.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
                } else {
                    send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Call call = new Call(this);
            parse(exchange.getRequestURI().getRawQuery(), call.params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), call.params);
            }
            if (stored != null) {
                byte[] bytes;
                synchronized (this) {
                    bytes = stored.handle(call);
                }
                send(exchange, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = endpoint.handle(call);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The app puts some values in URLs without encoding them: a '+' or '%' that does not decode is kept as it is. */
    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Helpers for the *Api classes.

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("response", "1");
    }

    public static JSONObject fail() throws JSONException {
        return new JSONObject().put("response", "0");
    }

    public static JSONObject ok(JSONArray data) throws JSONException {
        return ok().put("data", data);
    }

    /** The first object of an array whose field equals value, or null. */
    public static JSONObject find(JSONArray array, String field, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && row.optString(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The objects of an array whose field equals value. */
    public static JSONArray filter(JSONArray array, String field, String value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && row.optString(field).equals(value)) {
                out.put(row);
            }
        }
        return out;
    }

    /** A new id for a row of the named table: one more than the seed's counter, kept in the state. */
    public String nextId(String table) throws JSONException {
        JSONObject counters = db.optJSONObject("counters");
        if (counters == null) {
            counters = new JSONObject();
            db.put("counters", counters);
        }
        int next = counters.optInt(table, 1000) + 1;
        counters.put(table, next);
        return String.valueOf(next);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend replacement at " + backend.url() + " (point the app at it with -Dgarvirex.backend=" + backend.url() + ")");
    }
}
