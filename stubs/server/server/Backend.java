/*
 * A stand-in of the app's backend, for the tests and the app's start. It is not the real service:
 * a small HTTP server on the JDK's com.sun.net.httpserver, on a free loopback port, that answers
 * the paths of the backend contract (shared/backend-contract.md) from an in-memory store seeded
 * from seed.json beside this file, and serves the placeholder files in files/ beside it.
 * Point the app at it with the system property "teldabex.server" = baseUrl() (see Helper.HP_server).
 *
 *   POST /api/<method>/%20  form fields           JSON API   {"resCode", "resText", "resData"}
 *   POST /api/<method>      multipart/form-data   uploads    add-item, edit-item, upload-avatar, add-message
 *   GET  /tos.txt                                 terms text
 *   GET|HEAD /files/<name>, /files/up/<n>         images, videos, uploaded files
 *
 * The SMS gateway is not rebuilt: a code "sent" to a phone is written to System.out and kept;
 * lastSmsCode(tel) gives it back.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** The folder of seed.json and files/: stubs/server/server under the project root. */
    public static final File DIR = new File(System.getProperty("user.dir"), "stubs/server/server");
    private static final int PAGE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer http;
    private JsonObject db;
    private final Map<String, String> accessCodes = new HashMap<>(); // live access code -> user id
    private final Map<String, String> userCodes = new HashMap<>();   // user id -> its access code
    private final List<String> tokens = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();    // tel -> last code sent
    private final Map<String, byte[]> uploads = new HashMap<>();     // "up/<n>" -> bytes
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private String resText;

    public synchronized Backend start() throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(DIR, "seed.json")), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.out.println("[backend] listening at " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String tel) {
        return smsCodes.get(tel);
    }

    /**
     * A file is sent in two halves, and the second half only once this is free: a test that holds
     * it has a download stop halfway, as on a slow network.
     */
    public final Object fileGate = new Object();

    private final Map<String, JsonElement> answers = new HashMap<>();

    /** From now on the method answers with this resData instead of the store's, as a test sets it. */
    public synchronized void answer(String method, JsonElement resData) {
        answers.put(method, resData);
    }

    /** Ends every session: access codes give 401 "unauthorized" until their user logs in again. */
    public synchronized void expireSessions() {
        accessCodes.clear();
    }

    //------------------------------ HTTP ------------------------------
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/") && ex.getRequestMethod().equals("POST")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] reply = api(path.substring(5), type == null ? "" : type, read(ex.getRequestBody()));
                send(ex, 200, "application/json; charset=utf-8", reply);
            } else if (path.equals("/tos.txt")) {
                send(ex, 200, "text/plain; charset=utf-8", str(db, "terms").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = uploads.get(name);
            type = uploadTypes.get(name);
        }
        if (bytes == null) {
            File f = new File(DIR, "files/" + name);
            if (name.contains("..") || !f.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try (InputStream in = new FileInputStream(f)) {
                bytes = read(in);
            }
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        }
        if (ex.getRequestMethod().equals("HEAD") || bytes.length < 2) {
            send(ex, 200, type, bytes);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, 0, bytes.length / 2);
            out.flush();
            synchronized (fileGate) {
                out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    //------------------------------ API envelope ------------------------------
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private static class Part {
        final String filename, type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private synchronized byte[] api(String rawPath, String contentType, byte[] body) throws IOException {
        List<String> a = new ArrayList<>();
        for (String seg : rawPath.split("/")) {
            String s = URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8");
            if (!s.trim().isEmpty()) {
                a.add(s);
            }
        }
        Map<String, String> f = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        if (contentType.startsWith("multipart/")) {
            multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), f, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), f);
        }
        JsonObject reply = new JsonObject();
        resText = "ok";
        int code = 200;
        JsonElement data = null;
        try {
            data = answers.containsKey(arg(a, 0)) ? answers.get(arg(a, 0)) : route(a, f, files);
        } catch (Fail e) {
            code = e.code;
            resText = e.getMessage();
        }
        reply.addProperty("resCode", code);
        reply.addProperty("resText", resText);
        if (data != null) {
            reply.add("resData", data);
        }
        System.out.println("[backend] " + a + " " + f.keySet() + " -> " + code);
        return GSON.toJson(reply).replace("{base}/", baseUrl()).getBytes(StandardCharsets.UTF_8);
    }

    private static void form(String body, Map<String, String> f) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> f, Map<String, Part> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length() + 2;
            int next = s.indexOf("\r\n" + delim, start);
            int headEnd = s.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = s.substring(start, headEnd);
            String content = s.substring(headEnd + 4, next);
            String name = regex(head, ";\\s*name=\"([^\"]*)\"");
            String filename = regex(head, "filename=\"([^\"]*)\"");
            if (filename == null) {
                f.put(name, utf8(content));
            } else {
                String type = regex(head, "(?im)^Content-Type:\\s*(\\S+)");
                files.put(name, new Part(utf8(filename), type, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = next + 2;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String regex(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    //------------------------------ routes ------------------------------
    private JsonElement route(List<String> a, Map<String, String> f, Map<String, Part> files) {
        String viewer = accessCodes.get(f.get("access_code"));
        String m = arg(a, 0) == null ? "" : a.get(0);
        switch (m) {
            // ---- auth and account
            case "get-token": {
                String token = hex(random.nextLong());
                tokens.add(token);
                return new JsonPrimitive(token);
            }
            case "get-access-code": return accessCode(f);
            case "user-info": {
                String id = arg(a, 2) != null ? arg(a, 2) : me(viewer);
                me(viewer);
                JsonObject u = user(id, viewer);
                if (u == null) throw new Fail(404, "not found");
                return u;
            }
            case "tel-available": {
                String tel = tel(f);
                if (userBy("tel", tel) != null) throw new Fail(403, "already exists");
                return new JsonPrimitive("available");
            }
            case "send-activation-sms":
                sms(tel(f));
                return null;
            case "send-recovery-sms": {
                String tel = tel(f);
                if (userBy("tel", tel) == null) throw new Fail(404, "not found");
                sms(tel);
                return null;
            }
            case "check-activation-code":
            case "check-recovery-code":
                checkCode(f);
                return null;
            case "register": return register(f);
            case "account-recovery-by-code": {
                checkCode(f);
                JsonObject u = userBy("tel", f.get("tel"));
                if (u == null) throw new Fail(404, "not found");
                u.addProperty("password", f.get("password"));
                smsCodes.remove(f.get("tel"));
                return user(str(u, "id"), null);
            }
            case "password-recovery": {
                String email = f.get("email");
                if (email == null || email.isEmpty() || userBy("email", email) == null) throw new Fail(404, "not found");
                System.out.println("[backend] password recovery mail to " + email);
                return null;
            }
            case "update-user": {
                JsonObject u = find("users", me(viewer));
                for (String k : new String[]{"password", "fullname", "tel", "about", "address"}) {
                    if (f.containsKey(k)) u.addProperty(k, f.get(k));
                }
                return null;
            }
            case "upload-avatar": {
                find("users", me(viewer)).addProperty("avatar", store(part(files, "pic")));
                return null;
            }
            case "version-check": {
                JsonObject v = db.getAsJsonObject("version");
                resText = str(v, "text");
                return copy(v, "version", "can_continue", "link");
            }
            case "get-config": return db.get("config");
            // ---- home
            case "banners": return arr("banners");
            case "dynblocks": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("dynblocks")) out.add(copy(e.getAsJsonObject(), "id", "title", "width"));
                return out;
            }
            case "dynblock": {
                JsonObject d = need("dynblocks", arg(a, 2));
                JsonObject out = new JsonObject();
                out.add("items", d.get("items"));
                return out;
            }
            case "ads": return arr("ads");
            case "full-ads": return arr("full_ads");
            case "categories": return arr("categories");
            case "video-categories": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("video_categories")) out.add(copy(e.getAsJsonObject(), "id", "title", "thumb_url"));
                return out;
            }
            // ---- items
            case "items": return items(a, f, viewer);
            case "item": {
                JsonObject it = find("items", arg(a, 2));
                me(viewer);
                if (it == null || !visible(it, viewer)) throw new Fail(404, "not found");
                return item(it, viewer);
            }
            case "search": return search(arg(a, 2), arg(a, 4), f, viewer);
            case "like":
            case "unlike": {
                JsonObject it = find("items", arg(a, 2));
                String me = me(viewer);
                if (it == null || str(it, "published").equals("0")) throw new Fail(404, "not found");
                if (m.equals("like") && !has("likes", me + ":" + str(it, "id"))) {
                    arr("likes").add(me + ":" + str(it, "id"));
                    event(me, "LikeItem", "item", str(it, "id"));
                } else if (m.equals("unlike")) {
                    arr("likes").remove(new JsonPrimitive(me + ":" + str(it, "id")));
                }
                return null;
            }
            case "delete-item": {
                JsonObject it = own(f.get("item_id"), me(viewer));
                arr("items").remove(it);
                return null;
            }
            case "add-item": {
                String me = me(viewer);
                JsonObject it = new JsonObject();
                it.addProperty("id", String.valueOf(nextId++));
                it.addProperty("kind", "user");
                it.addProperty("owner", me);
                it.addProperty("published", 0);
                it.addProperty("image", store(part(files, "pic")));
                it.addProperty("postdate", now());
                editItem(it, f);
                prepend("items", it);
                return null;
            }
            case "edit-item": {
                JsonObject it = own(f.get("item_id"), me(viewer));
                if (files.containsKey("pic")) it.addProperty("image", store(files.get("pic")));
                editItem(it, f);
                return null;
            }
            // ---- boards
            case "user-boards": {
                String owner = arg(a, 2) != null ? arg(a, 2) : me(viewer);
                me(viewer);
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("boards")) {
                    if (str(e.getAsJsonObject(), "owner").equals(owner)) out.add(board(e.getAsJsonObject(), viewer));
                }
                return out;
            }
            case "add-board": {
                JsonObject b = new JsonObject();
                b.addProperty("id", String.valueOf(nextId++));
                b.addProperty("owner", me(viewer));
                b.addProperty("category_id", "");
                b.addProperty("title", f.get("title"));
                b.addProperty("description", f.get("description"));
                b.add("items", new JsonArray());
                arr("boards").add(b);
                return null;
            }
            case "add-to-board": {
                String me = me(viewer);
                JsonObject it = find("items", arg(a, 2));
                JsonObject b = find("boards", arg(a, 4));
                if (it == null || b == null || !visible(it, me) || str(it, "published").equals("0") || !str(b, "owner").equals(me)) {
                    throw new Fail(404, "not found");
                }
                if (!b.getAsJsonArray("items").contains(new JsonPrimitive(str(it, "id")))) {
                    b.getAsJsonArray("items").add(str(it, "id"));
                    event(me, "ShareItem", "item", str(it, "id"), "board", str(b, "id"));
                }
                return null;
            }
            case "subscribe-board":
            case "unsubscribe-board": {
                String me = me(viewer);
                String key = me + ":" + need("boards", arg(a, 2)).get("id").getAsString();
                if (m.equals("subscribe-board") && !has("board_subs", key)) {
                    arr("board_subs").add(key);
                    event(me, "FollowBoard", "board", arg(a, 2));
                } else if (m.equals("unsubscribe-board")) {
                    arr("board_subs").remove(new JsonPrimitive(key));
                }
                return new JsonPrimitive("success");
            }
            // ---- comments
            case "item-comments": {
                JsonObject it = find("items", arg(a, 2));
                if (it == null || str(it, "published").equals("0")) throw new Fail(404, "not found");
                JsonArray all = new JsonArray();
                for (JsonElement e : arr("comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!str(c, "item").equals(str(it, "id"))) continue;
                    JsonObject o = copy(c, "id", "body", "postdate");
                    o.addProperty("type", c.has("user") ? "user" : "guest");
                    if (c.has("user")) o.add("user", user(str(c, "user"), null));
                    else o.add("guest", c.get("guest"));
                    all.add(o);
                }
                return total("comments", all, f);
            }
            case "add-comment": {
                String me = me(viewer);
                JsonObject it = find("items", arg(a, 2));
                if (it == null || str(it, "published").equals("0")) throw new Fail(404, "not found");
                JsonObject c = new JsonObject();
                c.addProperty("id", "c" + nextId++);
                c.addProperty("item", str(it, "id"));
                c.addProperty("user", me);
                c.addProperty("body", f.get("body"));
                c.addProperty("postdate", now());
                prepend("comments", c);
                event(me, "NewCommentItem", "item", str(it, "id"));
                return null;
            }
            case "video-comments": {
                need("videos", arg(a, 2));
                JsonArray all = new JsonArray();
                for (JsonElement e : arr("video_comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!str(c, "video").equals(arg(a, 2))) continue;
                    JsonObject o = copy(c, "comment_id", "body", "date_created", "name", "email");
                    if (c.has("user")) o.add("user", user(str(c, "user"), null));
                    else o.addProperty("user", 0);
                    all.add(o);
                }
                return total("comments", all, f);
            }
            case "video-add-comment": {
                JsonObject u = find("users", me(viewer));
                need("videos", f.get("video_id"));
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", "vc" + nextId++);
                c.addProperty("video", f.get("video_id"));
                c.addProperty("user", str(u, "id"));
                c.addProperty("name", str(u, "fullname"));
                c.addProperty("email", str(u, "email"));
                c.addProperty("body", f.get("body"));
                c.addProperty("date_created", now());
                prepend("video_comments", c);
                return null;
            }
            // ---- users
            case "follow":
            case "unfollow": {
                String me = me(viewer);
                String key = me + ":" + need("users", arg(a, 2)).get("id").getAsString();
                if (m.equals("follow") && !has("follows", key)) {
                    arr("follows").add(key);
                    event(me, "FollowUser", "followed_user", arg(a, 2));
                } else if (m.equals("unfollow")) {
                    arr("follows").remove(new JsonPrimitive(key));
                }
                return null;
            }
            case "followeds":
            case "followers": {
                String me = me(viewer);
                JsonArray all = new JsonArray();
                for (JsonElement e : arr("follows")) {
                    String[] ab = e.getAsString().split(":");
                    if (m.equals("followeds") && ab[0].equals(me)) all.add(user(ab[1], viewer));
                    if (m.equals("followers") && ab[1].equals(me)) all.add(user(ab[0], viewer));
                }
                JsonObject out = new JsonObject();
                out.add("data", page(all, f));
                return out;
            }
            case "subscriptions": {
                String me = me(viewer);
                JsonArray all = new JsonArray();
                for (JsonElement e : arr("items")) {
                    JsonObject it = e.getAsJsonObject();
                    boolean followed = has("follows", me + ":" + str(it, "owner"));
                    for (JsonElement b : arr("boards")) {
                        JsonObject bo = b.getAsJsonObject();
                        followed |= has("board_subs", me + ":" + str(bo, "id")) && bo.getAsJsonArray("items").contains(it.get("id"));
                    }
                    if (followed && str(it, "published").equals("1")) all.add(item(it, viewer));
                }
                return page(all, f);
            }
            case "arayeshgah": return salon(need("salons", arg(a, 2)));
            // ---- videos
            case "videos": {
                String cat = f.get("category_id");
                if (f.containsKey("category_slug")) {
                    JsonObject c = null;
                    for (JsonElement e : arr("video_categories")) {
                        if (str(e.getAsJsonObject(), "slug").equals(f.get("category_slug"))) c = e.getAsJsonObject();
                    }
                    if (c == null) throw new Fail(404, "not found");
                    cat = str(c, "id");
                    resText = str(c, "title");
                }
                JsonArray all = new JsonArray();
                for (JsonElement e : arr("videos")) {
                    if (cat == null || cat.equals(str(e.getAsJsonObject(), "category_id"))) all.add(e);
                }
                return page(all, f);
            }
            case "video": return need("videos", arg(a, 2));
            // ---- conversation and timeline
            case "messages": {
                String me = me(viewer);
                JsonArray all = new JsonArray();
                for (JsonElement e : arr("messages")) {
                    JsonObject msg = e.getAsJsonObject();
                    if (!str(msg, "user").equals(me)) continue;
                    JsonObject o = copy(msg, "id", "body", "time", "data");
                    o.add("sender", user(str(msg, "sender"), null));
                    all.add(o);
                }
                return total("messages", all, f);
            }
            case "add-message": {
                String me = me(viewer);
                JsonObject msg = new JsonObject();
                msg.addProperty("id", "m" + nextId++);
                msg.addProperty("user", me);
                msg.addProperty("sender", me);
                msg.addProperty("body", f.containsKey("body") ? f.get("body") : "");
                msg.addProperty("time", now());
                Part p = files.get("file");
                if (p != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("name", p.filename);
                    info.addProperty("size", String.valueOf(p.bytes.length));
                    info.addProperty("type", p.type == null ? "application/octet-stream" : p.type);
                    info.addProperty("path", store(p));
                    JsonObject d = new JsonObject();
                    d.addProperty("type", "file");
                    d.add("info", info);
                    msg.add("data", d);
                }
                prepend("messages", msg);
                return null;
            }
            case "messages-count":
            case "timeline-update-count": {
                String me = me(viewer);
                long after = num(f.get("after"));
                int n = 0;
                if (m.equals("messages-count")) {
                    for (JsonElement e : arr("messages")) {
                        JsonObject msg = e.getAsJsonObject();
                        if (str(msg, "user").equals(me) && !str(msg, "sender").equals(me) && msg.get("time").getAsLong() > after) n++;
                    }
                } else {
                    for (JsonElement e : stories(me)) {
                        if (e.getAsJsonObject().get("time").getAsLong() > after) n++;
                    }
                }
                return new JsonPrimitive(n);
            }
            case "timeline": {
                JsonArray all = stories(me(viewer));
                JsonObject out = new JsonObject();
                out.addProperty("processed_count", all.size());
                out.add("active_stories", page(all, f));
                return out;
            }
            default:
                throw new Fail(404, "not found");
        }
    }

    private JsonElement accessCode(Map<String, String> f) {
        String name = f.get("user"), token = f.get("token"), key = f.get("key");
        JsonObject u = null;
        for (JsonElement e : arr("users")) {
            JsonObject o = e.getAsJsonObject();
            if (name != null && (name.equalsIgnoreCase(str(o, "username")) || (!name.isEmpty() && (name.equals(str(o, "tel")) || name.equalsIgnoreCase(str(o, "email")))))) {
                u = o;
            }
        }
        if (token == null || !tokens.remove(token) || u == null || key == null) throw new Fail(401, "unauthorized");
        // the login key: K = sha1(md5(password)), K2 = md5(K + base64(K)), key = sha1(K2 + token + user)
        String k = digest("SHA-1", digest("MD5", str(u, "password")));
        k = digest("MD5", k + Base64.getEncoder().encodeToString(k.getBytes(StandardCharsets.UTF_8)));
        if (!key.equals(digest("SHA-1", k + token + name))) throw new Fail(401, "unauthorized");
        // one code per user: a login after the session ended makes the same code live again, so
        // a call the client repeats after logging in again (with the code it had) goes through
        String code = userCodes.get(str(u, "id"));
        if (code == null) code = hex(random.nextLong()) + hex(random.nextLong());
        userCodes.put(str(u, "id"), code);
        accessCodes.put(code, str(u, "id"));
        return new JsonPrimitive(code);
    }

    private JsonElement register(Map<String, String> f) {
        checkCode(f);
        String username = f.get("username"), email = f.get("email");
        if (username == null || username.isEmpty() || userBy("username", username) != null
                || (email != null && !email.isEmpty() && userBy("email", email) != null) || userBy("tel", f.get("tel")) != null) {
            throw new Fail(403, "already exists");
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(nextId++));
        u.addProperty("username", username);
        u.addProperty("password", f.get("password"));
        u.addProperty("fullname", f.containsKey("fullname") ? f.get("fullname") : username);
        u.addProperty("tel", f.get("tel"));
        u.addProperty("email", email == null ? "" : email);
        u.addProperty("about", "");
        u.addProperty("address", "");
        u.addProperty("regdate", now());
        arr("users").add(u);
        smsCodes.remove(f.get("tel"));
        return null;
    }

    private JsonElement items(List<String> a, Map<String, String> f, String viewer) {
        String type = arg(a, 2) == null ? "" : arg(a, 2);
        JsonArray all = new JsonArray();
        if (type.equals("board")) {
            JsonObject b = need("boards", arg(a, 4));
            me(viewer);
            for (JsonElement id : b.getAsJsonArray("items")) {
                JsonObject it = find("items", id.getAsString());
                if (it != null && visible(it, viewer)) all.add(item(it, viewer));
            }
            JsonObject out = new JsonObject();
            out.add("board", board(b, viewer));
            out.add("items", page(all, f));
            return out;
        }
        String owner = null, liker = null;
        if (type.equals("user") || type.equals("liked")) {
            me(viewer);
            owner = type.equals("user") ? (arg(a, 4) != null ? arg(a, 4) : viewer) : null;
            liker = type.equals("liked") ? arg(a, 4) : null;
        }
        for (JsonElement e : arr("items")) {
            JsonObject it = e.getAsJsonObject();
            String kind = str(it, "kind");
            boolean keep;
            switch (type) {
                case "": keep = kind.equals("news") && (!f.containsKey("category_id") || f.get("category_id").equals(str(it, "category_id"))); break;
                case "users": keep = kind.equals("user"); break;
                case "bests": keep = !kind.equals("page"); break;
                case "user": keep = str(it, "owner").equals(owner); break;
                case "liked": keep = has("likes", liker + ":" + str(it, "id")); break;
                default: throw new Fail(404, "not found");
            }
            if (keep && visible(it, viewer)) all.add(item(it, viewer));
        }
        if (type.equals("bests")) {
            List<JsonElement> sorted = new ArrayList<>();
            for (JsonElement e : all) sorted.add(e);
            sorted.sort((x, y) -> Long.compare(num(str(y.getAsJsonObject(), "likesCount")), num(str(x.getAsJsonObject(), "likesCount"))));
            all = new JsonArray();
            for (JsonElement e : sorted) all.add(e);
        }
        return page(all, f);
    }

    private JsonElement search(String kind, String term, Map<String, String> f, String viewer) {
        String t = term == null || term.equals("default") ? "" : term.toLowerCase();
        JsonArray all = new JsonArray();
        if ("item".equals(kind)) {
            for (JsonElement e : arr("items")) {
                JsonObject it = e.getAsJsonObject();
                if (!str(it, "kind").equals("page") && str(it, "published").equals("1") && matches(it, t, "title", "body")) all.add(item(it, viewer));
            }
        } else if ("video".equals(kind)) {
            for (JsonElement e : arr("videos")) {
                if (matches(e.getAsJsonObject(), t, "title", "description")) all.add(e);
            }
        } else if ("user".equals(kind)) {
            for (JsonElement e : arr("users")) {
                if (matches(e.getAsJsonObject(), t, "username", "fullname")) all.add(user(str(e.getAsJsonObject(), "id"), viewer));
            }
        } else if ("arayeshgah".equals(kind)) {
            for (JsonElement e : arr("salons")) {
                if (matches(e.getAsJsonObject(), t, "title", "description", "address")) all.add(salon(e.getAsJsonObject()));
            }
        } else {
            throw new Fail(404, "not found");
        }
        return page(all, f);
    }

    //------------------------------ reply objects ------------------------------
    private JsonObject user(String id, String viewer) {
        JsonObject u = find("users", id);
        if (u == null) return null;
        JsonObject o = copy(u, "id", "username", "fullname", "avatar", "tel", "email", "about", "address", "regdate");
        if (viewer != null) o.addProperty("followed", has("follows", viewer + ":" + id) ? "1" : "0");
        int followers = 0, followed = 0, items = 0, likes = 0;
        for (JsonElement e : arr("follows")) {
            if (e.getAsString().endsWith(":" + id)) followers++;
            if (e.getAsString().startsWith(id + ":")) followed++;
        }
        for (JsonElement e : arr("items")) {
            if (str(e.getAsJsonObject(), "owner").equals(id) && visible(e.getAsJsonObject(), viewer)) items++;
        }
        for (JsonElement e : arr("likes")) {
            if (e.getAsString().startsWith(id + ":")) likes++;
        }
        o.addProperty("followerCount", String.valueOf(followers));
        o.addProperty("followedCount", String.valueOf(followed));
        o.addProperty("itemCount", String.valueOf(items));
        o.addProperty("likeCount", String.valueOf(likes));
        return o;
    }

    private JsonObject item(JsonObject it, String viewer) {
        String id = str(it, "id");
        JsonObject o = copy(it, "id", "title", "image", "body", "postdate");
        String url = "http://linkhost.example/items/view/single/" + id + "/";
        o.addProperty("link", url);
        o.addProperty("item_url", url);
        o.addProperty("image_small", str(it, "image"));
        o.addProperty("body_preview", str(it, "body").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        int likes = 0, comments = 0;
        for (JsonElement e : arr("likes")) {
            if (e.getAsString().endsWith(":" + id)) likes++;
        }
        for (JsonElement e : arr("comments")) {
            if (str(e.getAsJsonObject(), "item").equals(id)) comments++;
        }
        o.addProperty("likesCount", String.valueOf(likes));
        o.addProperty("commentsCount", String.valueOf(comments));
        if (viewer != null) o.addProperty("liked", has("likes", viewer + ":" + id) ? 1 : 0);
        if (str(it, "owner").equals(viewer)) o.add("published", it.get("published"));
        o.add("user", user(str(it, "owner"), viewer));
        return o;
    }

    private JsonObject board(JsonObject b, String viewer) {
        String id = str(b, "id");
        JsonObject o = copy(b, "id", "category_id", "title", "description");
        int items = 0, followers = 0;
        for (JsonElement e : b.getAsJsonArray("items")) {
            JsonObject it = find("items", e.getAsString());
            if (it != null && visible(it, viewer)) items++;
        }
        for (JsonElement e : arr("board_subs")) {
            if (e.getAsString().endsWith(":" + id)) followers++;
        }
        o.addProperty("itemCount", String.valueOf(items));
        o.addProperty("followerCount", String.valueOf(followers));
        if (viewer != null) o.addProperty("subscribed", has("board_subs", viewer + ":" + id) ? 1 : 0);
        o.add("user", user(str(b, "owner"), viewer));
        return o;
    }

    private JsonObject salon(JsonObject s) {
        JsonObject o = copy(s, "id", "title", "description", "avatar", "address", "map_location", "options", "fields");
        o.add("owner", user(str(s, "owner"), null));
        return o;
    }

    /** The timeline of a user: what the users they follow did, newest first. */
    private JsonArray stories(String me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (!has("follows", me + ":" + str(ev, "actor"))) continue;
            JsonObject o = copy(ev, "id", "time", "type");
            o.add("user", user(str(ev, "actor"), me));
            JsonObject it = find("items", str(ev, "item"));
            if (it != null) {
                if (!visible(it, me)) continue;
                o.add("item", item(it, me));
            }
            JsonObject b = find("boards", str(ev, "board"));
            if (b != null) o.add("board", board(b, me));
            if (it != null && b != null) {
                for (JsonElement x : arr("boards")) {
                    if (x != b && x.getAsJsonObject().getAsJsonArray("items").contains(it.get("id"))) {
                        o.add("source_board", board(x.getAsJsonObject(), me));
                        break;
                    }
                }
            }
            if (ev.has("followed_user")) o.add("followed_user", user(str(ev, "followed_user"), me));
            out.add(o);
        }
        return out;
    }

    private void event(String actor, String type, String... refs) {
        JsonObject ev = new JsonObject();
        ev.addProperty("id", "e" + nextId++);
        ev.addProperty("actor", actor);
        ev.addProperty("type", type);
        ev.addProperty("time", now());
        for (int i = 0; i < refs.length; i += 2) ev.addProperty(refs[i], refs[i + 1]);
        prepend("events", ev);
    }

    private JsonObject total(String name, JsonArray all, Map<String, String> f) {
        JsonObject out = new JsonObject();
        out.addProperty("total", all.size());
        out.add(name, page(all, f));
        return out;
    }

    private static JsonArray page(JsonArray all, Map<String, String> f) {
        long start = num(f.get("start"));
        JsonArray out = new JsonArray();
        for (int i = (int) start; i < all.size() && i < start + PAGE; i++) out.add(all.get(i));
        return out;
    }

    //------------------------------ store helpers ------------------------------
    private void editItem(JsonObject it, Map<String, String> f) {
        if (f.containsKey("title")) it.addProperty("title", f.get("title"));
        if (f.containsKey("body")) it.addProperty("body", f.get("body"));
        String boardId = f.get("board_id");
        for (JsonElement e : arr("boards")) {
            JsonObject b = e.getAsJsonObject();
            JsonArray ids = b.getAsJsonArray("items");
            if (str(b, "id").equals(boardId) && str(b, "owner").equals(str(it, "owner"))) {
                if (!ids.contains(it.get("id"))) ids.add(it.get("id"));
            } else if (boardId != null && str(b, "owner").equals(str(it, "owner"))) {
                ids.remove(it.get("id"));
            }
        }
    }

    private JsonObject own(String itemId, String me) {
        JsonObject it = find("items", itemId);
        if (it == null || !str(it, "owner").equals(me)) throw new Fail(404, "not found");
        return it;
    }

    private String store(Part p) {
        String name = "up/" + nextId++;
        uploads.put(name, p.bytes);
        uploadTypes.put(name, p.type == null ? "application/octet-stream" : p.type);
        return "{base}/files/" + name;
    }

    private static Part part(Map<String, Part> files, String name) {
        Part p = files.get(name);
        if (p == null) throw new Fail(402, "no file");
        return p;
    }

    private String tel(Map<String, String> f) {
        String tel = f.get("tel");
        if (tel == null || !tel.matches("09\\d{9}")) throw new Fail(402, "invalid phone");
        return tel;
    }

    private void sms(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("[backend] SMS to " + tel + ": code " + code);
    }

    private void checkCode(Map<String, String> f) {
        String code = smsCodes.get(f.get("tel"));
        if (code == null || !code.equals(f.get("code"))) throw new Fail(402, "invalid code");
    }

    private static String me(String viewer) {
        if (viewer == null) throw new Fail(401, "unauthorized");
        return viewer;
    }

    private boolean visible(JsonObject it, String viewer) {
        return str(it, "published").equals("1") || str(it, "owner").equals(viewer);
    }

    private JsonObject userBy(String field, String value) {
        for (JsonElement e : arr("users")) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String coll, String id) {
        for (JsonElement e : arr(coll)) {
            if (e.getAsJsonObject().has("id") && str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject need(String coll, String id) {
        JsonObject o = find(coll, id);
        if (o == null) throw new Fail(404, "not found");
        return o;
    }

    private boolean has(String set, String value) {
        return arr(set).contains(new JsonPrimitive(value));
    }

    private void prepend(String coll, JsonObject o) {
        JsonArray n = new JsonArray();
        n.add(o);
        n.addAll(arr(coll));
        db.add(coll, n);
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) o.add(k, from.get(k));
        }
        return o;
    }

    private static boolean matches(JsonObject o, String term, String... keys) {
        for (String k : keys) {
            if (str(o, k).toLowerCase().contains(term)) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : null;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String hex(long v) {
        return String.format("%016x", v);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
