package boxserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the storage box's file port: a small HTTP server over a folder, answering the
 * requests the app's file-port URLs (util/NetUtils) and its transfer code make. Paths are
 * relative to the folder, '/'-separated (a leading '/' or '\' is dropped); a path that leaves the
 * folder is refused. Path values arrive URL-encoded once, or twice where the app ran them through
 * FormatUtil.encodeXUtilsUrl as well; a value that names no file after one decoding is decoded
 * once more (then '+' stays '+', as encodeXUtilsUrl writes a space as %20).
 * <ul>
 * <li>GET /?downloadname={path}: the file's bytes.</li>
 * <li>GET /mm-0/lenovofile/{path}: the file's bytes, for the players.</li>
 * <li>GET /Thumb?FileName={path}: the picture scaled to fit 160x160, as JPEG (404 for a file that
 * is no picture).</li>
 * <li>POST /Upload?taskId=&amp;fileId=&amp;token=&amp;fileName=&amp;fileMD5= with the file's bytes as
 * the body: stored at the path registered for the token (registerUpload), which is then used up.
 * 400 for a token not registered, 511 when the folder's disk lacks the room.</li>
 * </ul>
 * File answers honour a single "Range: bytes=" request (206, or 416 when out of the file). With a
 * token check set, a request must carry an accepted load token, as the x-Client-Token header or
 * the x-Client-Token or Client-Token query value; else 401.
 */
public class BoxHttp {

    /** Told (on a server thread) when an upload has been stored. */
    public interface UploadListener {
        void uploaded(String token, File file);
    }

    private static final int THUMB_SIZE = 160;
    private static final String STREAM_PREFIX = "/mm-0/lenovofile/";

    private final File root;
    private final String host;
    private final int port;
    private final Map<String, String> uploadTargets = new ConcurrentHashMap<String, String>();
    private volatile UploadListener uploadListener;
    private volatile Predicate<String> tokenCheck;
    private HttpServer server;
    private ExecutorService executor;

    /** port 0 takes a free port; getPort() tells which. */
    public BoxHttp(File root, String host, int port) {
        this.root = root;
        this.host = host;
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BoxHttp");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? port : server.getAddress().getPort();
    }

    /** The path (relative to the folder) where the upload that carries this token is stored. */
    public void registerUpload(String token, String relativePath) {
        uploadTargets.put(token, relativePath);
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    /** Which load tokens the file port accepts; null (the start) accepts any request. */
    public void setTokenCheck(Predicate<String> check) {
        this.tokenCheck = check;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Predicate<String> check = tokenCheck;
            if (check != null && !check.test(token(exchange, query))) {
                drain(exchange);
                send(exchange, 401, "no valid load token");
            } else if ("/Upload".equals(path)) {
                upload(exchange, query);
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                drain(exchange);
                send(exchange, 405, "GET only");
            } else if ("/".equals(path) && query.containsKey("downloadname")) {
                sendFile(exchange, lookup(query.get("downloadname")));
            } else if ("/Thumb".equals(path) && query.containsKey("FileName")) {
                sendThumb(exchange, lookup(query.get("FileName")));
            } else if (path.startsWith(STREAM_PREFIX)) {
                sendFile(exchange, lookup(path.substring(STREAM_PREFIX.length())));
            } else {
                send(exchange, 404, "unknown path");
            }
        } catch (IOException | RuntimeException e) {
            if (exchange.getResponseCode() == -1) {
                send(exchange, 500, e.toString());
            }
        } finally {
            exchange.close();
        }
    }

    private static String token(HttpExchange exchange, Map<String, String> query) {
        String token = exchange.getRequestHeaders().getFirst("x-Client-Token");
        if (token == null) {
            token = query.get("x-Client-Token");
        }
        return token != null ? token : query.get("Client-Token");
    }

    private void upload(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            drain(exchange);
            send(exchange, 405, "POST only");
            return;
        }
        String token = query.get("token");
        String target = token == null ? null : uploadTargets.get(token);
        File file = target == null ? null : resolve(target);
        String lengthHeader = exchange.getRequestHeaders().getFirst("Content-Length");
        long declared = lengthHeader == null ? -1 : Long.parseLong(lengthHeader.trim());
        if (file == null) {
            drain(exchange);
            send(exchange, 400, "unknown upload token");
            return;
        }
        File folder = file.getParentFile();
        folder.mkdirs();
        if (declared > 0 && folder.getUsableSpace() < declared) {
            drain(exchange);
            send(exchange, 511, "no room for " + declared + " bytes");
            return;
        }
        File part = File.createTempFile(".upload", ".part", folder);
        try {
            long received;
            InputStream in = exchange.getRequestBody();
            OutputStream out = new FileOutputStream(part);
            try {
                received = in.transferTo(out);
            } finally {
                out.close();
            }
            if (declared >= 0 && received != declared) {
                throw new IOException("body ended after " + received + " of " + declared + " bytes");
            }
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            part.delete();
        }
        uploadTargets.remove(token);
        UploadListener listener = uploadListener;
        if (listener != null) {
            listener.uploaded(token, file);
        }
        send(exchange, 200, "OK");
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "no such file");
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        Headers headers = exchange.getResponseHeaders();
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            long[] bounds = parseRange(range, length);
            if (bounds == null) {
                headers.set("Content-Range", "bytes */" + length);
                send(exchange, 416, "range not in the file");
                return;
            }
            start = bounds[0];
            end = bounds[1];
            status = 206;
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        headers.set("Content-Type", type == null ? "application/octet-stream" : type);
        headers.set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count == 0) {
            return;
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
            out.close();
        } finally {
            in.close();
        }
    }

    private void sendThumb(HttpExchange exchange, File file) throws IOException {
        BufferedImage picture = file == null || !file.isFile() ? null : ImageIO.read(file);
        if (picture == null) {
            send(exchange, 404, "no picture");
            return;
        }
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
        int width = Math.max(1, (int) Math.round(picture.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(picture.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(picture, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        OutputStream out = exchange.getResponseBody();
        jpeg.writeTo(out);
        out.close();
    }

    /** "bytes=a-b", "bytes=a-" or "bytes=-n" as {first, last}; null when not in the file. */
    private static long[] parseRange(String range, long length) {
        String spec = range.trim();
        if (!spec.startsWith("bytes=") || spec.indexOf(',') >= 0) {
            return null;
        }
        spec = spec.substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            long start;
            long end;
            if (first.isEmpty()) {
                start = Math.max(0, length - Long.parseLong(last));
                end = length - 1;
            } else {
                start = Long.parseLong(first);
                end = last.isEmpty() ? length - 1 : Math.min(Long.parseLong(last), length - 1);
            }
            return start <= end && start < length ? new long[] {start, end} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The file an encoded path value names, decoding a second time if once names no file. */
    private File lookup(String encoded) {
        String once = decode(encoded);
        File file = once == null ? null : resolve(once);
        if ((file == null || !file.exists()) && once != null && once.indexOf('%') >= 0) {
            // the second encoding came from encodeXUtilsUrl, which leaves '+' for itself
            String twice = decode(once.replace("+", "%2B"));
            File again = twice == null ? null : resolve(twice);
            if (again != null && again.exists()) {
                return again;
            }
        }
        return file;
    }

    /** The file under the folder for a relative path; null when the path leaves the folder. */
    private File resolve(String relative) {
        String path = relative.replace('\\', '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            File base = root.getCanonicalFile();
            File file = new File(base, path).getCanonicalFile();
            return file.toPath().startsWith(base.toPath()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            if (name != null && !query.containsKey(name)) {
                // values stay encoded: lookup decodes path values itself
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(name, "downloadname".equals(name) || "FileName".equals(name) ? value : decode(value));
            }
        }
        return query;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void drain(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[64 * 1024];
        while (in.read(buffer) >= 0) {
            // discard
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
