// Stand-in for the engine's ad service, listening on 127.0.0.1 at the port of the engine's
// configured ad service URL. GET /config answers an ad's config; POST /report takes a report, which
// it keeps for the run to read.
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    private final HttpServer server;
    private final List<JsonObject> reports = new ArrayList<>();

    public AdServer(String serviceUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serviceUrl).getPort()), 0);
        server.createContext("/config", this::config);
        server.createContext("/report", exchange -> {
            JsonObject report = JsonParser.parseString(read(exchange)).getAsJsonObject();
            synchronized (reports) {
                reports.add(report);
            }
            send(exchange, "{\"code\":0}");
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<JsonObject> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** An ad's config: the ad id and app URL asked for, how long it holds and when it was made. */
    private void config(HttpExchange exchange) throws IOException {
        JsonObject config = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                config.addProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        config.addProperty("expireSeconds", 600);
        config.addProperty("serverTime", System.currentTimeMillis());
        send(exchange, new Gson().toJson(config));
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
