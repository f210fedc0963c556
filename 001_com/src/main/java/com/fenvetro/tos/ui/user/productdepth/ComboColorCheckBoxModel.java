/*
 * A Swing list model that records which of its elements are checked. It assigns each newly checked
 * item a palette color from the dispenser and releases that color when the item is unchecked.
 * Every selection change ends in processSelectionEvents, which notifies the combo listeners with
 * titleChanged and then dataChanged. It stays silent while events are disabled through
 * enableSelectionEvents or while bulkChangeInProgress is set. getTitle builds the button caption
 * by comparing the selected count with the list size.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;

public class ComboColorCheckBoxModel<T> extends DefaultListModel<T> {

    private static final long serialVersionUID = -3931924158568427644L;

    private static final String NO_DATA_LABEL = LocalizerHook.getString_u("userbase.productdepth.ComboColorCheckBoxModel.NoDataLabel",
            "<no data>  ");
    private static final String NO_SELECTED_LABEL = LocalizerHook.getString_u("userbase.productdepth.ComboColorCheckBoxModel.NoSelectedLabel",
            "<no selected>  ");
    private static final String ALL_SELECTED_LABEL = LocalizerHook.getString_u(
            "userbase.productdepth.ComboColorCheckBoxModel.AllSelectedLabel",
            "All %d Series  ");
    private static final String PARTIALLY_SELECTED_LABEL = LocalizerHook.getString_u(
            "userbase.productdepth.ComboColorCheckBoxModel.PartiallySelectedLabel",
            "%1$d Series From %2$d  ");

    /**
     * The list of listeners interested in button title change
     */
    private final List<CheckColorComboBoxListener> ccListenerList = new CopyOnWriteArrayList<>();
    private final PaletteColorDispenser ocs;

    /**
     * A TreeSet keeps selected items in natural order, so elements must be mutually comparable.
     * first() in getTitle and the order returned by getSelectedItems both follow that order.
     */
    private final TreeSet<T> selectedItems = new TreeSet<>();
    /**
     * While false, processSelectionEvents fires nothing. refresh and callers of
     * enableSelectionEvents switch it off around batches.
     */
    private boolean selectionEventsEnabled = true;

    /**
     * While true, processSelectionEvents fires nothing, whatever selectionEventsEnabled says.
     */
    protected boolean bulkChangeInProgress;

    ComboColorCheckBoxModel(PaletteColorDispenser ocs) {
        this.ocs = ocs;
    }

    public void addComboCheckBoxListener(CheckColorComboBoxListener l) {
        if (l == null) {
            return;
        }
        ccListenerList.add(l);
    }

    public void removeComboCheckBoxListener(CheckColorComboBoxListener l) {
        if (l == null) {
            return;
        }
        ccListenerList.remove(l);
    }

    /**
     * Announces every existing element as its own one-element added interval, so list-data
     * listeners build one entry per element. Selection events stay off meanwhile, then one
     * combined title and data notification follows.
     */
    public void refresh() {
        selectionEventsEnabled = false;
        for (int i = 0; i < getSize(); i++) {
            fireIntervalAdded(this, i, i);
        }
        selectionEventsEnabled = true;
        processSelectionEvents();
    }

    /**
     * An empty list always gives the no-data label. Otherwise, with 5 elements: 0 selected gives
     * the no-selected label, 1 gives that item's toString, 2 gives "2 Series From 5", and 5 gives
     * "All 5 Series".
     */
    protected String getTitle() {
        String title = NO_DATA_LABEL;
        if (getSize() != 0) {
            if (selectedItems.isEmpty()) {
                title = NO_SELECTED_LABEL;
            } else if (selectedItems.size() == 1) {
                title = selectedItems.first().toString();
            } else if (selectedItems.size() < getSize()) { /* case > 1 */
                title = String.format(PARTIALLY_SELECTED_LABEL, selectedItems.size(), getSize());
            } else if (selectedItems.size() == getSize()) { /* case > 1 */
                title = String.format(ALL_SELECTED_LABEL, getSize());
            }
        }
        return title;
    }

    int getSelectedItemCount() {
        return selectedItems.size();
    }

    int getItemColorIndex(T item) {
        return ocs.getColorIndex(item);
    }

    /**
     * Copies the set into a new list and wraps it read-only, so callers cannot change the
     * selection through it.
     */
    List<T> getSelectedItems() {
        return Collections.unmodifiableList(new ArrayList<>(selectedItems));
    }

    /**
     * Acts only on a real change of state. Selecting an already selected item, or deselecting an
     * unselected one, does nothing and fires no events.
     */
    void setSelected(T obj, boolean state) {
        if (!state) {
            if (selectedItems.contains(obj)) {
                deselectItem(obj);
            }
        } else {
            if (!selectedItems.contains(obj)) {
                selectItem(obj);
            }
        }
    }

    protected void fireSelection() {
        for (CheckColorComboBoxListener l : ccListenerList) {
            l.dataChanged();
        }
    }

    protected void fireTitleButton() {
        for (CheckColorComboBoxListener l : ccListenerList) {
            l.titleChanged();
        }
    }

    public void enableSelectionEvents(boolean selectionEventsEnabled) {
        this.selectionEventsEnabled = selectionEventsEnabled;
    }

    /**
     * The title is notified before the data, so the button text is current when dataChanged
     * listeners run.
     */
    public void processSelectionEvents() {
        if (selectionEventsEnabled && !bulkChangeInProgress) {
            fireTitleButton();
            fireSelection();
        }
    }

    /**
     * The color goes back to the dispenser before the item leaves the set.
     */
    private void deselectItem(T object) {
        if (selectedItems.contains(object)) {
            ocs.releaseColorForObject(object);
            selectedItems.remove(object);
            processSelectionEvents();
        }
    }

    /**
     * A color is looked up only for an item already in the set. For an item not yet selected the
     * color is null, so addItem runs.
     */
    private void selectItem(T object) {
        Color color = selectedItems.contains(object) ? ocs.getColor(object) : null;

        if (color == null) {
            addItem(object);
        }
    }

    /**
     * Assigns the given palette index and fires events, but does not add the object to
     * selectedItems. The item counts as selected only after setSelected adds it.
     */
    public void selectItem(T object, int colorIndex) {
        ocs.assignColorForObject(object, colorIndex);
        processSelectionEvents();
    }

    /**
     * The color is assigned before the item enters the set and before listeners are told.
     */
    private void addItem(T object) {
        ocs.assignColorForObject(object);
        selectedItems.add(object);
        processSelectionEvents();
    }
}
