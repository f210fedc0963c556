/*
 * Base for a selectable list of grouping items held in a Swing combo box model. It keeps a single
 * selection, falls back to the first item when asked for a missing or null one, and notifies
 * registered listeners of selection and data changes by calling them in order over a copy of the
 * list. Subclasses fill the model, react to property changes and call fireOnDataChanged;
 * updateController exposes whether an update is still running.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public abstract class AbstractPositionsGrouping<T> implements PropertyListener {
    // ------------------------------ FIELDS ------------------------------

    protected final ContextDescriptor cd;

    protected final DefaultComboBoxModel<T> model;

    protected final EventController updateController = new EventController();

    protected final List<PositionsGroupingListener> listeners = new ArrayList<>();

    // -------------------------- CONSTRUCTORS --------------------------

    protected AbstractPositionsGrouping(ContextDescriptor cd) {
        this.cd = cd;
        model = new DefaultComboBoxModel<>();
    }

    // -------------------------- PUBLIC METHODS --------------------------

    public boolean isBusyOnUpdate() {
        return updateController.busy();
    }

    /**
     * Returns a new list in model order; changing it does not change the model.
     */
    public List<T> getItems() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++)
            result.add(model.getElementAt(i));
        return result;
    }

    /**
     * The model is a DefaultComboBoxModel of T, and this class only selects its elements or T
     * values, so the cast matches what was stored.
     */
    public T getSelectedItem() {
        //noinspection unchecked
        return (T) model.getSelectedItem();
    }

    public void setSelectedItem(T rule) {
        // Null means "use the default": the first item is selected if there is one, and an empty
        // model is left as it is.
        if (rule == null) {
            if (model.getSize() > 0)
                setSelectedItemIndex(0);
            return;
        }
        // An item equal to the current selection changes nothing and fires nothing; otherwise
        // listeners are notified after either branch, even when the fallback leaves the selection
        // where it was.
        if (!rule.equals(model.getSelectedItem())) {
            if (model.getIndexOf(rule) >= 0)
                model.setSelectedItem(rule);
            else if (model.getSize() > 0)
                setSelectedItemIndex(0);
            fireOnSelectedItemChanged();
        }
    }

    public void setSelectedItemIndex(int index) {
        // getIndexOf returns -1 when nothing is selected, so any valid index then counts as a
        // change; DefaultComboBoxModel returns null for an index out of range, which clears the
        // selection.
        if (model.getIndexOf(model.getSelectedItem()) != index) {
            model.setSelectedItem(model.getElementAt(index));
            fireOnSelectedItemChanged();
        }
    }

    /**
     * Membership uses equals through the model's index lookup.
     */
    public boolean containsItem(AcceptorGroupingRule rule) {
        return model.getIndexOf(rule) >= 0;
    }

    public void addListener(PositionsGroupingListener listener) {
        listeners.add(listener);
    }

    // -------------------------- PROTECTED METHODS --------------------------

    protected void fireOnDataChanged() {
        // Iterating a snapshot lets a listener register further listeners during the callback
        // without breaking the loop; those added are not called for this event.
        List<PositionsGroupingListener> copy = new ArrayList<>(listeners);
        for (PositionsGroupingListener listener : copy)
            listener.dataChanged();
    }

    protected void fireOnSelectedItemChanged() {
        List<PositionsGroupingListener> copy = new ArrayList<>(listeners);
        for (PositionsGroupingListener listener : copy)
            listener.selectedItemChanged(this);
    }
}
