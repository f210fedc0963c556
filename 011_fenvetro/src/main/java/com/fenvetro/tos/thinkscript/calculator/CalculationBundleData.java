/*
 * Holds one delivery of calculation input bound to a subscription key: market records, corporate
 * actions, ticker data, option parameters, per-symbol DV values, tick size and market maker move
 * values. The constructor is package-private, so instances come from CalculationBundleDataBuilder.
 * That builder fills in empty market data, corporate actions and ticker data when they are absent,
 * and defaults both plain double values to PlainDoubleValue.EMPTY. isEmpty lets a consumer tell
 * whether a delivery carries anything.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.PlainDoubleValue;
import com.fenvetro.tos.thinkscript.data.TickerData;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TouchstoneAPI: low-level API
 *
 * Container to deliver samples to calculation subsystem via {@link BundleListener}
 */
public class CalculationBundleData {

    /**
     * The subscription this data is delivered to; it is non-null once construction succeeds.
     */
    private final TimeMachineSubscription key;
    private final List<MIRecord> marketData;
    private final CorpActionsHolder corpActionsHolder;
    private final TickerData tickerData;
    private final OptionParameters optionParameters;
    private final Map<CompositeCandleSymbol, Double> dvDataMap;
    private final PlainDoubleValue tickSizeData;
    private final PlainDoubleValue mmmData;

    CalculationBundleData(TimeMachineSubscription key,
                          List<MIRecord> marketData,
                          CorpActionsHolder corpActionsHolder,
                          TickerData tickerData,
                          OptionParameters optionParameters,
                          Map<CompositeCandleSymbol, Double> dvDataMap,
                          PlainDoubleValue tickSizeData, PlainDoubleValue mmmData
    ) {
        this.tickSizeData = tickSizeData;
        this.mmmData = mmmData;
        // Only key, marketData, corpActionsHolder and dvDataMap are rejected when null, each with
        // a NullPointerException naming the argument. The other values are stored as given.
        if (key == null)
            throw new NullPointerException("key");
        if (marketData == null)
            throw new NullPointerException("marketData");
        if (corpActionsHolder == null)
            throw new NullPointerException("corpActionsHolder");
        if (dvDataMap == null)
            throw new NullPointerException("dvDataMap");
        this.key = key;
        this.marketData = marketData;
        this.corpActionsHolder = corpActionsHolder;
        this.tickerData = tickerData;
        this.optionParameters = optionParameters;
        // Wrapped as an unmodifiable view rather than a copy. Callers cannot change the map
        // through this object, but later changes to the passed map still show here.
        this.dvDataMap = Collections.unmodifiableMap(dvDataMap);
    }

    @NotNull
    public TimeMachineSubscription getKey() {
        return key;
    }

    @NotNull
    public List<MIRecord> getMarketData() {
        return marketData;
    }

    @NotNull
    public CorpActionsHolder getCorpActionsHolder() {
        return corpActionsHolder;
    }

    @NotNull
    public TickerData getTickerData() {
        return tickerData;
    }

    @Nullable
    public OptionParameters getOptionParameters() {
        return optionParameters;
    }

    @NotNull
    public Map<CompositeCandleSymbol, Double> getDvDataMap() {
        return dvDataMap;
    }

    @NotNull
    public PlainDoubleValue getTickSizeData() {
        return tickSizeData;
    }

    @NotNull
    public PlainDoubleValue getMmmData() {
        return mmmData;
    }

    /**
     * Tick size and market maker move values are left out of this text.
     */
    @Override
    public String toString() {
        return "CalculationBundleData{" +
            "key=" + key +
            ", marketData=" + marketData +
            ", corpActionsHolder=" + corpActionsHolder +
            ", tickerData=" + tickerData +
            ", dv data=" + dvDataMap +
            ", optionParameters" + optionParameters +
            '}';
    }

    /**
     * True only when every data source is empty. The key and tickerData are not checked, so data
     * holding only ticker data counts as empty. optionParameters counts as empty only when it is
     * null.
     */
    public boolean isEmpty() {
        return
            marketData.isEmpty() &&
            corpActionsHolder.isEmpty() &&
            dvDataMap.isEmpty() &&
            optionParameters == null && tickSizeData.isEmpty() && mmmData.isEmpty();
    }
}
