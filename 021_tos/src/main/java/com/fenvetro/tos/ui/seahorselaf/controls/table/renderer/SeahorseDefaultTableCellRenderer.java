/*
 * Renders table cells as a label: for each cell, getTableCellRendererComponent picks a color
 * scheme by selection state and the font settings, then fills icon or text from the value through
 * LabelRenderer.setValue and updates the focus border. The same instance is reconfigured and
 * returned for every cell, so each call must set all state that can differ between cells. The two
 * protected getters receive the full cell context, so subclasses can vary color and font per cell.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Class converts values passed by table model to string.
 */
public class SeahorseDefaultTableCellRenderer extends LabelRenderer<Object> implements TableCellRenderer {

    protected final SeahorseTableFocusBorder focusBorder;

    public SeahorseDefaultTableCellRenderer() {
        focusBorder = new SeahorseTableFocusBorder();
        setBorder(focusBorder);
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable        table,
        Object        value,
        boolean       isSelected,
        boolean       hasFocus,
        int           row,
        int           column
    ) {
        // Without a table no cell state is applied; the renderer comes back exactly as the last
        // call left it.
        if (table == null) {
            return this;
        }

        setColorSchemeGetter(getColorSchemeGetter(table, value, isSelected, hasFocus, row, column));
        setFontSettings(getFontSettings(table, value, isSelected, hasFocus, row, column));

        setValue(value);

        focusBorder.setFocused(hasFocus);
        // The error flag is cleared on every call, so a value set for one cell on this shared
        // border does not show on later cells.
        focusBorder.setError(false);

        return this;
    }

    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(
        JTable  table,
        Object  value,
        boolean isSelected,
        boolean hasFocus,
        int     row,
        int     column
    ) {
        // Only the selection state matters here; value, focus, row and column are ignored by this
        // default.
        return isSelected ?
                SeahorseTableDefaults.TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER :
                SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER;
    }

    protected FontSettings getFontSettings(
        JTable  table,
        Object  value,
        boolean isSelected,
        boolean hasFocus,
        int     row,
        int     column
    ) {
        // Ignores the cell and returns the renderer's current font settings, so the font stays
        // unchanged unless a subclass overrides this.
        return getFontSettings();
    }

    /**
     * Implementing the UIResource marker lets Swing tell a renderer installed by the look and feel
     * from one set by application code.
     */
    public static class UIResource extends SeahorseDefaultTableCellRenderer implements javax.swing.plaf.UIResource {
    }
}
