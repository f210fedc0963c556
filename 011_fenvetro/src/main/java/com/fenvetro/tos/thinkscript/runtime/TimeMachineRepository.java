/*
 * Keeps, per subscription key, the set of update listeners and the time machine currently serving
 * that key. Listeners are pushed the new machine whenever one is added or replaced, and separate
 * subscription listeners are told when a key gains or loses an update listener. Listener entries
 * compare by listener alone, so one listener counts once per key. The maps are plain HashMaps with
 * no locking.
 */
package com.fenvetro.tos.thinkscript.runtime;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TimeMachineRepository<T extends ITimeMachine> implements DataRepository<T> {
    /**
     * Keys are removed once their last listener unsubscribes, so this key set lists only keys that
     * have listeners.
     */
    private final Map<TimeMachineSubscription, Set<ListenerKeyHolder<T>>> timeMachineUpdateSubscribers = new HashMap<>();
    private final Map<TimeMachineSubscription, T> timeMachines = new HashMap<>();
    private final Set<SubscriptionListener> subscriptionListeners = new LinkedHashSet<>();
    private final String name;

    public TimeMachineRepository() {
        this("NO NAME");
    }

    public TimeMachineRepository(String name) {
        this.name = name;
    }

    public Set<TimeMachineSubscription> getSubscriptionsWithTimeMachines() {
        return Collections.unmodifiableSet(timeMachines.keySet());
    }

    public Set<TimeMachineSubscription> getAllSubscriptions() {
        return Collections.unmodifiableSet(timeMachineUpdateSubscribers.keySet());
    }

    /**
     * Returns the removed machine already disposed, or null when the key had none.
     */
    public T removeAndDisposeTimeMachine(TimeMachineSubscription subscr) {
        T currentTimeMachine = timeMachines.remove(subscr);
        if (currentTimeMachine != null)
            currentTimeMachine.dispose();
        return currentTimeMachine;
    }

    @Override
    public void unsubscribe(TimeMachineSubscription key, TimeMachineUpdateListener<T> subscriber) {
        if (subscriber == null)
            return;
        Set<ListenerKeyHolder<T>> subscribers = timeMachineUpdateSubscribers.get(key);
        if (subscribers != null) {
            // The event fires only if this listener was actually registered for the key.
            boolean shouldFireEvent = subscribers.remove(new ListenerKeyHolder<>(key, subscriber));
            if (subscribers.isEmpty()) {
                timeMachineUpdateSubscribers.remove(key);
            }
            if (shouldFireEvent) {
                for (SubscriptionListener listener : subscriptionListeners) {
                    listener.onUnSubscription(key);
                }
            }
        }
    }

    @Override
    public T subscribe(TimeMachineSubscription key, TimeMachineUpdateListener<T> subscriber) {
        if (subscriber == null) {
            return getTimeMachine(key);
        }
        Set<ListenerKeyHolder<T>> subscribers = timeMachineUpdateSubscribers.computeIfAbsent(key, c -> new HashSet<>());
        // Adding an already-registered listener returns false, so subscription listeners are not
        // told twice.
        boolean shouldFireEvent = subscribers.add(new ListenerKeyHolder<>(key, subscriber));
        if (shouldFireEvent) {
            for (SubscriptionListener listener : subscriptionListeners) {
                listener.onSubscription(key);
            }
        }
        return getTimeMachine(key);
    }

    public void addTimeMachine(TimeMachineSubscription key, T machine) {
        T previousTimeMachine = timeMachines.put(key, machine);
        if (previousTimeMachine != null) {
            // The put has already replaced the mapping when this is thrown; callers must remove
            // the old machine first.
            throw new IllegalStateException("Can't add new TimeMachine before disposing old one");
        }
        notifyAboutTimeMachineChange(key, machine);
    }

    public void addTimeMachine(Collection<TimeMachineSubscription> keys, T machine) {
        for (TimeMachineSubscription key : keys) {
            // All keys are stored before any listener is notified, so listeners see the full
            // mapping. Re-adding the same instance under a key is allowed.
            T previousTimeMachine = timeMachines.put(key, machine);
            if (previousTimeMachine != null && previousTimeMachine != machine) {
                throw new IllegalStateException("Can't add new TimeMachine before disposing old one");
            }
        }
        for (TimeMachineSubscription key : keys) {
            notifyAboutTimeMachineChange(key, machine);
        }
    }

    /**
     * Keys absent from the new map are left untouched. For example, with old A→m1, B→m2 and new
     * A→m1, B→m3, C→null: m2 is disposed, C's old machine if any is disposed, C is stored as null,
     * and only B and C listeners are notified, with m3 and null.
     */
    public void updateTimeMachinesSet(Map<TimeMachineSubscription, T> newTimeMachineSet) {
        Set<TimeMachineSubscription> toNotifySet = new HashSet<>(newTimeMachineSet.keySet());
        Set<TimeMachineSubscription> toRemoveSet = new HashSet<>();
        for (Map.Entry<TimeMachineSubscription, T> entry : newTimeMachineSet.entrySet()) {
            TimeMachineSubscription key = entry.getKey();
            T oldMachine = timeMachines.get(key);
            T newMachine = entry.getValue();
            if (newMachine == null || oldMachine != newMachine)
                toRemoveSet.add(key);
            if (newMachine != null && oldMachine == newMachine)
                toNotifySet.remove(key);
        }
        for (TimeMachineSubscription ss : toRemoveSet) {
            removeAndDisposeTimeMachine(ss);
        }
        timeMachines.putAll(newTimeMachineSet);
        for (TimeMachineSubscription key : toNotifySet) {
            T machine = newTimeMachineSet.get(key);
            notifyAboutTimeMachineChange(key, machine);
        }
    }

    private void notifyAboutTimeMachineChange(TimeMachineSubscription key, T machine) {
        Set<ListenerKeyHolder<T>> subscribers = timeMachineUpdateSubscribers.get(key);
        if (subscribers != null) {
            // Iterating a copy lets listeners subscribe or unsubscribe during the callback without
            // modifying the set being iterated.
            Set<ListenerKeyHolder<T>> copy = new LinkedHashSet<>(subscribers);
            for (ListenerKeyHolder<T> subscriber : copy) {
                subscriber.listener.updateMiData(machine);
            }
        }
    }

    public void clearAndDispose() {
        for (T t : timeMachines.values()) {
            // Entries can hold null after updateTimeMachinesSet stores a null machine.
            if (t != null)
                t.dispose();
        }
        timeMachines.clear();
        timeMachineUpdateSubscribers.clear();
        subscriptionListeners.clear();
    }

    @Override
    public T getTimeMachine(TimeMachineSubscription key) {
        return timeMachines.get(key);
    }

    @Override
    public void addSubscriptionListener(SubscriptionListener listener) {
        subscriptionListeners.add(listener);
    }

    @Override
    public void removeSubscriptionListener(SubscriptionListener listener) {
        subscriptionListeners.remove(listener);
    }

    /**
     * Returns the largest historical offset among the stored subscriptions for the key. It returns
     * 0 when there are none, and because max starts at 0 it never returns less than 0.
     */
    public int calculateMaximumHistoricalOffset(TimeMachineSubscription key) {
        Set<ListenerKeyHolder<T>> subscribers = timeMachineUpdateSubscribers.get(key);
        if (subscribers == null || subscribers.isEmpty())
            return 0;
        int max = 0;
        for (ListenerKeyHolder<T> subscriber : subscribers) {
            max = Math.max(max, subscriber.realSubscription.getHistoricalOffset());
        }
        return max;
    }

    @Override
    public String toString() {
        return "TimeMachineRepository{" +
                "name=" + name +
                ", size()=" + timeMachines.size() +
                '}';
    }

    /**
     * Pairs a listener with the subscription it registered under. Only the listener takes part in
     * equality and hashing.
     */
    private static class ListenerKeyHolder<T extends ITimeMachine> {
        private final TimeMachineSubscription realSubscription;
        private final TimeMachineUpdateListener<T> listener;

        private ListenerKeyHolder(TimeMachineSubscription realSubscription, TimeMachineUpdateListener<T> listener) {
            this.realSubscription = realSubscription;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListenerKeyHolder<T> that = (ListenerKeyHolder<T>) o;
            return listener.equals(that.listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public String toString() {
            return "Holder for {" + listener + "} : {" + realSubscription + "}";
        }
    }
}
