/*
 * Runs a task once on a shared cached thread pool and reports its result on the main looper.
 * execute moves status from PENDING to RUNNING, calls onPreExecute on the caller's thread and then
 * submits doInBackground. The result is always posted to the main thread, where status becomes
 * FINISHED. onPostExecute runs only if cancel was not called before that post runs.
 */
package common.support.app.util.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A background task in the manner of android.os.AsyncTask: onPreExecute on the calling thread,
 * doInBackground on a worker thread, onPostExecute back on the main thread (skipped once
 * cancelled).
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
        // A second execute on the same instance throws, so each task object runs only once.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            Result result = null;
            try {
                result = doInBackground(params);
            } finally {
                // The post sits in finally, so status reaches FINISHED even when doInBackground
                // throws, and onPostExecute then receives null.
                final Result done = result;
                MAIN.post(() -> {
                    status = Status.FINISHED;
                    if (!cancelled) {
                        onPostExecute(done);
                    }
                });
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
