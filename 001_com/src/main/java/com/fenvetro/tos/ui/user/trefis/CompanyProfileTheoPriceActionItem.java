/*
 * Context action that publishes a symbol's theo price adjustment on the context descriptor through
 * THEO_KEY. It runs only when a full quote entity can be found for the action context, and it is
 * offered only when ENABLED is set to true on the context and Trefis data exists for the symbol.
 * The base action runs first, then the adjustment, taken for the context's OMS, is set on
 * THEO_KEY.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolPropertyActionItem;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;

import java.awt.Component;

public class CompanyProfileTheoPriceActionItem extends SymbolPropertyActionItem {
    /**
     * Written on every successful run of the action; listeners on the context descriptor receive
     * the adjustment value.
     */
    public static final PropertyKey<Number> THEO_KEY = new AlwaysFirePropertyKey<Number>(Number.class, false);
    /**
     * Opt-in switch: only an exact true enables the action; false or no value leaves it
     * unavailable.
     */
    public static final PropertyKey<Boolean> ENABLED = new PropertyKey<>(Boolean.class);
    public CompanyProfileTheoPriceActionItem(ContextDescriptor cd, Component component) {
        super(cd, component, ACTION_NAME, false, true);
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(actionContext);
        // Without a quote entity the action does nothing, including skipping the base action.
        if (fqe != null) {
            super.executeSymbolAction(symbol, actionContext);
            ContextDescriptor cd = getContextDescriptor();
            THEO_KEY.setValue(cd, fqe.getTheoPriceAdjustment(Utils.getOms(cd)));
        }
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
        if (!super.isAvailableFor(symbol, actionContext)) {
            return false;
        }
        // Boolean.TRUE.equals treats a null value as disabled rather than failing.
        if (!Boolean.TRUE.equals(ENABLED.getValue(actionContext.getContextDescriptor()))) {
            return false;
        }
        TrefisSymbolListCentral central = TrefisSymbolListCentral.lookup(actionContext.getContextDescriptor());
        return central != null && central.isTrefisDataAvailable(symbol);
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u(
        "userbase.trefis.CompanyProfileTheoPriceActionItem.ActionName", "Use For Theo Price");
}
