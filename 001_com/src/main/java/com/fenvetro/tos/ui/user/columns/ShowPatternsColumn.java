/*
 * Table column whose cells are icon buttons for showing found chart patterns. The cell renderer
 * ignores the cell value and always paints the patterns icon, so getValueAt can return null. Every
 * cell maps to the CHART_PATTERNS action and reports itself as hoverable. The cell and header
 * renderers are static, so every instance of the column shares them and the same tooltip.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.nodetable.renderers.NodeTableHeaderRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ShowPatternsColumn<T> extends TosAbstractEntityColumn<T> {
    /**
     * Internal column identifier, marked NonNls so it is never localized, unlike the header and
     * tooltip texts below.
     */
    @NonNls public static final String COLUMN_NAME = "<pattern>";

    public static final String COLUMN_HEADER_TEXT = LocalizerHook.getString_u("userbase.columns.ShowPatternsColumn.HeaderText", "Patterns");

    public static final String COLUMN_TOOLTIP = LocalizerHook.getString_u("userbase.columns.ShowPatternsColumn.ToolTipText", "View found patterns on chart");

    private static final Icon ICON = SeahorseIconsCache.getIcon(IconFontCharacter.PATTERNS);

    /**
     * The value argument is replaced by ICON, so cells draw the icon even though getValueAt
     * returns null.
     */
    private static final NodeTableCellRenderer CELL_RENDERER = new NodeTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, ICON, isSelected, hasFocus, row, column);
        }

        @Override
        public String getToolTipText() {
            return COLUMN_TOOLTIP;
        }
    };

    /**
     * The header shows the same tooltip as the cells.
     */
    private static final NodeTableHeaderRenderer HEADER_RENDERER = new NodeTableHeaderRenderer() {
        @Override
        public String getToolTipText() {
            return COLUMN_TOOLTIP;
        }
    };

    public ShowPatternsColumn() {
        super(COLUMN_HEADER_TEXT, COLUMN_NAME, ColumnCategory.BASIC,
            true, 0, false, null);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<T> table) {
        // A preferred width of 30 keeps the column narrow enough for the single icon.
        column.setPreferredWidth(30);
        column.setCellRenderer(CELL_RENDERER);
        column.setHeaderRenderer(HEADER_RENDERER);
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, T entity, int offset) {
        return null; // plain icon button
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex,
        int offset, @Nullable List<T> nodes)
    {
        // The same action key is returned for every cell, whatever the splitter index, offset or
        // nodes, including null nodes.
        return SymbolActionItem.CHART_PATTERNS;
    }

    @Override
    public boolean isHoverable() {
        return true;
    }
}
