package com.fenvetro.tos.ui.user.util.selection;

import java.util.Set;

/**
 * Interface for mapping {@link MultiSelectionModel}'s state into label.
 *
 * @param <T> selection item type
 * @see MultiSelectionModel
 * @see DefaultLabelBuilder
 */
public interface LabelBuilder<T> {
    /**
     * Returns "all selected" label
     *
     * @return "all selected" value
     */
    String getAll();

    /**
     * Returns label for empty selection
     *
     * @return label for empty selection
     */
    String getNone();

    /**
     * Returns label for a single selected item
     *
     * @param selected the selected item
     * @return a label representing given item
     */
    String getSingle(T selected);

    /**
     * Returns a combined label of multiple items.
     *
     * @param selected the set of selected items
     * @return label representation of selection of this items
     */
    String getMultiple(Set<T> selected);

    /**
     * Returns a label for the specified item
     *
     * @param object selection item
     * @return label of the item
     */
    String getLabel(T object);

    /**
     * Builds label representation of the current state of the model.
     *
     * @param model the SelectionModel whose state is displayed
     * @return a label representing state of the model
     */
    String getDescription(MultiSelectionModel<T> model);
}
