/*
 * Adapts BatchProcessor to a callback. The superclass is built with a new ThreadsExecutor and the
 * given queue, and each batch passed to processBatch is forwarded unchanged to the supplied
 * NotificationProcessor.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.concurrency.BatchProcessor;
import com.fenvetro.concurrency.BatchQueue;
import com.fenvetro.tos.threads.ThreadsExecutor;

import java.util.Collection;

public class NotificationAggregator<T> extends BatchProcessor<T> {
    private final NotificationProcessor<T> processor;

    public NotificationAggregator(BatchQueue<T> batchQueue, NotificationProcessor<T> processor) {
        super(new ThreadsExecutor(), batchQueue);
        this.processor = processor;
    }

    @Override
    protected void processBatch(Collection<T> batch) {
        processor.processBatch(batch);
    }

    public interface NotificationProcessor<T> {
        void processBatch(Collection<T> batch);
    }
}
