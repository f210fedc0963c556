/*
 * Copies the text of the table cell under the mouse pointer to the clipboard through PadHelper,
 * for actions raised on a TosNodeTable; any other data container is ignored. Icon and
 * PositionHeaderEntityImpl values, like null, are copied as an empty string, and the last flag
 * passed is true outside the ADMINGUI module.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import javax.swing.Icon;

public class CopyCellActionUtil {
    private CopyCellActionUtil() {}

    public static void copyCell(ActionContext action_context) {
        if (!(action_context.getDataContainer() instanceof TosNodeTable)) {
            return;
        }
        TosNodeTable nodeTable = (TosNodeTable)action_context.getDataContainer();
        int row = nodeTable.rowAtPoint(action_context.getMouseEvent().getPoint());
        int column = nodeTable.columnAtPoint(action_context.getMouseEvent().getPoint());
        Object value = nodeTable.getValueAt(row, column);
        if (value instanceof Icon || value instanceof PositionHeaderEntityImpl) {
            value = null;
        }
        PadHelper.copyToClipboard(value == null ? "" : value.toString(), PadHelper.getDefaultColor(), false, false, !CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI));
    }
}
