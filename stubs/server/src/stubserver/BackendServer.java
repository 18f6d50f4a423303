// Stand-in replacement for the app's backend (www.citylot.example, www.carpark-service.example,
// api.portal.example, www.gate-access.example): one small HTTPS server, in-memory state seeded
// from seed.json. Not the real server. This file: start-up, routing and shared helpers.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Usage: BackendServer &lt;port&gt; &lt;keystore.p12&gt; &lt;keystore password&gt; &lt;seed.json&gt; */
public final class BackendServer {
    /** Reads seed.json's snake_case keys into camelCase fields. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    static final ZoneId ZONE = ZoneId.systemDefault();
    /** App times, e.g. 2024-05-01T14:00:00+0300: the app's patterns yyyy-MM-dd'T'HH:mm:ss and ...ssZ read
     * them directly, yyyy-MM-dd HH:mm:ss through Gson's ISO-8601 fallback. */
    static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx").withZone(ZONE);
    /** Access-box SDK times: ISO 8601 (2024-05-01T14:00:00.000+03:00). */
    static final DateTimeFormatter SDK_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx").withZone(ZONE);
    static final int PER_PAGE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static int lastId = 1000;

    interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String method, Pattern pattern, Handler handler) { }

    record Resp(int status, String type, byte[] body) { }

    static void route(String method, String regex, Handler h) {
        ROUTES.add(new Route(method, Pattern.compile(regex), h));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(args[3]))).getAsJsonObject();
        Parkings.load(seed);
        Accounts.load(seed);
        Parkings.routes();
        Accounts.routes();
        Orders.routes();
        Billing.routes();
        AccessBox.routes();
        char[] password = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (var in = new FileInputStream(args[1])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String address = args.length > 4 ? args[4] : "127.0.0.1";
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, Integer.parseInt(args[0])), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in backend listening on https://" + address + ":" + args[0]);
    }

    /** Routes by path only (the Host header does not matter); one request at a time touches the state. */
    private static void dispatch(HttpExchange ex) {
        Resp resp = null;
        try {
            Req req = new Req(ex);
            for (Route route : ROUTES) {
                Matcher m = route.pattern.matcher(ex.getRequestURI().getRawPath());
                if (m.matches() && route.method.equals(req.method)) {
                    req.match = m;
                    synchronized (BackendServer.class) {
                        Object o = route.handler.handle(req);
                        resp = o == null ? new Resp(204, null, null) : o instanceof Resp r ? r : json(200, (JsonElement) o);
                    }
                    break;
                }
            }
            check(resp != null, 404, "Not found");
        } catch (ApiError e) {
            resp = json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            resp = json(500, obj("error_description", "Internal error"));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status);
        try (ex) {
            if (resp.status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            }
            if (resp.type != null) {
                ex.getResponseHeaders().set("Content-Type", resp.type);
            }
            ex.sendResponseHeaders(resp.status, resp.body == null ? -1 : resp.body.length);
            if (resp.body != null) {
                ex.getResponseBody().write(resp.body);
            }
        } catch (Exception e) {
            System.out.println("could not answer: " + e);
        }
    }

    static final class Req {
        final HttpExchange ex;
        final String method;
        final Map<String, String> query = new HashMap<>();
        final String rawBody;
        Matcher match;
        private JsonObject json;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String q = ex.getRequestURI().getRawQuery();
            for (String part : q == null ? new String[0] : q.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    query.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
                }
            }
            rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        /** The body as a JSON object: empty is {}, anything not an object is a 400. */
        JsonObject body() {
            try {
                json = json != null ? json : rawBody.isBlank() ? new JsonObject() : JsonParser.parseString(rawBody).getAsJsonObject();
                return json;
            } catch (RuntimeException e) {
                throw fail(400, "The body is not a JSON object");
            }
        }

        String path(int group) {
            return decode(match.group(group));
        }

        int pathId(int group) {
            return Integer.parseInt(match.group(group));
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** Base of the links handed out, from the Host header the client used. */
        String base() {
            return "https://" + (header("Host") == null ? "www.citylot.example" : header("Host"));
        }

        Double queryNum(String name) {
            return num(obj("v", query.get(name)), "v");
        }

        /** A required numeric query parameter; a 422 when it is missing or not a number. */
        double need(String name) {
            check(queryNum(name) != null, 422, name, "is missing or not a number");
            return queryNum(name);
        }
    }

    static Resp json(int status, JsonElement e) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static Resp created(JsonElement e) {
        return e == null ? new Resp(201, null, null) : json(201, e);
    }

    static Resp html(String title, String body) {
        return new Resp(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** An error answered as {"field": ["message", ...]}, the shape the app's ServerErrorResponse reads. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static ApiError error(int status, String field, String message) {
        Errors e = new Errors();
        e.add(true, field, message);
        return new ApiError(status, e.body);
    }

    static ApiError fail(int status, String message) {
        return error(status, "error_description", message);
    }

    static void check(boolean ok, int status, String message) {
        check(ok, status, "error_description", message);
    }

    static void check(boolean ok, int status, String field, String message) {
        if (!ok) {
            throw error(status, field, message);
        }
    }

    /** Collects field errors; check() throws them together as a 422. */
    static final class Errors {
        final JsonObject body = new JsonObject();

        void add(boolean condition, String field, String message) {
            if (condition) {
                if (!body.has(field)) {
                    body.add(field, new JsonArray());
                }
                body.getAsJsonArray(field).add(message);
            }
        }

        void check() {
            if (body.size() > 0) {
                throw new ApiError(422, body);
            }
        }
    }

    /** obj("a", 1, "b", "x") is {"a":1,"b":"x"}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** The string value of a key; null when missing, not a primitive or blank. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isBlank() ? null : e.getAsString();
    }

    static Double num(JsonObject o, String key) {
        try {
            return str(o, key) == null ? null : Double.valueOf(str(o, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    static JsonObject child(JsonObject o, String key) {
        return o.get(key) != null && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** {"<key>": [the items of page ?page=N, 1-based], "total_pages": n} */
    static JsonObject page(List<? extends JsonElement> all, Req r, String key) {
        Double p = r.queryNum("page");
        int from = Math.min(all.size(), (p == null || p < 1 ? 0 : p.intValue() - 1) * PER_PAGE);
        return obj(key, arr(all.subList(from, Math.min(all.size(), from + PER_PAGE))), "total_pages", (all.size() + PER_PAGE - 1) / PER_PAGE);
    }

    static String appTime(Instant t) {
        return APP_TIME.format(t);
    }

    static String sdkTime(Instant t) {
        return SDK_TIME.format(t);
    }

    /** ISO times with an offset (Z, +03:00, +0300) or without (local time); a space may stand for the T
     * or for an unencoded '+'. Null when unreadable. */
    static Instant parseTime(String s) {
        if (s == null) {
            return null;
        }
        s = (s.length() > 10 && s.charAt(10) == ' ' ? s.substring(0, 10) + "T" + s.substring(11) : s)
                .replace(' ', '+').replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(s).atZone(ZONE).toInstant();
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    static synchronized int nextId() {
        return ++lastId;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    static byte[] unhex(String s) {
        try {
            return s == null || s.isEmpty() ? null : HexFormat.of().parseHex(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static byte[] sha256(String... parts) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(String.join("\0", parts).getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private BackendServer() { }
}
