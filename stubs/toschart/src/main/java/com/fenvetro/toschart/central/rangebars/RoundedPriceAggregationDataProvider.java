// Stand-in for the chart engine (com.fenvetro.toschart): price aggregation data rounded to the tick size.
package com.fenvetro.toschart.central.rangebars;

import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;

import java.util.OptionalDouble;
import java.util.function.DoubleSupplier;

public class RoundedPriceAggregationDataProvider implements com.fenvetro.toschart.common.server.PriceAggregationDataProvider {
    private final PriceAggregationDataProvider delegate;
    private final DoubleSupplier tickSize;

    /**
     * @param tickSize read on each call, the tick size the range is rounded to
     */
    public RoundedPriceAggregationDataProvider(PriceAggregationDataProvider delegate, DoubleSupplier tickSize) {
        this.delegate = delegate;
        this.tickSize = tickSize;
    }

    /**
     * The range of the delegate rounded to a whole number of ticks, at least one tick.
     */
    @Override
    public OptionalDouble getAverageTrueRange(String symbol) {
        OptionalDouble range = delegate.getAverageTrueRange(symbol);
        double tick = tickSize.getAsDouble();
        if (!range.isPresent() || !(tick > 0)) {
            return range;
        }
        return OptionalDouble.of(Math.max(1, Math.round(range.getAsDouble() / tick)) * tick);
    }
}
