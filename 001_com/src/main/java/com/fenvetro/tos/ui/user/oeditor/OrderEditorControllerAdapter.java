/*
 * Default controller: it is not a trading server, ignores all dialog and send notifications, and
 * asks for order confirmation according to the user's ORDER_CONFIRMATION property in the action's
 * context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import org.jetbrains.annotations.NotNull;

public class OrderEditorControllerAdapter implements com.fenvetro.tos.ui.user.oeditor.OrderEditor.OrderEditorController {
    @Override
    public boolean isTradingServer() {
        return false;
    }

    @Override
    public void confirmationDialogCreated(@NotNull OrderConfirmationDialog ocd) {}

    @Override
    public void confirmationDialogClosed() {}

    @Override
    public void sendCompleted() {}

    @Override
    public boolean needOrderConfirmation(com.fenvetro.tos.ui.user.actions.ActionContext action_context) {
        // The answer follows the user's ORDER_CONFIRMATION setting read from the action's context
        // descriptor.
        return UserProperties.get(action_context.getContextDescriptor(), UserProperty.ORDER_CONFIRMATION);
    }
}
