/*
 * Deduplicating FIFO of keys whose consumers can block with a timeout. A key is admitted only
 * while it is absent from the ids map, and each add wraps it in a fresh Holder. A removed key can
 * therefore be re-added without its old queue slot being mistaken for the new entry. Producers
 * append without the lock and then signal under it. Timed consumers re-check while holding the
 * lock, so an add cannot slip in unseen between their check and their wait.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Nullable;

public class ScriptCalculatorQueue<T extends Comparable<T>> {
    private final Queue<Holder<T>> queue = new ConcurrentLinkedQueue<>();
    private final ConcurrentMap<T, Holder<T>> ids = new ConcurrentHashMap<>();

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    public boolean add(T o) {
        Holder<T> holder = new Holder<>(o);
        if (ids.putIfAbsent(o, holder) == null) {
            queue.add(holder);
            lock.lock();
            try {
                notEmpty.signalAll();
            } finally {
                lock.unlock();
            }
            return true;
        }
        return false;
    }

    @Nullable
    public T poll() {
        // Holders whose key was removed, or replaced by a newer Holder, fail the two-argument
        // remove and are skipped. For example, add(a), remove(a), add(a) leaves two slots, and
        // only the second one yields a.
        for (Holder<T> holder; ((holder = queue.poll()) != null);) {
            if (ids.remove(holder.key, holder)) {
                return holder.key;
            }
        }
        return null;
    }

    @Nullable
    public T poll(long time, TimeUnit timeUnit) throws InterruptedException {
        T r = poll();
        if (r != null) {
            return r;
        }

        long nanos = timeUnit.toNanos(time);

        lock.lockInterruptibly();
        try {
            T x;
            while (true) {
                if ((x = poll()) != null) return x;

                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(T o) {
        // Only the map entry goes; the queued Holder stays until poll discards it, and size
        // already excludes it.
        return ids.remove(o) != null;
    }

    public int size() {
        return ids.size();
    }

    private static class Holder<T> {
        private final T key;

        private Holder(T key) {
            this.key = key;
        }
    }
}
