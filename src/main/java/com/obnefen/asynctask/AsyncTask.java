package com.obnefen.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes the place of the deprecated android.os.AsyncTask. onPreExecute runs on the thread that
 * calls execute, doInBackground on one shared background thread, so tasks run one after another
 * in the order they were started, and onPostExecute on the main thread. A cancelled task gets no
 * onPostExecute. As with the platform class, an exception thrown by doInBackground is not caught.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "obnefen-AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private static Handler mainHandler;

    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    private volatile Thread worker;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        SERIAL_EXECUTOR.execute(() -> {
            if (cancelled) {
                finished = true;
                return;
            }
            worker = Thread.currentThread();
            final Result result;
            try {
                result = doInBackground(params);
            } finally {
                worker = null;
                finished = true;
            }
            getMainHandler().post(() -> {
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    /**
     * Marks the task cancelled, so doInBackground can stop early through isCancelled and
     * onPostExecute is skipped. Returns false if the task had already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (finished) {
            return false;
        }
        cancelled = true;
        Thread running = worker;
        if (mayInterruptIfRunning && running != null) {
            running.interrupt();
        }
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
