/*
 * Local replacement of the app's servers: one small HTTP server on the loopback address that the
 * url_* string resources name (http://127.0.0.1:18080/). It answers the endpoints the app calls
 * from small data files of its own (stubs/server/resources/localserver) and computes each answer
 * from the request. Each area of the app registers its endpoints from a class of its own
 * (ShellApi, ...). Started by the README's start command and by the tests that need it.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {

    public static final int PORT = Integer.getInteger("localserver.port", 18080);
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** One request as the handlers see it. */
    public static class Request {
        public final String method;
        public final String path;
        /** Query and form fields; a key without "=" maps to "". */
        public final Map<String, String> params;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String key) {
            return params.get(key);
        }

        public String param(String key, String defaultValue) {
            String v = params.get(key);
            return (v == null || v.isEmpty()) ? defaultValue : v;
        }

        public int intParam(String key, int defaultValue) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** "ja-JP" unless the request names another language. */
        public String lang() {
            String l = param("lang", param("language_id", "ja-JP"));
            return l;
        }
    }

    /** One answer. */
    public static class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(String s) {
            return new Response(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String s) {
            return new Response(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object o) {
            String s = (o instanceof JsonElement) ? o.toString() : GSON.toJson(o);
            return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response xml(String s) {
            return new Response(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String type, byte[] b) {
            return new Response(200, type, b);
        }

        public static Response notFound() {
            return new Response(404, "text/plain", new byte[0]);
        }
    }

    public interface Handler {
        Response handle(Request r) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private static LocalServer sInstance;

    private final Map<String, Handler> mRoutes = new LinkedHashMap<>();
    private final List<Request> mLog = Collections.synchronizedList(new ArrayList<>());
    private HttpServer mServer;

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized LocalServer start() {
        if (sInstance != null) {
            return sInstance;
        }
        LocalServer s = new LocalServer();
        ShellApi.register(s);
        ContentApi.register(s);
        WebApi.register(s);
        MapsApi.register(s);
        NorikaeApi.register(s);
        ServicesApi.register(s);
        TopApi.register(s);
        ScreensApi.register(s);
        try {
            s.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("port " + PORT + " is in use", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.mServer.createContext("/", s::serve);
        s.mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        s.mServer.start();
        sInstance = s;
        return s;
    }

    /** Registers a handler for a path ("/api/info") or a path prefix ending in "/" or "*". */
    public void route(String path, Handler h) {
        mRoutes.put(path, h);
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    /** The requests received so far for a path. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private Handler find(String path) {
        Handler h = mRoutes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String k : mRoutes.keySet()) {
            if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))
                    && (best == null || k.length() > best.length())) {
                best = k;
            }
        }
        return best == null ? null : mRoutes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            }
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, body);
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            mLog.add(r);
            Handler h = find(r.path);
            res = (h == null) ? Response.notFound() : h.handle(r);
            if (res == null) {
                res = Response.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(res.body);
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> into) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!m.find()) {
                continue;
            }
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(m.group(1), value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of the server (stubs/server/resources/localserver/<name>). */
    public static String data(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream("/localserver/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON data file of the server. */
    public static JsonElement json(String name) {
        return JsonParser.parseString(data(name));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("local server on " + BASE);
        Thread.currentThread().join();
    }
}
