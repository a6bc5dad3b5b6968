/*
 * Stand-in for the app's backend server (which can't be had): a small working HTTP server on the
 * JDK's com.sun.net.httpserver with its data in memory. It answers the requests that ApiClient
 * ("http://api.example/api/NAME", form parameters) and
 * NewsAppServiceImpl ("http://newsapp.example/sqt/industry/*.do") send, stores what the app sends,
 * and serves uploaded images (and one plain industry icon) on the image hosts. The code's hosts reach it through the JVM proxy
 * settings (http.proxyHost/http.proxyPort); it routes by Host header (or absolute URI) + path.
 * Read-only tables (industries, cities, meetings, news, prices) come from data.json beside it.
 * Run alone: java -Dserver.port=8765 com.quadavik.server.StubServer
 */
package com.quadavik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer {

    /** One request handler: returns the Result object (or a {@link Root} for the few other roots). */
    interface H {
        Object handle(Req r) throws Exception;
    }

    /** An application-level failure: Message.Level "Error" with the tips, Result as given. */
    static final class Fail extends RuntimeException {
        final JSONObject result;

        Fail(String tips) {
            this(tips, new JSONObject());
        }

        Fail(String tips, JSONObject result) {
            super(tips);
            this.result = result;
        }
    }

    /** A whole response root that is not the Result/Message envelope. */
    static final class Root {
        final JSONObject json;

        Root(JSONObject json) {
            this.json = json;
        }
    }

    /** An in-memory table of JSON rows keyed by an increasing id (key "id"). */
    static final class Table {
        long next = 1;
        final LinkedHashMap<Long, JSONObject> rows = new LinkedHashMap<>();

        JSONObject add(JSONObject row) {
            long id = next++;
            put(row, "id", id);
            put(row, "createTime", row.optLong("createTime", now()));
            rows.put(id, row);
            return row;
        }

        JSONObject get(long id) {
            return rows.get(id);
        }

        JSONObject need(long id) {
            JSONObject row = rows.get(id);
            if (row == null) throw new Fail("内容不存在或已删除");
            return row;
        }

        JSONObject remove(long id) {
            return rows.remove(id);
        }

        /** Rows matching the test, newest first. */
        List<JSONObject> where(Predicate<JSONObject> test) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : rows.values()) if (test.test(row)) out.add(row);
            Collections.reverse(out);
            return out;
        }

        /** The user's rows (key "uid"), newest first. */
        List<JSONObject> of(long uid) {
            return where(row -> row.optLong("uid") == uid);
        }

        JSONObject first(Predicate<JSONObject> test) {
            for (JSONObject row : rows.values()) if (test.test(row)) return row;
            return null;
        }

        int removeWhere(Predicate<JSONObject> test) {
            int n = 0;
            for (Iterator<JSONObject> it = rows.values().iterator(); it.hasNext(); ) {
                if (test.test(it.next())) {
                    it.remove();
                    n++;
                }
            }
            return n;
        }
    }

    /** One request: its parameters (query + form), body, host, path and signed-in user. */
    final class Req {
        final String host, path, name;
        final Map<String, String> p;
        final byte[] body;

        Req(String host, String path, String name, Map<String, String> p, byte[] body) {
            this.host = host;
            this.path = path;
            this.name = name;
            this.p = p;
            this.body = body;
        }

        /** The first present parameter among the names, or null. */
        String s(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null) return v;
            }
            return null;
        }

        String str(String... keys) {
            String v = s(keys);
            return v == null ? "" : v;
        }

        long l(String... keys) {
            String v = s(keys);
            if (v == null || v.trim().isEmpty()) return 0;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(v.trim());
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }

        int i(String... keys) {
            return (int) l(keys);
        }

        double d(String... keys) {
            String v = s(keys);
            try {
                return v == null ? 0 : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean b(String... keys) {
            String v = s(keys);
            return v != null && (v.equals("true") || v.equals("1"));
        }

        JSONObject obj(String... keys) {
            String v = s(keys);
            try {
                return v == null || v.isEmpty() ? new JSONObject() : new JSONObject(v);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        JSONArray arr(String... keys) {
            String v = s(keys);
            if (v == null || v.trim().isEmpty()) return new JSONArray();
            try {
                return new JSONArray(v);
            } catch (Exception e) {
                JSONArray a = new JSONArray();
                for (String part : v.split(",")) if (!part.trim().isEmpty()) a.put(part.trim());
                return a;
            }
        }

        /** The 1-based page asked for (1 when absent or below 1). */
        int page() {
            int page = i("page", "pageIndex", "pageNumber", "nextPage", "pageToLoad", "pn");
            return page < 1 ? 1 : page;
        }

        int size(int dflt) {
            int size = i("size", "pageSize", "count", "max", "ps", "limit");
            return size < 1 ? dflt : size;
        }

        /** The signed-in user (by the token parameter), or null. */
        JSONObject user() {
            Long uid = tokens.get(str("token"));
            return uid == null ? null : users.get(uid);
        }

        JSONObject me() {
            JSONObject u = user();
            if (u == null) throw new Fail("未登录");
            return u;
        }

        long uid() {
            return me().optLong("uid");
        }

        /** The signed-in user's uid, or 0 when no one is signed in. */
        long viewer() {
            JSONObject u = user();
            return u == null ? 0 : u.optLong("uid");
        }
    }

    // ---------------------------------------------------------------- data

    final Map<String, Table> tables = new HashMap<>();
    /** uid -> user profile (keys as UserProfile2 reads them). */
    final LinkedHashMap<Long, JSONObject> users = new LinkedHashMap<>();
    /** login name (lower case) -> uid. */
    final Map<String, Long> accounts = new HashMap<>();
    final Map<Long, String> passwords = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** upload id -> bytes, served on the image hosts. */
    final Map<Long, byte[]> uploads = new HashMap<>();
    /** Validation codes "sent" by SMS/mail: target -> code (printed to the log, the only channel). */
    final Map<String, String> codes = new HashMap<>();
    /** Read-only tables of data.json. */
    final JSONObject data;
    final Map<String, H> api = new HashMap<>();
    final Map<String, H> news = new HashMap<>();
    /** path -> web page (HTML text) on the app server's host, for the pages the app opens in its WebView. */
    final Map<String, H> pages = new HashMap<>();
    long nextUid = 10001, nextUpload = 1;
    private HttpServer http;

    /** Registers one handler under each of the comma-separated request names. */
    void on(String names, H h) {
        for (String n : names.split(",")) api.put(n.trim(), h);
    }

    Table t(String name) {
        return tables.computeIfAbsent(name, k -> new Table());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A JSON object from key/value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray a(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) a.put(item);
        return a;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Copies every key of src into dst (dst changed in place). */
    static JSONObject merge(JSONObject dst, JSONObject src) {
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            put(dst, k, src.opt(k));
        }
        return dst;
    }

    /** One 1-based page of the list. */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = (int) Math.min((long) (Math.max(page, 1) - 1) * size, list.size());
        return list.subList(from, (int) Math.min((long) from + size, list.size()));
    }

    static JSONArray pageA(List<?> list, Req r, int dflt) {
        return a(page(list, r.page(), r.size(dflt)));
    }

    /** Rows (newest first) older than the cursor (key below cursor; 0 = from the newest). */
    static List<JSONObject> before(List<JSONObject> list, String key, long cursor, int size) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : list) {
            if (cursor <= 0 || row.optLong(key) < cursor) out.add(row);
            if (out.size() >= size) break;
        }
        return out;
    }

    static List<JSONObject> sortDesc(List<JSONObject> list, String key) {
        list.sort(Comparator.comparingLong((JSONObject row) -> row.optLong(key)).reversed());
        return list;
    }

    static boolean contains(JSONObject row, String keyword, String... keys) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String k = keyword.trim().toLowerCase();
        for (String key : keys) if (row.optString(key, "").toLowerCase().contains(k)) return true;
        return false;
    }

    JSONObject user(long uid) {
        return users.get(uid);
    }

    JSONObject needUser(long uid) {
        JSONObject u = users.get(uid);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** A user as list items show one (profile keys plus the UID/UName/id aliases). */
    JSONObject card(JSONObject u) {
        JSONObject c = copy(u);
        put(c, "UID", u.optLong("uid"));
        put(c, "id", u.optLong("uid"));
        put(c, "UName", u.optString("chineseName"));
        put(c, "uName", u.optString("chineseName"));
        put(c, "M_CName", u.optString("company"));
        return c;
    }

    JSONObject card(long uid) {
        JSONObject u = users.get(uid);
        return u == null ? o("uid", uid, "UID", uid, "UName", "", "chineseName", "") : card(u);
    }

    JSONArray cards(List<Long> uids) {
        JSONArray a = new JSONArray();
        for (long uid : uids) if (users.containsKey(uid)) a.put(card(uid));
        return a;
    }

    /** Stores uploaded bytes and answers their URL on the image host. */
    String store(byte[] bytes) {
        long id = nextUpload++;
        uploads.put(id, bytes);
        return "http://s1.cdn.example/upload/" + id + ".jpg";
    }

    /** A fresh validation code for a mobile/e-mail target; printed, as no SMS/mail gateway exists. */
    String sendCode(String target) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        codes.put(target, code);
        System.err.println("[StubServer] validation code for " + target + ": " + code);
        return code;
    }

    boolean checkCode(String target, String code) {
        return code != null && code.equals(codes.get(target));
    }

    // ---------------------------------------------------------------- HTTP

    StubServer() {
        // data.json beside this class: on the class path, or under the source root when only the
        // classes were copied (-Dserver.data=FILE names another file).
        java.io.File file = new java.io.File(System.getProperty("server.data", "stubs/server/com/quadavik/server/data.json"));
        InputStream resource = StubServer.class.getResourceAsStream("data.json");
        try (InputStream in = resource != null ? resource : new java.io.FileInputStream(file)) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("data.json not found (class path or " + file.getAbsolutePath() + ")", e);
        }
        Accounts.register(this);
        People.register(this);
        Posts.register(this);
        Groups.register(this);
        Trade.register(this);
        Misc.register(this);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("server.port", 8765));
        System.out.println("StubServer listening on port " + s.port());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(uri.getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (host.equals("s1.cdn.example") || host.equals("s1.imagehost.example") || host.equals("sqt.cdn.example")) {
                image(ex, path);
                return;
            }
            H h;
            String name;
            if (host.equals("newsapp.example")) {
                name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
                h = path.startsWith("/sqt/industry/") ? news.get(name) : null;
            } else if (!path.startsWith("/api/") && pages.containsKey(path)) {
                // a page the session may not see answers 403, which the app's WebView clients handle
                String page;
                try {
                    synchronized (this) {
                        page = String.valueOf(pages.get(path).handle(new Req(host, path, path, params, body)));
                    }
                } catch (Fail f) {
                    send(ex, 403, "text/html; charset=UTF-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                name = path.startsWith("/api/") ? path.substring(5) : "";
                h = api.get(name);
            }
            if (h == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no handler for " + host + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject root;
            synchronized (this) {
                root = answer(h, new Req(host, path, name, params, body));
            }
            send(ex, 200, "application/json; charset=UTF-8", root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static JSONObject answer(H h, Req r) throws Exception {
        try {
            Object result = h.handle(r);
            if (result instanceof Root) return ((Root) result).json;
            return o("Result", result == null ? new JSONObject() : result, "Message", o("Level", "success", "Tips", ""));
        } catch (Fail f) {
            return o("Result", f.result, "Message", o("Level", "Error", "Tips", f.getMessage()));
        }
    }

    private void image(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("/upload/")) {
            String id = path.substring(8).replaceFirst("\\..*$", "");
            synchronized (this) {
                try {
                    bytes = uploads.get(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    bytes = null;
                }
            }
        }
        if (path.matches("/sqt/pic/industry/\\d+_middleicon\\.png")) {
            // an industry's icon: one plain placeholder for all
            java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) icon.setRGB(i % 48, i / 48, 0x3399cc);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(icon, "png", out);
            bytes = out.toByteArray();
        }
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "image/jpeg", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
