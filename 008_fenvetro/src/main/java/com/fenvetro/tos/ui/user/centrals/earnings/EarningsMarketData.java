/*
 * Immutable value for one candle in the earnings charts: open, high, low and close prices, ATM
 * straddle price, and implied and historical volatility. It also carries the symbol, fiscal
 * quarter, candle time, release time and index offset that place the candle relative to a release.
 * EarningsRecordDecoder builds one per trade history record, and chart items such as
 * EarningsCompareChartItemImpl read the values through method references. Equality covers every
 * field, so instances can serve as map values and inside the compare item's own equals.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;

/**
 * Represent the data model of single candle in earnings charts. Constructed from one EarningsTradeHistoryRecord
 */
public final class EarningsMarketData {
    private final CandleSymbol symbol;
    private final EarningsQuarter quarter;
    private final long time;
    private final long releaseTime;
    private final double open;
    private final double close;
    private final double high;
    private final double low;
    private final double atmStraddlePrice;
    private final double impliedVolatility;
    private final double historicalVolatility;
    /**
     * Position of this candle relative to the release, taken from the record's index field; the
     * Fit All chart item exposes it unchanged as its index offset.
     */
    private final int indexOffset;

    public EarningsMarketData(CandleSymbol symbol, EarningsQuarter quarter, long time, long releaseTime, double open,
        double close, double high, double low, double atmStraddlePrice, double impliedVolatility,
        double historicalVolatility, int indexOffset)
    {
        this.symbol = symbol;
        this.quarter = quarter;
        this.time = time;
        this.releaseTime = releaseTime;
        this.open = open;
        this.close = close;
        this.high = high;
        this.low = low;
        this.atmStraddlePrice = atmStraddlePrice;
        this.impliedVolatility = impliedVolatility;
        this.historicalVolatility = historicalVolatility;
        this.indexOffset = indexOffset;
    }

    public CandleSymbol getSymbol() {
        return symbol;
    }

    public EarningsQuarter getQuarter() {
        return quarter;
    }

    public long getTime() {
        return time;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getAtmStraddlePrice() {
        return atmStraddlePrice;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public double getHistoricalVolatility() {
        return historicalVolatility;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    @Override
    @NonNls
    public String toString() {
        // Only the identifying fields appear; price and volatility values are omitted, so two
        // unequal objects can print alike.
        return "EarningsMarketData{" +
            "symbol='" + symbol + '\'' +
            ", quarter=" + quarter +
            ", time=" + time +
            ", indexOffset=" + indexOffset +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EarningsMarketData that = (EarningsMarketData) o;
        // Doubles are compared with Double.compare rather than ==, so two candles whose missing
        // values are NaN still count as equal, while 0.0 and -0.0 differ; this matches
        // Double.equals, which hashCode uses through boxing, so the two stay consistent.
        return time == that.time && releaseTime == that.releaseTime &&
            Double.compare(that.open, open) == 0 && Double.compare(that.close, close) == 0 &&
            Double.compare(that.high, high) == 0 && Double.compare(that.low, low) == 0 &&
            Double.compare(that.atmStraddlePrice, atmStraddlePrice) == 0 &&
            Double.compare(that.impliedVolatility, impliedVolatility) == 0 &&
            Double.compare(that.historicalVolatility, historicalVolatility) == 0 && indexOffset == that.indexOffset &&
            Objects.equals(symbol, that.symbol) && Objects.equals(quarter, that.quarter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, quarter, time, releaseTime, open, close, high, low, atmStraddlePrice,
            impliedVolatility, historicalVolatility, indexOffset);
    }
}
