/*
 * Renders the instructions column as an icon-only cell. The base node-table renderer runs first,
 * then the table type decides what follows. Order editor tables keep the base output, and
 * condition tables show a gear for script conditions. Other node tables show a gear when an
 * order's first row needs details, or an add icon for a new, editable order.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.ieditor.ConditionEntity;
import com.fenvetro.tos.ui.user.ieditor.InstructionsEditorPanel;
import com.fenvetro.tos.ui.user.ieditor.OrderConditionsTable;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * <p>Renders the instructions column cells</p>
 *
 */
public class InstructionsCellRenderer extends NodeTableCellRenderer {

    private final Icon addIcon;
    /**
     * Initialized with the instance, before the constructor body sets addIcon.
     */
    private final Icon SETUP_ICON = createSetupIcon();

    public InstructionsCellRenderer() {
        addIcon = createAddIcon();
    }

    public static Icon createAddIcon() {
        return TosIconFactory.getMediumAddIcon();
    }

    public static Icon createSetupIcon() {
        return TosIconFactory.getGearIcon();
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // hasFocus is always passed as false, so the base renderer never draws the focus state.
        super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        if (table instanceof OrderEditorTable) {
            // Do not show icons there
            return this;
        }
        Icon icon = null;
        if (table instanceof OrderConditionsTable) {
            // Values in condition tables are cast to ConditionEntity; a null entity gets no icon.
            ConditionEntity entity = (ConditionEntity) value;
            if (entity != null && entity.getMethod() == OrderConditionMethod.THINKSCRIPT)
                icon = SETUP_ICON;
        } else {
            // figure out which node the value belongs to
            int offset = ((NodeTableModel) table.getModel()).getOffset(row);
            if (value instanceof OrderData && offset == 0) {
                OrderDataNode node = new OrderDataNode((OrderData) value);
                // The details gear wins over the add icon; the add icon needs an order id of 0 and
                // an editable row.
                if (OrderEntityColumnUtil.needDetailsIcon(node)) {
                    icon = SETUP_ICON;
                } else if (node.getOrderId() == 0 && InstructionsEditorPanel.isEditable((NodeTable)table, row)) {
                    icon = addIcon;
                }
            }
        }
        setIcon(icon);
        // Text is cleared so only the icon shows.
        setText(null);
        return this;
    }

    public int getPreferredWidth() {
        // minimal width of a cell that has SETUP_ICON
        setIcon(SETUP_ICON);
        return getPreferredSize().width;
    }
}
