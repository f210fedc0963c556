/*
 * A full quote pinned to a point in time. It reports a fixed historical time as its current time
 * and can force the legacy volatility strategy. Mark and volatility calculations that read
 * getCurrentTime or the strategy therefore see these historical settings.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.util.TradingTime;

public class HistoricalFullQuote extends FullQuote {

    private final boolean isLegacyQuote;
    private final long historical_time;

    HistoricalFullQuote(String symbol, TimingContext timingContext, ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator,
                        boolean isLegacyQuote, long historical_time) {
        super(symbol, timingContext, complexCoercedStrikeCalculator);
        this.isLegacyQuote = isLegacyQuote;
        this.historical_time = historical_time;
    }

    @Override
    public long getCurrentTime() {
        // A historical_time of 0 means none was given, so live trading time is used instead.
        if (historical_time != 0) {
            return historical_time;
        }
        return TradingTime.getMillis();
    }

    @Override
    protected VolatilityCalculationStrategy getVolatilityCalculationStrategy(OrderManagementSystem oms) {
        // With isLegacyQuote set, every oms gets LEGACY, sending mark and volatility calculations
        // down their legacy paths.
        return isLegacyQuote ? VolatilityCalculationStrategy.LEGACY : super.getVolatilityCalculationStrategy(oms);
    }

    /**
     * Package-private, like the constructor, so the code that creates the quote can set the
     * inherited underlying_quote field directly.
     */
    void setUnderlyingQuote(FullQuote underlying_quote) {
        this.underlying_quote = underlying_quote;
    }

    @Override
    public String toString() {
        return "hFullQuote{" +
                "symbol='" + getSymbol() + '\'' +
                ", high=" + getHigh() +
                ", low=" + getLow() +
                ", last=" + getLast() +
                '}';
    }
}
