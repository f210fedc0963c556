// Part of the stand-in for the outside embedded browser com.teamdev.jxbrowser, which no registry
// serves: the observers of an event source (the engine, a browser's navigation).
package com.teamdev.jxbrowser.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps observers by the event type they subscribed to and hands each event to the observers of
 * its type. An observer may unsubscribe while an event is being handed on.
 */
public final class Observers {

    private final List<Entry<?>> entries = new CopyOnWriteArrayList<>();

    public <E> Subscription subscribe(Class<E> type, Observer<E> observer) {
        Entry<E> entry = new Entry<>(type, observer);
        entries.add(entry);
        return () -> entries.remove(entry);
    }

    public void fire(Object event) {
        for (Entry<?> entry : entries) {
            entry.deliver(event);
        }
    }

    private static final class Entry<E> {
        private final Class<E> type;
        private final Observer<E> observer;

        Entry(Class<E> type, Observer<E> observer) {
            this.type = type;
            this.observer = observer;
        }

        void deliver(Object event) {
            if (type.isInstance(event)) {
                observer.on(type.cast(event));
            }
        }
    }
}
