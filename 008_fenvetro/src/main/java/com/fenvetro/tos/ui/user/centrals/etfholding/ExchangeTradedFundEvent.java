/*
 * Carries one update from the central to its agents: a SYMBOLS event holds the symbol list and a
 * null fund, and an ETF event holds one fund (possibly null) and null symbols.
 */
package com.fenvetro.tos.ui.user.centrals.etfholding;

import com.fenvetro.tos.data.etfholding.ExchangeTradedFund;

import java.util.Collections;
import java.util.List;

public class ExchangeTradedFundEvent {
    private final ExchangeTradedFundEvent.Type type;
    private final List<String> symbols;
    private final ExchangeTradedFund fund;

    public ExchangeTradedFundEvent(ExchangeTradedFundEvent.Type type, List<String> symbols, ExchangeTradedFund fund) {
        this.type = type;
        // Wraps the list in a read-only view instead of copying it, so callers cannot change it
        // but still see later changes to the source list.
        this.symbols = symbols == null ? null : Collections.unmodifiableList(symbols);
        this.fund = fund;
    }

    ExchangeTradedFundEvent.Type getType() {
        return type;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public ExchangeTradedFund getFund() {
        return fund;
    }

    public enum Type {
        ETF, SYMBOLS
    }
}
