package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.PlainDoubleValue;
import com.fenvetro.tos.thinkscript.data.TickerData;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API for building data bundles.
 */
public class CalculationBundleDataBuilder {
    private final TimeMachineSubscription key;
    private List<MIRecord> marketData;
    private CorpActionsHolder corpActionsHolder;
    private TickerData tickerData;
    private OptionParameters optionParameters;
    /**
     * Passed to each built CalculationBundleData without copying, so a withDV call after build
     * also changes data already built.
     */
    private final Map<CompositeCandleSymbol, Double> dvParameters = new HashMap<>();
    /**
     * Defaults to EMPTY rather than null because CalculationBundleData.isEmpty calls isEmpty on
     * both values.
     */
    private PlainDoubleValue tickSizeData = PlainDoubleValue.EMPTY;
    private PlainDoubleValue mmmData = PlainDoubleValue.EMPTY;

    /**
     * Only createBuilderFor calls this, so key is never null here.
     */
    private CalculationBundleDataBuilder(TimeMachineSubscription key) {
        this.key = key;
    }

    /**
     * Creates builder for using it to create bundle data associated to provided subscription key
     *
     * @param key subscription key to deliver data to
     * @return new instance of {@code CalculationBundleDataBuilder}
     */
    public static CalculationBundleDataBuilder createBuilderFor(TimeMachineSubscription key) {
        // Rejected here with IllegalArgumentException, so the NullPointerException check in
        // CalculationBundleData is never reached for a null key.
        if (key == null)
            throw new IllegalArgumentException("Key can't be null");
        return new CalculationBundleDataBuilder(key);
    }

    /**
     * Creates {@link CalculationBundleData} object including Market and Corporate Actions
     * @param key subscription key to deliver data to
     * @param marketData market data to deliver
     * @param corpActionsHolder corporate actions data to deliver
     * @return new instance of {@code CalculationBundleData} that allows to attach different kind of new data for calculating scripts.
     */
    public static CalculationBundleData asBundleData(
        TimeMachineSubscription key,
        List<MIRecord> marketData,
        CorpActionsHolder corpActionsHolder
    ) {
        // Goes through the with methods, so a null marketData or corpActionsHolder throws
        // IllegalArgumentException instead of falling back to an empty default.
        return
            createBuilderFor(key).
                withMarketData(marketData).
                withCorpActions(corpActionsHolder).
                build();
    }

    /**
     * Same as {@link #asBundleData(TimeMachineSubscription, List, CorpActionsHolder)}. The difference is that market data is not passed to calculation
     * @param key subscription key to deliver data to
     * @param corpActionsHolder corporate actions data to deliver
     * @return new instance of {@code CalculationBundleData} that allows to attach different kind of new data for calculating scripts.
     */
    public static CalculationBundleData asBundleData(
        TimeMachineSubscription key,
        CorpActionsHolder corpActionsHolder
    ) {
        return
            createBuilderFor(key).
                withCorpActions(corpActionsHolder).
                build();
    }

    /**
     * Same as {@link #asBundleData(TimeMachineSubscription, List, CorpActionsHolder)}. The difference is that corporate actions data is not passed to calculation
     * @param key subscription key to deliver data to
     * @param marketData market data to deliver
     * @return new instance of {@code CalculationBundleData} that allows to attach different kind of new data for calculating scripts.
     */
    public static CalculationBundleData asBundleData(
        TimeMachineSubscription key,
        List<MIRecord> marketData
    ) {
        return
            createBuilderFor(key).
                withMarketData(marketData).
                build();
    }

    /**
     * Creates finalized instance of {@link CalculationBundleData}.
     *
     * @return new instance of {@code CalculationBundleData}
     */
    public CalculationBundleData build() {
        // Parts never set get empty defaults: an empty list, a new CorpActionsHolder and
        // TickerData.empty(). optionParameters stays null. build may be called repeatedly; each
        // call makes a fresh CorpActionsHolder if none was set, but all results share
        // dvParameters.
        return new CalculationBundleData(
            key,
            marketData != null ? marketData : Collections.emptyList(),
            corpActionsHolder != null ? corpActionsHolder : new CorpActionsHolder(),
            tickerData != null ? tickerData : TickerData.empty(),
            optionParameters,
            dvParameters, tickSizeData, mmmData);
    }

    /**
     * Attaches market data for currently building {@link CalculationBundleData}.
     * @param marketData new market data instance
     * @return current instance of {@code CalculationBundleDataBuilder}
     * @see MIRecord
     */
    public CalculationBundleDataBuilder withMarketData(List<MIRecord> marketData) {
        // Market data, corporate actions and ticker data can each be set only once. A second call
        // throws IllegalStateException, even with the same value.
        if (marketData == null)
            throw new IllegalArgumentException("not null");
        if (this.marketData != null)
            throw new IllegalStateException("Market data has been already defined");

        this.marketData = marketData;
        return this;
    }

    /**
     * Attaches corporate actions data for currently building {@link CalculationBundleData}.
     * @param corpActionsHolder new corporate actions data instance
     * @return current instance of {@code CalculationBundleDataBuilder}
     */
    public CalculationBundleDataBuilder withCorpActions(CorpActionsHolder corpActionsHolder) {
        if (corpActionsHolder == null)
            throw new IllegalArgumentException("not null");
        if (this.corpActionsHolder != null)
            throw new IllegalStateException("Corp data has been already defined");
        this.corpActionsHolder = corpActionsHolder;
        return this;
    }

    /**
     * Attaches ticker data for currently building {@link CalculationBundleData}.
     * @param tickerData new ticker data instance
     * @return current instance of {@code CalculationBundleDataBuilder}
     */
    public CalculationBundleDataBuilder withTickerData(TickerData tickerData) {
        if (tickerData == null)
            throw new IllegalArgumentException("not null");
        if (this.tickerData != null)
            throw new IllegalStateException("Ticker data has been already defined");
        this.tickerData = tickerData;
        return this;
    }

    /**
     * Unlike the once-only setters, DV can be added for many symbols. A repeated symbol replaces
     * its earlier value.
     */
    public CalculationBundleDataBuilder withDV(CompositeCandleSymbol symbol, double dv) {
        if (symbol == null)
            throw new IllegalArgumentException("Symbol should not be null");
        dvParameters.put(symbol, dv);
        return this;
    }

    /**
     * Can be replaced any number of times; the last value set is the one built.
     */
    public CalculationBundleDataBuilder withTickSizeData(PlainDoubleValue data) {
        if (data == null)
            throw new IllegalArgumentException("data should not be null");
        tickSizeData = data;
        return this;
    }

    /**
     * Same rule as tick size data: null is rejected, and the last value set wins.
     */
    public CalculationBundleDataBuilder withMarketMakerMove(PlainDoubleValue data) {
        if (data == null)
            throw new IllegalArgumentException("data should not be null");
        mmmData = data;
        return this;
    }

    /**
     * Attaches option parameters data for currently building {@link CalculationBundleData}.
     * @param parameters option parameters data instance
     * @return current instance of {@code CalculationBundleDataBuilder}
     */
    public CalculationBundleDataBuilder withOptionParameters(OptionParameters parameters) {
        if (parameters == null)
            throw new IllegalArgumentException("Option parameters can't be null");
        // A second call throws IllegalArgumentException here, not the IllegalStateException of the
        // other once-only setters.
        if (optionParameters != null)
            throw new IllegalArgumentException("Option parameters has been specified earlier");

        this.optionParameters = parameters;
        return this;
    }
}
