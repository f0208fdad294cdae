package com.lenovo.livestorage.server;

import com.lenovo.livestorage.util.AsyncTaskEx;

/**
 * One job for the server link. RequestManager runs doRequest on a background thread and then calls
 * handleRequestOK or handleRequestError on the main thread. errorCode and errorString tell a
 * listener why a request failed: -1 the server is not connected, -4 the answer did not come in
 * time.
 */
public abstract class RequestBase {

    public interface OnRequestListener {
        public void onRequestError(RequestBase request);
    }

    /**
     * Milliseconds a request waits for its answer unless setRequestTimeoutPeriod sets another
     * period; -1 means no timeout.
     */
    public static final long DEFAULT_REQUEST_TIMEOUT_PERIOD = 15000;

    public int errorCode;
    public String errorString;

    private OnRequestListener mRequestListener;
    private volatile boolean mIsCancel;
    private AsyncTaskEx<?, ?, ?> mExecTask;
    private volatile long mRequestStartTime = -1;
    private volatile long mRequestTimeoutPeriod = DEFAULT_REQUEST_TIMEOUT_PERIOD;
    private LiveStorageServer mLiveStorageServer;

    public RequestBase(OnRequestListener listener) {
        mRequestListener = listener;
    }

    /**
     * Does the work of the request on a background thread.
     *
     * @return true when it succeeded
     */
    protected abstract boolean doRequest();

    public void handleRequestOK() {
    }

    public void handleRequestError() {
        OnRequestListener listener = getRequestListener();
        if (listener != null) {
            listener.onRequestError(this);
        }
    }

    public OnRequestListener getRequestListener() {
        return mRequestListener;
    }

    public void clearRuquestListener() {
        mRequestListener = null;
    }

    public void cancel() {
        mIsCancel = true;
        AsyncTaskEx<?, ?, ?> task = mExecTask;
        if (task != null) {
            task.cancel(false);
        }
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public void setExecTask(AsyncTaskEx<?, ?, ?> task) {
        mExecTask = task;
    }

    public long getRequestStartTime() {
        return mRequestStartTime;
    }

    public void setRequestStartTime(long time) {
        mRequestStartTime = time;
    }

    public long getRequestTimeoutPeriod() {
        return mRequestTimeoutPeriod;
    }

    public void setRequestTimeoutPeriod(long period) {
        mRequestTimeoutPeriod = period;
    }

    public LiveStorageServer getLiveStorageServer() {
        return mLiveStorageServer;
    }

    public void setLiveStorageServer(LiveStorageServer server) {
        mLiveStorageServer = server;
    }
}
