package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartItem;

import java.util.function.Function;

/**
 * Represents one item (vertical line/single point) in Earnings Fit All chart.
 * - Contains Earnings event === vertical line
 */
class EarningsFitAllChartItemImpl implements FitAllChartItem {
    private final long time;
    private final int indexOffset;

    /**
     * Reference can be null. In this case no data for this date
     */
    private final EarningsMarketData marketData;

    /**
     * Manually creates chartItem
     *
     * @param marketData data provider for ohlcv, indicators and straddle
     */
    EarningsFitAllChartItemImpl(EarningsMarketData marketData) {
        // Time and offset are read from marketData, so passing null throws NullPointerException
        // here. Use the other constructor for items without data.
        this.time = marketData.getTime();
        this.indexOffset = marketData.getIndexOffset();
        this.marketData = marketData;
    }

    /**
     *  For an item to which there is no price data, but it participates in the construction (for example, earning)
     *
     * @param time time of item
     * @param indexOffset index offset from center of release, where 0 is center
     */
    EarningsFitAllChartItemImpl(long time, int indexOffset) {
        this.time = time;
        this.indexOffset = indexOffset;
        // With no marketData, every price, volatility and straddle getter of this item returns
        // NaN.
        this.marketData = null;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getIndexOffset() {
        return indexOffset;
    }

    @Override
    public double getOpen() {
        return getDoubleValue(EarningsMarketData::getOpen);
    }

    @Override
    public double getClose() {
        return getDoubleValue(EarningsMarketData::getClose);
    }

    @Override
    public double getHigh() {
        return getDoubleValue(EarningsMarketData::getHigh);
    }

    @Override
    public double getLow() {
        return getDoubleValue(EarningsMarketData::getLow);
    }

    @Override
    public double getImpVolatility() {
        return getDoubleValue(EarningsMarketData::getImpliedVolatility);
    }

    @Override
    public double getHistoricVolatility() {
        return getDoubleValue(EarningsMarketData::getHistoricalVolatility);
    }

    @Override
    public double getStraddle() {
        return getDoubleValue(EarningsMarketData::getAtmStraddlePrice);
    }

    /**
     * Return value from marketData, if exist. Otherwise NaN
     */
    private double getDoubleValue(Function<EarningsMarketData, Double> function) {
        // NaN is the common marker for missing data in all getters. The Double from the getter is
        // unboxed here.
        if (marketData != null) {
            return function.apply(marketData);
        }
        return Double.NaN;
    }
}
