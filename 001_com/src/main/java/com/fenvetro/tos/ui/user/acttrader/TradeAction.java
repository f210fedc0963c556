package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;

/**
 * User-defined action invoked by some shortcut in active trader.
 */
public interface TradeAction {

    /**
     * Invokes action.
     *
     * @param shortcutKey used shortcut for action
     */
    void tradeAction(ShortcutKey shortcutKey);

}
