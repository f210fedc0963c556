/*
 * Renders the "created by" table cell for SharedConfigReceivedLineageLine values. It returns one
 * reused label with the share-user icon and the user name for parent lines, and a blank label for
 * every other row.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class CreatedByCellRenderer extends ConfigurableRenderer {

    public static final String ICON_NAME = "myTradeIcon.tiny";
    /**
     * The icon is looked up in UIManager once, when the class loads, under ICON_NAME.
     */
    private static final Icon SHARE_USER_ICON = UIManager.getIcon(ICON_NAME);
    private final CustomLabel createdByLabel = new CustomLabel();
    private final JLabel blankLabel;

    public CreatedByCellRenderer() {
        super();
        createdByLabel.setIcon(SHARE_USER_ICON);
        blankLabel = new JLabel("");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

        // value of cell
        SharedConfigReceivedLineageLine tableLine = (SharedConfigReceivedLineageLine) value;

        // The same label instance is returned for every parent line, and only its text is changed.
        if (tableLine.isShownParentLine()) {
            createdByLabel.setText(tableLine.getUserName());
            return createdByLabel;
        }
        return blankLabel;
    }
}
