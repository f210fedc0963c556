/*
 * A symbol action that opens the fundamentals layout, offered only when the base checks pass, the
 * layout held in the context is a FundamentalsLayout, FundamentalsLayout reports availability for
 * that context, and the context is not in on-demand mode.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolToLayoutActionItem;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.LayoutType;

/**
 * Action item to be used when user wants to 'go to fundamentals' for a symbol.
 */
public class SymbolToFundamentalsActionItem extends SymbolToLayoutActionItem {

    public SymbolToFundamentalsActionItem() {
        super(LayoutType.FUNDAMENTALS);
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();

        // The checks short-circuit in order, so the availability check runs only after the
        // instanceof test succeeds.
        return super.isAvailableFor(symbol, actionContext) &&
            layoutType.getKey().getValue(cd) instanceof FundamentalsLayout &&
            FundamentalsLayout.checkAvailability(cd) &&
            !OnDemandModeProperty.KEY.isOnDemand(cd);
    }

}
