package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for xUtils (com.lidroid.xutils), which no registry serves: one transfer that HttpUtils
 * runs on a worker thread. It keeps the transfer's state and tells the callback on the main thread:
 * WAITING until a worker takes it, STARTED, LOADING while bytes move, then SUCCESS, FAILURE or
 * CANCELLED. cancel() breaks off the open connection; after it only onCancelled is told.
 */
public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("state " + value);
        }
    }

    /** The work of one transfer, given by HttpUtils; it returns the transfer's result. */
    public interface Transfer<T> {
        T run(HttpHandler<T> handler) throws IOException, HttpException;
    }

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callback;
    private final Transfer<T> transfer;
    private State state = State.WAITING;
    private boolean cancelled;
    private HttpURLConnection connection;
    private long lastProgressTime = Long.MIN_VALUE / 2;

    public HttpHandler(RequestCallBack<T> callback, Transfer<T> transfer) {
        this.callback = callback;
        this.transfer = transfer;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        HttpURLConnection open;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            if (state == State.SUCCESS || state == State.FAILURE) {
                return;
            }
            state = State.CANCELLED;
            open = connection;
        }
        if (open != null) {
            open.disconnect();
        }
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            state = State.STARTED;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
        final T result;
        try {
            result = transfer.run(this);
        } catch (final HttpException e) {
            finish(State.FAILURE, new Runnable() {
                public void run() {
                    callback.onFailure(e, e.getMessage());
                }
            });
            return;
        } catch (final IOException | RuntimeException e) {
            finish(State.FAILURE, new Runnable() {
                public void run() {
                    callback.onFailure(new HttpException(e), e.toString());
                }
            });
            return;
        }
        finish(State.SUCCESS, new Runnable() {
            public void run() {
                callback.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void finish(State end, Runnable report) {
        synchronized (this) {
            connection = null;
            if (cancelled) {
                return;
            }
            state = end;
        }
        mainHandler.post(report);
    }

    /** The transfer's open connection, which cancel() disconnects. */
    public void setConnection(HttpURLConnection connection) throws IOException {
        synchronized (this) {
            if (!cancelled) {
                this.connection = connection;
                return;
            }
        }
        throw new InterruptedIOException("cancelled");
    }

    /**
     * Bytes done so far. Told to the callback at most every 100 ms, and always when all are done;
     * throws once the transfer is cancelled.
     */
    public void updateProgress(final long total, final long current, final boolean isUploading) throws IOException {
        synchronized (this) {
            if (cancelled) {
                throw new InterruptedIOException("cancelled");
            }
            state = State.LOADING;
        }
        long now = System.nanoTime() / 1000000;
        if (!(total >= 0 && current >= total) && now - lastProgressTime < PROGRESS_INTERVAL_MS) {
            return;
        }
        lastProgressTime = now;
        mainHandler.post(new Runnable() {
            public void run() {
                if (!isCancelled()) {
                    callback.onLoading(total, current, isUploading);
                }
            }
        });
    }
}
