/*
 * Keeps the change listeners shared by section models and lets subclasses notify them through
 * fireChangeListener after their content changes.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * @see SectionModel
 */
public abstract class AbstractSectionModel implements SectionModel {

    /**
     * A copy-on-write list lets a listener add or remove listeners while being notified; the loop
     * keeps iterating the listeners present when it began.
     */
    private final List<ChangeListener> changeListenerList = new CopyOnWriteArrayList<>();

    /**
     * @see SectionModel#addChangeListener(ChangeListener)
     */
    @Override
    public void addChangeListener(ChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        changeListenerList.add(listener);
    }

    /**
     * @see SectionModel#removeChangeListener(ChangeListener)
     */
    @Override
    public void removeChangeListener(ChangeListener listener) {
        changeListenerList.remove(listener);
    }

    protected void fireChangeListener() {
        for (ChangeListener listener : changeListenerList) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }
}
