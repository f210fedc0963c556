/*
 * Wraps another calculation bundle and, on reinit, decides whether the script needs a begin date
 * from a chart query, steering the external provider's state machine around that request. The
 * provider is reset and marked as needing or not needing a query, the delegate is reinitialised,
 * and only then is the query submitted for the script's desired past bar count plus one. While the
 * query is outstanding the provider holds back feed subscriptions. The response callback applies
 * the begin date to the delegate and then releases those held subscriptions, and every other
 * method forwards straight to the delegate.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponse;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;

import java.util.List;
import java.util.function.Consumer;

/**
 * Wrapper for {@link CalculationBundle} that adds chart query begin date request management.
 * For more info, check {@link ChartQueryExternalProvider}
 */
public class ChartQueryBeginDateBundle implements CalculationBundle {

    private static final Logging log = Logging.getLogging(ChartQueryBeginDateBundle.class);

    /**
     * A subscribe-from date of 0 means the response carries no begin date, and no begin date is
     * then set up.
     */
    public static final int CHARTQUERY_NO_RESPONSE = 0;

    private final CalculationBundle delegate;
    private final ChartQueryExternalProvider externalProvider;
    private final ChartQueryRequestManager chartQueryManager;

    public ChartQueryBeginDateBundle(CalculationBundle delegate,
                                     ChartQueryExternalProvider externalProvider,
                                     ChartQueryRequestManager chartQueryManager)
    {
        this.delegate = delegate;
        this.externalProvider = externalProvider;
        this.chartQueryManager = chartQueryManager;
    }

    @Override
    public EntityTag key() {
        return delegate.key();
    }

    @Override
    public ScriptPublicApi script() {
        return delegate.script();
    }

    @Override
    public ScriptState currentState() {
        return delegate.currentState();
    }

    /**
     * The provider's clear throws IllegalStateException if subscriptions from an earlier query are
     * still held, and the required or not-required calls throw unless clear has left it
     * uninitialised, so reinit relies on the previous cycle having been fully processed.
     */
    @Override
    public void reinit(CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        // clear external provider storage
        externalProvider.clear();

        // A query is needed only for range-independent scripts on symbols whose base composite is
        // not a true composite.
        final boolean requestBeginDate = shouldBeginDateBeRequested(symbol, script());
        // The provider must be marked before delegate.reinit, so subscriptions the delegate makes
        // during reinit are held back instead of reaching the real subscriber.
        if (requestBeginDate) {
            externalProvider.chartQueryRequired();
        } else {
            externalProvider.chartQueryNotRequired();
        }

        // init
        delegate.reinit(symbol, period);

        if (requestBeginDate) {
            // Moving the provider to the requested state succeeds only from the required state set
            // above; any other state throws.
            externalProvider.chartQueryRequested();
            // One bar is added to the desirable count; for example, a desirable count of 20
            // requests 21 extra bars.
            final int extraBarsQuantity = script().getIPastOffsetLogic().getDesirableBarCount() + 1;
            log.debug("Going to submit chart query for " + symbol + " : " + period
                + " with additional " + extraBarsQuantity + " bars.");

            // The callback runs when the response arrives; symbol and period are captured for its
            // log lines.
            chartQueryManager.makeRequest(symbol, period, extraBarsQuantity, response ->
                processChartQueryResponse(response, symbol, period));
        }
    }

    /**
     * Method that will be invoked in order to process asynchronous chart queries response.
     *
     * @param response contains chart query result.
     * @param symbol symbol for which query was made.
     * @param period requested aggregation period for symbol.
     */
    private void processChartQueryResponse(ChartQueryResponse response, CompositeCandleSymbol symbol,
                                           ChartAggregationPeriod period) {
        log.debug("Received chart query response for " + symbol + " : " + period);
        // This must run before processBacklogSubscriptions, because it moves the state to answer
        // received and the held subscriptions into the backlog, and that later call needs both.
        externalProvider.onChartQueryResponseArrival();

        // The begin date is set before the backlog is released, so the delegate has it before any
        // held subscription reaches the real subscriber. A zero date skips the setup but still
        // releases the backlog.
        if (response.getSubscribeFromDate() != CHARTQUERY_NO_RESPONSE) {
            log.debug("Going to process chart query response for " + symbol + " : " + period);
            delegate.setupBeginDate(response.getSubscribeFromDate());
        } else {
            log.debug("Response for " + symbol + " : " + period + " is empty. Will be ignored");
        }
        externalProvider.processBacklogSubscriptions();
    }

    @Override
    public void calculate() {
        delegate.calculate();
    }

    @Override
    public void interrupt() {
        delegate.interrupt();
    }

    @Override
    public void setupBeginDate(long beginDate) {
        delegate.setupBeginDate(beginDate);
    }

    @Override
    public List<ThinkScriptArgumentException> getScriptErrors() {
        return delegate.getScriptErrors();
    }

    @Override
    public List<CalculationResult> calculationResults() throws ThinkScriptArgumentException {
        return delegate.calculationResults();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void addData(CalculationBundleData data) {
        // Any error from the delegate is logged with this bundle's key and rethrown unchanged.
        try {
            delegate.addData(data);
        } catch (Throwable e) {
            log.error("Unexpected error while addData for " + key(), e);
            throw e;
        }
    }

    @Override
    public DataSnapshot createScriptSnapshot() {
        return delegate.createScriptSnapshot();
    }

    private static boolean shouldBeginDateBeRequested(CompositeCandleSymbol symbol, ScriptPublicApi script) {
        return script.getScriptProperties().isRangeIndependent()
                && !symbol.getBaseComposite().isTrueComposite();
    }

    @Override
    public void addListener(BundleListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void removeListener(BundleListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public void notifyListeners(final Consumer<BundleListener> action)
    {
        delegate.notifyListeners(action);
    }
}
