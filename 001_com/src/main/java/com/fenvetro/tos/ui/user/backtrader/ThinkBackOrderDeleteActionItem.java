/*
 * Deletes thinkBack orders by taking the action context's selected composites and passing them to
 * removeOrders on the editor that ThinkBackLayout publishes under ORDER_EDITOR in that context.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderDeleteActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.util.text.Actions;

import java.util.List;

public class ThinkBackOrderDeleteActionItem extends OrderDeleteActionItem {

    public ThinkBackOrderDeleteActionItem() {
        super(Actions.DELETE, CursorInfo.HAND_CURSOR.getCursor());
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        OrderEditor editor = OrderEditor.ORDER_EDITOR.getValue(actionContext.getContextDescriptor());
        List hack = actionContext.getComposites();
        editor.removeOrders(hack);
    }
}
