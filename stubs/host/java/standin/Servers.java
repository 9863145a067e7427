/*
 * Stand-in for the servers the app's SDKs talk to: one small HTTP server on 127.0.0.1, at the
 * port that the app's settings name. Each answer is computed from the request and from what was
 * sent before; every request is kept, so the host can see what arrived.
 *   /push/register   {brand, device, package} -> {devId}: the brand, then a hash of device and package
 *   /push/subscribe, /push/bind, /push/start, /push/open  {devId, ...} -> {code, message}: 0 for a
 *                    registered devId, 1 otherwise
 *   /detect, /clientlog  (detect reports, client logs) -> {code: 0, size}: the body's length
 *   /crash           a multipart report -> {code: 0, reports}: how many reports of that identify it
 *                    keeps; kept as its fields, with the file as "file_name" and "file_content"
 *   /account/api/games/config   the game config it holds as data (game_config.json beside this file)
 *   /account/api/devices/init   the posted device form -> {device: {id}}: a hash of uuid, brand and
 *                    model; 400 without a uuid
 *   /account/api/users/login/...  a login form -> the player (uid and token hashed from the account or
 *                    guest id; status 2 for accounts "refresh...", real-name status 300 for "realname...");
 *                    errors: credential "expired" 10013, "wrong" 1001, accounts "bind-email..." 1401,
 *                    "bind-passport..." and "force-passport..." 1402 with a bind ticket; .../bind_ticket
 *                    logs in the ticket's account, now also bound to a passport
 *   /account/api/users/cookie   -> {cookies} for the uid; 404 for accounts "nocookie..."
 *   /voice/upload    the file's bytes -> {key}: the file is kept under the key
 *   /voice/download?key=  the kept file; 400 without a key, 404 for an unknown one
 *   /voice/translate?key= -> {text}: "voice of N bytes", or "" for an empty file; 404 for an unknown key
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class Servers {
    public static final int PORT = 18920;
    /** Whether each request is also printed, as the start does. */
    public static boolean verbose;

    private static HttpServer server;
    private static final List<String[]> received = new CopyOnWriteArrayList<>();
    private static final Set<String> devices = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> voices = new ConcurrentHashMap<>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/push/", Servers::push);
        server.createContext("/detect", Servers::upload);
        server.createContext("/clientlog", Servers::upload);
        server.createContext("/voice/", Servers::voice);
        server.createContext("/crash", Servers::crash);
        server.createContext("/account/", Servers::account);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bodies of the requests that arrived at the path, oldest first. */
    public static List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                bodies.add(json(request[1]));
            }
        }
        return bodies;
    }

    private static void push(HttpExchange exchange) throws IOException {
        JSONObject request = json(body(exchange));
        JSONObject answer = new JSONObject();
        try {
            if (exchange.getRequestURI().getPath().equals("/push/register")) {
                String devId = request.optString("brand").toLowerCase() + "_"
                        + hash(request.optString("device") + "/" + request.optString("package"));
                devices.add(devId);
                answer.put("devId", devId);
            } else {
                boolean known = devices.contains(request.optString("devId"));
                answer.put("code", known ? 0 : 1).put("message", known ? "ok" : "unknown devId");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString());
    }

    private static void upload(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "{\"code\":0,\"size\":" + body(exchange).length() + "}");
    }

    private static void voice(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String key = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("key=")) {
                key = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        keep(path, query == null ? "" : query);
        if (path.equals("/voice/upload")) {
            byte[] file = exchange.getRequestBody().readAllBytes();
            try {
                key = hash(voices.size() + "/" + file.length + "/" + System.nanoTime());
            } catch (Exception e) {
                throw new IOException(e);
            }
            voices.put(key, file);
            reply(exchange, 200, "{\"key\":\"" + key + "\"}");
        } else if (key == null || key.isEmpty()) {
            reply(exchange, 400, "");
        } else if (!voices.containsKey(key)) {
            reply(exchange, 404, "");
        } else if (path.equals("/voice/download")) {
            exchange.sendResponseHeaders(200, voices.get(key).length == 0 ? -1 : voices.get(key).length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(voices.get(key));
            }
        } else {
            int size = voices.get(key).length;
            reply(exchange, 200, "{\"text\":\"" + (size == 0 ? "" : "voice of " + size + " bytes") + "\"}");
        }
    }

    private static void crash(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject report = new JSONObject();
        try {
            for (String part : body.split(boundary)) {
                int blank = part.indexOf("\r\n\r\n");
                if (blank < 0) {
                    continue;
                }
                String head = part.substring(0, blank);
                String value = part.substring(blank + 4, part.length() - 2);
                String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    report.put("file_name", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                    report.put("file_content", value);
                } else {
                    report.put(name, value);
                }
            }
            keep("/crash", report.toString());
            int reports = 0;
            for (JSONObject kept : received("/crash")) {
                reports += kept.optString("identify").equals(report.optString("identify")) ? 1 : 0;
            }
            reply(exchange, 200, new JSONObject().put("code", 0).put("reports", reports).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void account(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : (form + "&" + query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        keep(path, new JSONObject(params).toString());
        if (path.equals("/account/api/games/config")) {
            try (InputStream data = Servers.class.getResourceAsStream("game_config.json")) {
                reply(exchange, 200, new String(data.readAllBytes(), StandardCharsets.UTF_8));
            }
        } else if (path.equals("/account/api/devices/init") && params.containsKey("uuid")) {
            try {
                reply(exchange, 200, "{\"device\":{\"id\":\"" + hash(params.get("uuid") + "/" + params.get("device_brand")
                        + "/" + params.get("device_model")) + "\"}}");
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (path.startsWith("/account/api/users/login")) {
            login(exchange, path, params);
        } else if (path.equals("/account/api/users/cookie") && !params.getOrDefault("account", "").startsWith("nocookie")) {
            reply(exchange, 200, "{\"cookies\":{\"guest\":\"c-" + params.get("uid") + "\",\"passport\":\"p-"
                    + params.get("uid") + "\",\"third_party\":\"t-" + params.get("uid") + "\"}}");
        } else {
            reply(exchange, path.startsWith("/account/api/devices/init") ? 400 : 404, "{\"code\":1,\"reason\":\"no " + path + "\"}");
        }
    }

    /** A login's answer, from the account (or guest id, or bind ticket) and credential it carries. */
    private static void login(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String name = params.getOrDefault("account", params.getOrDefault("guest_id", "anonymous"));
        String type = params.getOrDefault("account_type", "");
        String credential = params.getOrDefault("credential", "");
        try {
            if (path.contains("/bind_ticket")) {
                String ticket = params.getOrDefault("bind_ticket", "");
                if (!ticket.startsWith("T-")) {
                    reply(exchange, 400, "{\"code\":1001,\"reason\":\"no bind ticket\"}");
                    return;
                }
                name = ticket.substring(2);
            } else if (credential.equals("expired")) {
                reply(exchange, 400, "{\"code\":10013,\"reason\":\"token invalid\"}");
                return;
            } else if (credential.equals("wrong")) {
                reply(exchange, 400, "{\"code\":1001,\"reason\":\"wrong credential\"}");
                return;
            } else if (name.startsWith("bind-") || name.startsWith("force-")) {
                reply(exchange, 400, new JSONObject().put("code", name.contains("email") ? 1401 : 1402)
                        .put("reason", "bind first").put("force_bind", name.startsWith("force-"))
                        .put("bind_ticket", "T-" + name).toString());
                return;
            }
            JSONArray bound = new JSONArray().put(type.isEmpty() ? "guest" : type);
            if (path.contains("/bind_ticket")) {
                bound.put("passport");
            }
            reply(exchange, 200, new JSONObject().put("uid", "u" + hash(name).substring(0, 8)).put("token", hash(name + "/token"))
                    .put("account", name).put("nickname", name).put("account_type", type).put("bound_types", bound)
                    .put("status", name.startsWith("refresh") ? 2 : 1).put("real_name_status", name.startsWith("realname") ? 300 : 0)
                    .toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void keep(String path, String body) {
        received.add(new String[]{path, body});
        if (verbose) {
            System.out.println("[server] " + path + " " + body);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        keep(exchange.getRequestURI().getPath(), body);
        return body;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 16);
    }
}
