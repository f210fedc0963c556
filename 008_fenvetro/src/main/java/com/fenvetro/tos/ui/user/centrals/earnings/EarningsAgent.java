/*
 * Base for UI agents that follow one symbol's earnings data through EarningsCentral. Setting a
 * symbol tells the central, which sends the current data back through setInitialData. Later
 * changes arrive through onDataUpdated.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Objects;
import java.util.Optional;

public abstract class EarningsAgent extends BaseAgent<EarningsCentral> {
    protected String symbol;

    protected EarningsAgent(ContextDescriptor cd) {
        super(cd, EarningsCentral.KEY);
        Utils.checkEventDispatchThread();
    }

    public void setSymbol(String symbol) {
        // Setting the same symbol again, including null twice, does nothing and does not notify
        // the central.
        if (Objects.equals(this.symbol, symbol)) {
            return;
        }
        this.symbol = symbol;
        // Before the agent is attached to a central, the symbol is only stored.
        if (central != null) {
            central.onAgentSymbolUpdated(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode()) + "(" + symbol + ")";
    }

    Optional<CandleSymbol> getTradeSubscription() {
        // By default the agent asks for no trade history; subclasses override this to add one.
        return Optional.empty();
    }

    Optional<String> getReleasesSubscription() {
        // A null or blank symbol means no subscription. Any other symbol is returned as given,
        // without trimming.
        if (symbol == null || symbol.trim().isEmpty())
            return Optional.empty();
        return Optional.of(symbol);
    }

    abstract void onDataUpdated(EarningsCentralData data, boolean quartersUpdated);

    abstract void setInitialData(EarningsCentralData data);

}
