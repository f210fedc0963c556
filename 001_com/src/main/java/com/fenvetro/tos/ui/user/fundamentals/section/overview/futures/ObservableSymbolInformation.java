/*
 * Watches full quotes for one symbol and turns the latest quote into SymbolInformation on demand.
 * setSymbol replaces the FullQuoteAgent subscription, and non-visual quote updates run the
 * listener. getValue builds the information from the current quote, using a TickValueCalculator
 * that shares the same agent.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.SymbolInformation;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

class ObservableSymbolInformation {

    private final ContextDescriptor cd;
    private final Runnable changeListener;

    private final FullQuoteAgent fullQuoteAgent;
    private final TickValueCalculator tickValueCalculator;

    private String symbol;

    public ObservableSymbolInformation(ContextDescriptor cd, Runnable changeListener) {
        this.cd = cd;
        this.changeListener = changeListener;
        this.fullQuoteAgent = new FullQuoteAgent(cd);
        this.fullQuoteAgent.setListener(this::fullQuotesUpdated);
        this.tickValueCalculator = new TickValueCalculator(fullQuoteAgent);
    }

    private void fullQuotesUpdated(OrderManagementSystem oms, FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only update types are skipped, so only data changes reach the listener.
        if (!updateType.isVisual()) {
            changeListener.run();
        }
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // A null symbol subscribes to nothing, and after that no quote update can arrive to notify
        // the listener.
        fullQuoteAgent.setSubscription(symbol != null ? Collections.singleton(symbol) : Collections.emptySet());
        if (symbol == null) { // notify about the cleared symbol directly
            changeListener.run();
        }
    }

    public Optional<SymbolInformation> getValue() {
        // Empty when no symbol is set or when the agent returns no quote for it.
        return Optional.ofNullable(symbol)
            .map(fullQuoteAgent::getFullQuote)
            .map(fullQuote -> SymbolInformation.getValues(cd, symbol, fullQuote, tickValueCalculator, 1.0));
    }

}
