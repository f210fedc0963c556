/*
 * Symbol action that writes the chosen symbol into the context's SymbolProperty and brings its
 * components to the front. The symbol first has its exchange dropped and then goes through the
 * future check for the context. The menuItem flag can hide the menu entry while leaving the action
 * executable.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public class SymbolPropertyActionItem extends SymbolActionItem {
    private final ContextDescriptor cd;
    /**
     * A single component is wrapped with Collections.singletonList, so this list may be
     * unmodifiable.
     */
    private final List<? extends Component> components;
    private final boolean menuItem;

    public SymbolPropertyActionItem(ContextDescriptor cd, Component component, String name, boolean allowOptionSymbol) {
        this(cd, component, name, allowOptionSymbol, true);
    }

    public SymbolPropertyActionItem(ContextDescriptor cd, Component component, String name,
                                    boolean allowOptionSymbol, boolean menuItem)
    {
        this(cd, Collections.singletonList(component), name, allowOptionSymbol, menuItem);
    }

    public SymbolPropertyActionItem(ContextDescriptor cd, List<? extends Component> components, String name,
                                    boolean allowOptionSymbol, boolean menuItem)
    {
        super(name, allowOptionSymbol);
        this.cd = cd;
        this.components = components;
        this.menuItem = menuItem;
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        // The property is set before the components come forward, and they come forward in list
        // order.
        SymbolProperty.KEY.setValue(cd, getSymbolProperty(symbol));
        components.forEach(Util::toFront);
    }

    protected String getSymbolProperty(String symbol) {
        return checkForFuture(Util.dropExchange(symbol));
    }

    /**
     * Overridable step; the default delegates to Util.checkForFuture with this item's context.
     */
    protected String checkForFuture(String symbol) {
        return Util.checkForFuture(symbol, cd);
    }

    protected ContextDescriptor getContextDescriptor() {
        return cd;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // menuItem false always yields null, whatever the symbol.
        return menuItem ? super.createActionMenu(actionContext) : null;
    }
}
