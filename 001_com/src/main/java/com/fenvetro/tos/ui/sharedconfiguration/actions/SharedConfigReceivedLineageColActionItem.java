package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigReceivedLineageLine;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.util.List;

/**
 * Provides common functionality and a base class for actions invoked on a received shared config lineage line.
 */
public abstract class SharedConfigReceivedLineageColActionItem extends AbstractActionItem {

    protected SharedConfigReceivedLineageColActionItem() {
        super(builder());
    }

    /**
     * The context data is taken to be a list of received lineage lines, and the first is returned.
     * An empty list throws.
     */
    protected SharedConfigReceivedLineageLine getSelectedItem(ActionContext actionContext) {
        Object data = actionContext.getData();
        return ((List<SharedConfigReceivedLineageLine>) data).get(0);
    }
}
