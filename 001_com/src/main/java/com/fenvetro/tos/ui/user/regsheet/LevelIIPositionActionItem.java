/*
 * Menu action that, for the balances in an action context, shows the regional quote panel detached
 * and adds the balances' symbols to its tabs.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Opens the Level II panel with the symbols of the selected positions.
 */
class LevelIIPositionActionItem extends AbstractActionItem {
    @Override
    public void executeAction(ActionContext action_context) {
        // Nothing happens without balances or a mouse event, because the event's component is
        // where the detached panel is shown.
        if (action_context.getBalances().isEmpty())
            return;
        MouseEvent me = action_context.getMouseEvent();
        if (me == null)
            return;

        List<String> symbols = new ArrayList<>();
        // The exchange part is dropped from each symbol, and duplicates are kept: one entry per
        // balance, in balance order.
        for (Balance balance : action_context.getBalances()) {
            symbols.add(SymbolUtil.dropExchange(balance.getInstrument().getSymbol()));
        }
        rqp.showDetachedPanel(action_context.getMouseEvent().getComponent());
        rqp.getTabContainer().addSymbols(symbols);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Returns null in the same two cases in which executeAction does nothing.
        if (actionContext.getBalances().isEmpty())
            return null;

        MouseEvent me = actionContext.getMouseEvent();
        if (me == null)
            return null;

        JMenuItem menuItem = createSimpleActionMenu(actionContext);
        // Only the first balance decides the label. For an option, the format takes the item's
        // text as argument one and the visible symbol as argument two, so the text "Trade Grid"
        // and the symbol S give "Trade Grid for S".
        Instrument instrument = actionContext.getBalances().get(0).getInstrument();
        if (instrument.isOption())
            menuItem.setText(String.format(OPTION_ACTION_NAME, menuItem.getText(), SymbolActionItem.getVisibleSymbol(actionContext)));

        return menuItem;
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.regsheet.LevelIIPositionActionItem.ActionName", "Trade Grid");
    private static final String OPTION_ACTION_NAME = LocalizerHook.getString_u("userbase.regsheet.LevelIIPositionActionItem.OptionActionName", "%1$s for %2$s");
    private final RegionalQuotePanel rqp;

    LevelIIPositionActionItem(RegionalQuotePanel rqp) {
        super(ACTION_NAME, CursorInfo.TOS_LEVEL_II.getCursor());
        this.rqp = rqp;
    }
}
