/*
 * Server replacement (stubs/): one small local HTTP and HTTPS server standing in for the app's
 * servers. It answers from the data folder it is given and records every request. A run points
 * the app at it through JVM settings: http.proxyHost/http.proxyPort for plain HTTP (so the fixed
 * addresses in the code are never contacted) and a hosts file plus trust store for HTTPS.
 *
 * Data folder: intro.xml (the intro document), programs.txt (the program table, one program a
 * line: "day|HH:mm|HH:mm|name|onair", the day as yyyyMMdd or as days from today such as +0 or -1,
 * onair Y for a live program), onair.txt (the live
 * stream URL). Uploads are stored under target/uploads/. The older push API (news_push.json,
 * news_push_setting.json) answers a request that carries a push_token.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer implements HttpHandler {
    /** Each request as "METHOD url fields", oldest first. */
    public static final List<String> requests = new ArrayList<>();
    /** The devices registered now: udid to the form fields of its registration. */
    public static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    private static HttpServer http;
    private static HttpsServer https;
    private static File data;

    private LocalServer() {
    }

    /** Serves the given data folder; HTTP on http.proxyPort, HTTPS on localserver.httpsPort. */
    public static synchronized void start(File dataDir) throws Exception {
        stop();
        data = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 16);
        http.createContext("/", new LocalServer());
        http.start();
        String keystore = System.getProperty("localserver.keystore");
        if (keystore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("localserver.httpsPort", 443)), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", new LocalServer());
            https.start();
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = contentType.startsWith("multipart/")
                ? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
                : form(new String(body, StandardCharsets.UTF_8));
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (fields.isEmpty() ? "" : " " + fields));
        }
        int status = 200;
        String reply;
        if (path.endsWith("/appIntro.do")) {
            reply = read("intro.xml");
        } else if (path.endsWith("/getPlanXml.jsp")) {
            reply = schedule(query.get("startday"), query.get("endday"));
        } else if (path.endsWith("/news_onair_auth.jsp")) {
            String url = read("onair.txt");
            reply = url == null ? null : "<root><onair_url>" + url.trim() + "</onair_url></root>";
        } else if (path.endsWith("/RegistDevice")) {
            synchronized (devices) {
                devices.put(fields.get("udid"), fields);
            }
            reply = "OK";
        } else if (path.endsWith("/UnregistDevice")) {
            synchronized (devices) {
                devices.values().removeIf(d -> d.get("device_token").equals(fields.get("device_token")));
            }
            reply = "OK";
        } else if (path.endsWith("/news_push.json") || path.endsWith("/news_push_setting.json")) {
            // the older push API: the token (and the push switch) come in the query
            reply = query.containsKey("push_token") ? "{\"result\":\"success\"}" : null;
        } else if (path.endsWith("/file_upload.php")) {
            reply = fields.isEmpty() ? null : "OK";
        } else {
            reply = null;
        }
        if (reply == null) {
            status = 404;
            reply = "not found";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The programs of the days from startday to endday, in the schedule document's format. */
    private static String schedule(String startDay, String endDay) throws IOException {
        String table = read("programs.txt");
        if (table == null || startDay == null || endDay == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><schedules>");
        for (String line : table.split("\n")) {
            String[] p = line.trim().split("\\|");
            if (p.length >= 4 && p[0].matches("[+-]\\d+")) {
                p[0] = java.time.LocalDate.now().plusDays(Integer.parseInt(p[0])).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            }
            if (p.length < 4 || p[0].compareTo(startDay) < 0 || p[0].compareTo(endDay) > 0) {
                continue;
            }
            // time: "yyyy-MM-dd yyyy-MM-ddTHH:mm:ss - yyyyMMdd yyyy-MM-ddTHH:mm:ss" (start, then end)
            String day = p[0].substring(0, 4) + "-" + p[0].substring(4, 6) + "-" + p[0].substring(6, 8);
            xml.append("<program><vod_id></vod_id><name>").append(p[3]).append("</name><time>")
                    .append(day).append(' ').append(day).append('T').append(p[1]).append(":00 - ").append(p[0]).append(' ')
                    .append(day).append('T').append(p[2]).append(":00</time><age>0</age><onair>")
                    .append(p.length > 4 ? p[4] : "N").append("</onair><block>N</block>")
                    .append("<url></url><imageUrl></imageUrl><broad_yn>Y</broad_yn></program>");
        }
        return xml.append("</schedules></root>").toString();
    }

    private static String read(String name) throws IOException {
        File file = new File(data, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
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

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** The text parts as fields; each file part is stored under uploads/ and listed by its size. */
    private static Map<String, String> multipart(byte[] body, String boundary) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            int fileAt = part.indexOf("filename=\"");
            if (fileAt >= 0 && fileAt < headerEnd) {
                File uploads = new File("target/uploads");
                uploads.mkdirs();
                String fileName = part.substring(fileAt + 10, part.indexOf('"', fileAt + 10));
                Files.write(new File(uploads, fileName).toPath(), value);
                map.put(name, fileName + " (" + value.length + " bytes)");
            } else {
                map.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
