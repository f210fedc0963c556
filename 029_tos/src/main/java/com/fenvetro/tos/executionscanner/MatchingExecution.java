/*
 * Mutable holder for one trade event and the values computed for it, which ExecutionField reads
 * through its getters. The constructor is private and only createMockExecution calls it, so every
 * instance starts with mock data. Each later trade is loaded by one of the two setters, and each
 * setter overwrites every field. setOptionValues takes all the Greeks. setUnderlyingValues stores
 * NaN for the option-only values, which ExecutionField then prints as "N/A".
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.dxfeed.event.market.TimeAndSale;

public class MatchingExecution {
    /**
     * Shared stock root instrument used by every mock execution.
     */
    static final Instrument MOCK_INSTRUMENT = Instrument.createRootInstrument(InstrumentType.STOCK, 1000, "IBM", "IBM");

    private TimeAndSale timeAndSale;
    private Instrument instrument;
    private double volatility;
    private double underlyingVolatility;
    private double delta;
    private double totalDelta;
    private Integer volumePerDay;
    private Double quantityPerTrade;

    private MatchingExecution(TimeAndSale timeAndSale, Instrument instrument,
                              double volatility, double underlyingVolatility, double delta, double totalDelta,
                              Integer volumePerDay, Double quantityPerTrade) {
        this.timeAndSale = timeAndSale;
        this.instrument = instrument;
        this.volatility = volatility;
        this.underlyingVolatility = underlyingVolatility;
        this.delta = delta;
        this.totalDelta = totalDelta;
        this.volumePerDay = volumePerDay;
        this.quantityPerTrade = quantityPerTrade;
    }

    /**
     * Builds a TimeAndSale for the mock symbol with price, bid and ask of 1. Every other numeric
     * value is also 1, and the history values are non-null.
     */
    public static MatchingExecution createMockExecution() {
        final Instrument instrument = MOCK_INSTRUMENT;
        TimeAndSale timeAndSale = new TimeAndSale(instrument.getSymbol());
        timeAndSale.setPrice(1);
        timeAndSale.setAskPrice(1);
        timeAndSale.setBidPrice(1);
        return new MatchingExecution(timeAndSale, instrument, 1, 1,
            1, 1, 1, 1d);
    }

    /**
     * Replaces every field at once, so nothing from the previously loaded trade remains.
     */
    public void setOptionValues(final TimeAndSale timeAndSale,
                                         final Instrument instrument,
                                         final double volatility,
                                         final double underlyingVolatility,
                                         final double delta,
                                         final double totalDelta,
                                         final Integer volumePerDay,
                                         final Double quantityPerTrade) {
        this.timeAndSale = timeAndSale;
        this.instrument = instrument;
        this.volatility = volatility;
        this.underlyingVolatility = underlyingVolatility;
        this.delta = delta;
        this.totalDelta = totalDelta;
        this.volumePerDay = volumePerDay;
        this.quantityPerTrade = quantityPerTrade;
    }

    /**
     * Also replaces every field. The three option-only values are set to NaN so that no stale
     * Greeks from an earlier option trade remain.
     */
    public void setUnderlyingValues(final TimeAndSale timeAndSale,
                                             final Instrument instrument,
                                             final double volatility,
                                             final Integer volumePerDay,
                                             final Double quantityPerTrade) {
        this.timeAndSale = timeAndSale;
        this.instrument = instrument;
        this.volatility = volatility;
        this.volumePerDay = volumePerDay;
        this.quantityPerTrade = quantityPerTrade;
        this.underlyingVolatility = Double.NaN;
        this.delta = Double.NaN;
        this.totalDelta = Double.NaN;
    }

    public TimeAndSale getTimeAndSale() {
        return timeAndSale;
    }

    public double getVolatility() {
        return volatility;
    }

    public double getDelta() {
        return delta;
    }

    public double getUnderlyingVolatility() {
        return underlyingVolatility;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public double getTotalDelta() {
        return totalDelta;
    }

    /**
     * May be null when no history is supplied. ExecutionField then substitutes the caller's
     * default or prints "N/A".
     */
    public Integer getVolumePerDay() {
        return volumePerDay;
    }

    public Double getQuantityPerTrade() {
        return quantityPerTrade;
    }

    @Override
    public String toString() {
        return "MatchingExecution{" +
            "instrument=" + instrument +
            ", volatility=" + volatility +
            ", underlyingVolatility=" + underlyingVolatility +
            ", delta=" + delta +
            ", totalDelta=" + totalDelta +
            ", volumePerDay=" + volumePerDay +
            ", quantityPerTrade=" + quantityPerTrade +
            ", " + timeAndSale +
            "}";
    }

}
