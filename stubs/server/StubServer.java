package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server and the analytics server, which can't be had here: a small HTTP
 * server on loopback (JDK com.sun.net.httpserver) that answers the paths YhHttpInterface and
 * ServerConfig use. Replies are computed from the request and a data file of users (users.json
 * beside this file); every request is kept in received, so that a run can read it back. Any other
 * path, or a body it can't read, gets 404.
 */
public class StubServer {

    public static class Received {
        public final String path;
        public final Headers headers;
        public final String body;

        Received(String path, Headers headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final JSONObject users;
    private final HttpServer server;

    /** Starts on 127.0.0.1 at port (0 for any free one), with the users of usersFile. */
    public StubServer(File usersFile, int port) throws IOException, JSONException {
        users = new JSONObject(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, for Constants.HOST and ServerConfig.instance's URL fields. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(path, exchange.getRequestHeaders(), body));
        JSONObject reply;
        try {
            reply = reply(path, body);
        } catch (JSONException e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private JSONObject reply(String path, String body) throws JSONException {
        switch (path) {
            case "/system/devicelog":
                return new JSONObject().put("code", new JSONObject(body).optString("imei").isEmpty() ? 400 : 200);
            case "/buriedpoint_logs":
                JSONObject points = new JSONObject(body).optJSONObject("points");
                return new JSONObject().put("code", points == null || points.length() == 0 ? 400 : 200);
            case "/app/activate":
                String imei = form(body).get("imei");
                return imei == null || imei.isEmpty() ? failure("imei is empty") : new JSONObject().put("ret", 0);
            case "/user/redpoint":
            case "/user/dataconfig":
                String userId = form(body).get("user_id");
                JSONObject user = userId == null ? null : users.optJSONObject(userId);
                if (user == null) {
                    return failure("unknown user");
                }
                JSONObject reply = new JSONObject(user.getJSONObject(path.endsWith("redpoint") ? "redpoint" : "config").toString());
                return reply.put("ret", 0).put("user_id", userId);
            default:
                return null;
        }
    }

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("ret", 1).put("msg", msg);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
