package com.fenvetro.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A bounded pool of reusable objects that threads take and return without locking.
 */
public class LockFreePool<T> {
    private final String name;
    private final int capacity;
    private final Queue<T> pool = new ConcurrentLinkedQueue<>();
    private final AtomicInteger size = new AtomicInteger();

    public LockFreePool(String name, int capacity) {
        this.name = name;
        this.capacity = capacity;
    }

    /**
     * Takes an object from the pool, or returns null when it is empty.
     */
    public T poll() {
        T t = pool.poll();
        if (t != null)
            size.decrementAndGet();
        return t;
    }

    /**
     * Returns an object to the pool; false when the pool is full and does not keep it.
     */
    public boolean offer(T t) {
        for (int n; (n = size.get()) < capacity; ) {
            if (size.compareAndSet(n, n + 1)) {
                pool.offer(t);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "LockFreePool[" + name + ", " + size.get() + "/" + capacity + "]";
    }
}
