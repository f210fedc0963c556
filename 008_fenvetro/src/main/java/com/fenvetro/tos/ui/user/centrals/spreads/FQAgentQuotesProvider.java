/*
 * Adapts the cached full quotes of a FullQuoteAgent into the event objects and numbers that the
 * spreads calculator requests through QuotesProvider. Most getters look up the FullQuote for the
 * symbol and return a neutral value when there is none. Quote and Trade come back with NaN prices.
 * The dividends amount and volatility index come back as NaN, and the dividend frequency as 0.
 * Theo price and summary objects are built by PriceInfoProvider without reading the agent. The
 * interest rate is read from the context's global parameters.
 */
package com.fenvetro.tos.ui.user.centrals.spreads;

import com.fenvetro.tos.data.InstrumentInterface;
import com.fenvetro.tos.live.PriceInfoProvider;
import com.fenvetro.tos.math.spreads.QuotesProvider;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.market.Trade;
import com.dxfeed.event.option.TheoPrice;

/**
 * 'Quotes' provider for spreads calculator which is based on FullQuoteAgent.
 */
class FQAgentQuotesProvider implements QuotesProvider {

    private final ContextDescriptor cd;
    private final FullQuoteAgent fqAgent;

    FQAgentQuotesProvider(ContextDescriptor _cd, FullQuoteAgent _fqAgent) {
        cd = _cd;
        fqAgent = _fqAgent;
    }

    /**
     * Builds a quote whose bid and ask start as NaN and overwrites both only when the agent has a
     * full quote, so callers never get null for an unknown symbol.
     */
    public Quote getQuote(String symbol) {
        FullQuote fullQuote = fqAgent.getFullQuote(symbol);
        Quote quote = createQuoteObject(symbol);
        if (fullQuote != null) {
            quote.setAskPrice(fullQuote.getAsk());
            quote.setBidPrice(fullQuote.getBid());
        }
        return quote;
    }

    /**
     * Same pattern as getQuote, filling only the last price.
     */
    public Trade getTrade(String symbol) {
        FullQuote fullQuote = fqAgent.getFullQuote(symbol);
        Trade trade = createTradeObject(symbol);
        if (fullQuote != null) {
            trade.setPrice(fullQuote.getLast());
        }
        return trade;
    }

    /**
     * Does not consult the agent.
     */
    public TheoPrice getTheoPrice(String symbol) {
        return PriceInfoProvider.createTheoPriceObject(symbol);
    }

    public Summary getSummary(String symbol) {
        return PriceInfoProvider.createSummaryObject(symbol);
    }

    /**
     * NaN marks an underlying with no full quote, which is distinct from a real zero amount.
     */
    public double getDividendsAmount(String underlyingSymbol) {
        FullQuote quote = fqAgent.getFullQuote(underlyingSymbol);
        if (quote == null)
            return Double.NaN;
        return quote.getDividendsAmount();
    }

    /**
     * Returns 0 when the underlying has no full quote.
     */
    public int getDividendsFrequency(String underlyingSymbol) {
        FullQuote quote = fqAgent.getFullQuote(underlyingSymbol);
        if (quote == null)
            return 0;
        return quote.getDivFreq();
    }

    public double getVolatilityIndex(String underlyingSymbol) {
        FullQuote quote = fqAgent.getFullQuote(underlyingSymbol);
        if (quote == null)
            return Double.NaN;
        return quote.getVolatilityIndex();
    }

    /**
     * Returns 999 when the instrument is null, when the underlying quote has no volatility
     * container, or when the container has no series for the expiration day, DV, SPC and
     * additional info. Returns NaN only when the agent has no full quote for the underlying.
     */
    public double getOptionSeriesVolatility(InstrumentInterface optionInstrument) {
        if (optionInstrument == null)
            return 999;
        FullQuote quote = fqAgent.getFullQuote(optionInstrument.getUnderlyingSymbol());
        if (quote == null)
            return Double.NaN;
        VolatilityContainer volatilityContainer = quote.getVolatilityContainer();
        if (volatilityContainer == null)
            return 999;
        OptionSeriesVolatility osv = volatilityContainer.get(
            optionInstrument.getExpirationDayId(), optionInstrument.getDV(),
            optionInstrument.getSPC(), optionInstrument.getAdditionalInfo());
        return osv == null ? 999 : osv.getImpliedVolatility();
    }

    /**
     * Looked up from the context on each call rather than stored.
     */
    public double getInterestRate() {
        return GlobalParametersProperty.getGlobalParameters(cd).getInterestRate();
    }

    /**
     * NaN defaults let getQuote return a usable object when no data exists.
     */
    private static Quote createQuoteObject(String symbol) {
        Quote quote = new Quote(symbol);
        quote.setAskPrice(Double.NaN);
        quote.setBidPrice(Double.NaN);
        return quote;
    }

    protected Trade createTradeObject(String symbol) {
        Trade trade = new Trade(symbol);
        trade.setPrice(Double.NaN);
        return trade;
    }
}
