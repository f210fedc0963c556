/*
 * Renders table column headers as labels with a sort arrow: once constructed, setIcon wraps any
 * icon in a SortingWithCaptionIcon that pairs it with one shared SortingIcon. For each column,
 * getTableCellRendererComponent sets the value, lets the header border adapt to the column, works
 * out the column's sort order and hands that order to both the arrow and the color scheme choice.
 * A column under the mouse gets UNSORTED even when it is not sorted.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SortingIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableHeaderBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SeahorseDefaultTableHeaderRenderer extends LabelRenderer<Object> implements TableCellRenderer {

    protected final SeahorseTableHeaderBorder headerBorder;

    /**
     * Shared by every header cell; its sort order is overwritten on each render call before
     * painting.
     */
    private final SortingIcon sortingIcon;

    public SeahorseDefaultTableHeaderRenderer() {
        setBorder(headerBorder = new SeahorseTableHeaderBorder());

        // setIcon wraps only when this field is non-null, so it must be assigned before the
        // following setIcon(getIcon()) call installs the wrapper.
        sortingIcon = new SortingIcon();

        // replace icon with sorting icon wrapper
        setIcon(getIcon());

        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        setValue(value);
        headerBorder.adjust(table, column);
        // Null means no row sorter, or a column that is neither the primary sort column nor
        // hovered.
        SortOrder columnSortOrder = getColumnSortOrder(table, column);
        sortingIcon.setSortOrder(columnSortOrder);
        setColorSchemeGetter(getColorSchemeGetter(columnSortOrder));
        return this;
    }

    protected ResourceGetter<ComponentColorScheme> getColorSchemeGetter(SortOrder sortOrder) {
        // Only real sort directions get the sorted colors; null and the UNSORTED hover value keep
        // the plain header colors.
        if (sortOrder == SortOrder.ASCENDING || sortOrder == SortOrder.DESCENDING)
            return SeahorseTableDefaults.TABLE_SORTED_HEADER_RENDERER_COLOR_SCHEME_GETTER;
        return SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER;
    }

    @Override
    public void setIcon(Icon icon) {
        if (sortingIcon != null) {
            // Unwrapping an existing wrapper first means repeated calls such as setIcon(getIcon())
            // never nest wrappers inside each other.
            if (icon instanceof SortingWithCaptionIcon) {
                icon = ((SortingWithCaptionIcon)icon).getCaptionIcon();
            }
            super.setIcon(new SortingWithCaptionIcon(icon, sortingIcon));
        } else {
            // Before sortingIcon is assigned, for example during superclass construction, the icon
            // is stored unwrapped.
            super.setIcon(icon);
        }
    }

    protected SortOrder getColumnSortOrder(JTable table, int column) {
        if (table.getRowSorter() == null)
            return null;

        int hoveredColumn = getHoveredColumn(table);
        // The hovered column starts at UNSORTED so its arrow state differs from other columns; a
        // matching primary sort key below overrides it.
        SortOrder rv = column == hoveredColumn ? SortOrder.UNSORTED : null;
        List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();
        if (!sortKeys.isEmpty()) {
            // Only the first, primary sort key is shown; secondary keys get no arrow.
            RowSorter.SortKey sortKey = sortKeys.get(0);
            // Sort keys hold model indexes while column is a view index, so it is converted first;
            // with view column 0 showing model column 2, a key for column 2 matches.
            if (sortKey.getColumn() == table.convertColumnIndexToModel(column)) {
                rv = sortKey.getSortOrder();
            }
        }
        return rv;
    }

    protected static int getHoveredColumn(JTable table) {
        JTableHeader th = table.getTableHeader();
        Point mp = GlobalMouseTracker.getMousePosition(th);
        // Gives -1 when the mouse is not over the header, which equals no column index and so
        // hovers nothing.
        return mp != null ? th.columnAtPoint(mp) : -1;
    }

    public static class UIResource extends SeahorseDefaultTableHeaderRenderer implements javax.swing.plaf.UIResource {
    }
}
