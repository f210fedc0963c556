/*
 * Action that sends a symbol to the earnings layout.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolToLayoutActionItem;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.LayoutType;

public class SymbolToEarningsActionItem extends SymbolToLayoutActionItem {
  public SymbolToEarningsActionItem() {
    super(LayoutType.EARNINGS);
  }

  @Override
  protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
    ContextDescriptor cd = actionContext.getContextDescriptor();
    return super.isAvailableFor(symbol, actionContext) && EarningsModel.isEarningsAllowed(cd) &&
        !OnDemandModeProperty.KEY.isOnDemand(cd);
  }
}
