/*
 * Back-end stand-in (stubs/backend): stands in for the app's real server, which is not part of this
 * project. A plain JVM program (no Android classes):
 *   - HTTP on port 80 (-Dbackend.httpPort): the app's API under /api/ (BaseApi: /api/ + point +
 *     controller + action; parameters from the query, a form or a multipart body; answers in the
 *     {"meta":{"success":..},"data":..} envelope), uploaded images under /files/, organization price
 *     lists under /price-list/<organizationId>, the bank page /psbank-payment/request that
 *     OnlinePayActivity opens, the places service /places/autocomplete and /places/details, and
 *     hooks that act for the technician's app: /technician/assign, /technician/status,
 *     /technician/move;
 *   - WebSocket on port 8204 (-Dbackend.wsPort) at /accessToken=<token> (PushSocket).
 * State is in memory, seeded from stubs/backend/data.json (-Dbackend.data=<path>).
 *
 * Run:   mvn -q exec:java -Dexec.mainClass=backend.BackendServer -Dserver.domain=localhost
 * Tests: BackendServer server = BackendServer.start(); ... server.reset(); server.lastCode(phone); ...
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    private static BackendServer running;

    private final State state;
    private final HttpServer http;
    private final PushSocket push;
    private final ExecutorService executor;
    private final Path filesDir;
    private final AtomicInteger fileCounter = new AtomicInteger();
    private final int httpPort;
    private final int wsPort;

    private BackendServer(Path dataFile, String bindHost, int httpPort, int wsPort) throws Exception {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        String domain = System.getProperty("server.domain", "localhost");
        this.state = new State(dataFile, "http://" + domain + (httpPort == 80 ? "" : ":" + httpPort));
        this.filesDir = Files.createTempDirectory("backend-files");
        this.push = new PushSocket(new InetSocketAddress(bindHost, wsPort), state);
        state.setNotifier(push);
        this.http = HttpServer.create(new InetSocketAddress(bindHost, httpPort), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        // The dispatcher thread inherits daemon-ness from the thread that starts it, so a test JVM
        // that never calls stop() can still exit; main() keeps the process alive itself.
        Thread starter = new Thread(http::start, "backend-http-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        try {
            push.startAndWait();
        } catch (Exception e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
    }

    // ------------------------------------------------------------------ life cycle (for tests and main)

    /**
     * Starts the server in this JVM, or returns the one already running here. Settings are system properties: backend.data (default
     * stubs/backend/data.json), backend.httpPort (80), backend.wsPort (8204), backend.bind (0.0.0.0),
     * server.domain (host put into URLs, default localhost).
     */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        int httpPort = Integer.getInteger("backend.httpPort", 80);
        int wsPort = Integer.getInteger("backend.wsPort", 8204);
        try {
            running = new BackendServer(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")),
                    System.getProperty("backend.bind", "0.0.0.0"), httpPort, wsPort);
        } catch (Exception e) {
            throw new IllegalStateException("Back-end stand-in could not start: " + e, e);
        }
        System.out.println("[backend] HTTP on port " + httpPort + ", WebSocket on port " + wsPort
                + ", data " + running.state.dataFile().toAbsolutePath());
        return running;
    }

    /** The instance running in this JVM, or null. */
    public static synchronized BackendServer current() {
        return running;
    }

    /** Stops the server. */
    public void stop() {
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
        executor.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Forgets all users, codes, tokens and requests, closes the WebSockets, and re-reads the data file. */
    public void reset() {
        try {
            state.reset();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + state.dataFile() + ": " + e, e);
        }
        push.closeAll();
    }

    public static void main(String[] args) throws InterruptedException {
        final BackendServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] running; API at " + server.baseUrl() + "/api/ (Ctrl+C to stop)");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ hooks for tests

    /** The last SMS code sent to the phone (any format of the number), or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** Signs the phone in without an SMS (registering it if new); returns a valid access token. */
    public String issueAccessToken(String phone) {
        return state.issueToken(phone);
    }

    /** The id of the most recently created request (1000 when none yet). */
    public int lastRequestId() {
        return state.lastRequestId();
    }

    /** The request as the app receives it. */
    public JsonObject request(int requestId) {
        return state.requestJson(requestId);
    }

    /** Assigns the nearest technician able to serve the request (status 0 -> 1). */
    public JsonObject assignTechnician(int requestId) {
        return state.assign(requestId, null);
    }

    public JsonObject assignTechnician(int requestId, int technicianId) {
        return state.assign(requestId, technicianId);
    }

    public JsonObject setStatus(int requestId, int status) {
        return setStatus(requestId, status, null, null);
    }

    /** cost: for 7 (confirm cost); reason: hold-over reason for 9, failure reason for 2, 4, 8. */
    public JsonObject setStatus(int requestId, int status, Double cost, String reason) {
        return state.technicianStatus(requestId, status, cost, reason);
    }

    public JsonObject moveTechnician(int requestId, double latitude, double longitude) {
        return state.moveTechnician(requestId, latitude, longitude);
    }

    /** http://<server.domain>[:port] */
    public String baseUrl() {
        return state.base();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            State.BASE.set(host != null && !host.isEmpty() ? "http://" + host : null);
            Map<String, String> params = new HashMap<>();
            Map<String, Forms.Part> files = new HashMap<>();
            Forms.parseQuery(ex.getRequestURI().getRawQuery(), params);
            Forms.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), Forms.readAll(ex.getRequestBody()),
                    params, files);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path.substring("/api/".length()), params, files);
            else if (path.startsWith("/technician/")) hook(ex, path, params);
            else if (path.startsWith("/files/")) file(ex, path.substring("/files/".length()));
            else if (path.startsWith("/price-list/")) priceList(ex, path.substring("/price-list/".length()));
            else if (path.equals("/psbank-payment/request")) payment(ex, params);
            else if (path.equals("/places/autocomplete")) send(ex, 200, "application/json", state.placesAutocomplete(params.get("input")).toString());
            else if (path.equals("/places/details")) placeDetails(ex, params);
            else send(ex, 404, "text/plain", "Not found: " + path);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Internal error: " + e);
        } finally {
            State.BASE.remove();
            ex.close();
        }
    }

    private void api(HttpExchange ex, String action, Map<String, String> params, Map<String, Forms.Part> files)
            throws IOException {
        JsonObject envelope;
        int code = 200;
        try {
            JsonElement data = state.call(action, params, files, this::saveFile);
            envelope = State.o("meta", State.o("success", true), "data", data);
        } catch (State.ApiError e) {
            envelope = State.o("meta", State.o("success", false, "error", e.getMessage(),
                    "invalidAccessToken", e.invalidToken ? Boolean.TRUE : null));
        } catch (State.UnknownAction e) {
            code = 404;
            envelope = State.o("meta", State.o("success", false, "error", e.getMessage()));
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " /api/" + action + " -> "
                + (envelope.getAsJsonObject("meta").get("success").getAsBoolean() ? "ok"
                : envelope.getAsJsonObject("meta").get("error").getAsString()));
        send(ex, code, "application/json", envelope.toString());
    }

    private void hook(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JsonObject envelope;
        try {
            JsonElement data;
            switch (path) {
                case "/technician/assign":
                    data = state.assign(intParam(p, "requestId"),
                            p.containsKey("technicianId") ? intParam(p, "technicianId") : null);
                    break;
                case "/technician/status":
                    data = state.technicianStatus(intParam(p, "requestId"), intParam(p, "status"),
                            p.containsKey("cost") ? Double.valueOf(p.get("cost")) : null, p.get("reason"));
                    break;
                case "/technician/move":
                    data = state.moveTechnician(intParam(p, "requestId"),
                            Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")));
                    break;
                default:
                    send(ex, 404, "text/plain", "Not found: " + path);
                    return;
            }
            envelope = State.o("meta", State.o("success", true), "data", data);
        } catch (State.ApiError | NumberFormatException | NullPointerException e) {
            envelope = State.o("meta", State.o("success", false, "error",
                    e instanceof State.ApiError ? e.getMessage() : "Bad or missing parameter: " + e.getMessage()));
        }
        send(ex, 200, "application/json", envelope.toString());
    }

    private static int intParam(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw new NumberFormatException(name);
        return (int) Double.parseDouble(v);
    }

    private String saveFile(String suggestedName, byte[] data) throws IOException {
        String ext = suggestedName.matches(".*\\.(jpe?g|png|gif|webp)$")
                ? suggestedName.substring(suggestedName.lastIndexOf('.')) : ".jpg";
        String name = "img" + fileCounter.incrementAndGet() + "_" + System.currentTimeMillis() + ext.toLowerCase();
        Files.write(filesDir.resolve(name), data);
        return "/files/" + name;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Path file = filesDir.resolve(name).normalize();
        if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "No such file");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private void priceList(HttpExchange ex, String id) throws IOException {
        JsonObject org = id.matches("\\d+") ? state.organizationPriceList(Integer.parseInt(id)) : null;
        if (org == null) {
            send(ex, 404, "text/plain", "No such organization");
            return;
        }
        StringBuilder rows = new StringBuilder();
        JsonArray items = org.has("priceList") ? org.getAsJsonArray("priceList") : new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            rows.append("<tr><td>").append(html(item.get("name").getAsString())).append("</td><td>")
                    .append(item.get("price").getAsInt()).append(" ₽</td></tr>\n");
        }
        String name = html(org.get("name").getAsString());
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Прайс-лист: " + name
                + "</title></head><body><h1>Прайс-лист</h1><h2>" + name + "</h2>\n<table border=\"1\">"
                + "<tr><th>Услуга</th><th>Цена</th></tr>\n" + rows + "</table></body></html>");
    }

    /** The bank stand-in: it takes no money, so its page reports "failure" to the app's JavaScript interface. */
    private void payment(HttpExchange ex, Map<String, String> p) throws IOException {
        String desc = p.get("desc") == null ? "" : p.get("desc");
        String amount = p.get("amount") == null ? "" : p.get("amount");
        System.out.println("[backend] payment page for request " + p.get("requestId") + ", amount " + amount
                + ": declined (stand-in bank)");
        send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Оплата</title></head>"
                + "<body><h1>" + html(desc) + "</h1><p>Сумма: " + html(amount) + " ₽</p>"
                + "<p id=\"result\">Платёж не проведён: банк отклонил операцию.</p>"
                + "<script>if (window.Android && window.Android.onPaymentResult) {"
                + " window.Android.onPaymentResult(\"failure\"); }</script></body></html>");
    }

    private void placeDetails(HttpExchange ex, Map<String, String> p) throws IOException {
        String id = p.containsKey("placeid") ? p.get("placeid") : p.get("place_id");
        JsonObject details = state.placeDetails(id);
        if (details == null) send(ex, 404, "application/json", State.o("status", "NOT_FOUND").toString());
        else send(ex, 200, "application/json", details.toString());
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
