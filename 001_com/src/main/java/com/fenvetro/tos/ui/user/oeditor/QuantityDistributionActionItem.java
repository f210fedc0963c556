/*
 * Menu action that applies one quantity distribution policy, labelled with its description, to the
 * accounts in the action context through the allocation agent; with no accounts it builds no menu
 * item and does nothing.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import javax.swing.JMenuItem;

public class QuantityDistributionActionItem extends AbstractActionItem {
    private final OrderAllocationAgent agent;
    private final QuantityDistributionPolicy policy;

    QuantityDistributionActionItem(OrderAllocationAgent agent, QuantityDistributionPolicy policy) {
        super(policy.getDescription());
        this.agent = agent;
        this.policy = policy;
    }


    @Override
    public JMenuItem createActionMenu(ActionContext ctx) {
        // Returning null leaves the item out of the menu when there are no accounts.
        if (ctx.getAccountKeys().isEmpty()) {
            return null;
        }
        return createSimpleActionMenu(ctx);
    }


    @Override
    public void executeAction(ActionContext actionContext) {
        if (actionContext.getAccountKeys().isEmpty()) {
            return;
        }
        agent.setDistributionByPolicy(actionContext, policy);
    }
}
