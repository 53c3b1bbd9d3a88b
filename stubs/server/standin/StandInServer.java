/*
 * Stand-in for the app's API server and the measurement server, for local runs and tests.
 *
 * One JDK HttpServer on 127.0.0.1 answers both:
 * - the measurement API (sdk/networking/ApiService) at the root: POST token, GET mobile/getMobileClientSettings,
 *   mobile/games, mobile/clearUserData and the mobile/... metric uploads, plus what the measurements download:
 *   pages/*.html, images/*.png, files/* and the video page watch?v=ID;
 * - the app API (networking/ApiService, BuildConfig.BASE_URL) under /api/ (see AppApi).
 * Answers are computed from standin-data.json and from what the server received; state lives in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Data file name, looked up on the class path (root) and as a file. */
    public static final String DATA_FILE = "standin-data.json";

    /** Metric upload endpoints under mobile/ and the verb each one uses (sdk ApiService). */
    static final Map<String, String> METRIC_ENDPOINTS = new LinkedHashMap<>();

    static {
        METRIC_ENDPOINTS.put("connection_metric", "POST");
        METRIC_ENDPOINTS.put("coverage_metric", "PUT");
        METRIC_ENDPOINTS.put("page_load_metric", "POST");
        METRIC_ENDPOINTS.put("file_transfer_metric", "POST");
        METRIC_ENDPOINTS.put("video_metric", "POST");
        METRIC_ENDPOINTS.put("game_metrics", "POST");
        METRIC_ENDPOINTS.put("traceroute_metrics", "POST");
        METRIC_ENDPOINTS.put("cell_info_metric", "POST");
        METRIC_ENDPOINTS.put("voice_call_metrics", "POST");
        METRIC_ENDPOINTS.put("wifi_info_metric", "POST");
        METRIC_ENDPOINTS.put("device_info_metrics", "POST");
        METRIC_ENDPOINTS.put("data_usage_metric", "POST");
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One issued token and the AuthRequestModel it was issued for. */
    static final class TokenInfo {
        final String token;
        final JsonObject request;
        boolean revoked;

        TokenInfo(String token, JsonObject request) {
            this.token = token;
            this.request = request;
        }

        String field(String name) {
            JsonElement e = request.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** One uploaded metric row, with the token it came with. */
    static final class MetricRow {
        final String endpoint;
        final TokenInfo token;
        final JsonElement row;

        MetricRow(String endpoint, TokenInfo token, JsonElement row) {
            this.endpoint = endpoint;
            this.token = token;
            this.row = row;
        }
    }

    final JsonObject data;
    final AppApi appApi;
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, TokenInfo> tokens = new LinkedHashMap<>();
    private final List<MetricRow> metricRows = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private boolean failUploads;
    private Runnable beforeNextUploadAnswer;
    private int clearUserDataCalls;

    StandInServer(JsonObject data) {
        this.data = data;
        this.appApi = new AppApi(this, data);
    }

    // ---------------------------------------------------------------------------------------------
    // Start / stop

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file from the class path or the working dir. */
    public static StandInServer start(int port) throws IOException {
        return start(port, loadData(null));
    }

    /** Starts with the data file at dataFile. */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        return start(port, loadData(dataFile));
    }

    static StandInServer start(int port, JsonObject data) throws IOException {
        StandInServer s = new StandInServer(data);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /**
     * Reads the data: from dataFile when given, else system property "standin.data" (a path), else the
     * class path resource /standin-data.json, else ./standin-data.json or ./stubs/server/standin-data.json.
     */
    static JsonObject loadData(Path dataFile) throws IOException {
        if (dataFile == null && System.getProperty("standin.data") != null) {
            dataFile = Paths.get(System.getProperty("standin.data"));
        }
        if (dataFile == null) {
            InputStream in = StandInServer.class.getResourceAsStream("/" + DATA_FILE);
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            for (Path p : new Path[]{Paths.get(DATA_FILE), Paths.get("stubs", "server", DATA_FILE)}) {
                if (Files.isRegularFile(p)) {
                    dataFile = p;
                    break;
                }
            }
            if (dataFile == null) {
                throw new IOException(DATA_FILE + " not found on the class path or in the working directory");
            }
        }
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Base URL of the measurement API, ending in "/": "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Base URL of the app API (BuildConfig.BASE_URL's stand-in): url() + "api/". */
    public String apiUrl() {
        return url() + "api/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Usage: StandInServer [port [data-file]]; port defaults to 8080. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server: measurement API " + s.url() + " , app API " + s.apiUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------------------------------------
    // What tests can inspect or set

    /** Tokens issued so far, oldest first. */
    public synchronized List<String> issuedTokens() {
        return new ArrayList<>(tokens.keySet());
    }

    /** The AuthRequestModel bodies POSTed to token, oldest first. */
    public synchronized List<JsonObject> authRequests() {
        List<JsonObject> list = new ArrayList<>();
        for (TokenInfo t : tokens.values()) {
            list.add(t.request.deepCopy());
        }
        return list;
    }

    /** Makes every issued token invalid: the next measurement call answers 401. */
    public synchronized void revokeTokens() {
        for (TokenInfo t : tokens.values()) {
            t.revoked = true;
        }
    }

    /** While true, metric uploads answer 500 and keep nothing. */
    public synchronized void failUploads(boolean fail) {
        failUploads = fail;
    }

    /** Runs action once, when the next metric upload has arrived and before it is answered (the upload is in flight). */
    public synchronized void beforeNextUploadAnswer(Runnable action) {
        beforeNextUploadAnswer = action;
    }

    /** Rows received by one upload endpoint ("game_metrics" or "mobile/game_metrics"); one row = one array element. */
    public synchronized int rowCount(String endpoint) {
        return rows(endpoint).size();
    }

    /** Copies of the rows received by one upload endpoint, in arrival order. */
    public synchronized List<JsonElement> rows(String endpoint) {
        String name = endpoint.startsWith("mobile/") ? endpoint.substring(7) : endpoint;
        List<JsonElement> list = new ArrayList<>();
        for (MetricRow r : metricRows) {
            if (r.endpoint.equals(name)) {
                list.add(r.row.deepCopy());
            }
        }
        return list;
    }

    /** Row count per upload endpoint (every endpoint listed, 0 when nothing arrived). */
    public synchronized Map<String, Integer> rowCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String e : METRIC_ENDPOINTS.keySet()) {
            counts.put(e, 0);
        }
        for (MetricRow r : metricRows) {
            counts.merge(r.endpoint, 1, Integer::sum);
        }
        return counts;
    }

    public synchronized int clearUserDataCalls() {
        return clearUserDataCalls;
    }

    /** Every request received, as "METHOD /path?query", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Reviews POSTed to api/operator/review/{id}, as received (plus "operatorId" from the path). */
    public List<JsonObject> postedReviews() {
        return appApi.postedReviews();
    }

    /** Ratings POSTed to api/operator/rate/{id}, as received (plus "operatorId" from the path). */
    public List<JsonObject> postedRatings() {
        return appApi.postedRatings();
    }

    /** Messages POSTed to api/contact, as received. */
    public List<JsonObject> contactMessages() {
        return appApi.contactMessages();
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    /** An answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply message(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return json(status, o);
        }

        static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int status) {
            return new Reply(status, null, new byte[0]);
        }
    }

    /** A received request: method, decoded path, query parameters, body and headers. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            query = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as JSON, or null when it is empty or not JSON. */
        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonNull() ? null : e;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request(ex);
            String raw = ex.getRequestURI().getRawQuery();
            synchronized (this) {
                requests.add(req.method + " " + req.path + (raw == null ? "" : "?" + raw));
            }
            reply = route(req);
        } catch (RuntimeException e) {
            reply = Reply.message(500, "Stand-in server error: " + e);
        }
        try {
            if (reply.contentType != null) {
                ex.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            boolean noBody = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod().toUpperCase());
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(Request req) {
        String p = req.path;
        if (p.startsWith("/api/")) {
            return appApi.handle(req, p.substring("/api/".length()));
        }
        if (p.equals("/token")) {
            return "POST".equals(req.method) ? token(req) : Reply.message(405, "Use POST");
        }
        if (p.startsWith("/mobile/")) {
            return mobile(req, p.substring("/mobile/".length()));
        }
        if (p.startsWith("/pages/") && p.endsWith(".html")) {
            return page(p.substring("/pages/".length(), p.length() - ".html".length()));
        }
        if (p.startsWith("/images/") && p.endsWith(".png")) {
            return image(p);
        }
        if (p.startsWith("/files/")) {
            return file(p.substring("/files/".length()));
        }
        if (p.equals("/watch")) {
            return videoPage(req.query.get("v"));
        }
        return Reply.message(404, "Not found: " + p);
    }

    // ---------------------------------------------------------------------------------------------
    // Measurement API

    /** POST token: the body is an AuthRequestModel; the answer is the raw token as the whole text body. */
    private Reply token(Request req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) {
            return Reply.message(400, "Expected an AuthRequestModel JSON object");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            tokens.put(token, new TokenInfo(token, body.getAsJsonObject()));
        }
        return Reply.text(200, "text/plain; charset=utf-8", token);
    }

    /** The valid token sent as the raw Authorization header, or null. */
    synchronized TokenInfo validToken(Request req) {
        String auth = req.header("Authorization");
        if (auth == null) {
            return null;
        }
        TokenInfo t = tokens.get(auth.trim());
        return t == null || t.revoked ? null : t;
    }

    private Reply mobile(Request req, String name) {
        TokenInfo token = validToken(req);
        if (token == null) {
            return Reply.message(401, "Missing or invalid token");
        }
        switch (name) {
            case "getMobileClientSettings":
                return "GET".equals(req.method) ? Reply.json(200, withBase(data.get("settings"))) : Reply.message(405, "Use GET");
            case "games":
                return "GET".equals(req.method) ? Reply.json(200, withBase(data.get("games"))) : Reply.message(405, "Use GET");
            case "clearUserData":
                return "GET".equals(req.method) ? clearUserData(token) : Reply.message(405, "Use GET");
            default:
                String verb = METRIC_ENDPOINTS.get(name);
                if (verb == null) {
                    return Reply.message(404, "Unknown endpoint mobile/" + name);
                }
                if (!verb.equals(req.method)) {
                    return Reply.message(405, "Use " + verb);
                }
                return upload(req, name, token);
        }
    }

    /** Keeps each element of the JSON array body as one row of the endpoint. */
    private Reply upload(Request req, String endpoint, TokenInfo token) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonArray()) {
            return Reply.message(400, "Expected a JSON array of metrics");
        }
        Runnable action;
        synchronized (this) {
            action = beforeNextUploadAnswer;
            beforeNextUploadAnswer = null;
        }
        if (action != null) {
            action.run();
        }
        synchronized (this) {
            if (failUploads) {
                return Reply.message(500, "Uploads are failing (set by the test)");
            }
            for (JsonElement row : body.getAsJsonArray()) {
                metricRows.add(new MetricRow(endpoint, token, row));
            }
        }
        return Reply.empty(200);
    }

    /** Deletes every row uploaded by the same mobile client (or with the same token when it has no client id). */
    private synchronized Reply clearUserData(TokenInfo token) {
        clearUserDataCalls++;
        String client = token.field("mobileClientId");
        metricRows.removeIf(r -> r.token == token || (client != null && client.equals(r.token.field("mobileClientId"))));
        return Reply.empty(200);
    }

    /** Deep copy of a data element with every "{base}" in its strings replaced by url(). */
    JsonElement withBase(JsonElement e) {
        return JsonParser.parseString(GSON.toJson(e).replace("{base}", url()));
    }

    // ---------------------------------------------------------------------------------------------
    // Downloads the measurements use

    /** pages/NAME.html: an HTML page from "pages" in the data, with its images served by this server. */
    private Reply page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(name)) {
            return Reply.message(404, "No page " + name);
        }
        JsonObject page = pages.getAsJsonObject(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(page.get("title").getAsString())).append("</title></head><body>\n<h1>")
                .append(escape(page.get("title").getAsString())).append("</h1>\n");
        for (JsonElement para : page.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(escape(para.getAsString())).append("</p>\n");
        }
        int images = page.get("images").getAsInt();
        for (int i = 1; i <= images; i++) {
            html.append("<img src=\"/images/pages/").append(name).append('-').append(i)
                    .append(".png\" width=\"160\" height=\"120\" alt=\"\">\n");
        }
        html.append("</body></html>\n");
        return Reply.text(200, "text/html; charset=utf-8", html.toString());
    }

    /** images/...png: a PNG filled with a colour taken from the path, for pages and game logos. */
    private static Reply image(String path) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.setColor(color.darker());
        g.fillOval(40, 20, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** files/NAME: the download for the CDN test, of the size "files" in the data gives, in fixed pseudo-random bytes. */
    private Reply file(String name) {
        JsonObject files = data.getAsJsonObject("files");
        if (!files.has(name)) {
            return Reply.message(404, "No file " + name);
        }
        byte[] bytes = new byte[files.get(name).getAsInt()];
        new Random(name.hashCode()).nextBytes(bytes);
        return new Reply(200, "application/octet-stream", bytes);
    }

    /** watch?v=ID: the page of a video from "videos" in the data (the URL the video test is given). */
    private Reply videoPage(String id) {
        JsonObject videos = data.getAsJsonObject("videos");
        if (id == null || !videos.has(id)) {
            return Reply.message(404, "No video " + id);
        }
        JsonObject v = videos.getAsJsonObject(id);
        String title = escape(v.get("title").getAsString());
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                + "<h1>" + title + "</h1>\n<div id=\"player\" data-video-id=\"" + escape(id) + "\" data-duration=\""
                + v.get("durationSeconds").getAsInt() + "\"></div>\n</body></html>\n";
        return Reply.text(200, "text/html; charset=utf-8", html);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
