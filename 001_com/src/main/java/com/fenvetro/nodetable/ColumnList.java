package com.fenvetro.nodetable;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;

/**
 * The {@code ColumnList} interface represents a list of columns (columns) for a {@link NodeTable}.
 * It is used to define the structure and order of columns displayed in the node table.
 */
public interface ColumnList extends Iterable<EntityColumn> {

    /**
     * Returns list size, the number of columns in this list.
     * @return number of columns in this list.
     */
    int size();

    /**
     * Returns {@code columnIndex}-th entity column in this list.
     * @param columnIndex column index.
     * @return {@code columnIndex}-th entity column in this list.
     */
    EntityColumn get(int columnIndex);

    /**
     * Returns column key for {@code columnIndex}-th column in this list. Column key is a unique identifier
     * of a column that can be used to identify the column in a {@link TableModel}
     * even if order and visibility of the columns changes.
     * This functionality is equivalent to using column name in this position,
     * but less prone to errors and more efficient, potentially.
     * <p>Column key is guaranteed to return same value if the specified entity column is involved.
     * <p>Method {@link #getColumnIndex(Object)} returns {@code columnIndex} value by the specified column key.
     *
     * @param columnIndex column index
     * @return column key for {@code columnIndex}-th column in this list.
     */
    Object getColumnKey(int columnIndex);

    /**
     * Returns current column index of the column identified by the specified column key.
     * If there's no column in this list identified by the specified column key, then -1 is returned.
     * @param columnKey column key
     * @return {@code columnIndex} value.
     * @see #getColumnKey(int)
     */
    int getColumnIndex(Object columnKey);

    /**
     * Adds a column to this list. The result tells whether it was added.
     */
    boolean addColumn(ContextDescriptor cd, EntityColumn<?> columnClass, String thinkScriptFormula);

    /**
     * Removes the column at columnIndex in this list's current order. Returns false if it may not
     * be removed.
     */
    boolean removeColumn(int columnIndex);

    /**
     * Moves the column at index marked to index position. Returns false if either index is not
     * movable.
     */
    boolean moveColumn(int marked, int position);

    /**
     * Returns true if the column at columnIndex may be dragged to another position.
     */
    boolean isMovable(int columnIndex);

    /**
     * Returns the size of {@code columnIndex}-th column in a {@link TableColumn}.
     * @param columnIndex column index.
     * @return size of {@code columnIndex}-th column in a {@link TableColumn}.
     */
    int getColumnWidth(int columnIndex);

    /**
     * Returns {@code columnIndex}-th entity column in this list.
     * @param columnIndex column index.
     * @return {@code columnIndex}-th configured entity column in this list.
     */
    ConfiguredEntityColumn getConfiguredColumn(int columnIndex);

    /**
     * Returns list of configured columns for this column list.
     * @return list of configured columns for this column list, never {@code null}.
     */
    List<ConfiguredEntityColumn> getConfiguredColumns();

    /**
     * width[i] applies to the i-th column of this list.
     */
    void setColumnWidths(int[] width);

    void setColumnWidth(int columnIndex, int width);

    /**
     * Adds a column list listener.
     * @param listener column listener.
     */
    void addColumnListListener(ColumnListListener listener);

    /**
     * Removes a column list listener.
     * @param listener column listener.
     */
    void removeColumnListListener(ColumnListListener listener);

    /**
     * Rebuilds this list for the context cd.
     */
    void update(ContextDescriptor cd);
}
