package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.util.List;

/**
 * Provides common functionality and a base class for actions invoked on a shared config item.
 */
public abstract class SharedConfigColumnActionItem extends AbstractActionItem {

    protected SharedConfigColumnActionItem() {
        super("");
    }

    /**
     * The context data is taken to be a list of shared config items, and the first is returned. An
     * empty list throws.
     */
    protected SharedConfigItem getSelectedItem(ActionContext actionContext) {
        Object data = actionContext.getData();
        return ((List<SharedConfigItem>) data).get(0);
    }
}
