package com.fenvetro.nodetable;

/**
 * <p>An interface that encapsulates logic behind
 * {@link NodeTable#isCellEditable(int, int)} and {@link NodeTable#setValueAt(Object, int, int)} methods
 * for NodeTables.</p>
 * <p>Each NodeTable may contain its own EditingStrategy
 * to manage cell editor access
 * returned via {@link NodeTable#getEditingStrategy()} and
 * {@link NodeTable#setEditingStrategy} methods.</p>
 */
public interface EditingStrategy<T> {

    /**
     * offset is the row position within the entity, as passed by the table.
     */
    boolean isCellEditable(EntityColumn<T> column, T entity, int offset);

    Object setValueAt(EntityColumn<T> column, T entity, int offset, Object newValue);

    boolean isEditableColumn(EntityColumn<T> column);

    /**
     * By default this does nothing, so strategies without a changeable column list ignore the
     * call.
     */
    default void setEditableColumn(EntityColumn<T> column, boolean editable) {}
}
