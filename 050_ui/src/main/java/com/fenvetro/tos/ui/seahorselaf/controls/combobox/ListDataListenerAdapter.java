package com.fenvetro.tos.ui.seahorselaf.controls.combobox;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Listener that uses one event handler for all list data changes.
 */
public interface ListDataListenerAdapter extends ListDataListener {

    /**
     * The only method implementors must write; additions and removals are forwarded here with
     * their original event.
     */
    @Override
    void contentsChanged(ListDataEvent e);

    @Override
    default void intervalAdded(ListDataEvent e) {
        this.contentsChanged(e);
    }

    @Override
    default void intervalRemoved(ListDataEvent e) {
        this.contentsChanged(e);
    }
}
