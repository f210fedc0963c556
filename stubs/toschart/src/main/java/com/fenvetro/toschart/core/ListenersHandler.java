// Stand-in for the chart engine (com.fenvetro.toschart): keeps the listeners of a model and tells
// them of its events.
package com.fenvetro.toschart.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenersHandler<E> {
    private final List<ModelListener<E>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds the listener; closing the returned handle removes it again.
     */
    public Closeable addListener(ModelListener<E> listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    /**
     * Tells every listener of the event, in the order they were added.
     */
    public void fireEvent(E event) {
        for (ModelListener<E> listener : listeners) {
            listener.modelChanged(event);
        }
    }
}
