/*
 * A symbol action named "Company News" that opens the live-news gadget in the given
 * GadgetStackPanel, sets its symbol and brings the panel forward.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.GadgetStackPanel;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;

public class SymbolNewsActionItem extends SymbolActionItem {

    public SymbolNewsActionItem(GadgetStackPanel panel) {
        super(ACTION_NAME, false);
        this.panel = panel;
    }

    @Override
    protected void executeSymbolAction(String symbol, ActionContext action_context) {
        SwitchableTraderInterfacePanel gadgetPanel = panel.showGadget(GadgetType.LIVE_NEWS);
        // If the panel returns no gadget, the symbol is not applied and the panel is not raised.
        if (gadgetPanel != null) {
            gadgetPanel.setLiveNewsSymbol(symbol);
            Util.toFront(panel);
        }
    }

    /**
     * Although declared below the constructor, this static field is initialized when the class
     * loads, so super sees the localized name.
     */
    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.SymbolNewsActionItem.ActionName", "Company News");
    private GadgetStackPanel panel;
}
