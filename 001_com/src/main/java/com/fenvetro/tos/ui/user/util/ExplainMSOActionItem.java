/*
 * Defines the order action that explains MSO: it is built with a localized name, the
 * EXPLAIN_MSO_ORDER symbol key and a dedicated cursor. Running it hands the action context to
 * MSOMessageManager.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;

import java.awt.Cursor;

import javax.swing.JMenuItem;

/**
 * Action item that shows the MSO explanation message
 */
public class ExplainMSOActionItem extends OrderActionItem {

    private static final String NAME = LocalizerHook.getString_u("userbase.util.ExplainMSOActionItem.Name", "Explain MSO");
    private static final Cursor CURSOR = CursorInfo.TOS_EXPL_MSO.getCursor();

    public ExplainMSOActionItem() {
        super(OrderActionItem.builder()
                .setName(NAME)
                .setSymbolKey(EXPLAIN_MSO_ORDER)
                .setCursor(CURSOR));
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // Passes the context on unchanged to MSOMessageManager.
        MSOMessageManager.showMessage(actionContext);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Returns no menu item for any context.
        return null;
    }
}
