/*
 * Menu action that opens the company profile window for a symbol. It appears only when the base
 * availability check passes and the Trefis symbol list for the action's context reports data for
 * that symbol. The context descriptor from the action context is passed on to the new frame.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

public class CompanyProfileActionItem extends SymbolActionItem {

    public CompanyProfileActionItem() {
        super(CompanyProfileButton.COMPANY_PROFILE, false);
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext action_context) {
        DetachedFrame frame = TrefisMainPanel.createTrefisFrame(action_context.getContextDescriptor(), symbol);
        frame.setVisible(true);
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext action_context) {
        if (!super.isAvailableFor(symbol, action_context)) {
            return false;
        }
        TrefisSymbolListCentral central = TrefisSymbolListCentral.lookup(action_context.getContextDescriptor());
        // A missing symbol list for the context makes the action unavailable instead of failing.
        return central != null && central.isTrefisDataAvailable(symbol);
    }
}
