package com.fenvetro.nodetable;

import java.util.EventListener;

/**
 * Listener notified when the sorting configuration of a {@link SortingModel} changes.
 */
public interface SortingModelListener<E> extends EventListener {

    /**
     * NodeTableModel responds with a full data-changed event and a lazy re-sort.
     */
    public void sortingChanged(SortingModel<E> model);

}
