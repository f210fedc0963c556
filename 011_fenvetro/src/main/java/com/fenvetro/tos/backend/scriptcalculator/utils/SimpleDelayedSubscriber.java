package com.fenvetro.tos.backend.scriptcalculator.utils;

import com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions.SubscriptionHost;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

/**
 * <pre>
 * Passes subscriptions and unsubscriptions to the host asynchronously, via the given pool.
 * The kinds of requested actions (subscription or unsubscription) are queued per key, and each
 * executed task applies the oldest queued action kind for its key with its own listener.
 * It may seem strange, but it is.
 * If this subscriber's consumer tried: subscribe(key, listener1) and then unsubscribe(key, listener1)
 * the host receives a subscription followed by an unsubscription for that key.
 * </pre>
 *
 * @param <K> key element
 * @param <V> value element
 */
public class SimpleDelayedSubscriber<K, V> implements SubscriptionHost<K, V> {

    private final SubscriptionHost<K, V> host;
    private final ExecutorService pool;

    private final Object globalLock = new Object();
    private final ConcurrentMap<K, Queue<TaskType>> perElementQueue = new ConcurrentHashMap<>();

    public SimpleDelayedSubscriber(SubscriptionHost<K, V> host, ExecutorService pool) {
        this.host = host;
        this.pool = pool;
    }

    @Override
    public void subscribe(K key, Listener<K, V> listener) {
        synchronized (globalLock) {
            final Queue<TaskType> tasks = perElementQueue.computeIfAbsent(key, k -> new ArrayDeque<>());
            tasks.add(TaskType.SUBSCRIPTION);
        }
        pool.execute(new TaskProcessor<>(perElementQueue, host, globalLock, key, listener));
    }

    @Override
    public void unsubscribe(K key, Listener<K, V> listener) {
        synchronized (globalLock) {
            final Queue<TaskType> tasks = perElementQueue.computeIfAbsent(key, k -> new ArrayDeque<>());
            tasks.add(TaskType.UNSUBSCRIPTION);
        }
        pool.execute(new TaskProcessor<>(perElementQueue, host, globalLock, key, listener));
    }

    private static class TaskProcessor<K, V> implements Runnable {

        private final ConcurrentMap<K, Queue<TaskType>> queueMap;
        private final SubscriptionHost<K, V> host;
        private final Object globalLock;
        private final K key;
        private final Listener<K, V> targetListener;

        private TaskProcessor(ConcurrentMap<K, Queue<TaskType>> queueMap, SubscriptionHost<K, V> host, Object globalLock, K key, Listener<K, V> targetListener) {
            this.queueMap = queueMap;
            this.host = host;
            this.globalLock = globalLock;
            this.key = key;
            this.targetListener = targetListener;
        }

        @Override
        public void run() {
            final Queue<TaskType> tasks;
            final TaskType typeOfAction;

            synchronized (globalLock) {
                tasks = queueMap.get(key);
                if (tasks == null) {
                    return; //should not happen
                }
            }
            synchronized (tasks) {
                synchronized (globalLock) {
                    typeOfAction = tasks.poll();
                }
                if (typeOfAction != null) {
                    switch (typeOfAction) {
                        case SUBSCRIPTION:
                            host.subscribe(key, targetListener);
                            break;
                        case UNSUBSCRIPTION:
                            host.unsubscribe(key, targetListener);
                            break;
                        default:
                            throw new IllegalStateException("Can't process " + typeOfAction);
                    }
                }
            }
        }
    }

    private enum TaskType {
        SUBSCRIPTION, UNSUBSCRIPTION
    }

}
