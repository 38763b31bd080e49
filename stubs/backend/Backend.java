// Stands in for the app's server: a small HTTP server on this machine (JDK com.sun.net.httpserver
// and org.json) that answers the API methods of the contract on in-memory state and serves
// uploaded photos. start() sets the system property randomchat.backend to its base URL.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {
    static final String API = "/randomchat/api/v2/method/";
    static final String PHOTO = "/randomchat/photo/";
    static final int PAGE = 20;

    interface Method {
        JSONObject run(Call call) throws Exception;
    }

    /** One API call: its form fields, uploaded files and (for authenticated methods) the caller. */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        Account me;

        String str(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        long lng(String name) {
            try {
                return Long.parseLong(str(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int num(String name) {
            return (int) lng(name);
        }

        double dbl(String name) {
            try {
                return Double.parseDouble(str(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Long, List<JSONObject>> pushes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private long nextId = 1;
    private long fileCount = 0;

    final Accounts accountArea;
    final Chats chats;
    final Social social;
    final Media media;
    final Credits credits;
    final VideoCalls calls;

    Backend() {
        accountArea = new Accounts(this);
        chats = new Chats(this);
        social = new Social(this);
        media = new Media(this);
        credits = new Credits(this);
        calls = new VideoCalls(this);
    }

    public static Backend start() {
        Backend backend = new Backend();
        try {
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        System.setProperty("randomchat.backend", backend.url());
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Test hook: the only way credits appear (billing is not rebuilt). */
    public synchronized void addCredits(long accountId, int amount) throws JSONException {
        credits.charge(accounts.get(accountId), -amount, 0, 3);
    }

    /** Test hook: the push payloads the server would have sent to this account, oldest first. */
    public synchronized List<JSONObject> pushes(long accountId) {
        return new ArrayList<>(pushes.getOrDefault(accountId, new ArrayList<>()));
    }

    /** Test hook: marks the account's phone verified, as account.otp does. */
    public synchronized void verifyPhone(long accountId, String phone) {
        accounts.get(accountId).otpVerified = 1;
        accounts.get(accountId).otpPhone = phone;
    }

    /** Test hook: the profile reports received (from, profileId, reason, description), oldest first. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(social.reports);
    }

    /** Test hook: the account with this id, null if none. */
    public synchronized Account account(long accountId) {
        return accounts.get(accountId);
    }

    void on(String name, Method method) {
        methods.put(name, method);
    }

    void onOpen(String name, Method method) {
        methods.put(name, method);
        open.put(name, true);
    }

    long newId() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error", true).put("error_code", code);
    }

    /** One page of 20 from an offset cursor: the reply's cursor is the offset of the next page. */
    static JSONObject page(List<JSONObject> all, int from, String cursor) throws JSONException {
        JSONArray items = new JSONArray();
        from = Math.max(0, from);
        int end = Math.min(all.size(), from + PAGE);
        for (int i = from; i < end; i++) items.put(all.get(i));
        return ok().put(cursor, end).put("items", items);
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time * 1000));
    }

    static String timeAgo(long time) {
        long ago = Math.max(0, now() - time);
        if (ago < 60) return "just now";
        if (ago < 3600) return ago / 60 + " min ago";
        if (ago < 86400) return ago / 3600 + " h ago";
        return ago / 86400 + " d ago";
    }

    /** Makes a built-in solid-colour PNG (stickers, gifts, feelings) served under this name. */
    void image(String name, int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(name, out.toByteArray());
    }

    /** Stores an uploaded file and returns the name it is served under. */
    String saveFile(byte[] data, String suffix) {
        String name = "f" + (++fileCount) + "_" + Long.toString(System.nanoTime() % 100000000L, 36) + suffix;
        files.put(name, data);
        return name;
    }

    /** Records the push payload the server would send to this account (all values strings). */
    void push(long to, String type, String msg, long id, Object... extra) throws JSONException {
        JSONObject payload = new JSONObject().put("type", type).put("msg", msg)
                .put("id", Long.toString(id)).put("accountId", Long.toString(to));
        for (int i = 0; i + 1 < extra.length; i += 2) payload.put(extra[i].toString(), String.valueOf(extra[i + 1]));
        pushes.computeIfAbsent(to, k -> new ArrayList<>()).add(payload);
        social.notice(to, type, id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PHOTO)) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(PHOTO.length()));
                }
                if (data == null) reply(exchange, 404, "text/plain", new byte[0]);
                else reply(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (path.equals(API + "app.terms")) {
                reply(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>Terms</h1><p>Be kind to the people you meet."
                        + " Do not share what is not yours.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API)) {
                Call call = new Call();
                read(exchange, call);
                JSONObject result = dispatch(path.substring(API.length()), call);
                reply(exchange, 200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 200, "application/json; charset=utf-8", "{\"error\":true,\"error_code\":1,\"messages\":[]}".getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized JSONObject dispatch(String name, Call call) throws Exception {
        Method method = methods.get(name);
        if (method == null) return error(404).put("messages", new JSONArray());
        if (!open.containsKey(name)) {
            call.me = accounts.get(call.lng("accountId"));
            if (call.me == null || call.me.state != 0 || !call.me.accessToken.equals(call.str("accessToken"))) {
                return error(401).put("messages", new JSONArray());
            }
            call.me.lastAuthorize = now();
        }
        return method.run(call);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the query and the body: url-encoded form fields or multipart/form-data parts. */
    private static void read(HttpExchange exchange, Call call) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) readForm(query, call);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged.
            String body = buffer.toString(StandardCharsets.ISO_8859_1);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) {
                    call.files.put(name, bytes);
                    call.fileNames.put(name, fileName);
                } else if (name != null) {
                    call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            readForm(buffer.toString(StandardCharsets.UTF_8), call);
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static void readForm(String form, Call call) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            call.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
