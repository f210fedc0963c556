/*
 * Removes the selected shared configuration item, by its id, from the user shared-config central
 * registered in the current context. The central is looked up through the context descriptor on
 * every call. When none is registered, the action fails with IllegalStateException rather than
 * doing nothing.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

public class HideSharedConfigActionItem extends SharedConfigColumnActionItem {

    public static final ActionKey KEY = new ActionKey("HIDE_SHARED_CONFIG_ITEM", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigItem selectedItem = getSelectedItem(actionContext);
        ContextDescriptor cd = actionContext.getContextDescriptor();

        BaseSharedConfigCentral central = UserSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);

        if (central == null) {
            throw new IllegalStateException("UserSharedConfigCentral is not initialized in current context");
        }

        central.removeItemById(selectedItem.getId());
    }
}
