/*
 * Defines a narrow, fixed-width table column whose cells carry no data and show a menu icon only
 * in the row under the mouse. Each column reports an action key chosen at construction. getValueAt
 * always returns null, and the static renderer substitutes ICON when the row being drawn is the
 * hovered row. setupTableColumn sizes the column from the current look-and-feel font size and, if
 * requested, installs a header renderer showing the customize icon. Every instance shares the same
 * cell renderer and header renderer objects.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.IconWithTooltipHeaderRenderer;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ArrowColumn<T> extends TosAbstractEntityColumn<T> {

    /**
     * Icon drawn in a cell only while its row is under the mouse.
     */
    public static final Icon ICON = SeahorseIconsCache.getIcon(IconFontCharacter.MENU_SMALL);

    public static final Icon HEADER_ICON = TosIconFactory.getTableHeaderCustomizeIcon();

    /**
     * Single renderer shared by all ArrowColumn instances. It decides hover from the table and row
     * passed in, not from any column field.
     */
    private static final NodeTableCellRenderer TABLE_CELL_RENDERER = (NodeTableCellRenderer) UIName.set(new NodeTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int c) {
            // Mouse position relative to t, or null when unknown. Null maps to row -1, so no row
            // matches.
            Point mousePosition = GlobalMouseTracker.getMousePosition(t);
            int hoveredRow = mousePosition == null ? -1 : t.rowAtPoint(mousePosition);
            // With the mouse over row 3, rowAtPoint gives 3, so only row 3 with a null value is
            // drawn with ICON. A non-null value is always drawn as given.
            if (hoveredRow == row && value == null) {
                value = ICON;
            }
            return super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, c);
        }
    },"ArrowColumn.2");

    private static final IconWithTooltipHeaderRenderer ICON_WITH_TOOLTIP_HEADER_RENDERER = UIName.set(new IconWithTooltipHeaderRenderer(HEADER_ICON, null),"ArrowColumn.1");

    @NonNls
    public static final String ARROW_NAME = "<arrow>";

    /**
     * Localized display name that every constructor sets as the GUI name.
     */
    public static final String ARROW_GUI_NAME = LocalizerHook.getString_u("userbase.columns.ArrowColumn.ArrowGuiName", ARROW_NAME);

    /**
     * Width in font-size units, converted to pixels against the table's current look-and-feel in
     * setupTableColumn, so the column follows the font size.
     */
    public static final float WIDTH_FS = 1f;

    protected boolean showHeaderIcon;
    private final ActionKey actionKey;

    /**
     * No header icon, with the menu action key.
     */
    public ArrowColumn() {
        this(false);
    }
    
    public ArrowColumn(boolean showHeaderIcon) {
        this(showHeaderIcon, ActionController.ACTION_MENU_KEY);
    }

    /**
     * Constructs a column that displays an arrow icon which is by default invisible, but shows on hover.
     * The supplied actionKey is reported as the column's action.
     * 
     * @param showHeaderIcon show icon in the header
     * @param actionKey key of the action to execute
     */
    public ArrowColumn(boolean showHeaderIcon, ActionKey actionKey) {
        super(null, ARROW_NAME, ColumnCategory.BASIC, false, 0, false, null);
        this.showHeaderIcon = showHeaderIcon;
        this.actionKey = actionKey;
        setGuiName(ARROW_GUI_NAME);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<T> table) {
        // Width is recomputed each time the column is set up, then fixed and made non-resizable so
        // it cannot be dragged wider.
        int width = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(table), WIDTH_FS);
        ColumnHelper.fixColumnWidth(column, width);
        column.setResizable(false);

        column.setCellRenderer(TABLE_CELL_RENDERER);

        // Without the flag the table's default header renderer stays in place.
        if (showHeaderIcon) {
            column.setHeaderRenderer(ICON_WITH_TOOLTIP_HEADER_RENDERER);
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, T entity, int offset) {
        // the icon is supplied by the renderer on hover
        return null;
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<T> selected) {
        // Position, offset and selection are ignored, so every row reports the key fixed at
        // construction.
        return actionKey;
    }

    @Override
    public boolean isHoverable() {
        // Marks the column as hover-sensitive.
        return true;
    }

    public static void setStandardArrowHeader(TosNodeTableModel<?> model) {
        // Stores HEADER_ICON as the header value under ARROW_NAME in the given model.
        model.setHeaderValue(ARROW_NAME, HEADER_ICON);
    }
}
