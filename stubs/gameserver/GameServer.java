// Stand-in for the game server (init and order-status API of ICLRequestInterface), listening on
// 127.0.0.1 at the port of CL_HOST_URL. It checks each request's sign with the app key, answers
// init with a device id and token computed from the request, and serves the H5 page it names.
// It stands in for the game's billing too: an order is unpaid until a run or a test calls pay().
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.Exchange;

public class GameServer {
    private final String key;
    private final String baseUrl;
    private final HttpServer server;
    private final Map<String, Integer> paidOrders = new ConcurrentHashMap<>();
    private final Set<String> reportedOrders = ConcurrentHashMap.newKeySet();
    private final Set<String> payingUsers = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile int upgrade;
    private volatile String banEmulator = "0";

    /** hostUrl is the game's CL_HOST_URL, such as http://127.0.0.1:18080/; key is its CL_KEY. */
    public GameServer(String hostUrl, String key) throws IOException {
        this.key = key;
        this.baseUrl = hostUrl.endsWith("/") ? hostUrl : hostUrl + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/sdk/init", exchange -> answer(exchange, read(exchange), true));
        server.createContext("/sdk/order_status", exchange -> answer(exchange, read(exchange), false));
        server.createContext("/game.html", exchange -> send(exchange, "text/html",
                "<html><head><title>H5 Game</title></head><body><h1>H5 Game</h1></body></html>"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next init replies ask for this upgrade (1 forced, 3 optional, 0 none). */
    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setBanEmulator(boolean ban) {
        this.banEmulator = ban ? "1" : "0";
    }

    /** Marks an order paid with its money in cents, as the billing would once the user pays. */
    public void pay(String orderId, int money) {
        paidOrders.put(orderId, money);
    }

    /** Every request received, path first under "path", then its form fields. */
    public List<Map<String, String>> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!"sign".equals(entry.getKey()) && !"path".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(key).toString());
    }

    private Map<String, Object> init(Map<String, String> form) {
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = md5(form.get("androidid") + form.get("imei") + form.get("oaid")).substring(0, 16);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("device_id", deviceId);
        data.put("token", md5(deviceId + form.get("time") + key));
        data.put("h5_url", baseUrl + "game.html");
        data.put("upgrade", upgrade);
        data.put("upgrade_url", baseUrl + "app-release.apk");
        data.put("ban_emulator", banEmulator);
        return reply(0, "ok", data);
    }

    /** An order is pending (status 1) until paid; a paid one (status 2) is reported once. */
    private Map<String, Object> orderStatus(Map<String, String> form) {
        String orderId = form.get("order_id");
        Integer money = orderId == null ? null : paidOrders.get(orderId);
        boolean report = money != null && reportedOrders.add(orderId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("status", money == null ? 1 : 2);
        data.put("first_pay", report && payingUsers.add(form.get("user_id")) ? 1 : 0);
        data.put("is_report", report ? 1 : 0);
        data.put("money", money == null ? 0 : money);
        return reply(0, money == null ? "待支付" : "支付成功", data);
    }

    private Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data == null ? Collections.emptyList() : Collections.singletonList(data));
        return reply;
    }

    private void answer(HttpExchange exchange, Map<String, String> form, boolean init) throws IOException {
        Map<String, Object> reply = !sign(form).equals(form.get("sign")) ? reply(2, "签名错误", null)
                : init ? init(form) : orderStatus(form);
        send(exchange, "application/json", new Gson().toJson(reply));
    }

    private Map<String, String> read(HttpExchange exchange) throws IOException {
        Map<String, String> form = Exchange.fields(Exchange.body(exchange));
        Map<String, String> logged = new LinkedHashMap<>();
        logged.put("path", exchange.getRequestURI().getPath());
        logged.putAll(form);
        requests.add(logged);
        return form;
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        Exchange.send(exchange, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
