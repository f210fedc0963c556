package com.fenvetro.tos.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The purpose of this class is to handle
 * Add and Remove of {@link java.util.Set} underlying elements
 * and provide with notification by {@link ChangeListener}s providing only interface functionality required
 */
public class ListenableEnumSet<E extends Enum<E>> {
    /**
     * EnumSet rejects null and iterates in enum declaration order.
     */
    private final EnumSet<E> set;
    /**
     * Plain ArrayList: adding or removing listeners from inside setChanged breaks the notification
     * loop.
     */
    private final List<ChangeListener> changeListeners = new ArrayList<>();

    public ListenableEnumSet(Class<E> elementType) {
        this.set = EnumSet.noneOf(elementType);
    }

    /**
     * Tries to add element to set and
     * in case of success (it was not present in set before adding) fires {@link ChangeListener#setChanged()} event
     *
     * @param e element to add to set
     * @return true is element added successfully (was not present in set before), otherwise false
     */
    public boolean add(E e) {
        // A null element throws here, before any listener is notified.
        boolean changed = set.add(e);

        // Adding a duplicate returns false and notifies no one.
        if (changed) fireSetChanged();

        return changed;
    }

    /**
     * Tries to remove element from set and
     * in case of success (it was present in set before removing) fires {@link ChangeListener#setChanged()} event
     *
     * @param e element to remove from set
     * @return true is element removed successfully (was present in set before), otherwise false
     */
    public boolean remove(E e) {
        boolean changed = set.remove(e);

        if (changed) fireSetChanged();

        return changed;
    }

    /**
     * Checks whether the set is empty (no elements).
     *
     * @return true if the set has no elements.
     */
    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * @return read-only view of underlying set elements
     */
    public Set<E> getElements() {
        // The view reflects later adds and removes, but callers cannot modify the set through it.
        return Collections.unmodifiableSet(set);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        // Removes one registration only, so a listener added twice still gets one notification.
        changeListeners.remove(listener);
    }

    protected void fireSetChanged() {
        // Listeners run in registration order on the caller's thread.
        for (ChangeListener listener : changeListeners)
            listener.setChanged();
    }

    public interface ChangeListener {
        /**
         * Invoked when the set has been modified.
         */
        void setChanged();
    }
}
