/*
 * Extends price lookups with volatility, dividend and interest-rate inputs, which
 * StockParametersResolver reads to build stock parameters.
 */
package com.fenvetro.tos.math.spreads;

import com.fenvetro.tos.data.InstrumentInterface;
import com.fenvetro.tos.live.PriceInfoProvider;

public interface QuotesProvider extends PriceInfoProvider {

    double getVolatilityIndex(String symbol);

    double getOptionSeriesVolatility(InstrumentInterface instrument);

    double getDividendsAmount(String symbol);

    int getDividendsFrequency(String symbol);

    double getInterestRate();
}
