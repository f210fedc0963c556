package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ColumnCategory;

/**
 * Represents service providing access to entity columns.
 *
 * @param <T> type of entity
 */
public interface EntityColumnFactory<T> {

    /**
     * Returns name of entity column.
     *
     * @return name of entity column.
     */
    String getName();

    /**
     * Returns gui-name of entity column.
     *
     * @return gui-name of entity column.
     */
    String getGuiName();

    /**
     * Returns category of entity column.
     *
     * @return category of entity column.
     */
    ColumnCategory getCategory();

    /**
     * Returns artifact associated with entity column.
     *
     * @return artifact associated with entity column.
     */
    EntityColumn<T> getColumn();

    /**
     * Returns new version column with a given parameter.
     */
    EntityColumn<T> getColumn(String configuration);
}
