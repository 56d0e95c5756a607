// Stand-in for the configuration server: an HTTP server on 127.0.0.1 that serves the settings
// document it is given to the app's GET /config (which must name the app's version and locale),
// and takes settings uploaded by POST /config/settings, laying them over the document's "config"
// object from then on (an empty object clears them). An upload made against another version of
// the document (its "config_v") is refused with 409.
package config.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigServer {

    private final List<Map<String, String>> requests = new ArrayList<>();
    private volatile String document;
    private volatile JSONObject uploaded = new JSONObject();
    private HttpServer server;

    public ConfigServer(String document) {
        this.document = document;
    }

    /** Starts on the given port of 127.0.0.1, 0 for any free one. */
    public ConfigServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (exchange.getRequestURI().getPath().equals("/config/settings")) {
                        upload(exchange);
                    } else {
                        serve(exchange);
                    }
                } catch (JSONException e) {
                    answer(exchange, 400, e.getMessage());
                }
            }
        });
        server.start();
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setDocument(String document) {
        this.document = document;
    }

    /** The query of each GET /config so far, with its Host and User-Agent headers. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        query.put("Host", exchange.getRequestHeaders().getFirst("Host"));
        query.put("User-Agent", exchange.getRequestHeaders().getFirst("User-Agent"));
        synchronized (this) {
            requests.add(query);
        }
        if (!query.containsKey("version") || !query.containsKey("locale")) {
            answer(exchange, 400, "version and locale are required");
            return;
        }
        String body = document;
        if (uploaded.length() > 0) {
            JSONObject json = new JSONObject(document);
            JSONObject config = json.optJSONObject("config") != null ? json.getJSONObject("config") : new JSONObject();
            for (Iterator<String> keys = uploaded.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, uploaded.get(key));
            }
            body = json.put("config", config).toString();
        }
        answer(exchange, 200, body);
    }

    private void upload(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(read(exchange.getRequestBody()));
        String current = new JSONObject(document).optString("config_v");
        String base = request.isNull("config") ? "" : new JSONObject(request.getString("config")).optString("config_v");
        if (!current.equals(base)) {
            answer(exchange, 409, "settings are for config_v " + base + ", the current one is " + current);
            return;
        }
        uploaded = new JSONObject(request.getString("settings"));
        answer(exchange, 200, "{}");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
