package boxserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
 * FormatUtil.encodeXUtilsUrl or URLEncoder as well; a value that names no file after one decoding
 * is decoded once more, '+' staying '+' (encodeXUtilsUrl writes a space as %20) or else being a
 * space (URLEncoder's).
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
 * <p>
 * An upload is checked before its body is read: a client that sends "Expect: 100-continue" (as
 * HttpUtils does) gets the refusal instead of "100 Continue" and sends no bytes, so a refused
 * upload never looks complete to the app. One request per connection (Connection: close).
 */
public class BoxHttp {

    /** Told (on a server thread) when an upload has been stored. */
    public interface UploadListener {
        void uploaded(String token, File file);
    }

    private static final int THUMB_SIZE = 160;
    private static final String STREAM_PREFIX = "/mm-0/lenovofile/";
    private static final int MAX_LINE = 16 * 1024;

    private final File root;
    private final String host;
    private final int port;
    private final Map<String, String> uploadTargets = new ConcurrentHashMap<String, String>();
    private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
    private volatile UploadListener uploadListener;
    private volatile Predicate<String> tokenCheck;
    private volatile int sendRate;
    private ServerSocket serverSocket;
    private ExecutorService executor;

    /** One request read off a connection. */
    private static final class Request {
        String method;
        String path;
        Map<String, String> query;
        final Map<String, String> headers = new HashMap<String, String>();
        InputStream in;
        OutputStream out;

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** port 0 takes a free port; getPort() tells which. */
    public BoxHttp(File root, String host, int port) {
        this.root = root;
        this.host = host;
        this.port = port;
    }

    public synchronized void start() throws IOException {
        final ServerSocket listening = new ServerSocket();
        listening.bind(new InetSocketAddress(host, port), 50);
        serverSocket = listening;
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BoxHttp");
            thread.setDaemon(true);
            return thread;
        });
        executor.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    openSockets.add(socket);
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                } catch (java.util.concurrent.RejectedExecutionException e) {
                    return;
                }
            }
        });
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
            for (Socket socket : openSockets) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
            executor.shutdownNow();
            serverSocket = null;
        }
    }

    public synchronized int getPort() {
        return serverSocket == null ? port : serverSocket.getLocalPort();
    }

    /** The path (relative to the folder) where the upload that carries this token is stored. */
    public void registerUpload(String token, String relativePath) {
        uploadTargets.put(token, relativePath);
    }

    /** Forgets the upload registered for this token; a later upload with it is refused. */
    public void cancelUpload(String token) {
        uploadTargets.remove(token);
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    /**
     * Bytes per second at which file answers are sent from now on, also those under way, as over a
     * slow network; 0 (the start) sends them as fast as the connection takes them.
     */
    public void setSendRate(int bytesPerSecond) {
        this.sendRate = bytesPerSecond;
    }

    /** Which load tokens the file port accepts; null (the start) accepts any request. */
    public void setTokenCheck(Predicate<String> check) {
        this.tokenCheck = check;
    }

    private void serve(Socket socket) {
        boolean answered = false;
        OutputStream out = null;
        try {
            socket.setSoTimeout(60 * 1000);
            out = new BufferedOutputStream(socket.getOutputStream());
            Request request = readRequest(new BufferedInputStream(socket.getInputStream()));
            if (request == null) {
                return;
            }
            request.out = out;
            answered = true;
            Predicate<String> check = tokenCheck;
            if (check != null && !check.test(token(request))) {
                refuse(request, 401, "no valid load token");
            } else if ("/Upload".equals(request.path)) {
                upload(request);
            } else if (!"GET".equals(request.method)) {
                refuse(request, 405, "GET only");
            } else if ("/".equals(request.path) && request.query.containsKey("downloadname")) {
                sendFile(request, lookup(request.query.get("downloadname")));
            } else if ("/Thumb".equals(request.path) && request.query.containsKey("FileName")) {
                sendThumb(request, lookup(request.query.get("FileName")));
            } else if (request.path.startsWith(STREAM_PREFIX)) {
                sendFile(request, lookup(request.path.substring(STREAM_PREFIX.length())));
            } else {
                send(out, 404, null, "unknown path");
            }
        } catch (IOException | RuntimeException e) {
            if (!answered && out != null) {
                try {
                    send(out, 400, null, e.toString());
                } catch (IOException ignored) {
                    // the client is gone
                }
            }
        } finally {
            openSockets.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static Request readRequest(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line " + line);
        }
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        int question = target.indexOf('?');
        request.path = question < 0 ? target : target.substring(0, question);
        request.query = parseQuery(question < 0 ? null : target.substring(question + 1));
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        request.in = in;
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (line.size() >= MAX_LINE) {
                throw new IOException("line too long");
            }
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static String token(Request request) {
        String token = request.header("x-Client-Token");
        if (token == null) {
            token = request.query.get("x-Client-Token");
        }
        return token != null ? token : request.query.get("Client-Token");
    }

    private void upload(Request request) throws IOException {
        if (!"POST".equals(request.method)) {
            refuse(request, 405, "POST only");
            return;
        }
        String lengthHeader = request.header("Content-Length");
        if (lengthHeader == null) {
            send(request.out, 411, null, "Content-Length needed");
            return;
        }
        long declared = Long.parseLong(lengthHeader.trim());
        String token = request.query.get("token");
        String target = token == null ? null : uploadTargets.get(token);
        File file = target == null ? null : resolve(target);
        if (file == null) {
            refuse(request, 400, "unknown upload token");
            return;
        }
        File folder = file.getParentFile();
        folder.mkdirs();
        if (folder.getUsableSpace() < declared) {
            refuse(request, 511, "no room for " + declared + " bytes");
            return;
        }
        if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
            request.out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            request.out.flush();
        }
        File part = File.createTempFile(".upload", ".part", folder);
        try {
            long received = 0;
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while (received < declared
                        && (read = request.in.read(buffer, 0, (int) Math.min(buffer.length, declared - received))) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                }
            } finally {
                out.close();
            }
            if (received != declared) {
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
        send(request.out, 200, null, "OK");
    }

    /**
     * Answers a request without taking its body. A client that waits for "100 Continue" has sent
     * none; from any other the body is read and dropped first, so it gets to see the answer.
     */
    private static void refuse(Request request, int status, String text) throws IOException {
        String length = request.header("Content-Length");
        if (length != null && !"100-continue".equalsIgnoreCase(request.header("Expect"))) {
            request.in.skipNBytes(Long.parseLong(length.trim()));
        }
        send(request.out, status, null, text);
    }

    private void sendFile(Request request, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(request.out, 404, null, "no such file");
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        Map<String, String> headers = new HashMap<String, String>();
        String range = request.header("Range");
        if (range != null) {
            long[] bounds = parseRange(range, length);
            if (bounds == null) {
                headers.put("Content-Range", "bytes */" + length);
                send(request.out, 416, headers, "range not in the file");
                return;
            }
            start = bounds[0];
            end = bounds[1];
            status = 206;
            headers.put("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        headers.put("Content-Type", type == null ? "application/octet-stream" : type);
        headers.put("Accept-Ranges", "bytes");
        long count = end - start + 1;
        writeHead(request.out, status, headers, count);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                int rate = sendRate;
                int chunk = rate > 0 ? Math.max(Math.min(rate / 10, buffer.length), 1) : buffer.length;
                int read = in.read(buffer, 0, (int) Math.min(chunk, count));
                if (read < 0) {
                    break;
                }
                request.out.write(buffer, 0, read);
                count -= read;
                if (rate > 0) {
                    request.out.flush();
                    pause(read * 1000L / rate);
                }
            }
            request.out.flush();
        } finally {
            in.close();
        }
    }

    private static void pause(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("stopped");
        }
    }

    private void sendThumb(Request request, File file) throws IOException {
        BufferedImage picture = file == null || !file.isFile() ? null : ImageIO.read(file);
        if (picture == null) {
            send(request.out, 404, null, "no picture");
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
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "image/jpeg");
        writeHead(request.out, 200, headers, jpeg.size());
        jpeg.writeTo(request.out);
        request.out.flush();
    }

    private static void send(OutputStream out, int status, Map<String, String> headers, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        Map<String, String> all = headers == null ? new HashMap<String, String>() : headers;
        all.put("Content-Type", "text/plain; charset=utf-8");
        writeHead(out, status, all, body.length);
        out.write(body);
        out.flush();
    }

    private static void writeHead(OutputStream out, int status, Map<String, String> headers, long length)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 411: return "Length Required";
            case 416: return "Range Not Satisfiable";
            case 511: return "Not Enough Space";
            default: return "Status";
        }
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
            // the second encoding came from encodeXUtilsUrl, which leaves '+' for itself, or from
            // URLEncoder, which writes a space as '+'
            for (String twice : new String[] {decode(once.replace("+", "%2B")), decode(once)}) {
                File again = twice == null ? null : resolve(twice);
                if (again != null && again.exists()) {
                    return again;
                }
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
}
