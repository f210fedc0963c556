/*
 * Abstract custom button that Active Trader buttons extend; subclasses implement tradeAction for
 * shortcut calls.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;

/**
 * Base button for active trader.
 */
public abstract class TradeActionImpl extends CustomButton implements TradeAction {
    protected TradeActionImpl() {}

    protected TradeActionImpl(String text) {
        super(text);
    }
}
