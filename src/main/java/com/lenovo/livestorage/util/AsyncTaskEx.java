package com.lenovo.livestorage.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task in the manner of android.os.AsyncTask: onPreExecute runs on the thread that calls
 * execute, doInBackground on a background thread shared by all tasks (one task after another, in
 * the order they were executed), then onPostExecute, or onCancelled once cancel was called, on
 * the main thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTaskEx");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean mCancelled;

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Marks the task cancelled: doInBackground is skipped if it has not started, and onCancelled
     * runs instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return true;
    }

    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                if (!mCancelled) {
                    result = doInBackground(params);
                }
                final Result finalResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(finalResult);
                        }
                    }
                });
            }
        });
        return this;
    }
}
