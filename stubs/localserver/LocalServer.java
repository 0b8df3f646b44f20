// Stand-in for the app's two servers, which cannot be had here, on 127.0.0.1:
// - the experience metadata server: GET serves the files of a folder (by default the data files
//   in localserver/metadata on the class path: the mask discovery list, the app requirements and a
//   placeholder thumbnail for each mask listed); any other path is 404;
// - the analytics backend: POST takes the multipart form the analytics client sends, checks its
//   api_sig with the secret of its api_key, keeps it, and answers the XML property list with a
//   status {code, reason}: code 1 for a good signature, 0 for a bad one.
// The app reaches it through its host settings: the system properties scan.metadata.host,
// scan.thumbnail.host and dmo.analytics.host (see useForApp).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {

    public static final String ANALYTICS_PATH = "/bi/v1";

    /** One analytics POST as received. */
    public static class Event {
        public final Map<String, String> fields;
        public final boolean signatureValid;

        Event(Map<String, String> fields, boolean signatureValid) {
            this.fields = fields;
            this.signatureValid = signatureValid;
        }
    }

    private final HttpServer server;
    private final File metadataDir;
    private final Map<String, String> secrets = new HashMap<>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /** metadataDir null serves the data files on the class path. */
    public LocalServer(File metadataDir) throws IOException {
        this.metadataDir = metadataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals(ANALYTICS_PATH)) {
                        analytics(exchange);
                    } else if ("GET".equals(exchange.getRequestMethod())) {
                        metadata(exchange);
                    } else {
                        reply(exchange, 405, "text/plain", "method not allowed");
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void addApp(String apiKey, String secret) {
        secrets.put(apiKey, secret);
    }

    public String metadataHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String analyticsHost() {
        return metadataHost() + ANALYTICS_PATH;
    }

    /** Points the app's host settings at this server. */
    public void useForApp() {
        System.setProperty("scan.metadata.host", metadataHost());
        System.setProperty("dmo.analytics.host", analyticsHost());
        System.setProperty("scan.thumbnail.host", metadataHost());
    }

    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void metadata(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (!path.contains("..")) {
            if (metadataDir != null) {
                File file = new File(metadataDir, path);
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
            } else {
                try (InputStream in = LocalServer.class.getResourceAsStream("metadata" + path)) {
                    body = in == null ? null : readAll(in);
                }
            }
        }
        if (body == null) {
            reply(exchange, 404, "text/plain", "not found");
        } else {
            reply(exchange, 200, path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8", body);
        }
    }

    private void analytics(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> fields = contentType != null && contentType.contains("boundary=")
                ? parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                : new HashMap<String, String>();
        String secret = secrets.get(fields.get("api_key"));
        boolean valid = secret != null && signature(fields, secret).equals(fields.get("api_sig"));
        events.add(new Event(fields, valid));
        reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>status</key><dict><key>code</key><integer>" + (valid ? 1 : 0) + "</integer>"
                + "<key>reason</key><string>" + (valid ? "OK" : "bad signature") + "</string></dict></dict></plist>\n");
    }

    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("name=\"");
            int valueAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || valueAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(valueAt + 4);
            fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    /**
     * The analytics signature: the fields but api_sig, sorted by key, as key=value pairs with the
     * value's spaces as '+' and URL-encoded, joined by '&' and URL-encoded again; HMAC-SHA1 of that
     * keyed with "secret&", in Base64, URL-encoded.
     */
    static String signature(Map<String, String> fields, String secret) {
        try {
            StringBuilder pairs = new StringBuilder();
            for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
                if (field.getKey().equals("api_sig")) {
                    continue;
                }
                if (pairs.length() > 0) {
                    pairs.append('&');
                }
                pairs.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue().replace(" ", "+"), "UTF-8"));
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(URLEncoder.encode(pairs.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(digest), "UTF-8");
        } catch (UnsupportedEncodingException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
