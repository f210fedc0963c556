/*
 * Part of the trading server stand-in (stubs/server): the volatility of underlyings' option series.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The volatility of an underlying as the client reads it from the underlying record: its index is
 * the volatility its price walks with, and each expiration of its options is a series whose implied
 * volatility is the mean of the volatilities those options are priced with (flat, no smile).
 */
final class Volatilities {
    private Volatilities() {
    }

    static VolatilityContainer of(Market market, String underlying, long time) {
        Map<Integer, double[]> byExpiration = new TreeMap<>();
        for (Instrument option : market.getOptions(underlying)) {
            double[] sum = byExpiration.computeIfAbsent(option.getExpirationDayId(), day -> new double[2]);
            sum[0] += market.getData(option.getSymbol()).volatility;
            sum[1]++;
        }
        List<OptionSeriesVolatility> series = new ArrayList<>();
        for (Map.Entry<Integer, double[]> e : byExpiration.entrySet())
            series.add(new OptionSeriesVolatility(underlying, e.getKey(), SettlementType.PM, 100, 100, null,
                e.getValue()[0] / e.getValue()[1], 0, 0, 0, 0, 0, 0, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                Double.NaN));
        return new VolatilityContainer(underlying, market.getData(underlying).volatility, time, series);
    }
}
