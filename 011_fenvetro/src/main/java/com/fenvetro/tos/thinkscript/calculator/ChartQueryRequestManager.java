package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponse;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponseListener;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This the class that manages chart query requests for multiple entities. The manager makes sure that
 * for entity other parameters (see CompositeCandleSymbol) the only one request is done.
 */
public class ChartQueryRequestManager implements ChartQueryRequestManagerMBean {
    private static final Logging log = Logging.getLogging(ChartQueryRequestManager.class);
    /**
     * This cap is used by the single-argument constructor and can be changed later through
     * setNumMaxSubscriptions.
     */
    private static final int DEFAULT_MAX_SUBSCRIPTIONS = 100_000;
    private final ChartQueryAgent chartQueryAgent;

    public ChartQueryRequestManager(QDTicker ticker) {
        this.chartQueryAgent = new ChartQueryAgent(ticker, DEFAULT_MAX_SUBSCRIPTIONS);
    }

    public ChartQueryRequestManager(QDTicker ticker, int maxSubscriptions) {
        this.chartQueryAgent = new ChartQueryAgent(ticker, maxSubscriptions);
    }

    @Override
    public int getNumMaxSubscriptions() {
        return chartQueryAgent.getMaxSubscriptions();
    }

    @Override
    public void setNumMaxSubscriptions(int maxSubscriptions) {
        chartQueryAgent.setMaxSubscriptions(maxSubscriptions);
    }

    /**
     * Make a request to server with passed parameters using listener. Concurrent requests for the same data are absent.
     * If there is another active request for the same data, new listener will be added and
     * response will be delivered to listener after the one will be completed.
     * @param symbol composite symbol representation with extended hours and other options
     * @param period chart aggregation period
     * @param extraBarsQuantity a number of extra bars
     * @param listener listener to respond the answer
     */
    public void makeRequest(CompositeCandleSymbol symbol, ChartAggregationPeriod period, int extraBarsQuantity,
        ChartQueryResponseListener listener)
    {
        log.info("Going to submit request for " + symbol + " / " + period + " with " + extraBarsQuantity + " bars");
        // Identical symbol, period and bar count give the same key, so such requests share one
        // subscription. The caller's listener is wrapped in a delegate that removes itself after
        // its first response.
        chartQueryAgent.addListenerAndSubscribe(getChartQuerySubscriptionSymbol(symbol.toString(), period,
            extraBarsQuantity), new ChartQueryListenerDelegate(symbol, period, extraBarsQuantity, listener));
    }

    /**
     * Close the request with passed parameters using listener.
     * The request WILL be closed if this listener is the last one for the composite symbol, chart aggregation period,
     * and a number of extra bars.

     * @param symbol composite symbol representation with extended hours and other options
     * @param period chart aggregation period
     * @param extraBarsQuantity a number of extra bars
     * @param listener listener to respond the answer
     */
    public void closeRequest(CompositeCandleSymbol symbol, ChartAggregationPeriod period, int extraBarsQuantity,
        ChartQueryResponseListener listener)
    {
        log.info("Going to close request for " + symbol + " / " + period + " with " + extraBarsQuantity + " bars");
        // This builds the same key as makeRequest, so symbol, period and bar count must match the
        // values used to subscribe.
        chartQueryAgent.removeListener(getChartQuerySubscriptionSymbol(symbol.toString(), period, extraBarsQuantity),
            new ChartQueryListenerDelegate(symbol, period, extraBarsQuantity, listener));
    }

    /**
     * Removes all subscriptions from QDs.
     */
    public void close() {
        // The count is read before closing because close removes the subscriptions.
        log.info("Going to close chart query agent. " + chartQueryAgent.getSubscriptions().size() +
            " chart query subscription will be removed from QD");
        chartQueryAgent.close();
    }

    @Override
    public int getNumActiveSubscriptions() {
        return chartQueryAgent.getSubscriptions().size();
    }

    @Override
    public Set<String> getActiveSubscriptions(String subscription) {
        // This is a substring match, so an empty argument returns every active subscription key.
        return chartQueryAgent.getSubscriptions().stream().filter(s -> s.contains(subscription))
            .collect(Collectors.toSet());
    }

    @Override
    public boolean hasSubscription(String symbol, String aggregationPeriodShortName, int extraBarsQuantity) {
        ChartAggregationPeriod period = ChartAggregationPeriod.getPeriodByShortName(aggregationPeriodShortName);
        String subscription = getChartQuerySubscriptionSymbol(symbol, period, extraBarsQuantity);
        return chartQueryAgent.hasSubscription(subscription);
    }

    @Override
    public String getCachedChartQueryResponse(String symbol, String aggregationPeriodShortName,
        int extraBarsQuantity)
    {
        ChartAggregationPeriod period = ChartAggregationPeriod.getPeriodByShortName(aggregationPeriodShortName);
        String subscription = getChartQuerySubscriptionSymbol(symbol, period, extraBarsQuantity);
        ChartQueryResponse chartQueryResponse = chartQueryAgent.getCachedChartQueryResponse(subscription);
        if (chartQueryResponse == null) {
            // A readable message is returned instead of null so the MBean caller always gets text.
            return "Chart query response has not been cached for subscription: " + subscription;
        }
        return chartQueryResponse.toString();
    }

    @Override
    public int getNumActiveListeners(String symbol, String aggregationPeriodShortName, int extraBarsQuantity) {
        ChartAggregationPeriod period = ChartAggregationPeriod.getPeriodByShortName(aggregationPeriodShortName);
        String subscription = getChartQuerySubscriptionSymbol(symbol, period, extraBarsQuantity);
        return chartQueryAgent.getNumActiveListeners(subscription);
    }

    @Override
    public void clearSubscriptions() {
        chartQueryAgent.clear();
    }

    private static String getChartQuerySubscriptionSymbol(String symbol, ChartAggregationPeriod aggregationPeriod,
        int extraBarsQuantity)
    {
        // A null symbol or period throws NullPointerException and an empty symbol throws
        // IllegalArgumentException, and this also applies to the MBean lookups.
        Objects.requireNonNull(symbol);
        Objects.requireNonNull(aggregationPeriod);
        if (symbol.isEmpty()) {
            throw new IllegalArgumentException("Symbol should not be an empty string");
        }
        // For symbol S, a period with short name P and 5 extra bars, the key is "S;P;" +
        // ChartRange.NULL short name + ";5". The range part is always NULL here.
        return symbol + ";" + aggregationPeriod.getShortName() + ";" + ChartRange.NULL.getShortNameWithoutSpace() + ";" +
            extraBarsQuantity;
    }

    /**
     * This is an inner class, not a static one, because it calls closeRequest on its enclosing
     * manager.
     */
    private class ChartQueryListenerDelegate implements ChartQueryResponseListener {
        private final CompositeCandleSymbol candleSymbol;
        private final ChartAggregationPeriod period;
        private final int extraBarsQuantity;
        private final ChartQueryResponseListener listener;

        public ChartQueryListenerDelegate(CompositeCandleSymbol candleSymbol, ChartAggregationPeriod period,
            int extraBarsQuantity, ChartQueryResponseListener listener)
        {
            this.candleSymbol = candleSymbol;
            this.period = period;
            this.extraBarsQuantity = extraBarsQuantity;
            this.listener = listener;
        }

        @Override
        public void onResponse(ChartQueryResponse response) {
            log.info("Chart query answer for " + candleSymbol + " / " + period + " with " + extraBarsQuantity +
                " bars received");
            // The finally block removes the delegate even when the wrapped listener throws, so a
            // failing listener cannot keep the subscription open.
            try {
                listener.onResponse(response);
            } finally {
                // one-shot listener: unsubscribe after the first response
                closeRequest(candleSymbol, period, extraBarsQuantity, listener);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ChartQueryListenerDelegate &&
                listener.equals(((ChartQueryListenerDelegate) o).listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
