package com.fenvetro.nodetable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;

/**
 * <p>Default implementation of table cell editability strategy that uses a list of
 * editable columns given as a set of possibly qualified column names.</p>
 * <p>For each {@link #isEditableColumn(EntityColumn)} it checks {@link Set} of editable columns.
 * For each cell separate {@link EntityColumn#isCellEditableAt(T, int)} method is called prior to a concrete one.</p>
 * <p>columns is set up via constructor with given list or via {@link #loadEditableColumns(String)} method
 * It consists of comma-separated, withspaces-ignored set of tokens: simple names like <code><b>Column_Name</b></code>
 * or fully-qualified name like <code><b>entity.Column_Name</b></code>.
 */
@SuppressWarnings("UnnecessaryThis")
public class DefaultEditingStrategy<T> implements EditingStrategy<T> {
    /**
     * Set of editable column names
     */
    protected Set<String> editableCols = new HashSet<>();

    /**
     * Default constructor that initializes empty set of editable columns
     */
    public DefaultEditingStrategy() {
    }

    /**
     * Constructor with varargs that initializes set of editable columns
     */
    public DefaultEditingStrategy(Enum<?>... editableColumns) {
        // The enum names are joined with commas and then parsed by loadEditableColumns, so (A, B)
        // gives the set {A, B}. No constants gives an empty set.
        this(toString(editableColumns));
    }

    @SuppressWarnings("UnnecessaryThis")
    public DefaultEditingStrategy(@NonNls String columnList) {
        this.loadEditableColumns(columnList);
    }

    public DefaultEditingStrategy(Collection<EntityColumn<?>> cols) {
        // Names are added exactly as getName returns them. Unlike the String constructor, they are
        // not trimmed and not checked for ':'.
        cols.stream().map(EntityColumn::getName).forEach(this.editableCols::add);
    }

    /**
     * Return true if <code>column</code> is recongnized as editable by this {@link EditingStrategy}
     * This method checks if {@link #editableCols} contains {@link EntityColumn#getName()}.
     *
     * @param column {@link EntityColumn} to check.
     * @return true if and only if column name is included in {@link #editableCols} set.
     */
    public boolean isEditableColumn(EntityColumn<T> column) {
        // This is an exact string match, so a simple name and a qualified name for the same column
        // count as different entries.
        return editableCols.contains(column.getName());
    }

    /**
     * <p>Marks column with <code>colName</code> as editable/noneditable.
     * {@link #setEditableColumn(String, boolean)} with <code>column.getName()</code></p>
     * <p><b>NOTE:</b> 'Column.name' will be added to {@link #editableCols} <i>as is</i>.
     * It is not qualified automatically by this method.</p>
     *
     * @param column   {@link EntityColumn} to set editability
     * @param editable true to mark it editable, false to revoke it.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void setEditableColumn(@NonNls EntityColumn<T> column, boolean editable) {
        this.setEditableColumn(column.getName(), editable);
    }

    /**
     * <p>Marks column with <code>colName</code> as editable/noneditable.
     * This method may be used independently from UI to set up
     * {@link NodeTable#getEditingStrategy() editing strategy} or hook up
     * to checkboxes, radiobuttons, etc.</p>
     * <p><b>NOTE:</b> <code>colName</code> will be added to {@link #editableCols}
     * <i>as is</i>. It is not qualified automatically by this method.
     * @param colName  name of column to set editability
     * @param editable true to mark it editable, false to revoke it.
     */
    public void setEditableColumn(@NonNls String colName, boolean editable) {
        if (editable)
            this.editableCols.add(colName);
        else
            this.editableCols.remove(colName);
    }

    @SuppressWarnings("UnnecessaryThis")
    public void loadEditableColumns(@NonNls String columnList) {
        // Loading replaces the previous set rather than merging into it.
        this.editableCols.clear();
        // The tokenizer skips consecutive commas, so "A,,B" gives A and B. Empty input leaves the
        // set empty.
        StringTokenizer st = new StringTokenizer(columnList, ",");
        while (st.hasMoreTokens()) {
            final String columnName = st.nextToken().trim();
            // Because the set was already cleared, this exception leaves behind only the names
            // read before the bad token.
            if (columnName.contains(":"))
                throw new IllegalArgumentException("Suspicious column name: " + columnName);
            this.editableCols.add(columnName);
        }
    }

    @Override
    public boolean isCellEditable(EntityColumn<T> column, T entity, int offset) {
        // Both the column's own per-cell check and the strategy's column list must agree. The
        // per-cell check runs first, and the list is not consulted when it says no.
        return column.isCellEditableAt(entity, offset) && isEditableColumn(column);
    }

    @Override
    public Object setValueAt(EntityColumn<T> column, T entity, int offset, Object newValue) {
        column.setValueAt(entity, offset, newValue);
        // Returns the same entity it was given, after the column has written the value.
        return entity;
    }

    /**
     * Produces comma-separated enum names with no spaces, e.g. "A,B". No arguments give "".
     */
    static String toString(Enum<?>... columns) {
        final StringBuilder sb = new StringBuilder();
        for (Enum<?> column : columns) {
            if (sb.length() > 0) sb.append(",");
            sb.append(column.name());
        }
        return sb.toString();
    }

}
