package com.fenvetro.nodetable;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;

/**
 * Sorting model describes current sorting configuration of table with specified {@link EntityColumn},
 * that used to sort rows, and setups order of sorting.
 * Sorting configuration can be {@link #getSorting() obtained}
 * and {@link #setSorting(EntityColumn, SortingMode) changed} by user,
 * moreover, sorting configuration can be changed by the software.
 * {@link SortingModelListener} may be set to observe changes of sorting model.
 */
public interface SortingModel<E> {

    /**
     * Returns selected entity column for sorting.
     *
     * @return selected entity column for sorting or null if sorting disabled
     */
    public EntityColumn<? super E> getSortingColumn();

    /**
     * Returns formula used for sorting.
     *
     * @return formula used for sorting
     */
    public String getSortingFormula();

    /**
     * Returns sorting mode for selected entity column.
     *
     * @return sorting mode for selected entity column or {@link SortingMode#OFF} if sorting disabled
     */
    public SortingMode getSorting();

    /**
     * Pass selected entity column for sorting and specifies the sorting order
     * @param column sorting column
     * @param sorting sorting mode
     */
    public void setSorting(EntityColumn<? super E> column, SortingMode sorting);

    /**
     * Pass selected entity column for sorting and specifies the sorting order
     * @param column sorting column
     * @param sorting sorting mode
     * @param sortingFormula sorting formulaAndAP
     */
    public void setSorting(EntityColumn<? super E> column, SortingMode sorting, String sortingFormula);

    /**
     * Add SortingModel listener
     * @param listener
     */
    public void addSortingModelListener(SortingModelListener<E> listener);

    /**
     * Remove SortingModel listener
     * @param listener
     */
    public void removeSortingModelListener(SortingModelListener<E> listener);

    /**
     * Returns a comparator that should be used to sort entities according to this model,
     * or null if entities should not be sorted.
     * @return a comparator to sort entities according to this model
     */
    @Nullable
    public Comparator<? super E> getComparator();

}
