/*
 * Renders the lineage table's menu-icon column so that only the line under the mouse shows the
 * popup icon and every other cell is blank. The two labels are created once and returned for every
 * cell.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class LineageIconRenderer extends ConfigurableRenderer {
    private static final Icon POPUP_ICON = TosIconFactory.getIcon(IconFontCharacter.MENU);
    private final JLabel iconLabel = new JLabel();
    private final JLabel blankLabel;

    public LineageIconRenderer() {
        iconLabel.setIcon(POPUP_ICON);
        blankLabel = new JLabel("");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
        // Because of this cast, the renderer works only inside a SharedConfigLineageTable.
        SharedConfigLineageTable sclTable = (SharedConfigLineageTable) table;
        // This is a reference comparison: the cell value must be the very object the table tracks
        // as under the mouse.
        if (sclTable.getLineUnderMouse() == value) {
            return iconLabel;
        } else {
            return blankLabel;
        }
    }
}
