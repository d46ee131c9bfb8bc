/*
 * Tests start one Backend, point the SDK at url(), and afterwards read what reached it from the
 * public collections. They can shape its answers by setting game or dropAfter or by adding routes
 * with route(), and stop() shuts the server. Every request is recorded in calls before it is
 * routed, so even one with no route (answered 404) can be checked. An exception thrown by a route
 * is answered with status 500 and its quoted text.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the video service's backend: an HTTP server on loopback (a free port) that keeps
 * every call it is sent and answers the paths routed to it. A route is keyed by method and path;
 * a path ending in "/" also takes the paths below it (e.g. "PUT /me/likes/" takes
 * "/me/likes/7"). Routed here: GET /games/current, the current game's settings; POST /videos,
 * which creates a video (the posted JSON with an id); and PUT /videos/{id}/files/{name}, which
 * receives a file: whole without a Content-Range, from byte a with "bytes a-b/total" (a at most
 * the bytes held), while a range of "*" only asks, each PUT answering {"received": bytes held}; POST
 * /me/connections, which keeps the connection asked for and answers the authorize_url of its
 * service's page (GET /connect/{service}, which signs in at once and redirects to the
 * connection's redirect_uri with success=1); and an OAuth code grant: the auth page (GET
 * /oauth/authorize) issues a code and redirects to the redirect_uri with it, and the access-token
 * URL (POST /oauth/access_token) exchanges a code it issued, once, for a new token. It keeps the
 * videos created or put in videos, answering one's JSON (GET /videos/{id}) and, as suggestions
 * for one, up to limit others (GET /search?type=video&custom=suggested_videos&id=…&limit=…); it
 * serves an image for any name (GET /images/{name}: a tiny PNG, one colour per name), keeps the
 * events posted (POST /events), and likes a video for the user whose bearer token it issued (PUT
 * and DELETE /me/likes/{id}; another token is refused with 401).
 */
public final class Backend {
    /** The calls received, in order. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** The current game's settings; null when there is no current game. */
    public volatile JSONObject game = new JSONObject();
    /** The files received, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When 0 or more, the next file PUT keeps only that many bytes and fails, as a broken-off one. */
    public volatile int dropAfter = -1;
    private final AtomicInteger videoIds = new AtomicInteger();
    /** The videos, by id: their JSON as created or put here. */
    public final Map<String, JSONObject> videos = new ConcurrentHashMap<>();
    /** The events posted. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The ids of the videos liked. */
    public final Set<String> likes = ConcurrentHashMap.newKeySet();
    /** The connections asked for, as they were sent. */
    public final List<JSONObject> connections = new CopyOnWriteArrayList<>();
    /** The access tokens issued. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    /** The codes issued and not yet exchanged, each with its client id and redirect URI. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        route("GET", "/games/current", call -> game == null ? new Reply(404, "{\"error\":\"no current game\"}")
                : Reply.json(fields(game, call.param("fields"))));
        route("POST", "/videos", call -> {
            String id = String.valueOf(videoIds.incrementAndGet());
            JSONObject video = new JSONObject(new String(call.body, StandardCharsets.UTF_8)).put("id", id);
            videos.put(id, video);
            return Reply.json(video);
        });
        route("GET", "/videos/", call -> {
            JSONObject video = videos.get(call.path.substring(call.path.lastIndexOf('/') + 1));
            return video == null ? new Reply(404, "{\"error\":\"no such video\"}") : Reply.json(video);
        });
        route("GET", "/search", call -> {
            JSONArray found = new JSONArray();
            if ("video".equals(call.param("type")) && "suggested_videos".equals(call.param("custom"))) {
                int limit = Integer.parseInt(call.param("limit"));
                videos.forEach((id, video) -> {
                    if (!id.equals(call.param("id")) && found.length() < limit) {
                        found.put(video);
                    }
                });
            }
            return Reply.json(found);
        });
        route("GET", "/images/", call -> {
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), call.path.hashCode());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, png.toByteArray(), "image/png", null);
        });
        route("POST", "/events", call -> {
            events.add(new JSONObject(new String(call.body, StandardCharsets.UTF_8)));
            return Reply.json(new JSONObject());
        });
        Route like = call -> {
            String token = call.headers.getFirst("Authorization");
            if (token == null || !tokens.contains(token.substring(token.indexOf(' ') + 1))) {
                return new Reply(401, "{\"error\":\"not signed in\"}");
            }
            String id = call.path.substring(call.path.lastIndexOf('/') + 1);
            if (call.method.equals("PUT")) {
                likes.add(id);
            } else {
                likes.remove(id);
            }
            return Reply.json(new JSONObject().put("liked", likes.contains(id)));
        };
        route("PUT", "/me/likes/", like);
        route("DELETE", "/me/likes/", like);
        route("PUT", "/videos/", this::receive);
        route("POST", "/me/connections", call -> {
            JSONObject connection = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
            connections.add(connection);
            return Reply.json(new JSONObject().put("authorize_url", url() + "/connect/"
                    + connection.optString("service") + "?redirect_uri="
                    + URLEncoder.encode(connection.optString("redirect_uri"), StandardCharsets.UTF_8)));
        });
        route("GET", "/connect/", call -> Reply.redirect(call.param("redirect_uri") + "?success=1"));
        route("GET", "/oauth/authorize", call -> {
            String code = UUID.randomUUID().toString();
            codes.put(code, call.param("client_id") + " " + call.param("redirect_uri"));
            return Reply.redirect(call.param("redirect_uri") + "?code=" + code);
        });
        route("POST", "/oauth/access_token", call -> {
            String code = call.form("code");
            String grant = code == null ? null : codes.remove(code);
            if (grant == null || !grant.equals(call.form("client_id") + " " + call.form("redirect_uri"))) {
                return new Reply(400, "{\"error\":\"invalid_grant\"}");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return Reply.json(new JSONObject().put("access_token", token).put("token_type", "bearer"));
        });
    }

    private Reply receive(Call call) throws Exception {
        byte[] held = files.getOrDefault(call.path, new byte[0]);
        String range = call.headers.getFirst("Content-Range");
        if (range == null || !range.startsWith("bytes *")) {
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from > held.length) {
                return new Reply(416, new JSONObject().put("received", held.length).toString());
            }
            byte[] body = dropAfter < 0 ? call.body : Arrays.copyOf(call.body, Math.min(dropAfter, call.body.length));
            held = Arrays.copyOf(held, from + body.length);
            System.arraycopy(body, 0, held, from, body.length);
            files.put(call.path, held);
            if (dropAfter >= 0) {
                dropAfter = -1;
                return new Reply(500, "{\"error\":\"broken off\"}");
            }
        }
        return Reply.json(new JSONObject().put("received", held.length));
    }

    /** The base URL the SDK's settings point at. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                exchange.getRequestBody().readAllBytes());
        calls.add(call);
        String key = call.method + " " + call.path;
        Route route = routes.get(key);
        for (int cut = key.lastIndexOf('/', key.length() - 2); route == null && cut > 0; cut = key.lastIndexOf('/', cut - 1)) {
            route = routes.get(key.substring(0, cut + 1));
        }
        Reply reply;
        try {
            reply = route == null ? new Reply(404, "{\"error\":\"no route " + key + "\"}") : route.answer(call);
        } catch (Exception e) {
            reply = new Reply(500, JSONObject.quote(String.valueOf(e)));
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject fields(JSONObject object, String names) throws Exception {
        if (names == null) {
            return object;
        }
        JSONObject picked = new JSONObject();
        for (String name : names.split(",")) {
            if (object.has(name)) {
                picked.put(name, object.get(name));
            }
        }
        return picked;
    }

    public interface Route {
        Reply answer(Call call) throws Exception;
    }

    /** One request as it was received. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final byte[] body;

        Call(String method, String path, String query, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** A query parameter, decoded; null when absent. */
        public String param(String name) {
            return value(query, name);
        }

        /** A parameter of a form-encoded body, decoded; null when absent. */
        public String form(String name) {
            return value(new String(body, StandardCharsets.UTF_8), name);
        }

        private static String value(String pairs, String name) {
            for (String pair : pairs == null ? new String[0] : pairs.split("&")) {
                String[] parts = pair.split("=", 2);
                if (URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                    return parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                }
            }
            return null;
        }
    }

    public static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final String location;

        public Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8), "application/json", null);
        }

        private Reply(int status, byte[] body, String type, String location) {
            this.status = status;
            this.body = body;
            this.type = type;
            this.location = location;
        }

        public static Reply json(Object value) {
            return new Reply(200, String.valueOf(value));
        }

        public static Reply redirect(String location) {
            return new Reply(302, new byte[0], "application/json", location);
        }
    }
}
