/*
 * Symbol action that unmutes its context, sets the context's symbol the way its parent does, and
 * then queues expansion of the order entry tools through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryToolsContainer;

import java.awt.Component;

public class SliderUpActionItem extends SymbolPropertyActionItem {
    private final boolean allowEmptySymbol;

    public SliderUpActionItem(ContextDescriptor cd, Component component, String name, boolean menuItem) {
        this(cd, component, name, menuItem, false);
    }

    public SliderUpActionItem(ContextDescriptor cd, Component component, String name, boolean menuItem, boolean allowEmptySymbol) {
        super(cd, component, name, false, menuItem);
        this.allowEmptySymbol = allowEmptySymbol;
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
        // With allowEmptySymbol true this accepts any symbol, including null and option symbols,
        // which the parent would otherwise reject because the constructor passes allowOptionSymbol
        // as false.
        return allowEmptySymbol || super.isAvailableFor(symbol, actionContext);
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        getContextDescriptor().setMuted(false);
        super.executeSymbolAction(symbol, actionContext);
        Threads.invokeLater(() -> OrderEntryToolsContainer.setExpanded(getContextDescriptor(), true));
    }
}
