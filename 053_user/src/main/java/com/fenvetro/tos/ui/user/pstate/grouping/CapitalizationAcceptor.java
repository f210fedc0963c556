/*
 * Groups positions by the market capitalization of their underlying symbol, with four shared
 * instances as bands. Each band is half-open, from min_cap inclusive to max_cap exclusive, so the
 * bands do not overlap. Forex and money-market positions, and positions with no full quote, are
 * rejected and fall into no band.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;

import org.jetbrains.annotations.NonNls;

class CapitalizationAcceptor extends PositionAcceptor {
    private CapitalizationAcceptor(String name, double min_cap, double max_cap, @NonNls String configurationName) {
        // All four bands use the same fixed column configuration.
        super(name, "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE", configurationName);
        this.min_cap = min_cap;
        this.max_cap = max_cap;
    }

    static final CapitalizationAcceptor MICRO_CAP = new CapitalizationAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.CapitalizationAcceptor.MicroCap", "Micro-Cap"), 0, 2.5e8, "Micro-Cap");
    static final CapitalizationAcceptor SMALL_CAP = new CapitalizationAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.CapitalizationAcceptor.SmallCap", "Small-Cap"), 2.5e8, 2e9, "Small-Cap");
    static final CapitalizationAcceptor MID_CAP = new CapitalizationAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.CapitalizationAcceptor.MidCap", "Mid-Cap"), 2e9, 1e10, "Mid-Cap");
    /**
     * The upper bound of the last band is Long.MAX_VALUE widened to a double, about 9.22e18, so
     * any realistic cap of 1e10 or more is accepted.
     */
    static final CapitalizationAcceptor LARGE_CAP = new CapitalizationAcceptor(LocalizerHook.getString_u("usermonitor.pstate.grouping.CapitalizationAcceptor.LargeCap", "Large-Cap"), 1e10, Long.MAX_VALUE, "Large-Cap");

    private final double min_cap;
    private final double max_cap;

    @Override
    public boolean accept(ContextDescriptor cd, Position position) {
        if (position.isForex())
            return false;

        if (position.isMoneyMarket())
            return false;

        // The quote is looked up by the underlying symbol, so an option lands in the same band as
        // its underlying stock.
        FullQuote f_q = FullQuoteAgent.getFullQuote(cd, position.getUnderlyingSymbol());
        if (f_q == null)
            return false;
        double cap = f_q.getMarketCap();
        // Example: a cap of exactly 2e9 fails SMALL_CAP (needs below 2e9) and passes MID_CAP. A
        // NaN cap fails every comparison and so matches no band.
        return cap >= min_cap && cap < max_cap;
    }
}
