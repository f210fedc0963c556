/*
 * Serves one point of the earnings compare chart: for a fixed time offset it returns IV, HV, ATM
 * straddle price and close price of the candle that a given quarter has at that offset. Values
 * come from a per-quarter map of EarningsMarketData. A quarter yields a number only if it also
 * belongs to the allowed set; otherwise the result is NaN. Both collections are copied on
 * construction, so the item keeps its own snapshot.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.model.EccItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * Implementation of EccItem which can provide data for candlesticks on the compare chart for IV, HV, Straddle, Price
 */
class EarningsCompareChartItemImpl implements EccItem {
    private final long timeOffset;
    private final Map<EarningsQuarter, EarningsMarketData> dataPerQuarter;
    private final Set<EarningsQuarter> allowedQuarters;

    public EarningsCompareChartItemImpl(long timeOffset,
        Map<EarningsQuarter, EarningsMarketData>
            dataPerQuarter, Set<EarningsQuarter> allowedQuarters)
    {
        this.timeOffset = timeOffset;
        // Copying detaches the item from the caller's map and set, so later edits by the caller
        // change neither the returned values nor equals and hashCode; a null argument fails here
        // with a NullPointerException.
        this.dataPerQuarter = new HashMap<>(dataPerQuarter);
        this.allowedQuarters = new HashSet<>(allowedQuarters);
    }

    @Override
    public long getTimeOffset() {
        return timeOffset;
    }

    @Override
    public double getIV(EarningsQuarter quarter) {
        return getDoubleValue(quarter, EarningsMarketData::getImpliedVolatility);
    }

    @Override
    public double getHV(EarningsQuarter quarter) {
        return getDoubleValue(quarter, EarningsMarketData::getHistoricalVolatility);
    }

    @Override
    public double getStraddlePrice(EarningsQuarter quarter) {
        return getDoubleValue(quarter, EarningsMarketData::getAtmStraddlePrice);
    }

    @Override
    public double getStockPrice(EarningsQuarter quarter) {
        return getDoubleValue(quarter, EarningsMarketData::getClose);
    }

    private double getDoubleValue(EarningsQuarter quarter, Function<EarningsMarketData, Double> function) {
        EarningsMarketData data = dataPerQuarter.get(quarter);
        // Both checks must pass: with data for quarter A but an allowed set holding only quarter
        // B, getIV(A) gives NaN, and so does getIV(B) because B has no entry.
        if (data != null && allowedQuarters.contains(quarter)) {
            return function.apply(data);
        }
        return Double.NaN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EarningsCompareChartItemImpl that = (EarningsCompareChartItemImpl) o;
        // Equality covers the whole snapshot and relies on EarningsMarketData.equals, so two items
        // at the same offset differ once any candle value or allowed quarter differs.
        return timeOffset == that.timeOffset && Objects.equals(dataPerQuarter, that.dataPerQuarter) &&
            Objects.equals(allowedQuarters, that.allowedQuarters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeOffset, dataPerQuarter, allowedQuarters);
    }
}
