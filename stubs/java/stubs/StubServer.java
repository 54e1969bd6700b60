// Stand-in for the SDK's web API and the game's servers (sign-in, billing and game servers are not
// rebuilt here): a small HTTP server on 127.0.0.1 at a free port. /h5init answers a token made from
// the key and device id it is sent; /add_server, /en/isMobileOpen and /check_version answer JSON
// made from the form fields they receive, and keep those fields for the caller to read. Payment is
// closed (unpaid) unless the caller sets paymentOpen.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    final HttpServer server;
    /** The fields last received, by path. */
    public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    public volatile boolean paymentOpen = false;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = parse(query != null ? query
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        received.put(path, fields);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (path.equals("/h5init")) {
                String key = fields.getOrDefault("key", "");
                answer.put("token", Integer.toHexString((key + "|" + fields.get("deviceid")).hashCode()))
                        .put("code", key.isEmpty() ? 1 : 0).put("check_flag", 0);
            } else if (path.equals("/add_server")) {
                answer.put("code", 0).put("serverCode", fields.get("serverCode"));
            } else if (path.equals("/en/isMobileOpen")) {
                answer.put("code", 0).put("userId", fields.get("userId")).put("isOpen", paymentOpen ? 1 : 0);
            } else if (path.equals("/check_version")) {
                answer.put("code", 0).put("gameId", fields.get("gameId"))
                        .put("packageVersion", fields.get("packageVersion")).put("needUpdate", 0);
            } else {
                status = 404;
                answer.put("code", 404).put("msg", "not found: " + path);
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
