// Stand-in for a game's SDK server (not served): a plain HTTP server on 127.0.0.1 answering the
// init, login, user_charge and feedback_unread calls with {"status","message","data"} JSON, and
// tiny pages under /h5/. Tests read what it received via requests()/lastForm()/lastHeader().
package com.dralatec.gamesdk.provider;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> forms = new ConcurrentHashMap<>();
    private final AtomicInteger orders = new AtomicInteger();
    private volatile Headers lastHeaders;

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkServer start(int port) {
        try {
            return new SdkServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String base() {
        return base;
    }

    public void putUnread(String platUid, int count) {
        unread.put(platUid, count);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Map<String, String> lastForm(String pathSuffix) {
        for (Map.Entry<String, Map<String, String>> e : forms.entrySet()) {
            if (e.getKey().endsWith(pathSuffix)) return e.getValue();
        }
        return null;
    }

    public String lastHeader(String name) {
        return lastHeaders == null ? null : lastHeaders.getFirst(name);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastHeaders = ex.getRequestHeaders();
        String token = lastHeaders.getFirst("access-token");
        boolean withToken = path.endsWith("/user_charge") || path.endsWith("/feedback_unread");
        requests.add(path + "?" + body + (withToken ? " access-token=" + token : ""));
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        forms.put(path, form);

        if (path.startsWith("/h5/")) {
            send(ex, "text/html", "<html><body>" + path + "</body></html>");
            return;
        }
        if (!path.startsWith("/app_api/")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String plat = token == null ? null : sessions.get(token);
        String reply;
        switch (path) {
            case "/app_api/v1/init":
                if (val(form, "game_id") == null || val(form, "game_key") == null) {
                    reply = reply(1, "游戏参数错误", null);
                } else {
                    Map<String, Object> api = new LinkedHashMap<>();
                    api.put("login", base + "/app_api/v1/login");
                    api.put("user_charge", base + "/app_api/v1/user_charge");
                    api.put("feedback_unread", base + "/app_api/v1/feedback_unread");
                    Map<String, Object> config = new LinkedHashMap<>();
                    config.put("user_center_url", base + "/h5/user_center");
                    config.put("user_customer_url", base + "/h5/customer");
                    config.put("ali_app_id", "2021000000000000");
                    config.put("mumu_app_notify", base + "/app_api/v1/mumu_app_notify");
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("interfaceBean", api);
                    data.put("configBean", config);
                    reply = reply(0, "success", data);
                }
                break;
            case "/app_api/v1/login":
                reply = login(form);
                break;
            case "/app_api/v1/user_charge":
                if (plat == null) {
                    reply = reply(1, "请先登录", null);
                } else if (positive(form.get("amount")) && positive(form.get("number"))) {
                    reply = reply(0, "success", Map.of("orderId", "ord_" + orders.incrementAndGet()));
                } else {
                    reply = reply(1, "订单参数错误", null);
                }
                break;
            case "/app_api/v1/feedback_unread":
                reply = plat == null ? reply(1, "请先登录", null)
                        : reply(0, "success", Map.of("count", unread.getOrDefault(plat, 0)));
                break;
            default:
                reply = reply(1, "未知接口", null);
        }
        send(ex, "application/json", reply);
    }

    private String login(Map<String, String> f) {
        int type;
        try {
            type = Integer.parseInt(f.get("login_type"));
        } catch (Exception e) {
            type = -1;
        }
        String mobile = null;
        String plat;
        switch (type) {
            case 11:
                plat = val(f, "token") != null && val(f, "uid") != null ? "mumu_" + val(f, "uid") : null;
                break;
            case 1:
            case 2:
                mobile = val(f, "mobile");
                plat = mobile != null && val(f, type == 1 ? "password" : "code") != null ? "m_" + mobile : null;
                break;
            case 3:
                String t = val(f, "token");
                plat = t == null ? null : "one_" + t;
                if (t != null) mobile = "138" + String.format("%08d", Math.floorMod(t.hashCode(), 100000000));
                break;
            case 4:
                plat = val(f, "kid") != null && val(f, "mac_key") != null ? "tap_" + val(f, "kid") : null;
                break;
            case 6:
                plat = val(f, "auth_code") == null ? null : "ali_" + val(f, "auth_code");
                break;
            default:
                String id = val(f, "token") != null ? val(f, "token") : val(f, "sid");
                plat = id == null ? null : "u_" + id;
        }
        if (plat == null) return reply(1, "登录参数错误", null);
        String token = "tk_" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, plat);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", token);
        data.put("login_status", 1);
        data.put("plat_uid", plat);
        if (mobile != null) data.put("mobile", mobile);
        return reply(0, "success", data);
    }

    private static String val(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static boolean positive(String s) {
        try {
            return Integer.parseInt(s) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String reply(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("data", data);
        return new Gson().toJson(m);
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
