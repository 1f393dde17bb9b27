// STAND-IN for the app's backend server (the AppCBSApi host) and for the Aliyun OSS endpoint the
// app uploads to.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Runs in-process on 127.0.0.1 and a free port, with in-memory state
 * (see Backend for the accounts, the seed data and what each API method computes).
 *
 *   String baseUrl = BackendServer.start();   // also sets the settings below
 *
 * Settings it points at itself: the system property "api.base.url" (read by ApiManager.init in
 * place of YLApplication's own default URL), "oss.endpoint" (read by OssUploader.init in place
 * of the BuildConfig endpoints) and "h5.base.url" (the app's web pages, AgreementUrls).
 *
 * Routes:
 *   POST /{method}        an AppCBSApi method: form fields in, {"code","msg","data"} JSON out;
 *   POST /uploadFile      a multipart upload (avatar) for ApiManager.uploadFile;
 *   GET  /files/{name}    a file uploaded or stored here (avatars, the app update, help video);
 *   GET  /page/{name}     a plain web page made from the state (notices, help, prescriptions).
 * The session is the uid and token fields every request carries; the app's X-App-Sign header
 * (its secret over the request time) is not checked.
 *
 * OSS: a second port, http://127.0.0.1:ossPort, stands in for the OSS endpoint. The app talks to
 * it with the real Aliyun OSS Android SDK (2.9.5) over OkHttp. Reached by IP, the SDK names the
 * bucket only in the Host header ("{bucket}.{oss domain}", OssUploader sets it) and asks for
 * /{key}. The stand-in takes PutObject, GetObject and ListObjects (the ListBucketResult XML), and
 * lets in only requests signed with an access key id and security token that getAliOSSParams gave
 * out; the signature itself is not checked. The signed URLs the SDK makes for an IP endpoint leave
 * the port out, so they name the object but can't fetch it.
 */
public final class BackendServer {
    private static BackendServer running;

    public final HttpServer server;
    public final HttpServer ossServer;
    public final Backend backend;
    public final String baseUrl;
    public final String ossEndpoint;
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(Backend backend) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        backend.baseUrl = baseUrl;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
        ossServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ossEndpoint = "http://127.0.0.1:" + ossServer.getAddress().getPort();
        ossServer.createContext("/", this::handleOss);
        ossServer.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
        // The servers' dispatcher threads take the daemon state of the thread that starts them:
        // started from a daemon thread, they don't keep the JVM alive.
        Thread starter = daemon(() -> {
            server.start();
            ossServer.start();
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend-standin");
        t.setDaemon(true);
        return t;
    }

    /**
     * Starts a fresh server with the seed data (stopping one already running) and points the app's
     * settings at it. Returns its base URL, with the last slash.
     */
    public static synchronized String start() {
        stop();
        try {
            running = new BackendServer(new Backend());
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the backend stand-in", e);
        }
        System.setProperty("api.base.url", running.baseUrl);
        System.setProperty("oss.endpoint", running.ossEndpoint);
        System.setProperty("h5.base.url", running.baseUrl + "page/");
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.ossServer.stop(0);
            running = null;
        }
    }

    /** The state of the running server, for a launcher or test that wants to look at it. */
    public static synchronized Backend backend() {
        return running == null ? null : running.backend;
    }

    /** The IM user id of a token that getIMInfos gave out, or null (the IM stand-in asks this). */
    public static synchronized String userIdForImToken(String token) {
        return running == null ? null : running.backend.userIdForImToken(token);
    }

    /** The last SMS code sent to the mobile: the stand-in's view of the phone's inbox. */
    public static synchronized String lastSmsCode(String mobile) {
        return running == null ? null : running.backend.lastSmsCode(mobile);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String verb = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                Backend.StoredFile file = backend.file(decode(path.substring(7)));
                if (file == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, file.contentType, file.bytes);
            } else if (path.startsWith("/page/")) {
                String html = backend.page(path.substring(6), query(exchange.getRequestURI().getRawQuery()));
                if (html == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(verb) && "/uploadFile".equals(path)) {
                Multipart form = Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                sendJson(exchange, backend.uploadFile(form.fields, form.fileName, form.fileBytes));
            } else if ("POST".equals(verb)) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> fields = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                        ? query(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
                Map<String, Object> answer = backend.call(path.substring(1), fields);
                if (answer == null) send(exchange, 404, "text/plain", "No such method".getBytes(StandardCharsets.UTF_8));
                else sendJson(exchange, answer);
            } else {
                send(exchange, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, Object answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new TreeMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- OSS

    private void handleOss(HttpExchange exchange) throws IOException {
        try {
            handleOss(exchange, exchange.getRequestMethod(), readAll(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendOssError(exchange, 500, "InternalError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void handleOss(HttpExchange exchange, String verb, byte[] body) throws IOException {
        // The bucket is the first label of the Host header, the key the path.
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String bucket = host.contains(".") ? host.substring(0, host.indexOf('.')) : "";
        // The SDK asks for "//key", which java.net.URI would read as an authority: take the raw text.
        String target = exchange.getRequestURI().toString();
        String key = decode(target.replaceFirst("\\?.*$", "").replaceFirst("^/+", ""));
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String accessKeyId = null;
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        if (authorization != null && authorization.startsWith("OSS ") && authorization.indexOf(':') > 4) {
            accessKeyId = authorization.substring(4, authorization.indexOf(':'));
        } else if (query.containsKey("OSSAccessKeyId")) {
            // A signed URL carries its key id and token in the query.
            accessKeyId = query.get("OSSAccessKeyId");
            token = query.get("security-token");
        }
        if (!backend.ossCredentialsValid(accessKeyId, token)) {
            sendOssError(exchange, 403, "InvalidAccessKeyId", "The OSS access key id you provided does not exist.");
            return;
        }
        if (!backend.ossBuckets.containsKey(bucket)) {
            sendOssError(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        Map<String, Backend.StoredFile> objects = backend.ossBuckets.get(bucket);
        if ("PUT".equals(verb) && !key.isEmpty()) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Backend.StoredFile file = new Backend.StoredFile(type == null ? "application/octet-stream" : type, body);
            synchronized (backend) {
                objects.put(key, file);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + file.etag() + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
            send(exchange, 200, "application/xml", new byte[0]);
        } else if ("GET".equals(verb) && !key.isEmpty()) {
            Backend.StoredFile file;
            synchronized (backend) {
                file = objects.get(key);
            }
            if (file == null) sendOssError(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            else send(exchange, 200, file.contentType, file.bytes);
        } else if ("GET".equals(verb)) {
            send(exchange, 200, "application/xml", listObjects(bucket, objects, query).getBytes(StandardCharsets.UTF_8));
        } else {
            sendOssError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private String listObjects(String bucket, Map<String, Backend.StoredFile> objects, Map<String, String> query) {
        String prefix = query.containsKey("prefix") ? query.get("prefix") : "";
        String marker = query.containsKey("marker") ? query.get("marker") : "";
        int maxKeys = query.containsKey("max-keys") ? Integer.parseInt(query.get("max-keys")) : 100;
        StringBuilder contents = new StringBuilder();
        int count = 0;
        boolean truncated = false;
        String last = "";
        synchronized (backend) {
            for (Map.Entry<String, Backend.StoredFile> entry : new TreeMap<>(objects).entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) continue;
                if (count == maxKeys) {
                    truncated = true;
                    break;
                }
                Backend.StoredFile file = entry.getValue();
                contents.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                        .append(Backend.gmt(file.time)).append("</LastModified><ETag>\"").append(file.etag())
                        .append("\"</ETag><Type>Normal</Type><Size>").append(file.bytes.length)
                        .append("</Size><StorageClass>Standard</StorageClass></Contents>");
                count++;
                last = key;
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>" + xml(bucket) + "</Name><Prefix>"
                + xml(prefix) + "</Prefix><Marker>" + xml(marker) + "</Marker><MaxKeys>" + maxKeys
                + "</MaxKeys><Delimiter></Delimiter><IsTruncated>" + truncated + "</IsTruncated>"
                + (truncated ? "<NextMarker>" + xml(last) + "</NextMarker>" : "") + contents + "</ListBucketResult>";
    }

    private static void sendOssError(HttpExchange exchange, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- multipart

    /** A multipart/form-data body: its text fields and its one file. */
    static final class Multipart {
        final Map<String, String> fields = new HashMap<>();
        String fileName;
        byte[] fileBytes;

        static Multipart parse(String contentType, byte[] body) {
            Multipart form = new Multipart();
            if (contentType == null || !contentType.contains("boundary=")) return form;
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<byte[]> parts = split(body, delimiter);
            for (byte[] part : parts) {
                String head = headOf(part);
                if (head == null) continue;
                byte[] content = java.util.Arrays.copyOfRange(part, head.length() + 4, part.length - 2);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    form.fileName = fileName;
                    form.fileBytes = content;
                } else if (name != null) {
                    form.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            return form;
        }

        static List<byte[]> split(byte[] body, byte[] delimiter) {
            List<byte[]> parts = new java.util.ArrayList<>();
            int start = -1;
            for (int i = 0; i + delimiter.length <= body.length; i++) {
                boolean match = true;
                for (int j = 0; j < delimiter.length && match; j++) match = body[i + j] == delimiter[j];
                if (!match) continue;
                if (start >= 0) parts.add(java.util.Arrays.copyOfRange(body, start, i));
                start = i + delimiter.length + 2;
                i += delimiter.length - 1;
            }
            return parts;
        }

        static String headOf(byte[] part) {
            String text = new String(part, StandardCharsets.ISO_8859_1);
            int end = text.indexOf("\r\n\r\n");
            return end < 0 ? null : text.substring(0, end);
        }

        static String attribute(String head, String name) {
            String marker = " " + name + "=\"";
            int at = head.indexOf(marker);
            if (at < 0) marker = ";" + name + "=\"";
            at = head.indexOf(marker);
            if (at < 0) return null;
            int from = at + marker.length();
            return new String(head.substring(from, head.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
    }
}
