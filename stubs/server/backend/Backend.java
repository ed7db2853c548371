package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's backend (network.ApiUrls baseUrl and trackUrl): a small HTTP server on
 * 127.0.0.1 on the JDK's HttpServer. It answers the ApiUrls.ApiEndpoints paths as
 * manager.OverseasApiClient and the other callers send and read them: signed form posts answered
 * with {"ret","msg","content"}, protobuf uploads kept per path, HTML pages and the update APK.
 * Every answer is computed from the request, the stored state (Accounts, Payments, uploads) and the
 * data file stubs/server/backend.json.
 *
 * Run alone (README, "Stand-ins"): java -cp target/test-classes:(gson) backend.Backend [port [paySign [data file]]]
 */
public final class Backend {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "backend.json");

    final String paySign;
    private final int port;
    private final Path dataFile;
    private JsonObject data;
    private HttpServer http;
    private String url = "";
    /** Logs each request; main sets it. Codes sent by mail or SMS are always logged. */
    public boolean verbose;

    final Accounts accounts = new Accounts(this);
    final Payments payments = new Payments(this);
    private final Map<String, List<byte[]>> uploads = new LinkedHashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();

    public Backend(int port, String paySign, Path dataFile) throws IOException {
        this.port = port;
        this.paySign = paySign;
        this.dataFile = dataFile;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();

        routes.put("/api/init", this::init);
        routes.put("/account/quickReg", accounts::quickReg);
        routes.put("/account/userReg", accounts::userReg);
        routes.put("/account/authorize", accounts::authorize);
        routes.put("/account/sendMessage", accounts::sendMessage);
        routes.put("/account/sendMail", accounts::sendMail);
        routes.put("/account/phoneChgPwd", accounts::phoneChgPwd);
        routes.put("/account/mailChgPwd", accounts::mailChgPwd);
        routes.put("/account/userChgPwd", accounts::userChgPwd);
        routes.put("/account/opBind", accounts::opBind);
        routes.put("/account/bindThirdAccount", accounts::bindThirdAccount);
        routes.put("/account/info", accounts::info);
        routes.put("/api/getCurrency", payments::currency);
        routes.put("/api/sw", payments::currency);
        routes.put("/api/request", payments::createOrder);
        routes.put("/api/response/100", p -> payments.verify("100", p));
        routes.put("/api/response/104", p -> payments.verify("104", p));
        routes.put("/api/response/106", p -> payments.verify("106", p));
        routes.put("/api/appointGet", payments::appointGet);
        routes.put("/api/cafeFollow", payments::cafeFollow);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort();
        }
        return url;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String url() {
        return url;
    }

    /** The game server's half of the login: authorize_code → {"content":{"data":{"accessToken","userId"}}}, the JSON onLoginRsp reads. */
    public String verify(String authorizeCode) {
        return accounts.verify(authorizeCode).toString();
    }

    /** The last code sent to a mail address or to a phone written "area_code,phone", or null. */
    public String lastCode(String to) {
        return accounts.lastCode(to);
    }

    /** Marks the orders of this cp_trade_no paid, as a payment provider would; returns how many. For tests only. */
    public int markPaid(String cpTradeNo) {
        return payments.markPaid(cpTradeNo);
    }

    /** Sets a value of the data file's "init" section for the next INIT, e.g. setInit("update.status", "1"); a value in [ ] is a JSON list. */
    public synchronized void setInit(String dottedKey, String value) {
        JsonObject node = data.getAsJsonObject("init");
        String[] keys = dottedKey.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.getAsJsonObject(keys[i]);
        }
        node.add(keys[keys.length - 1], value.startsWith("[") ? JsonParser.parseString(value) : new JsonPrimitive(value));
    }

    /** Sets a top-level value of the data, e.g. set("web_pay", "1"). */
    public synchronized void set(String key, String value) {
        data.addProperty(key, value);
    }

    /** The decoded payloads uploaded to a path such as "/api/response/300/game", "/bna2/dur" or "/bna1/err", oldest first. */
    public synchronized List<byte[]> uploads(String path) {
        return new ArrayList<>(uploads.getOrDefault(path, new ArrayList<>()));
    }

    synchronized JsonElement data(String key) {
        return data.get(key);
    }

    void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        try {
            if (path.startsWith("/api/response/300") || path.startsWith("/bna2/") || path.equals("/bna1/err")) {
                upload(path, rawQuery);
                send(ex, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".apk")) {
                download(ex, path);
            } else if (path.startsWith("/index/")) {
                page(ex, path.substring("/index/".length()), params(ex));
            } else if (path.equals("/api/verify")) {
                reply(ex, path, accounts.verify(params(ex).get("authorize_code")));
            } else if (routes.containsKey(path)) {
                Map<String, String> params = params(ex);
                JsonObject answer;
                if (!signed(params)) {
                    answer = fail("sign error");
                } else if (params.containsKey("app_id") && !params.get("app_id").equals(data("app_id").getAsString())) {
                    answer = fail("unknown app_id " + params.get("app_id"));
                } else {
                    answer = routes.get(path).apply(params);
                }
                reply(ex, path, answer);
            } else {
                if (verbose) log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange ex, String path, JsonObject answer) throws IOException {
        if (verbose) log(ex.getRequestMethod() + " " + path + " -> " + answer);
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query and form-body parameters, URL-decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        parseForm(body.toString(StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** MyCommon.getSign: md5 of key=value over the keys in ascending order, no separators, then the pay sign. */
    private boolean signed(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(text.append(paySign).toString()).equalsIgnoreCase(sign);
    }

    // ---------------------------------------------------------------- envelope and helpers

    static JsonObject ok(String msg, JsonObject content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 1);
        answer.addProperty("msg", msg);
        answer.add("content", content);
        return answer;
    }

    static JsonObject fail(String msg) {
        return answer(0, msg);
    }

    static JsonObject answer(int ret, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("msg", msg);
        answer.add("content", new JsonObject());
        return answer;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request value: "" when absent or sent as the text "null" (the client sends String.valueOf(null)). */
    static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    // ---------------------------------------------------------------- INIT, uploads, pages, APK

    private JsonObject init(Map<String, String> params) {
        String content;
        synchronized (this) {
            content = data.get("init").toString();
        }
        return ok("ok", JsonParser.parseString(content.replace("{base}", url)).getAsJsonObject());
    }

    /** Protobuf uploads: the whole raw query is the standard Base64 of the message (not form-encoded). */
    private void upload(String path, String rawQuery) {
        String text = rawQuery == null ? "" : rawQuery.replace("%2B", "+").replace("%2F", "/").replace("%3D", "=");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        synchronized (this) {
            uploads.computeIfAbsent(path, k -> new ArrayList<>()).add(bytes);
        }
        if (verbose) log("GET " + path + " <- " + bytes.length + " bytes");
    }

    private void page(HttpExchange ex, String name, Map<String, String> params) throws IOException {
        String title;
        String body;
        if (name.equals("web")) {
            String[] page = payments.webPage(params);
            title = page[0];
            body = page[1];
        } else {
            JsonObject pages = data("pages").getAsJsonObject();
            if (!pages.has(name)) {
                send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            title = name.substring(0, 1).toUpperCase() + name.substring(1);
            StringBuilder b = new StringBuilder("<p>" + html(pages.get(name).getAsString()) + "</p>\n<ul>\n");
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.append("<li>").append(html(e.getKey())).append(": ").append(html(e.getValue())).append("</li>\n");
            }
            body = b.append("</ul>").toString();
        }
        String template = new String(Files.readAllBytes(dataFile.resolveSibling("page.html")), StandardCharsets.UTF_8);
        String html = template.replace("{title}", html(title)).replace("{body}", body);
        if (verbose) log("GET /index/" + name + " -> page " + title);
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The update package: a small zip named after the path; a Range: bytes=s-e request gets 206 with that slice. */
    private void download(HttpExchange ex, String path) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            ZipEntry entry = new ZipEntry("assets/update.txt");
            entry.setTime(315532800000L);
            out.putNextEntry(entry);
            out.write(("update package " + path.substring(path.lastIndexOf('/') + 1) + " for app " + data("app_id").getAsString() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        byte[] file = zip.toByteArray();
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null) {
            if (verbose) log("GET " + path + " -> 200, " + file.length + " bytes");
            send(ex, 200, "application/vnd.android.package-archive", file);
            return;
        }
        long start;
        long end;
        try {
            String[] se = range.trim().substring("bytes=".length()).split("-", -1);
            if (se[0].isEmpty()) {
                start = Math.max(0, file.length - Long.parseLong(se[1]));
                end = file.length - 1;
            } else {
                start = Long.parseLong(se[0]);
                end = se[1].isEmpty() ? file.length - 1 : Math.min(Long.parseLong(se[1]), file.length - 1);
            }
        } catch (RuntimeException e) {
            start = -1;
            end = -1;
        }
        if (start < 0 || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        byte[] slice = java.util.Arrays.copyOfRange(file, (int) start, (int) end + 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        if (verbose) log("GET " + path + " " + range + " -> 206, " + slice.length + " bytes");
        send(ex, 206, "application/vnd.android.package-archive", slice);
    }

    // ---------------------------------------------------------------- alone

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String paySign = args.length > 1 ? args[1] : "jzzx-pay-sign";
        Path data = args.length > 2 ? Paths.get(args[2]) : DEFAULT_DATA;
        Backend backend = new Backend(port, paySign, data);
        backend.verbose = true;
        System.out.println(backend.start());
    }
}
