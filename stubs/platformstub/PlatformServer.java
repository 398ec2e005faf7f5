// Stand-in for the distribution platform (the server behind twxApiUrl and the projects'
// entitlements URLs): a small HTTP server on loopback that computes its answers from a data
// folder (users.json, projects/<id>.json, files/) and records every request it is sent.
package platformstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlatformServer {

    /** One request as received: method, path, query and form parameters, headers. */
    public static final class ReceivedRequest {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        ReceivedRequest(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final String API = "/api/2/";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Map<String, byte[]> generatedFiles = new HashMap<>();
    private final List<ReceivedRequest> requests = Collections.synchronizedList(new ArrayList<ReceivedRequest>());

    private PlatformServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        // Art is made here rather than kept in the data folder: plain coloured squares.
        generatedFiles.put("cover.png", png(0x3366CC));
        generatedFiles.put("logo.png", png(0xE41382));
        generatedFiles.put("image.png", png(0x33AA55));
        // A placeholder movie: only the file type box of an MP4.
        generatedFiles.put("movie.mp4", new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on loopback; port 0 picks a free port. */
    public static PlatformServer start(int port, File dataDir) throws IOException {
        return new PlatformServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/platformstub/data");
        PlatformServer s = start(port, data);
        System.out.println("Platform stand-in on " + s.baseUrl() + API + " (data " + data + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The requests received so far, oldest first. */
    public List<ReceivedRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), h.getValue().get(0));
            }
            requests.add(new ReceivedRequest(method, path, Collections.unmodifiableMap(params), Collections.unmodifiableMap(headers)));

            Answer answer;
            try {
                answer = route(method, path, params, headers);
            } catch (Exception e) {
                answer = text(500, e.toString());
            }
            send(exchange, answer, headers);
        } finally {
            exchange.close();
        }
    }

    private Answer route(String method, String path, Map<String, String> params, Map<String, String> headers) throws Exception {
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        if (path.startsWith("/entitlements/")) {
            String[] parts = path.substring("/entitlements/".length()).split("/");
            String action = parts.length > 1 ? parts[1] : params.get("do");
            return entitlements(parts[0], action == null ? "" : action, params);
        }
        if (!path.startsWith(API) || !method.equals("POST")) {
            return text(404, "Not found: " + path);
        }
        String[] parts = path.substring(API.length()).split("/");
        switch (parts[0]) {
            case "login":
                return parts.length == 3 ? registerTestDevice(parts[1], parts[2]) : login(params);
            case "applications":
                return applications(params);
            case "application":
                return parts.length == 2 ? application(parts[1], params, headers) : text(404, "Not found");
            case "download":
                return parts.length == 3 ? download(parts[1], parts[2]) : text(404, "Not found");
            case "report-a-problem":
                return reportAProblem(params);
            case "purchase":
                return purchase(params);
            case "analytics":
                return analytics(params);
            default:
                return text(404, "Not found: " + path);
        }
    }

    // ---------------------------------------------------------------------------------------
    // API actions

    private Answer login(Map<String, String> params) throws Exception {
        JSONObject user = user(params.get("username"));
        if (user == null || !user.getString("password").equals(params.get("password"))) {
            return text(401, "Wrong user name or password");
        }
        return json(new JSONObject()
                .put("admin_api_key", user.getString("admin_api_key"))
                .put("fullname", user.getString("fullname"))
                .put("user_type", user.getInt("user_type")));
    }

    /** filter "own": the user's projects; "all": every project. Each carries the filter. */
    private Answer applications(Map<String, String> params) throws Exception {
        JSONObject user = user(params.get("username"));
        String filter = params.get("filter");
        if (user == null) {
            return text(403, "Unknown user");
        }
        if (!"own".equals(filter) && !"all".equals(filter)) {
            return text(400, "Unknown filter: " + filter);
        }
        List<String> ids = new ArrayList<>();
        if (filter.equals("own")) {
            JSONArray own = user.getJSONArray("projects");
            for (int i = 0; i < own.length(); i++) {
                ids.add(own.getString(i));
            }
        } else {
            String[] names = new File(dataDir, "projects").list();
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(".json")) {
                        ids.add(name.substring(0, name.length() - 5));
                    }
                }
            }
        }
        Collections.sort(ids);
        JSONArray list = new JSONArray();
        for (String id : ids) {
            JSONObject project = projectData(id);
            if (project != null) {
                list.put(project.getJSONObject("project").put("filter", filter));
            }
        }
        return json(list);
    }

    /**
     * The project with its content. A valid entitlement_token is echoed back; without one the
     * token comes back empty and the items of collections that require entitlements have no
     * content. The ETag is the body's digest, so a matching If-None-Match gets 304.
     */
    private Answer application(String projectId, Map<String, String> params, Map<String, String> headers) throws Exception {
        JSONObject data = projectData(projectId);
        if (data == null) {
            return text(404, "Unknown project: " + projectId);
        }
        String token = params.get("entitlement_token");
        boolean entitled = token != null && !token.isEmpty() && entitlementUser(data, "token", token) != null;
        Set<String> locked = new HashSet<>();
        JSONArray collections = data.optJSONArray("collections");
        for (int i = 0; collections != null && i < collections.length(); i++) {
            if (collections.getJSONObject(i).optBoolean("requiresEntitlements")) {
                locked.add(collections.getJSONObject(i).getString("id"));
            }
        }
        JSONArray items = data.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String file = (String) item.remove("file");
            if (file != null) {
                Answer content = file(file + (new File(filesDir(), file).isDirectory() ? ".zip" : ""));
                item.put("contentSize", content.status == 200 ? content.body.length : 0);
            }
            if (!entitled && locked.contains(item.optString("collectionId"))) {
                item.put("hasContent", false);
            }
        }
        if (data.has("entitlementUsers")) {
            data.remove("entitlementUsers");
            data.put("entitlements", new JSONObject().put("token", entitled ? token : ""));
        }
        Answer answer = json(data);
        String etag = "\"" + digest(answer.body) + "\"";
        if (etag.equals(headers.get("If-None-Match"))) {
            answer = new Answer(304, null, new byte[0]);
        }
        answer.headers.put("ETag", etag);
        return answer;
    }

    /** The item's file on this server (a folder comes as a zip), else its contentData URL. */
    private Answer download(String projectId, String itemId) throws Exception {
        JSONObject data = projectData(projectId);
        JSONArray items = data == null ? null : data.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("id").equals(itemId)) {
                String file = item.optString("file", null);
                if (file == null) {
                    return json(new JSONObject().put("url", item.opt("contentData")));
                }
                boolean folder = new File(filesDir(), file).isDirectory();
                return json(new JSONObject().put("url", baseUrl() + "/files/" + file + (folder ? ".zip" : "")));
            }
        }
        return text(404, "Unknown content item: " + projectId + "/" + itemId);
    }

    private Answer reportAProblem(Map<String, String> params) throws Exception {
        for (String field : new String[] {"support_email", "email", "subject", "report_text"}) {
            if (params.get(field) == null || params.get(field).isEmpty()) {
                return json(new JSONObject().put("error", "Missing field: " + field));
            }
        }
        return json(new JSONObject().put("result", "OK"));
    }

    /** Registers store transactions; each needs a product_identifier. */
    private Answer purchase(Map<String, String> params) throws Exception {
        JSONArray transactions;
        try {
            transactions = new JSONArray(params.get("transactions"));
        } catch (Exception e) {
            return text(400, "Invalid transactions");
        }
        JSONArray registered = new JSONArray();
        for (int i = 0; i < transactions.length(); i++) {
            String sku = transactions.getJSONObject(i).optString("product_identifier");
            if (sku.isEmpty()) {
                return text(400, "Transaction without product_identifier");
            }
            registered.put(sku);
        }
        return json(new JSONObject().put("result", "OK").put("registered", registered));
    }

    private Answer registerTestDevice(String projectId, String deviceId) throws Exception {
        if (projectData(projectId) == null) {
            return text(404, "Unknown project: " + projectId);
        }
        return json(new JSONObject().put("result", "OK").put("device", deviceId));
    }

    /** Takes {"sessions":[...], "views":[...]} as the data parameter. */
    private Answer analytics(Map<String, String> params) throws Exception {
        JSONObject data;
        try {
            data = new JSONObject(params.get("data"));
        } catch (Exception e) {
            return text(400, "Invalid analytics data");
        }
        int sessions = data.has("sessions") ? data.getJSONArray("sessions").length() : 0;
        int views = data.has("views") ? data.getJSONArray("views").length() : 0;
        return json(new JSONObject().put("result", "OK").put("sessions", sessions).put("views", views));
    }

    // ---------------------------------------------------------------------------------------
    // Entitlements (the project's entitlementsUrl, path or query style)

    private Answer entitlements(String projectId, String action, Map<String, String> params) throws Exception {
        JSONObject data = projectData(projectId);
        if (data == null || !data.has("entitlementUsers")) {
            return text(404, "No entitlements for: " + projectId);
        }
        String self = baseUrl() + "/entitlements/" + projectId;
        switch (action) {
            case "signin_form":
                return html("<h3>Subscriber sign in</h3><form method=\"get\" action=\"" + self + "\">"
                        + "<input type=\"hidden\" name=\"do\" value=\"signin\">"
                        + "<p><input name=\"username\" placeholder=\"User name\"></p>"
                        + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                        + "<p><input type=\"submit\" value=\"Sign in\"></p></form>"
                        + "<p><a href=\"tp-close://\">Cancel</a></p>");
            case "signin": {
                JSONObject user = entitlementUser(data, "username", params.get("username"));
                if (user == null || !user.getString("password").equals(params.get("password"))) {
                    return json(new JSONObject().put("error", "Wrong user name or password"));
                }
                return json(new JSONObject().put("token", user.getString("token")));
            }
            case "signin_succeeded":
                return html("<h3>You are signed in.</h3><p><a href=\"tp-close://\">Continue</a></p>");
            case "signin_error":
                return html("<h3>Sign in failed</h3><p>" + escape(params.get("error")) + "</p>"
                        + "<p><a href=\"tp-entitlements-signin://\">Try again</a></p>");
            default:
                return text(404, "Unknown entitlements action: " + action);
        }
    }

    private static JSONObject entitlementUser(JSONObject data, String key, String value) throws Exception {
        JSONArray users = data.optJSONArray("entitlementUsers");
        for (int i = 0; users != null && value != null && i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).getString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Files

    private File filesDir() {
        return new File(dataDir, "files");
    }

    /** A generated or stored file; "x.zip" for a stored folder "x" is zipped on the fly. */
    private Answer file(String name) throws Exception {
        if (generatedFiles.containsKey(name)) {
            return new Answer(200, contentType(name), generatedFiles.get(name));
        }
        File root = filesDir().getCanonicalFile();
        File file = new File(root, name).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath())) {
            return text(403, "Forbidden");
        }
        if (file.isFile()) {
            return new Answer(200, contentType(name), Files.readAllBytes(file.toPath()));
        }
        File folder = new File(file.getParentFile(), file.getName().replaceAll("\\.zip$", ""));
        if (name.endsWith(".zip") && folder.isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                addToZip(zip, folder, "");
            }
            return new Answer(200, "application/zip", bytes.toByteArray());
        }
        return text(404, "No such file: " + name);
    }

    private void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------
    // Data

    private JSONObject user(String username) throws Exception {
        JSONArray users = new JSONArray(read(new File(dataDir, "users.json")));
        for (int i = 0; username != null && i < users.length(); i++) {
            if (username.equalsIgnoreCase(users.getJSONObject(i).getString("username"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * projects/<id>.json with "{base}" set to this server's address, the projectId in each
     * object, and the itemDefaults under each item; null when absent.
     */
    private JSONObject projectData(String projectId) throws Exception {
        File file = new File(new File(dataDir, "projects"), projectId + ".json");
        if (projectId.contains("/") || projectId.contains("..") || !file.isFile()) {
            return null;
        }
        JSONObject data = new JSONObject(read(file).replace("{base}", baseUrl()));
        JSONObject defaults = (JSONObject) data.remove("itemDefaults");
        for (String key : new String[] {"fonts", "cellStyles", "collectionStyles", "collections", "templates", "items", "durations"}) {
            JSONArray list = data.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                entry.put("projectId", projectId);
                for (int k = 0; key.equals("items") && defaults != null && k < defaults.names().length(); k++) {
                    String name = defaults.names().getString(k);
                    if (!entry.has(name)) {
                        entry.put(name, defaults.get(name));
                    }
                }
            }
        }
        return data;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP helpers

    private static Answer json(Object value) {
        return new Answer(200, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer text(int status, String message) {
        return new Answer(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, Answer answer, Map<String, String> requestHeaders) throws IOException {
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        byte[] body = answer.body;
        String accept = requestHeaders.get("Accept-Encoding");
        if (body.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String digest(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A 32x32 PNG of one colour (RGB). */
    private static byte[] png(int rgb) throws IOException {
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value & 0xFF);
    }
}
