/*
 * Queues items and hands them to processBatch on the executor, with the scheduled flag keeping at
 * most one batch task pending or running. processItem enqueues and then tries to schedule. A
 * finished task clears the flag and reschedules itself while the queue still reports a batch.
 */
package com.fenvetro.concurrency;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is generic model for threaded batch processing.
 */
public abstract class BatchProcessor<T> {
    private final Executor executor;
    private final AtomicBoolean scheduled = new AtomicBoolean();
    private final BatchQueue<T> queue;

    protected BatchProcessor(Executor executor, BatchQueue<T> queue) {
        this.executor = executor;
        this.queue = queue;
    }

    public void processItem(T item) {
        queue.addItem(item);
        submitTask();
    }

    protected abstract void processBatch(Collection<T> items);

    private void submitTask() {
        if (!scheduled.compareAndSet(false, true))
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeTask();
            }
        });
    }

    private void executeTask() {
        try {
            processBatch(queue.retrieveBatch());
        } finally {
            // The flag is cleared before hasBatch is checked, so items queued during processing,
            // whose submitTask returned early, still get a task.
            scheduled.set(false);
            if (queue.hasBatch())
                submitTask();
        }
    }
}
