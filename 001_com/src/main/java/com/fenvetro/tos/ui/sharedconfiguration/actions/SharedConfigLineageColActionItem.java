package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLine;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.util.List;

/**
 * Provides common functionality and a base class for actions invoked on a shared config lineage line.
 */
public abstract class SharedConfigLineageColActionItem extends AbstractActionItem {
    protected SharedConfigLineageColActionItem() {
        super(builder());
    }

    /**
     * The context data is taken to be a list of lineage lines, and the first is returned. An empty
     * list throws.
     */
    protected SharedConfigLineageLine getSelectedItem(ActionContext actionContext) {
        Object data = actionContext.getData();
        return ((List<SharedConfigLineageLine>) data).get(0);
    }
}
