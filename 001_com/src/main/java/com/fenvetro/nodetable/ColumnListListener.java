package com.fenvetro.nodetable;

import java.util.EventListener;

/**
 * A {@code ColumnListListener} listens to {@link  ColumnList column list} modifications.
 *
 * @see ColumnList#addColumnListListener
 * @see ColumnList#removeColumnListListener
 */
public interface ColumnListListener extends EventListener {

    /**
     * Called after the list changes, with the list that changed.
     */
    void columnListChanged(ColumnList list);
}
