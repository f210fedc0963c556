package com.fenvetro.nodetable;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.oeditor.color.RowGrayingProvider;

import java.util.Comparator;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

/**
 * Abstract base class to implement {@link EntityColumn } interface.
 * It contains columnName column header title name
 * and implements most of the methods of {@code EntityColumn}.
 */
public abstract class AbstractEntityColumn<T> implements EntityColumn<T> {
    protected final String columnName;
    protected Object headerValue;
    protected final boolean isResizable;
    protected final int alignment;

    /**
     * Both comparators may be null, and then getComparator returns null for that order.
     */
    protected Comparator<T> ascendingComparator;
    protected Comparator<T> descendingComparator;

    /**
     * Creates new abstract entity column.
     * @param columnName entity column name.
     * @param headerValue visual header title for the entity column.
     * @param isResizable {@code true} if column is resizable by user.
     * @param alignment column alignment within cells as defined in {@link javax.swing.SwingConstants}.
     */
    protected AbstractEntityColumn(@NonNls String columnName, Object headerValue, boolean isResizable, int alignment) {
        // Passes null comparators, so getComparator gives null for both orders unless a subclass
        // assigns the fields.
        this(columnName, headerValue, isResizable, alignment, null, null);
    }

    /**
     * Creates new abstract entity column.
     * @param columnName entity column name.
     * @param headerValue visual header title for the entity column.
     * @param isResizable {@code true} if column is resizable by user.
     * @param alignment column alignment within cells as defined in {@link javax.swing.SwingConstants}.
     * @param ascendingComparator comparator for entities used for ascending sort order.
     * @param descendingComparator comparator for entities used for descending sort order.
     */
    protected AbstractEntityColumn(@NonNls String columnName, Object headerValue, boolean isResizable, int alignment,
        Comparator<T> ascendingComparator, Comparator<T> descendingComparator)
    {
        this.columnName = columnName;
        this.headerValue = headerValue;
        this.isResizable = isResizable;
        this.alignment = alignment;

        this.ascendingComparator = ascendingComparator;
        this.descendingComparator = descendingComparator;
    }

    @Override
    public String getName() {
        return columnName;
    }

    public void setHeaderValue(Object headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public Object getHeaderValue() {
        return headerValue;
    }

    /**
     * Returns comparator for entities used for sort order specified by {@code isAscending} argument.
     * @param isAscending true if comparator for ascending order is requested.
     * @return comparator for entities used for sort order specified by {@code isAscending} argument.
     */
    @Override
    public Comparator<T> getComparator(boolean isAscending) {
        // There is no fallback between orders: a null comparator for one order is returned as null
        // even if the other order has one.
        return isAscending ? ascendingComparator : descendingComparator;
    }

    @Override
    public int getEntityLength(T entity) {
        return 1; // One table cell by default per entity column
    }

    /**
     * Edits are ignored, which matches the default of isCellEditableAt returning false.
     */
    @Override
    public void setValueAt(Object entity, int offset, Object aValue) {
    }

    @Override
    public boolean isCellEditableAt(T entity, int offset) {
        return false; // Not editable by default
    }

    /**
     * Default method to setup new {@link TableColumn} for a table.
     * <p>Default implementation only calls {@code column.setResizable(isResizable())}.
     * Override this method if particular column implementation requires some other table properties during setup.
     * @param column column
     * @param table table column is attached to
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<T> table) {
        column.setResizable(isResizable());
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer component,
        NodeTable<T> table, Object entity, int offset, boolean isSelected, boolean hasFocus, boolean isEditable, Object value)
    {
        // empty by default
    }

    /**
     * Selection wins over graying. Graying is only checked when the table implements
     * RowGrayingProvider; otherwise the plain cell scheme is used.
     */
    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
        NodeTable<T> table, boolean isSelected, boolean hasFocus, int row, int column, Object value)
    {
        // default implementation
        if (isSelected)
            return SeahorseTableDefaults.TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER;
        else if (table instanceof RowGrayingProvider && ((RowGrayingProvider) table).isRowGrayed(row))
            return SeahorseTableDefaults.TABLE_GRAYED_CELL_RENDERER_COLOR_SCHEME_GETTER;
        else
            return SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER;
    }

    /**
     * Returns if column should be resizable or not.
     * Calling this does not affect the existing column.
     * Use this method to setup initial {@link TableColumn#setResizable resizable} state of table column.
     * @return true if column should be resizable.
     */
    public boolean isResizable() {
        return isResizable;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public String toString() {
        return columnName;
    }

    /**
     * Joins column names with commas and does no escaping. For example, "Last" and "Bid" give
     * "Last,Bid", and an empty array gives "".
     */
    public static String listNames(EntityColumn<?>... columns) {
        StringBuilder sb = new StringBuilder();
        for (EntityColumn<?> column : columns) {
            // A comma is added only once something has been appended, so the first name has no
            // leading comma.
            if (sb.length() > 0)
                sb.append(",");
            sb.append(column.getName());
        }
        return sb.toString();
    }
}
