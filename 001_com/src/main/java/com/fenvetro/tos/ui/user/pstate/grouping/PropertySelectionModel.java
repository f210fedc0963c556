/*
 * Mirrors a boolean kept in user properties and notifies Swing change listeners when it flips: the
 * model listens to the context's user-properties key, compares a cached value with the subclass's
 * fresh reading, and fires only when they differ.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class PropertySelectionModel implements PropertyListener {

    protected final ContextDescriptor cd;

    private boolean isSelected;

    private final List<ChangeListener> listeners = new ArrayList<>();

    protected PropertySelectionModel(ContextDescriptor cd) {
        this.cd = cd;
        // This calls the subclass's isSelected before the subclass constructor body runs, so that
        // method may rely only on cd, which is set just above.
        this.isSelected = isSelected();
        cd.addListener((PropertyKey) UserProperties.KEY, this);
    }

    public abstract boolean isSelected();

    public abstract void setSelected(boolean isSelected);

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY && isSelected != isSelected()) {
            isSelected = isSelected();
            fireOnSelectionChanged();
        }
    }

    private void fireOnSelectionChanged() {
        // Iterates over a copy so that a listener can add listeners while it is being notified.
        List<ChangeListener> copy = new ArrayList<>(listeners);
        for (ChangeListener listener: copy) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

}
