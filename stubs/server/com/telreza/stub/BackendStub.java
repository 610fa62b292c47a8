package com.telreza.stub;

/*
 * Stands in for the app's backend servers (the fixed *.example hosts), which can't be had.
 * A JDK HttpServer on 127.0.0.1 that the test JVM reaches through http.proxyHost/http.proxyPort,
 * so it sees absolute request URIs and routes on their path. It keeps records in memory and
 * does the real work: what the app posts is stored, and lists, details, searches and counts are
 * answered from what it holds. No sample data ships: it starts empty, or seeded from a JSON file
 * its caller passes (system property stub.data, or seed(...)).
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStub {

    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    public static final String FILES_URL = "http://files.example/files/";
    static final String JSON = "application/json; charset=utf-8";
    private static final Object NO_DATA = new Object();
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "txt", "text/plain; charset=utf-8",
            "db", "application/x-sqlite3", "zip", "application/zip", "pdf", "application/pdf");
    private static BackendStub current;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Handler>> actions = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> store = new HashMap<>();
    private final Map<String, AtomicLong> counters = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong fileIds = new AtomicLong();
    /** Every request received, in order (synchronized list). */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
    }

    public static BackendStub start(int port) {
        try {
            BackendStub stub = new BackendStub(port);
            ExtApi.install(stub);
            ExamApi.install(stub);
            PageApi.install(stub);
            DownloadApi.install(stub);
            AccountApi.install(stub);
            CaseApi.install(stub);
            ForumApi.install(stub);
            DrugApi.install(stub);
            AppsApi.install(stub);
            ForumClientApi.install(stub);
            ForumClientWebApi.install(stub);
            NewsApi.install(stub);
            PeopleApi.install(stub);
            HomeApi.install(stub);
            String data = System.getProperty("stub.data");
            if (data != null && !data.isEmpty()) stub.seed(new File(data));
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on http.proxyPort when set, else on a free port that it then sets as the proxy; stops the previous one. */
    public static synchronized BackendStub startForTests() {
        if (current != null) current.stop();
        String p = System.getProperty("http.proxyPort");
        boolean fixed = p != null && !p.trim().isEmpty();
        current = start(fixed ? Integer.parseInt(p.trim()) : 0);
        httpsAsHttp();
        if (!fixed || System.getProperty("http.proxyHost") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(current.port()));
        }
        return current;
    }

    private static boolean httpsRouted;

    /**
     * The proxy settings cover http:// only: https:// URLs (e.g. the forum client's mobilereg/send_sms)
     * are opened as plain http:// to the same host and path, so they reach this stand-in too.
     */
    private static void httpsAsHttp() {
        if (httpsRouted) return;
        httpsRouted = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) { // another factory is in place: https stays as it is
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        synchronized (BackendStub.class) {
            if (current == this) current = null;
        }
    }

    // ---- store ----

    /** The live list of a kind (a synchronized list: hold its lock while iterating it). */
    public List<JSONObject> records(String kind) {
        synchronized (store) {
            return store.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
        }
    }

    /** Adds rec to kind, giving it the next numeric string id when it has none. */
    public JSONObject add(String kind, JSONObject rec) {
        AtomicLong counter;
        synchronized (store) {
            counter = counters.computeIfAbsent(kind, k -> new AtomicLong());
        }
        String id = rec.optString("id", "");
        if (rec.isNull("id") || id.isEmpty()) {
            put(rec, "id", String.valueOf(counter.incrementAndGet()));
        } else if (id.matches("\\d{1,18}")) {
            counter.accumulateAndGet(Long.parseLong(id), Math::max); // later ids don't collide with given ones
        }
        records(kind).add(rec);
        return rec;
    }

    public JSONObject find(String kind, String field, String value) {
        List<JSONObject> hits = where(kind, field, value);
        return hits.isEmpty() ? null : hits.get(0);
    }

    /** Records whose field, as a string, equals value. */
    public List<JSONObject> where(String kind, String field, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : copy(records(kind))) {
            if (!r.isNull(field) && r.optString(field).equals(value)) out.add(r);
        }
        return out;
    }

    /** The requests received so far that which accepts, in order. */
    public List<Request> requests(java.util.function.Predicate<Request> which) {
        synchronized (received) {
            List<Request> out = new ArrayList<>();
            for (Request r : received) {
                if (which.test(r)) out.add(r);
            }
            return out;
        }
    }

    public void seed(File json) throws IOException {
        seed(new String(Files.readAllBytes(json.toPath()), UTF_8));
    }

    /** Adds {"kind": [ {record}, ... ], ...}. */
    public void seed(String jsonText) {
        try {
            JSONObject root = new JSONObject(jsonText);
            for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                String kind = it.next();
                JSONArray list = root.getJSONArray(kind);
                for (int i = 0; i < list.length(); i++) add(kind, list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed data: " + e.getMessage(), e);
        }
    }

    // ---- routing ----

    /** path is "/a/b", or "host/a/b" for a route that only one Host gets (tried first). */
    public void route(String path, Handler h) { routes.put(path, h); }

    /** For the forum client's API: dispatches on the request's action parameter. */
    public void action(String path, String action, Handler h) {
        actions.computeIfAbsent(path, k -> new ConcurrentHashMap<>()).put(action, h);
    }

    private Handler lookup(Request req) {
        String bare = req.path.replaceAll("/{2,}", "/");
        if (bare.length() > 1 && bare.endsWith("/")) bare = bare.substring(0, bare.length() - 1);
        String action = req.param("action");
        for (String p : new String[] {req.path, bare}) {
            for (String key : new String[] {req.host + p, p}) {
                Map<String, Handler> byAction = actions.get(key);
                if (byAction != null && action != null && byAction.containsKey(action)) return byAction.get(action);
                if (routes.containsKey(key)) return routes.get(key);
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = new Request(ex);
            received.add(req);
            reply = dispatch(req);
        } catch (Throwable e) { // a failing handler answers 500 rather than dropping the connection
            System.err.println("stub: failed on " + (req == null ? ex.getRequestURI() : req) + ": " + e);
            reply = new Reply(500, JSON, envelope(500, String.valueOf(e), NO_DATA));
        }
        if (Boolean.getBoolean("stub.log")) {
            System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        }
        try {
            boolean empty = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            reply.headers.forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) ex.getResponseBody().write(reply.body);
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(Request req) throws Exception {
        Handler h = lookup(req);
        if (h == null && req.path.startsWith("/files/")) {
            String name = req.path.substring("/files/".length());
            byte[] data = files.get(name);
            if (data != null) return new Reply(200, TYPES.getOrDefault(extension(name), "application/octet-stream"), data);
        }
        if (h == null) return new Reply(404, JSON, envelope(404, "not found: " + req.path, NO_DATA));
        Object out = h.handle(req);
        return out instanceof Reply ? (Reply) out : new Reply(200, JSON, envelope(200, "ok", out));
    }

    // ---- answers ----

    /** A raw answer, sent as it is. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Extra response headers (e.g. Set-Cookie). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        /** A JSON value outside the envelope. */
        public static Reply json(Object value) { return new Reply(200, JSON, String.valueOf(toJson(value)).getBytes(UTF_8)); }

        public static Reply text(String text) { return new Reply(200, "text/plain; charset=utf-8", text.getBytes(UTF_8)); }
    }

    /** HTTP 200 with {"code":code,"message":message}: the app shows message when code != 200. */
    public static Reply error(int code, String message) { return new Reply(200, JSON, envelope(code, message, NO_DATA)); }

    private static byte[] envelope(int code, String message, Object data) {
        JSONObject env = obj("code", code, "message", message);
        if (data != NO_DATA) put(env, "data", data);
        return env.toString().getBytes(UTF_8);
    }

    /** {"total":N,"page":p,"list":[...]} for page p (from 1; p <= 0 counts as 1); limit <= 0 means all. */
    public static JSONObject page(List<JSONObject> all, int page, int limit) {
        List<JSONObject> src = copy(all);
        int p = Math.max(page, 1);
        int from = limit <= 0 ? 0 : (int) Math.min((long) (p - 1) * limit, src.size());
        int to = limit <= 0 ? src.size() : Math.min(from + limit, src.size());
        return obj("total", src.size(), "page", p, "list", src.subList(from, to));
    }

    /** Records where any of fields contains keyword, ignoring case; an empty keyword keeps all. */
    public static List<JSONObject> search(List<JSONObject> src, String keyword, String... fields) {
        List<JSONObject> all = copy(src), out = new ArrayList<>();
        String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) return all;
        for (JSONObject r : all) {
            for (String f : fields) {
                if (r.optString(f, "").toLowerCase(Locale.ROOT).contains(kw)) {
                    out.add(r);
                    break;
                }
            }
        }
        return out;
    }

    /** {"k1":v1,"k2":v2,...}; lists and maps become JSON arrays and objects, null becomes JSON null. */
    public static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) put(o, String.valueOf(keyValues[i]), keyValues[i + 1]);
        return o;
    }

    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, toJson(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static Object toJson(Object v) {
        if (v == null) return JSONObject.NULL;
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object e : (Collection<?>) v) a.put(toJson(e));
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            ((Map<?, ?>) v).forEach((k, e) -> put(o, String.valueOf(k), e));
            return o;
        }
        return v;
    }

    private static List<JSONObject> copy(List<JSONObject> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- files ----

    /** Keeps an uploaded file; returns http://files.example/files/<id>-<name> (name reduced to [A-Za-z0-9._-]). */
    public String keepFile(String name, byte[] data) {
        String key = fileIds.incrementAndGet() + "-" + baseName(name == null ? "file" : name).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return FILES_URL + key;
    }

    /** Places a file for download at http://files.example/files/<name>, name as given (may hold '/'). */
    public String putFile(String name, byte[] data) {
        String key = name.startsWith("/") ? name.substring(1) : name;
        files.put(key, data);
        return FILES_URL + key;
    }

    /** A stored file by its URL (or the part after /files/), or null. */
    public byte[] file(String url) {
        int at = url.indexOf("/files/");
        return files.get(at >= 0 ? url.substring(at + "/files/".length()) : url);
    }

    private static String extension(String name) { return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT); }

    private static String baseName(String path) { return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1); }

    // ---- requests ----

    public static final class Request {
        public final String method, path, host, query, contentType;
        public final byte[] body;
        /** Query string, url-encoded form body and multipart text fields, merged (later ones win). */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Multipart parts that carry a filename, by field name (a repeated field gets name#2, name#3, ...). */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The filename (without directories) sent with each entry of files. */
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        private final Headers headers;

        Request(HttpExchange ex) throws IOException {
            URI uri = ex.getRequestURI();
            headers = ex.getRequestHeaders();
            method = ex.getRequestMethod();
            path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String h = headers.getFirst("Host") != null ? headers.getFirst("Host") : uri.getHost();
            host = h == null ? "" : h.startsWith("[") ? h.substring(0, h.indexOf(']') + 1) : h.replaceFirst(":\\d*$", "");
            query = uri.getRawQuery();
            contentType = headers.getFirst("Content-Type");
            body = ex.getRequestBody().readAllBytes();
            Charset cs = charsetOf(contentType, UTF_8);
            if (query != null) parseForm(query, UTF_8);
            String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, cs), cs);
            if (ct.startsWith("multipart/form-data") && attr(contentType, "boundary") != null) {
                parseMultipart(attr(contentType, "boundary"), cs);
            }
        }

        public String param(String name) { return params.get(name); }

        public int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException missingOrBad) {
                return dflt;
            }
        }

        public String header(String name) { return headers.getFirst(name); }

        public String text() { return new String(body, charsetOf(contentType, UTF_8)); }

        public JSONObject json() throws JSONException { return new JSONObject(text()); }

        @Override
        public String toString() { return method + " " + host + path + (query == null ? "" : "?" + query) + " " + params; }

        private void parseForm(String form, Charset cs) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq), cs), decode(eq < 0 ? "" : pair.substring(eq + 1), cs));
            }
        }

        private static String decode(String s, Charset cs) {
            try {
                return URLDecoder.decode(s, cs);
            } catch (IllegalArgumentException malformed) {
                return s;
            }
        }

        /** Parts sit between "--boundary" lines; each part's content ends at the CRLF before the next one. */
        private void parseMultipart(String boundary, Charset cs) {
            byte[] delim = ("--" + boundary).getBytes(ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
                int lineEnd = indexOf(body, "\r\n".getBytes(ISO_8859_1), start);
                int end = lineEnd < 0 ? -1 : indexOf(body, next, lineEnd);
                if (end < 0) break;
                addPart(Arrays.copyOfRange(body, lineEnd + 2, end), cs);
                pos = end + 2;
            }
        }

        private void addPart(byte[] part, Charset cs) {
            boolean noHeaders = part.length >= 2 && part[0] == '\r' && part[1] == '\n';
            int split = noHeaders ? 0 : indexOf(part, "\r\n\r\n".getBytes(ISO_8859_1), 0);
            if (split < 0) return;
            byte[] content = Arrays.copyOfRange(part, noHeaders ? 2 : split + 4, part.length);
            String disposition = null, type = null;
            for (String line : new String(part, 0, split, UTF_8).split("\r\n")) {
                String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim() : "";
                if (name.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(line.indexOf(':') + 1);
                if (name.equalsIgnoreCase("Content-Type")) type = line.substring(line.indexOf(':') + 1);
            }
            String field = attr(disposition, "name"), filename = attr(disposition, "filename");
            if (field == null) return;
            if (filename == null || filename.isEmpty()) {
                params.put(field, new String(content, charsetOf(type, cs)));
                return;
            }
            String key = field;
            for (int n = 2; files.containsKey(key); n++) key = field + "#" + n;
            files.put(key, content);
            fileNames.put(key, baseName(filename));
        }
    }

    /** The value of name=value or name="value" among a header's ;-separated parameters. */
    static String attr(String header, String name) {
        if (header == null) return null;
        Matcher m = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))",
                Pattern.CASE_INSENSITIVE).matcher(header);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2).trim();
    }

    static Charset charsetOf(String contentType, Charset dflt) {
        try {
            String cs = attr(contentType, "charset");
            return cs == null ? dflt : Charset.forName(cs);
        } catch (RuntimeException unknown) {
            return dflt;
        }
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
