package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves. Moves files between the
 * phone and the storage box's file port on worker threads, through HttpURLConnection; each call
 * returns the transfer's HttpHandler, which tells the callback on the main thread.
 * <p>
 * Every request carries the session as the headers x-Client-Id, x-Client-Session and
 * x-Client-Token (the load token), as the app's other file-port requests do.
 * <ul>
 * <li>upload / autoUpload: POST {url}?taskId=&amp;fileId=&amp;token=&amp;fileName=&amp;fileMD5=
 * (UTF-8 URL-encoded) with the file's bytes as the body (application/octet-stream), sent after
 * the box's "100 Continue"; the box answers 200 when stored, and refuses before the body with 400
 * for a token it doesn't know or 511 when it has no room.</li>
 * <li>liveStorageDownload: GET {url} into the target file; with autoResume a partly downloaded
 * target is continued with a Range request.</li>
 * </ul>
 * An answer other than 2xx fails with an HttpException carrying the status; a broken connection
 * or a missing local file fails with the IOException's text as the message.
 * Transfers run in one pool shared by all instances (configRequestThreadPoolSize), automatic
 * backups in another (configAutoBackupRequestThreadPoolSize).
 */
public class HttpUtils {
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final ThreadPoolExecutor requestPool = newPool(3, "HttpUtils");
    private static final ThreadPoolExecutor autoBackupPool = newPool(1, "HttpUtils-backup");

    private int connectTimeout = 15 * 1000;
    private int soTimeout = 15 * 1000;

    public HttpUtils() {
    }

    /** Both the connect and the read timeout, in ms. */
    public HttpUtils(int connTimeout) {
        this.connectTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public void configRequestThreadPoolSize(int threadPoolSize) {
        resize(requestPool, threadPoolSize);
    }

    public void configAutoBackupRequestThreadPoolSize(int threadPoolSize) {
        resize(autoBackupPool, threadPoolSize);
    }

    /** The read timeout, in ms. */
    public void configSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public HttpHandler<File> upload(String url, String fileName, String filePath, String clientId,
            String taskId, String fileId, String token, String session, String fileMD5,
            String loadToken, RequestCallBack<File> callback) {
        return start(requestPool, callback, uploadTransfer(uploadUrl(url, taskId, fileId, token, fileName, fileMD5),
                new File(filePath), clientId, session, loadToken));
    }

    /** An upload of an automatic backup: the file keeps its own name. */
    public HttpHandler<File> autoUpload(String url, String filePath, String clientId, String taskId,
            String fileId, String token, String session, String fileMD5, String loadToken,
            RequestCallBack<File> callback) {
        File file = new File(filePath);
        return start(autoBackupPool, callback, uploadTransfer(uploadUrl(url, taskId, fileId, token, file.getName(), fileMD5),
                file, clientId, session, loadToken));
    }

    public HttpHandler<File> liveStorageDownload(String url, String target, String clientId,
            String session, String loadToken, RequestCallBack<File> callback) {
        return liveStorageDownload(url, target, false, false, clientId, session, loadToken, callback);
    }

    /**
     * autoRename is not taken up: the box names no file in its answers, so the target keeps its
     * name (every caller passes false).
     */
    public HttpHandler<File> liveStorageDownload(String url, String target, final boolean autoResume,
            boolean autoRename, final String clientId, final String session, final String loadToken,
            RequestCallBack<File> callback) {
        final URL requestUrl = toUrl(url);
        final File file = new File(target);
        return start(requestPool, callback, new HttpHandler.Transfer<File>() {
            public File run(HttpHandler<File> handler) throws IOException, HttpException {
                long existing = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection connection = open(handler, requestUrl, clientId, session, loadToken);
                try {
                    if (existing > 0) {
                        connection.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = connection.getResponseCode();
                    if (code == 416 && existing > 0) {
                        return file; // the target is complete already
                    }
                    checkStatus(connection, code);
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    long done = append ? existing : 0;
                    long length = connection.getContentLengthLong();
                    long total = length < 0 ? -1 : done + length;
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file, append);
                        try {
                            done = copy(in, out, handler, total, done, false);
                        } finally {
                            out.close();
                            in.close();
                        }
                        if (total >= 0 && done != total) {
                            throw new IOException("connection closed after " + done + " of " + total + " bytes");
                        }
                    } catch (IOException e) {
                        if (!autoResume) {
                            file.delete();
                        }
                        throw e;
                    }
                    return file;
                } finally {
                    connection.disconnect();
                }
            }
        });
    }

    private HttpHandler.Transfer<File> uploadTransfer(final URL url, final File file, final String clientId,
            final String session, final String loadToken) {
        return new HttpHandler.Transfer<File>() {
            public File run(HttpHandler<File> handler) throws IOException, HttpException {
                if (!file.isFile()) {
                    throw new FileNotFoundException(file.getPath() + " (no such file)");
                }
                long total = file.length();
                InputStream in = new FileInputStream(file);
                HttpURLConnection connection = open(handler, url, clientId, session, loadToken);
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(total);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Expect", "100-continue");
                    OutputStream out;
                    try {
                        out = connection.getOutputStream();
                    } catch (ProtocolException rejected) {
                        // the box refused the upload before its body: tell its answer
                        checkStatus(connection, connection.getResponseCode());
                        throw rejected;
                    }
                    try {
                        copy(in, out, handler, total, 0, true);
                    } finally {
                        out.close();
                    }
                    checkStatus(connection, connection.getResponseCode());
                    connection.getInputStream().close();
                    return file;
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
        };
    }

    private HttpURLConnection open(HttpHandler<File> handler, URL url, String clientId, String session,
            String loadToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        handler.setConnection(connection);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(soTimeout);
        connection.setUseCaches(false);
        connection.setRequestProperty("x-Client-Id", clientId == null ? "" : clientId);
        connection.setRequestProperty("x-Client-Session", session == null ? "" : session);
        connection.setRequestProperty("x-Client-Token", loadToken == null ? "" : loadToken);
        return connection;
    }

    private static void checkStatus(HttpURLConnection connection, int code) throws IOException, HttpException {
        if (code / 100 != 2) {
            String message = connection.getResponseMessage();
            InputStream error = connection.getErrorStream();
            if (error != null) {
                error.close();
            }
            throw new HttpException(code, code + " " + (message == null ? "" : message));
        }
    }

    /** Copies in to out, telling the handler the bytes done; returns the bytes done. */
    private static long copy(InputStream in, OutputStream out, HttpHandler<File> handler, long total,
            long done, boolean isUploading) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        handler.updateProgress(total, done, isUploading);
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            handler.updateProgress(total, done, isUploading);
        }
        out.flush();
        return done;
    }

    private static URL uploadUrl(String url, String taskId, String fileId, String token, String fileName,
            String fileMD5) {
        return toUrl(url + (url.indexOf('?') < 0 ? "?" : "&") + "taskId=" + encode(taskId) + "&fileId="
                + encode(fileId) + "&token=" + encode(token) + "&fileName=" + encode(fileName)
                + "&fileMD5=" + encode(fileMD5));
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static HttpHandler<File> start(Executor pool, RequestCallBack<File> callback,
            HttpHandler.Transfer<File> transfer) {
        HttpHandler<File> handler = new HttpHandler<File>(callback, transfer);
        pool.execute(handler);
        return handler;
    }

    private static synchronized void resize(ThreadPoolExecutor pool, int size) {
        size = Math.max(1, size);
        if (size > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(size);
            pool.setCorePoolSize(size);
        } else {
            pool.setCorePoolSize(size);
            pool.setMaximumPoolSize(size);
        }
    }

    private static ThreadPoolExecutor newPool(int size, final String name) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, name);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
