/*
 * Filters sorting requests so that an ArrowColumn never becomes the sorting column. Every other
 * column, and a null column, is forwarded unchanged to DefaultSortingModel.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.DefaultSortingModel;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;

import org.jetbrains.annotations.NotNull;

/**
 * This sorting model doesn't support sorting by arrow column.
 */
public class ArrowSortingModel<E> extends DefaultSortingModel<E> {

    public ArrowSortingModel() {
    }

    @Override
    public void setSorting(EntityColumn<? super E> column, @NotNull SortingMode sorting) {
        // A request for an ArrowColumn is dropped without notice, so whatever sorting was set
        // before stays in effect.
        if (column == null || !(column instanceof ArrowColumn)) {
            super.setSorting(column, sorting);
        }
    }

    @Override
    public void setSorting(EntityColumn<? super E> column, SortingMode sorting, String formulaAndAP) {
        if (column == null || !(column instanceof ArrowColumn)) {
            super.setSorting(column, sorting, formulaAndAP);
        }
    }

}
