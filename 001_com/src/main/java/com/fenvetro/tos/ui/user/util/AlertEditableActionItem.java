package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;

import java.util.Collections;

/**
 * Opens the alert editor on a copy produced by createNewAlert, not on the selected alert itself.
 */
public abstract class AlertEditableActionItem extends AlertActionItem {

    protected AlertEditableActionItem(String actionName) {
        super(actionName, OrderEditor.ALERT_EDITOR, null);
    }

    /**
     * Creates new similar alert based on given 'alert'
     * @param alert - instance of {@link OrderDataNode} representing alert
     * @return new {@link OrderDataNode} instance for editing
     */
    protected abstract OrderDataNode createNewAlert(OrderDataNode alert);

    @Override
    public void executeAction(ActionContext action_context) {
        OrderDataNode alert = getAlert(getComposite(action_context));
        OrderDataNode newAlert = createNewAlert(alert);
        // The new context carries the copy as its composite and keeps the original group and mouse
        // event.
        ActionContext newActionContext = new ActionContext(action_context.getContextDescriptor(),
                action_context.getBaseActionGroup(), newAlert, action_context.getMouseEvent());
        setOrdersForEditing(newActionContext, Collections.singleton(newAlert));
    }

}
