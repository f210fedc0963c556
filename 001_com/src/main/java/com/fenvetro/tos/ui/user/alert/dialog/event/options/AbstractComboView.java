package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;

import org.jetbrains.annotations.Nullable;

import java.util.List;

import javax.swing.JComboBox;

/**
 * Base class for methods which provides options from combo in user's
 * options for alert initialization.
 *
 * @param <T> type of data from combo
 */
public abstract class AbstractComboView<T> extends UserOptionView<JComboBox<T>> {

    /**
     * Renderer supporting display of the value.
     */
    private class ViewRenderer extends SeahorseComboBoxRenderer<T> {
        /** {@inheritDoc} */
        @Override
        public void setValue(T value) {
            // Shows the subclass's display name for each item rather than the item's own toString.
            setText(getGuiName(value));
        }
    }

    protected AbstractComboView() {
        // The renderer is set once here, so every item in the combo is rendered through
        // getGuiName.
        content.setRenderer(new ViewRenderer());
    }

    /** {@inheritDoc} */
    @Override
    public void configure(List<AlertReceiver> receivers) {
        // Only the first receiver decides the selection; any further receivers in the list are
        // ignored here.
        AlertReceiver receiver = receivers.get(0);
        Integer id = getIdFromReceiver(receiver);
        // Matching is by id, not by item identity, so an item reloaded with the same id is still
        // selected. If nothing matches, the current selection is left unchanged.
        for (int i = 0; i < getItemCount(); i++) {
            T item = getItemAt(i);
            if (id != null && id.equals(getIdFromItem(item))) {
                setSelectedItem(item);
                // Stops at the first match, so with duplicate ids the earliest item wins.
                return;
            }
        }
    }
    
    /**
     * Removes all items from underlying combobox.
     */
    protected void removeAllItems() {
        content.removeAllItems();
    }

    /**
     * Returns number of items from underlying combobox.
     *
     * @return number of items from combobox
     */
    protected int getItemCount() {
        return content.getItemCount();
    }

    /**
     * Return item from underlying combo box at index.
     *
     * @param index index of required element
     * @return element of underlying combo box at provided index
     */
    protected T getItemAt(int index) {
        return content.getItemAt(index);
    }

    /**
     * Sets selection of provided item to underlying combo box.
     *
     * @param item item to set as a selected one
     */
    protected void setSelectedItem(T item) {
        content.setSelectedItem(item);
    }

    /**
     * Returns selected item at combo box.
     *
     * @return selected item at combo box
     */
    protected T getSelectedItem() {
        // Unchecked cast, because JComboBox returns the selection as Object.
        return (T) content.getSelectedItem();
    }

    /**
     * Adds provided item to combo box.
     *
     * @param item item which should be added
     */
    protected void addItem(T item) {
        content.addItem(item);
    }

    /**
     * {@inheritDoc}
     * Combo box occupies only one column so it returns false.
     */
    @Override
    protected boolean span() {
        return false;
    }

    /**
     * Updates items of combo box.
     *
     * @param data items that should be set
     */
    public void updateItems(Object... data) {
        // Clearing first makes this a full replacement that keeps the order of data. The previous
        // selection is lost; with the default combo model the first item added becomes selected.
        removeAllItems();
        for (Object e : data) {
            // Unchecked cast; an element of another type fails only later, when it is used as T.
            addItem((T) e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected JComboBox<T> createContent() {
        return UIName.set(new JComboBox<>(), AbstractComboView.class.getSimpleName() + ".1");
    }

    /**
     * Retrieves from {@link AlertReceiver} id of the corresponding {@code T} instance,
     * can be {@code null} if corresponding field of {@code AlertReceiver} was not set
     *
     * @param receiver {@link AlertReceiver} for which id should be retrieved
     * @return id of {@code T} instance or {@code null} if concrete subclass does not support
     *          retrieving such field from {@code AlertReceiver}
     * @see #getIdFromItem(Object)
     */
    @Nullable
    protected abstract Integer getIdFromReceiver(AlertReceiver receiver);

    /**
     * Retrieves id from provided {@code T} instance, can be {@code null} if {@code T} does
     * not provides support of such concept
     *
     * @param item item from which id should be obtained
     * @return id of items id is supported, {@code null} otherwise
     * @see #getIdFromReceiver(AlertReceiver)
     */
    @Nullable
    protected abstract Integer getIdFromItem(T item);

    /**
     * Retrieves displayed name from provided {@code T} instance
     *
     * @param item item from which name should be retrieved
     * @return displayed name of provided {@code T} instance
     */
    protected abstract String getGuiName(T item);
}
