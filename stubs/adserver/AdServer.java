// Stand-in for the engine's ad service, listening on 127.0.0.1 at the port of the engine's
// configured ad service URL. GET /config answers an ad's config; POST /report takes a report, which
// it keeps for the run to read.
package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Exchange;

public class AdServer {
    private final HttpServer server;
    private final List<JsonObject> reports = new ArrayList<>();

    public AdServer(String serviceUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serviceUrl).getPort()), 0);
        server.createContext("/config", this::config);
        server.createContext("/report", exchange -> {
            JsonObject report = JsonParser.parseString(Exchange.body(exchange)).getAsJsonObject();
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
        for (Map.Entry<String, String> field : Exchange.fields(exchange.getRequestURI().getRawQuery()).entrySet()) {
            config.addProperty(field.getKey(), field.getValue());
        }
        config.addProperty("expireSeconds", 600);
        config.addProperty("serverTime", System.currentTimeMillis());
        send(exchange, new Gson().toJson(config));
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        Exchange.send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
