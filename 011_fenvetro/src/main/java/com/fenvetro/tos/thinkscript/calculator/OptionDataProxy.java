/*
 * Caches option pricing for the main symbol and DV values per symbol, and forwards each accepted
 * update to the outside listeners. Subscriptions are lazy: option pricing is subscribed on the
 * first currentOptionParameters call after init, and a DV symbol on its first currentDvResult
 * call. Until an update arrives, callers get null. init switches the main subscription by
 * unsubscribing the old symbol and resetting the cache. clearDvData unsubscribes every DV symbol
 * that was requested.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.DVDataListener;
import com.fenvetro.tos.thinkscript.data.DVDataProvider;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.options.OptionDataListener;
import com.fenvetro.tos.thinkscript.options.OptionDataProvider;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class OptionDataProxy {

    private final OptionDataProvider optionDataProvider;
    private final DVDataProvider dvDataProvider;
    private final OptionDataListener externalListener;
    private final DVDataListener externalDvListener;

    /**
     * Makes sure option pricing is subscribed once per init; init resets it so the next query
     * subscribes the new symbol.
     */
    private final AtomicBoolean optionsSubscription = new AtomicBoolean(false);
    private final AtomicReference<OptionParameters> currentResult = new AtomicReference<>();
    /**
     * Must be set by init before currentOptionParameters is called, since that method reads its
     * symbol.
     */
    private TimeMachineSubscription mainSubscription;

    private final OptionDataListener mainListener = new OptionDataListener() {
        @Override
        public void onUpdate(CompositeCandleSymbol symbol, OptionParameters data) {
            // Updates for any other symbol are ignored, for example a late update for the previous
            // symbol after init switched subscriptions.
            if (mainSubscription != null && mainSubscription.getSymbol().equals(symbol)) {
                currentResult.set(data);
                externalListener.onUpdate(symbol, data);
            }
        }
    };

    private final DVDataListener mainDvListener = new DVDataListener() {
        @Override
        public void onDvUpdate(CompositeCandleSymbol symbol, double value) {
            // Only symbols that were requested have keys, so updates that arrive after clearDvData
            // are dropped.
            if (dvData.containsKey(symbol)) {
                dvData.put(symbol, value);
                externalDvListener.onDvUpdate(symbol, value);
            }
        }
    };

    /**
     * A key holding NaN means the symbol is subscribed but no value has arrived yet.
     */
    private final ConcurrentMap<CompositeCandleSymbol, Double> dvData = new ConcurrentHashMap<>();

    public OptionDataProxy(OptionDataProvider optionDataProvider, OptionDataListener externalListener,
                           DVDataProvider dvDataProvider, DVDataListener externalDvListener) {
        this.optionDataProvider = optionDataProvider;
        this.externalListener = externalListener;
        this.dvDataProvider = dvDataProvider;
        this.externalDvListener = externalDvListener;

    }

    public void init(TimeMachineSubscription mainSubscription) {
        if (this.mainSubscription != null) {
            // The old symbol is unsubscribed before the field is replaced, because the symbol is
            // read from that field.
            optionDataProvider.unsubscribeFromPricing(this.mainSubscription.getSymbol(), mainListener);
        }
        this.mainSubscription = mainSubscription;
        optionsSubscription.set(false);
        currentResult.set(null);
        clearDvData();
    }

    public void close() {
        if (mainSubscription != null) {
            optionDataProvider.unsubscribeFromPricing(mainSubscription.getSymbol(), mainListener);
        }
        clearDvData();
    }

    private void clearDvData() {
        // The map is copied and cleared before unsubscribing, so updates that arrive in the
        // meantime are already ignored.
        Map<CompositeCandleSymbol, Double> copy = new HashMap<>(dvData);
        dvData.clear();
        for (CompositeCandleSymbol symbol : copy.keySet()) {
            dvDataProvider.unsubscribe(symbol, mainDvListener);
        }
    }

    public OptionParameters currentOptionParameters() {
        // Only the first call after init subscribes; later calls just read the cached result.
        if (optionsSubscription.compareAndSet(false, true)) { // once
            optionDataProvider.subscribeForPricing(mainSubscription.getSymbol(), mainListener);
        }
        return currentResult.get();
    }

    public Double currentDvResult(CompositeCandleSymbol symbol) {
        Double currentData = dvData.get(symbol);
        if (currentData == null) {
            // putIfAbsent lets only one caller subscribe a symbol. The value read before it is
            // returned, so the first call gives null and later calls give NaN until the first
            // update arrives.
            if (dvData.putIfAbsent(symbol, Double.NaN) == null)
                dvDataProvider.subscribe(symbol, mainDvListener);
        }
        return currentData;
    }
}
