/*
 * Drives a begin-date bundle through one reinit whose chart query comes back empty. It checks that
 * the subscription the wrapped bundle registered during reinit still reaches the external
 * subscriber, and that a second reinit does not throw. The collaborators are dynamic proxies or
 * overridden classes, so no feed is queried and the test answers the captured query listener
 * itself.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.qd.QDFactory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponse;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponseListener;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;
import org.junit.jupiter.api.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ChartQueryBeginDateBundleTest {

    @Test
    void emptyResponseStillForwardsTheHeldSubscriptions() {
        // Records what the provider forwards, so the assertion sees exactly which subscriptions
        // got through.
        List<ISubscription> forwarded = new ArrayList<>();
        ChartQueryExternalProvider provider = new ChartQueryExternalProvider(new ExternalSubscriber() {
            @Override public void addToExternalSubscription(ISubscription subscription) { forwarded.add(subscription); }
            @Override public void removeFromExternalSubscription(ISubscription subscription) { forwarded.remove(subscription); }
            @Override public void close() { }
        });
        ISubscription subscription = visitor -> { };

        // A range-independent script whose init subscribes to one feed.
        ScriptProperties properties = new ScriptProperties();
        properties.put(ScriptProperty.IS_RANGE_INDEPENDENT, true);
        // Reports 10 desirable bars and depth 0 for every offset type. With the range-independent
        // flag, these are what the script proxy hands the bundle.
        IPastOffsetLogic offsetLogic = new IPastOffsetLogic() {
            @Override public int getDesirableBarCount() { return 10; }
            @Override public int getMaxDepth(ScriptOffsetType offsetType) { return 0; }
        };
        // Other methods return null, and a proxy throws NullPointerException when null is returned
        // for a primitive return type.
        ScriptPublicApi script = proxy(ScriptPublicApi.class, (p, m, a) ->
            m.getName().equals("getScriptProperties") ? properties
                : m.getName().equals("getIPastOffsetLogic") ? offsetLogic : null);
        // Its reinit registers the subscription through the provider, standing in for a script
        // whose init subscribes to a feed.
        CalculationBundle delegate = proxy(CalculationBundle.class, (p, m, a) -> {
            if (m.getName().equals("script"))
                return script;
            if (m.getName().equals("reinit"))
                provider.addToExternalSubscription(subscription);
            return null;
        });

        AtomicReference<ChartQueryResponseListener> listener = new AtomicReference<>();
        ChartQueryRequestManager manager = new ChartQueryRequestManager(QDFactory.getDefaultFactory().tickerBuilder()
            .withScheme(ThinkorswimDataScheme.getInstance()).build()) {
            // Keeps the listener instead of sending a query, so the test decides when the response
            // comes and what it holds.
            @Override
            public void makeRequest(CompositeCandleSymbol symbol, ChartAggregationPeriod period, int extraBarsQuantity,
                                    ChartQueryResponseListener responseListener) {
                listener.set(responseListener);
            }
        };
        ChartQueryBeginDateBundle bundle = new ChartQueryBeginDateBundle(delegate, provider, manager);
        CompositeCandleSymbol symbol = CompositeCandleSymbol.parseComposite("AAPL");

        bundle.reinit(symbol, null);
        // The no-response marker with zero counts models a query that returned nothing.
        listener.get().onResponse(new ChartQueryResponse(ChartQueryBeginDateBundle.CHARTQUERY_NO_RESPONSE, 0, 0, 0));

        assertEquals(List.of(subscription), forwarded);
        assertDoesNotThrow(() -> bundle.reinit(symbol, null));
    }

    /**
     * Wraps the handler in a dynamic proxy that implements only the given interface.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
