package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's update server that the self-update SDK (com.lenovo.lps.sus) asks. It
 * serves one folder on 127.0.0.1: the package file (*.apk) and version.properties beside it
 * (versionCode, versionName, optional description). A version query (GetVIByPN, GetVIByPNUser,
 * GetVIByPNBG, GetVIByAK) whose AppVerCode is below versionCode gets SUCCESS with the file's name,
 * size and MD5 and a download URL; otherwise, or when the folder holds no package, LATESTVERSION.
 * ctrl?CtrlType=testConnect answers OK, the download reports are taken and dropped, and
 * download/NAME sends the file, a byte range when one is asked for.
 * The SDK finds it through the SUS_SETTINGS preference SUS_SERVER_DN = http://127.0.0.1:PORT/adpserver/.
 * Run: java -cp target/classes updateserver.UpdateServer FOLDER [PORT]
 */
public final class UpdateServer {

    private static final String BASE = "/adpserver/";

    private final File folder;
    private final HttpServer server;

    public UpdateServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for SUS_SERVER_DN. */
    public String getServerDomainName() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(BASE.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("GetVIBy")) {
                sendText(exchange, 200, answerVersionQuery(exchange, query));
            } else if (path.equals("ctrl") && "testConnect".equals(query.get("CtrlType"))) {
                sendText(exchange, 200, "OK");
            } else if (path.equals("NewDLSumBySDK") || path.equals("NewDLErrorBySDK")) {
                sendText(exchange, 200, "OK");
            } else if (path.startsWith("download/")) {
                sendPackage(exchange, URLDecoder.decode(path.substring("download/".length()), "UTF-8"));
            } else {
                sendText(exchange, 404, "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private String answerVersionQuery(HttpExchange exchange, Map<String, String> query) throws IOException {
        File pkg = findPackage();
        Properties version = readVersion();
        long appVersionCode = parseLong(query.get("AppVerCode"));
        if (pkg == null || version == null
                || parseLong(version.getProperty("versionCode")) <= appVersionCode) {
            return "SUS-{\"SUSRESINFO\":{\"RES\":\"LATESTVERSION\"}}";
        }
        String channel = query.get("VerSubType");
        if (channel == null || channel.isEmpty() || "null".equals(channel)) {
            channel = "Common";
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String downloadURL = "http://" + host + BASE + "download/" + encode(pkg.getName());
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        fields.put("RES", "SUCCESS");
        fields.put("VerCode", version.getProperty("versionCode").trim());
        fields.put("VerName", version.getProperty("versionName", ""));
        fields.put("DownloadURL", downloadURL);
        fields.put("Size", String.valueOf(pkg.length()));
        fields.put("UpdateDesc", version.getProperty("description", ""));
        fields.put("FileName", pkg.getName());
        fields.put("ChannelKey", channel);
        fields.put("PackageID", version.getProperty("versionCode").trim());
        fields.put("FPMD5", md5(pkg));
        fields.put("PPF", "N");
        fields.put("CtrlKey", "0");
        fields.put("CustKey", "");
        StringBuilder json = new StringBuilder("SUS-{\"SUSRESINFO\":{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (json.charAt(json.length() - 1) != '{') {
                json.append(',');
            }
            // Values are URL-encoded, as the SDK decodes them.
            json.append('"').append(field.getKey()).append("\":\"").append(encode(field.getValue())).append('"');
        }
        return json.append("}}").toString();
    }

    private void sendPackage(HttpExchange exchange, String name) throws IOException {
        File pkg = findPackage();
        if (pkg == null || !pkg.getName().equals(name)) {
            sendText(exchange, 404, "not found");
            return;
        }
        long length = pkg.length();
        long start = 0;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = parseLong(range.substring("bytes=".length(), range.length() - 1));
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + encode(name));
        exchange.sendResponseHeaders(status, length - start);
        try (InputStream in = new FileInputStream(pkg); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(start);
            in.transferTo(out);
        }
    }

    private File findPackage() {
        File[] files = folder.listFiles((dir, fileName) -> fileName.toLowerCase().endsWith(".apk"));
        return (files == null || files.length == 0) ? null : files[0];
    }

    private Properties readVersion() throws IOException {
        File file = new File(folder, "version.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties.getProperty("versionCode") == null ? null : properties;
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /** Upper-case hex, as the SDK's MD5Util writes it. */
    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -cp target/classes updateserver.UpdateServer FOLDER [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        UpdateServer server = new UpdateServer(new File(args[0]), port);
        System.out.println("update server for " + new File(args[0]).getAbsolutePath()
                + "; SUS_SERVER_DN=" + server.getServerDomainName());
    }
}
