package com.fenvetro.tos.util.pooling;

import com.fenvetro.tos.util.LimitedSizeQueue;

import java.util.Queue;

/**
 * A {@link Queue}-based {@link Pool} implementation that never holds more than
 * certain amount of pooled objects.
 *
 * @param T type of pooled objects.
 */
public abstract class LimitedSizePool<T> extends QueueBasedPool<T> {

    private final LimitedSizeQueue<T> poolQueue;

    /**
     * Constructs a pool that never holds more than
     * <code>maxPoolSize</code> pooled objects.
     */
    protected LimitedSizePool(int maxPoolSize) {
        // Zero or negative sizes are rejected before any queue is built.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("maxPoolSize must be positive");
        }

        poolQueue = new LimitedSizeQueue<T>(maxPoolSize);
    }

    @Override
    protected Queue<T> getPoolQueue() {
        // Always the same queue, so the size limit applies across every release.
        return poolQueue;
    }

}
