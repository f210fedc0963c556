/*
 * Action item for one layout type that writes the chosen symbol into the layout tab found through
 * that type's key in the action context, then brings that tab to the front. It is offered only
 * when a symbol is present and such a tab exists.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

import org.jetbrains.annotations.NotNull;

public class SymbolToLayoutActionItem extends SymbolActionItem {
    @NotNull
    protected final LayoutType layoutType;

    public SymbolToLayoutActionItem(@NotNull LayoutType layoutType) {
        super(layoutType.getTitle(), true);
        this.layoutType = layoutType;
        setIcon(layoutType.getIcon());
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        // The tab is found through the action's context descriptor, but the symbol is written into
        // the tab's own descriptor, so it is the tab that changes.
        ConfigurableTab layout = layoutType.getKey().getValue(actionContext.getContextDescriptor());
        if (layout != null) {
            ContextDescriptor layoutCd = layout.getContextDescriptor();
            SymbolProperty.KEY.setValue(layoutCd, symbol);
            Util.toFront(layout);
        }
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        return symbol != null && layoutType.getKey().getValue(cd) != null;
    }
}
