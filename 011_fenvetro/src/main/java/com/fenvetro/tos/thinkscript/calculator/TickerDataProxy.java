/*
 * Fans caller subscriptions out by a (subscription type, symbol) key while the underlying provider
 * only ever sees the single inner mainTickerListener. Provider updates reach mainTickerListener,
 * which wraps them with the main subscription into a CalculationBundleData and passes it to the
 * data sink. Caller listeners are reached separately, through informAllListenersAboutUpdate. init
 * must set the main subscription before any update arrives.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.TickerData;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.data.TickerListener;
import com.fenvetro.tos.thinkscript.data.TickerSubscriptionType;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.util.Pair;

import java.util.Collection;

/**
 * Proxy for ticker data subscriptions that forwards updates of the primary symbol to the data sink
 *
 * @see TickerDataClientProvider
 */
public class TickerDataProxy extends DataProxy<TickerDataProxy.PairKey, TickerListener> implements TickerDataClientProvider {

    private final TickerDataClientProvider tickerDataClientProvider;

    private final CalculationBundleDataSink dataSink;

    /**
     * Stays null until init is called; mainTickerListener uses it both to reject other base
     * symbols and to build each bundle.
     */
    private TimeMachineSubscription mainSubscription;

    private final TickerListener mainTickerListener = new TickerListener() {
        @Override
        public void onTickerDataUpdated(CompositeCandleSymbol symbol, TickerData update) {
            // An update that arrives before init has nowhere to be attributed, so it fails instead
            // of building an incomplete bundle.
            if (mainSubscription == null) {
                throw new IllegalStateException("mainSubscription");
            }
            if (!mainSubscription.getSymbol().getBaseSymbol().equals(symbol.getBaseSymbol())) {
                throw new IllegalArgumentException("Can't process data update for not primary symbol");
            }
            CalculationBundleData dataUpdate = CalculationBundleDataBuilder
                    .createBuilderFor(mainSubscription)
                    .withTickerData(update)
                    .build();
            dataSink.addData(dataUpdate);
        }
    };

    /**
     * @param dataSink object for supply data gathered by this proxy
     * @param tickerDataClientProvider underlying object performing actual ticker data subscription
     */
    public TickerDataProxy(CalculationBundleDataSink dataSink, TickerDataClientProvider tickerDataClientProvider) {
        super();
        this.dataSink = dataSink;
        this.tickerDataClientProvider = tickerDataClientProvider;
    }

    public void init(TimeMachineSubscription mainSubscription) {
        this.mainSubscription = mainSubscription;
    }

    @Override
    public void subscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType, TickerListener listener) {
        // The underlying provider is subscribed only when listeners.add reports true, and always
        // with mainTickerListener, never with the caller's listener.
        if (listeners.add(new PairKey(subscriptionType, symbol), listener)) {
            tickerDataClientProvider.subscribe(symbol, subscriptionType, mainTickerListener);
        }
    }

    @Override
    public void unsubscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType, TickerListener listener) {
        PairKey key = new PairKey(subscriptionType, symbol);
        if (listeners.remove(key, listener)) {
            // The underlying subscription is dropped only once no caller listener remains under
            // this key, so other listeners on the same key keep receiving data.
            if (listeners.listenersByKey(key).isEmpty()) {
                tickerDataClientProvider.unsubscribe(symbol, subscriptionType, mainTickerListener);
            }
        }
    }

    public void informAllListenersAboutUpdate(CompositeCandleSymbol symbol, TickerData update) {
        // Each data type present in the update selects its own key, so a listener registered under
        // two of those types for this symbol is called twice with the same update.
        for (TickerSubscriptionType type : update.getAvailableData()) {
            PairKey key = new PairKey(type, symbol);
            Collection<TickerListener> copy = listeners.listenersByKey(key);
            for (TickerListener listener : copy) {
                listener.onTickerDataUpdated(symbol, update);
            }
        }
    }

    public int amountOfListeners() {
        return listeners.amountOfPairs();
    }

    public static class PairKey extends Pair<TickerSubscriptionType, CompositeCandleSymbol> {

        private PairKey(TickerSubscriptionType type, CompositeCandleSymbol symbol) {
            super(type, symbol);
        }

    }

}
