/*
 * Holds the current sort column and direction for a table, adjusts a requested direction to the
 * comparators the column actually offers, and notifies registered listeners after each change.
 * getComparator turns that state into the comparator to sort with, or null when rows stay
 * unsorted.
 */
package com.fenvetro.nodetable;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultSortingModel<E> implements SortingModel<E> {
    protected EntityColumn<? super E> sortingColumn;
    @NotNull
    protected SortingMode sorting;
    protected String formulaAndAP;
    /**
     * CopyOnWriteArrayList lets fireSortingChanged iterate over a snapshot, so a listener may add
     * or remove listeners while being notified without a ConcurrentModificationException.
     */
    protected final List<SortingModelListener<E>> listenerList;

    public DefaultSortingModel() {
        sorting = SortingMode.OFF;
        listenerList = new CopyOnWriteArrayList<>();
    }

    @Override
    public EntityColumn<? super E> getSortingColumn() {
        return sortingColumn;
    }

    @Override
    public String getSortingFormula() {
        return formulaAndAP;
    }

    @Override
    @NotNull
    public SortingMode getSorting() {
        return sorting;
    }

    @Override
    public void setSorting(EntityColumn<? super E> column, @NotNull SortingMode sorting) {
        this.sortingColumn = column;
        // A null column forces OFF, so the check below never dereferences it.
        if (column == null)
            sorting = SortingMode.OFF;
        // If the requested direction has no comparator, the other direction is tried: ASC with no
        // ascending comparator becomes sorting.opposite() when a descending one exists, and
        // becomes OFF when neither exists.
        if (sorting != SortingMode.OFF && column.getComparator(sorting == SortingMode.ASC) == null)
            sorting = column.getComparator(sorting == SortingMode.DESC) == null ? SortingMode.OFF : sorting.opposite();
        this.sorting = sorting;
        // Listeners are notified on every call, even when the column and mode did not change.
        fireSortingChanged();
    }

    @Override
    public void setSorting(EntityColumn<? super E> column, SortingMode sorting, String formulaAndAP) {
        // The formula is stored before delegating so listeners fired by setSorting already see it.
        this.formulaAndAP = formulaAndAP;
        setSorting(column, sorting);
    }

    @Override
    public void addSortingModelListener(SortingModelListener<E> listener) {
        if (listener == null)
            return;
        listenerList.add(listener);
    }

    @Override
    public void removeSortingModelListener(SortingModelListener<E> listener) {
        if (listener == null)
            return;
        listenerList.remove(listener);
    }

    protected void fireSortingChanged() {
        for (SortingModelListener<E> listener : listenerList)
            listener.sortingChanged(this);
    }

    @Nullable
    @Override
    public Comparator<? super E> getComparator() {
        if (sortingColumn != null && sorting != SortingMode.OFF)
            return sortingColumn.getComparator(sorting == SortingMode.ASC);
        return null;
    }
}
