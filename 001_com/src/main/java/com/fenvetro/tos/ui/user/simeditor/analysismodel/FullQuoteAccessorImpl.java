/*
 * Adapts a FullQuoteAgent to the FullQuoteAccessor interface for one symbol, and it fetches the
 * quote from the agent again on every call instead of holding one. Prices, dividends, yield and
 * the instrument come from the quote mapped through the agent's central. Volatility and its
 * container come from the unmapped simple quote. Beta goes through FullQuoteBetaAgent with the
 * agent's fast-beta setting, and the current time is the system wall clock.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;

class FullQuoteAccessorImpl extends FullQuoteAccessor {

    private final ContextDescriptor cd;
    private final FullQuoteAgent fullQuoteAgent;
    private final String symbol;

    FullQuoteAccessorImpl(ContextDescriptor cd, FullQuoteAgent fullQuoteAgent, String symbol) {
        this.fullQuoteAgent = fullQuoteAgent;
        this.symbol = symbol;
        this.cd = cd;
    }

    /**
     * Beta starts from getFullQuote on the agent, not the simple quote used by the private
     * helpers, and takes the value of the quote FullQuoteBetaAgent returns.
     */
    public double getBeta() {
        FullQuote fullQuote = fullQuoteAgent.getFullQuote(symbol);
        return FullQuoteBetaAgent.getUpdatedQuote(
            cd, symbol, fullQuoteAgent.isFastBeta(), fullQuote
        ).getBeta();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public double getDividends() {
        return getMappedFullQuote().getDividends();
    }

    public double getYield() {
        return getMappedFullQuote().getYield();
    }

    public double getMark(OrderManagementSystem oms) {
        return getMappedFullQuote().getMark(oms);
    }

    /**
     * Volatility values are read from the simple quote without central mapping, unlike the price
     * getters.
     */
    public double getVolatility(OrderManagementSystem oms) {
        return getFullQuote().getVolatility(oms);
    }

    public double getBid() {
        return getMappedFullQuote().getBid();
    }

    public double getAsk() {
        return getMappedFullQuote().getAsk();
    }

    public double getLast() {
        return getMappedFullQuote().getLast();
    }

    public Instrument getInstrument() {
        return getMappedFullQuote().getInstrument();
    }

    @Override
    public VolatilityContainer getVolatilityContainer() {
        return getFullQuote().getVolatilityContainer();
    }

    private FullQuote getFullQuote() {
        return fullQuoteAgent.getSimpleFullQuote(symbol);
    }

    /**
     * Every mapped getter repeats both the lookup and the mapping, so consecutive calls may see
     * different quote states.
     */
    private FullQuote getMappedFullQuote() {
        return getFullQuote().getMappedFullQuote(fullQuoteAgent.getCentral());
    }

}
