/*
 * Context-menu action that opens the market depth gadget for the symbols of the selected balances.
 * It first subscribes market depth to those symbols and then shows the gadget. With no balances
 * the menu item is not created and the action does nothing.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.MarketDepthSubscription;
import com.fenvetro.tos.ui.user.tface.GadgetStackPanel;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenuItem;

public class PositionRegionalQuotesActionItem extends PositionActionItem {

    public PositionRegionalQuotesActionItem(GadgetStackPanel panel) {
        super(PositionActionItem.builder().setName(GadgetType.MARKET_DEPTH.getVisibleName()));
        this.panel = panel;
    }

    @Override
    public void executeAction(ActionContext action_context) {
        if (action_context.getBalances().isEmpty()) {
            return;
        }
        // The set removes duplicates, so a symbol that appears in several balances is subscribed
        // only once.
        Set<String> symbols = new HashSet<>();
        for (Balance balance : action_context.getBalances()) {
            symbols.add(balance.getInstrument().getSymbol());
        }
        // The subscription is set before the gadget is shown.
        MarketDepthSubscription.KEY.getValue(action_context.getContextDescriptor()).subscribe(symbols);
        panel.showGadget(GadgetType.MARKET_DEPTH);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        if (actionContext.getBalances().isEmpty()) {
            // Returning null leaves this item out of the menu when nothing is selected.
            return null;
        }
        JMenuItem menu = createSimpleActionMenu(actionContext);
        // The base name and the visible symbol fill the format, so name X and symbol Y give "X for
        // Y".
        menu.setText(String.format(S_FOR_S, menu.getText(), SymbolActionItem.getVisibleSymbol(actionContext)));
        return menu;
    }

    /**
     * The localized format uses positional arguments, so a translation can put the symbol before
     * the name.
     */
    private static final String S_FOR_S = LocalizerHook.getString_u("userbase.pstate.PositionRegionalQuotesActionItem.SForS", "%1$s for %2$s");
    private final GadgetStackPanel panel;

}
