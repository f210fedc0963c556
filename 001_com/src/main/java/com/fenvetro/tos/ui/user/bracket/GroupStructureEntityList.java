/*
 * Keeps its entities in the order produced by GroupStructureSorter.sort. Every mutator copies the
 * current entities, applies the change to the copy and passes the result to applyEntities.
 * applyEntities sorts the copy and replaces the whole contents through super.setEntities. Indexes
 * given to remove, set and removeRange therefore refer to the current sorted order, and an element
 * may land at another position afterwards.
 */
package com.fenvetro.tos.ui.user.bracket;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.OrderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupStructureEntityList<T extends OrderData> extends ArrayEntityList<T> {
    @Override
    public void setEntities(Collection<T> c) {
        // Copies the collection into a new list before it is sorted and stored.
        List<T> newEntities = new ArrayList<>(c);
        applyEntities(newEntities);
    }

    private void applyEntities(List<T> newEntities) {
        super.setEntities(GroupStructureSorter.sort(newEntities));
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        List<T> newEntities = new ArrayList<>(entities);
        // The result reports the change to the copy, but the contents are re-sorted and replaced
        // even when that result is false.
        boolean result = newEntities.addAll(c);
        applyEntities(newEntities);
        return result;
    }

    @Override
    public boolean add(T entity) {
        List<T> newEntities = new ArrayList<>(entities);
        boolean result = newEntities.add(entity);
        applyEntities(newEntities);
        return result;
    }

    @Override
    public T remove(int index) {
        List<T> newEntities = new ArrayList<>(entities);
        T result = newEntities.remove(index);
        applyEntities(newEntities);
        return result;
    }

    /**
     * Clears the half-open range from fromIndex to toIndex; equal bounds remove nothing.
     */
    public void removeRange(int fromIndex, int toIndex) {
        List<T> newEntities = new ArrayList<>(entities);
        newEntities.subList(fromIndex, toIndex).clear();
        applyEntities(newEntities);
    }

    @Override
    public T set(int index, T element) {
        List<T> newEntities = new ArrayList<>(entities);
        T result = newEntities.set(index, element);
        applyEntities(newEntities);
        return result;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        List<T> newEntities = new ArrayList<>(entities);
        boolean result = newEntities.removeAll(c);
        applyEntities(newEntities);
        return result;
    }

    /**
     * Matches by identity, not equals, and replaces every occurrence, or removes each one when
     * newEntity is null. If previousEntity is null or absent, a non-null newEntity is appended.
     */
    @Override
    public void replaceEntity(T previousEntity, T newEntity) {
        List<T> newEntities = new ArrayList<>(entities);

        boolean found = false;
        if (previousEntity != null) {
            // Walking backwards means removing at i never shifts entries still to be checked.
            for (int i = newEntities.size(); --i >= 0; ) {
                if (newEntities.get(i) == previousEntity) {
                    found = true;
                    if (newEntity != null) {
                        newEntities.set(i, newEntity);
                    } else {
                        newEntities.remove(i);
                    }
                }
            }
        }

        if (!found && newEntity != null) {
            newEntities.add(newEntity);
        }

        applyEntities(newEntities);
    }

}
