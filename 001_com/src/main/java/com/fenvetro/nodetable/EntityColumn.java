package com.fenvetro.nodetable;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * <code>EntityColumn</code> represent a class
 * which operates with an entity object
 * and give values needed for rendering
 */
public interface EntityColumn<T> {

    /**
     * Return the column name
     */
    String getName();

    /**
     * @return {@link #getName() ColumnName} by default but may be specifically overriden.
     */
    default String getSerializationString() {
        // Overriding this changes the serialized form without changing the display name.
        return getName();
    }

    /**
     * @return {@code true} for Custom Columns
     * {@link CustomQuoteKey#isCustom(String)}
     */
    default boolean isCustom() {
        // Custom columns are recognised by name alone.
        return CustomQuoteKey.isCustom(getName());
    }

    Object getHeaderValue();

    /**
     * May return null. DefaultSortingModel and EntityColumnDecorator treat null as no sorting in
     * that direction.
     */
    Comparator<? super T> getComparator(boolean isAscending);

    int getEntityLength(T entity);

    Object getValueAt(T entity, int offset);

    /**
     * The entity is typed Object, unlike getValueAt. EntityColumnDecorator passes the parent its
     * translated entity here.
     */
    void setValueAt(Object entity, int offset, Object value);

    boolean isCellEditableAt(T entity, int offset);

    void setupTableColumn(TableColumn tableColumn, NodeTable<T> nodeTable);

    @Deprecated
    void configureCellRenderer(ConfigurableRenderer renderer, NodeTable<T> table, Object entity, int offset, boolean selected, boolean hasFocus, boolean isEditable, Object value);

    ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(NodeTable<T> table, boolean isSelected, boolean isHovered, int row, int column, Object value);

    int getAlignment();

    /**
     * By default the column is its own table column.
     */
    default EntityColumn<T> getColumnForTable() {
        return this;
    }

    default EntityColumn<T> getColumnForTable(String simpleTickerSymbol) {
        return this;
    }

    ColumnCategory getColumnCategory();

    /**
     * Whether this column function should be shown in given {@link ContextDescriptor context}
     */
    default boolean isVisible(ContextDescriptor contextDescriptor) { return true; }

    /**
     * Whether the column gets activated (e.g. underlined) when hovered mouse pointer is over a cell.
     * @return true if it is specified in one of the columns, false by default
     */
    default boolean isHoverable() {return false;}

    /**
     * Whether the column gets activated when hovered mouse pointer is over a header cell.
     * @return FALSE by default.
     */
    default boolean isHeaderHoverable() {return false;}
}
