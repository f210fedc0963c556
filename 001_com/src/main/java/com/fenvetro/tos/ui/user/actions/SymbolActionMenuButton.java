/*
 * Menu button that hides the lookup and group-binding symbol actions for its context and, before
 * each popup, rebuilds the menu from ActionRegistry using the context's current symbol.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;

import java.awt.event.MouseEvent;

public class SymbolActionMenuButton extends MenuButton {
    private static final String TOOLTIP = LocalizerHook.getString_u("userbase.actions.SymbolActionMenuButton.Tooltip", "Symbol actions");
    private final ContextDescriptor cd;

    public SymbolActionMenuButton(ContextDescriptor cd) {
        this.cd = cd;
        ActionRegistry.hideAction(cd, SymbolActionItem.LOOKUP);
        ActionRegistry.hideAction(cd, SymbolActionItem.BIND_GROUP);
        setToolTipText(TOOLTIP);
    }

    @Override
    protected void beforeAction() {
        super.beforeAction();
        // ActionContext takes a mouse event; this one has the button as source and zero for id,
        // time, modifiers and coordinates.
        MouseEvent surrogateMouseEvent = new MouseEvent(this, 0, 0, 0, 0, 0, 0, false);
        ActionContext actionContext = new ActionContext(cd, ActionGroup.SYMBOL, ActionController.ACTION_MENU_KEY,
                SymbolProperty.KEY.getValue(cd), this, surrogateMouseEvent);
        // Built on every open, so the popup reflects the symbol and registrations at that moment.
        setPopupMenu(ActionRegistry.createActionMenu(actionContext));
    }
}
