package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.tos.ColumnCategory;

/**
 * Base class for item containers. Used in column list configurator.
 *
 * @param <T> item object type
 */
public class ItemContainer<T> {

    public final T item;
    public final ColumnCategory columnCategory;

    public ItemContainer(T item, ColumnCategory columnCategory) {
        this.item = item;
        this.columnCategory = columnCategory;
    }

    /**
     * Gets displayable column name.
     * @return container name.
     */
    public String getName() {
        // Falls back to the item's toString.
        return item.toString();
    }

    /**
     * Final, so display text always comes from getName; subclasses override getName instead.
     */
    @Override
    public final String toString() {
        return getName();
    }
}
