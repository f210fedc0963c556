package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Publishes results to a distributor from a thread of its own. Results are queued by key; a
 * result queued again before it was published replaces the one queued before. The thread writes
 * what is queued into a buffer with {@link #putResultToBuffer} and hands the buffer to the
 * distributor. The queue length is a metric ("publisher.queue").
 *
 * @param <K> the key type
 * @param <V> the result type
 */
public abstract class PublisherThread<K, V> {
    private static final Logging log = Logging.getLogging(PublisherThread.class);

    private final Map<K, V> queue = new LinkedHashMap<>();
    private QDDistributor distributor;

    protected PublisherThread(MetricRegistry metricRegistry) {
        metricRegistry.registerObservable("publisher.queue", "Results waiting to be published", this::queueSize);
    }

    /**
     * Writes one result into the buffer.
     */
    public abstract void putResultToBuffer(RecordBuffer outputBuffer, K key, V value);

    /**
     * Starts publishing to the distributor.
     */
    public void initialize(QDDistributor distributor) {
        this.distributor = distributor;
        Thread thread = new Thread(this::publishLoop, "PublisherThread");
        thread.setDaemon(true);
        thread.start();
    }

    public void queueResult(K key, V value) {
        synchronized (queue) {
            queue.put(key, value);
            queue.notifyAll();
        }
    }

    private int queueSize() {
        synchronized (queue) {
            return queue.size();
        }
    }

    private void publishLoop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Map<K, V> results;
                synchronized (queue) {
                    while (queue.isEmpty())
                        queue.wait();
                    results = new LinkedHashMap<>(queue);
                    queue.clear();
                }
                RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.DATA);
                try {
                    results.forEach((key, value) -> putResultToBuffer(buffer, key, value));
                    if (!buffer.isEmpty())
                        distributor.process(buffer);
                } catch (RuntimeException e) {
                    log.error("Cannot publish results", e);
                } finally {
                    buffer.release();
                }
            }
        } catch (InterruptedException e) {
            log.info("Publisher stopped");
        }
    }
}
