/*
 * Tracks an ordered set of selectable items and the subset of them currently selected, and
 * notifies separate listener lists when the selection or the item set changes. Mutators check that
 * every selected item is among the items, and replacing the items drops selections that are no
 * longer present before contents listeners run. Listeners are called in registration order, and
 * duplicates are called once per registration. Nothing here synchronises, so all calls are
 * expected on one thread.
 */
package com.fenvetro.tos.ui.user.util.selection;

import com.fenvetro.tos.ui.util.SimpleProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MultiSelectionModel<T> {
    /**
     * Unordered, and kept a subset of items by the mutators below; it is replaced, not mutated, by
     * setSelectedItems.
     */
    private Set<T> selected;
    /**
     * LinkedHashSet keeps the order in which elements were supplied, which getElements exposes.
     */
    private LinkedHashSet<T> items;

    private final List<SelectionChangedListener> selectionListeners = new ArrayList<>();

    private final List<ContentsChangedListener> contentsListener = new ArrayList<>();

    public MultiSelectionModel() {
        items = new LinkedHashSet<>();
        selected = new HashSet<>();
    }

    public MultiSelectionModel(Collection<T> items) {
        // selected must exist before setElements, because updateSelectedItems works on it;
        // this.items is still null here, so the equality check fails and the items are always set.
        selected = new HashSet<>();
        setElements(items);
    }

    public MultiSelectionModel(T... items) {
        this(Arrays.asList(items));
    }

    public boolean addSelectionChangeListener(SelectionChangedListener listener) {
        return selectionListeners.add(listener);
    }

    /**
     * ArrayList.add always returns true, so the new listener is always called once at once.
     */
    public void addAndFireSelectionChangeListener(SelectionChangedListener listener) {
        if(addSelectionChangeListener(listener))
            listener.selectionChanged();
    }

    public boolean addContentsChangeListener(ContentsChangedListener listener) {
        return contentsListener.add(listener);
    }

    public boolean removeSelectionChangeListener(SelectionChangedListener listener) {
        return selectionListeners.remove(listener);
    }


    /**
     * A read-only view of the current set; after setSelectedItems swaps in a new set, a view taken
     * earlier stops following the selection.
     */
    public Set<T> getSelectedItems() {
        return Collections.unmodifiableSet(selected);
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    public void setSelected(T item , boolean selected) {
        if (selected)
            addSelectedItem(item);
        else
            removeSelectedItem(item);
    }

    /**
     * Returns true when there are no items at all.
     */
    public boolean isAllSelected() {
        return (selected.containsAll(items));
    }

    public void setAllSelected(boolean all) {
        if (all) {
            setSelectedItems(items);
        }
        else
           reset();
    }

    public Set<T> getElements() {
        return Collections.unmodifiableSet(items);
    }

    public void setElements(@NotNull Collection<T> items) {
        setElements(items, false);
    }

    public void setElements(@NotNull Collection<T> items, boolean selectAddedItems) {
        LinkedHashSet<T> newItems = new LinkedHashSet<>(items);
        // Set equality ignores order, so passing the same elements in a new order changes nothing
        // and fires no listener.
        if (!Objects.equals(this.items, newItems)) {
            Collection<T> oldItems = this.items;
            this.items = newItems;
            // Example: items {a,b}, selected {a}, new items {b,c} with selectAddedItems true gives
            // added {c}, selected becomes {a,c} then {c}, and one selection event fires before the
            // contents listeners.
            updateSelectedItems(this.items, selectAddedItems ? getAddedItems(oldItems, newItems) : Collections.emptySet());
            contentsListener.forEach(ContentsChangedListener::contentsChanged);
        }
    }

    private Set<T> getAddedItems(Collection<T> oldItems, Collection<T> newItems) {
        Set<T> addedItems = new HashSet<>(newItems);
        addedItems.removeAll(oldItems);
        return addedItems;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public void setSelectedItems(Collection<T> selected) {
        // Mutual containsAll is a set-equality test; an identical selection returns early, firing
        // nothing and skipping the permission check.
        if (!this.selected.containsAll(selected) || !selected.containsAll(this.selected)) {
            if (!items.containsAll(selected))
                throw new IllegalArgumentException("Some items are not permitted for selection.");
            
            // Copies the argument, so later changes to the caller's collection do not leak in.
            this.selected = new HashSet<>(selected);
            fireSelectionChanged();
        }
    }

    private void updateSelectedItems(Collection<T> newItems, @NotNull Collection<T> addedSelectedItems) {
        // Adding first and retaining second means added items not in newItems are removed again;
        // the two flags together give one event at most.
        boolean wereAdded = selected.addAll(addedSelectedItems);
        boolean wereChangedByRetain = (selected.retainAll(newItems));
        if(wereAdded || wereChangedByRetain)
            fireSelectionChanged();
    }

    public void addSelectedItem(T selected) {
        // Throws for items outside the element set; removeSelectedItem has no such check.
        if (!items.contains(selected))
            throw new IllegalArgumentException("Item is not permitted for selection.");
        if (this.selected.add(selected))
            fireSelectionChanged();
    }

    public void removeSelectedItem(T selected) {
        if (this.selected.remove(selected))
            fireSelectionChanged();
    }

    public void reset() {
        if (!selected.isEmpty()) {
            selected.clear();
            fireSelectionChanged();
        }
    }

    /**
     * Empties both sets without notifying either listener list.
     */
    public void clear() {
        selected.clear();
        items.clear();
    }

    /**
     * The listener is never removed; if the item is not among the elements when the property turns
     * true, addSelectedItem throws from inside the property's listener.
     */
    public void listenTo(SimpleProperty<Boolean> selectionProperty, T item) {
        selectionProperty.addListener(o -> {
            if (selectionProperty.getValue())
                addSelectedItem(item);
            else
                removeSelectedItem(item);
        });
    }
    
    protected void fireSelectionChanged() {
        selectionListeners.forEach(SelectionChangedListener::selectionChanged);
    }

}
