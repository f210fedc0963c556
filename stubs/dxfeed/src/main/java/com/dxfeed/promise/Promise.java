// Stand-in for com.dxfeed.promise.Promise of the outside dxFeed API, which no registry serves.
package com.dxfeed.promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The result of a computation that completes later: with a result, with an exception, or by being
 * cancelled.
 *
 * @param <T> the result type
 */
public class Promise<T> {
    private final List<Runnable> whenDone = new ArrayList<>();
    private boolean done;
    private boolean cancelled;
    private T result;
    private Throwable exception;

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean hasResult() {
        return done && !cancelled && exception == null;
    }

    public synchronized boolean hasException() {
        return exception != null;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * The result; null until the promise is done with a result.
     */
    public synchronized T getResult() {
        return result;
    }

    /**
     * What the computation failed with; null unless it failed or was cancelled.
     */
    public synchronized Throwable getException() {
        return exception;
    }

    public void complete(T result) {
        finish(result, null, false);
    }

    public void completeExceptionally(Throwable exception) {
        finish(null, exception, false);
    }

    /**
     * Ends a promise that is not done yet, with a {@link CancellationException}.
     */
    public void cancel() {
        finish(null, new CancellationException(), true);
    }

    /**
     * The handler is told at once if the promise is done, else when it gets done, in the thread
     * that finishes it.
     */
    public void whenDone(PromiseHandler<? super T> handler) {
        whenDoneAsync(handler, Runnable::run);
    }

    /**
     * Like {@link #whenDone}, but the handler runs through the executor.
     */
    public void whenDoneAsync(PromiseHandler<? super T> handler, Executor executor) {
        Runnable task = () -> executor.execute(() -> handler.promiseDone(this));
        synchronized (this) {
            if (!done) {
                whenDone.add(task);
                return;
            }
        }
        task.run();
    }

    private void finish(T result, Throwable exception, boolean cancelled) {
        List<Runnable> tasks;
        synchronized (this) {
            if (done) {
                return;
            }
            this.done = true;
            this.result = result;
            this.exception = exception;
            this.cancelled = cancelled;
            tasks = new ArrayList<>(whenDone);
            whenDone.clear();
        }
        tasks.forEach(Runnable::run);
    }
}
