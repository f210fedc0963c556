/*
 * Builds pricing inputs for an equity, index or future from a QuotesProvider: root trade price,
 * interest rate, volatility index, dividend yield and days to expiration. With caching on, the
 * first result for each symbol is stored. Later calls build a new object from the cached one and
 * reset only its days to expiration. Price, rate, volatility and yield therefore stay as first
 * fetched until clear is called. Other instrument types throw IllegalArgumentException.
 */
package com.fenvetro.tos.math.spreads;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TradingTime;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class StockParametersResolver {

    private final Map<String, StockParameters> stockParamsCache;
    private final QuotesProvider quotesProvider;
    private final boolean doCaching;

    public StockParametersResolver(QuotesProvider quotesProvider, boolean doCaching) {
        this.quotesProvider = quotesProvider;
        this.doCaching = doCaching;
        this.stockParamsCache = doCaching ? new HashMap<String, StockParameters>() : null;
    }

    public StockParameters getStockParameters(@NotNull Instrument instrument, long expiration) {
        assertType(instrument);
        if (!doCaching) return calculateStockParameters(instrument, expiration, quotesProvider);
        // The cache key is the symbol alone, so calls with different expirations share one entry.
        StockParameters stockParameters = stockParamsCache.get(instrument.getSymbol());
        if (stockParameters == null) {
            stockParamsCache.put(
                    instrument.getSymbol(),
                    stockParameters = calculateStockParameters(instrument, expiration, quotesProvider));
        } else {
            // A new StockParameters is built from the cached one before its expiration is set, so
            // the stored entry keeps its own value.
            stockParameters = new StockParameters(stockParameters);
            // Long.MAX_VALUE means no expiration and yields NaN days.
            stockParameters.setDaysToExpiration(expiration != Long.MAX_VALUE ? PricingParameters.daysToExpiration(expiration, TradingTime.getMillis()) : Double.NaN);
        }
        return stockParameters;
    }

    static double calculatePercentageYield(Instrument instrument, QuotesProvider provider) {
        String symbol = instrument.getSymbol();
        // Annual dividends are the amount per payment times the payments per year. Divided by the
        // last trade price and rounded by TosMath, 0.5*4/100 gives 0.02.
        double dividends = provider.getDividendsAmount(symbol) * provider.getDividendsFrequency(symbol);
        return TosMath.round(dividends / provider.getTrade(symbol).getPrice());
    }

    static StockParameters calculateStockParameters(@NotNull Instrument instrument,
                                                    long expiration,
                                                    QuotesProvider provider) {
        assertType(instrument);
        StockParameters stockParameters = new StockParameters();
        stockParameters.setDaysToExpiration(expiration != Long.MAX_VALUE ? PricingParameters.daysToExpiration(expiration, TradingTime.getMillis()) : Double.NaN);
        stockParameters.setRootPrice(provider.getTrade(instrument.getSymbol()).getPrice());
        stockParameters.setInterestRate(provider.getInterestRate());
        stockParameters.setVolatility(provider.getVolatilityIndex(instrument.getSymbol()));
        stockParameters.setYield(calculatePercentageYield(instrument, provider));
        return stockParameters;
    }

    private static void assertType(Instrument instrument) {
        // Equity, INDEX and FUTURE pass. Anything else fails here, before any provider call.
        if (!(instrument.isEquity() || instrument.getType() == InstrumentType.INDEX || instrument.getType() == InstrumentType.FUTURE)) {
            throw new IllegalArgumentException("Equity, index or futures expected: " + instrument);
        }
    }

    /**
     * Needs a resolver built with caching on, since the map exists only then.
     */
    public void clear() {
        stockParamsCache.clear();
    }
}
