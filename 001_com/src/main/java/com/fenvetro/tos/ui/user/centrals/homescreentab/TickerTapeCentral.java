/*
 * Serves quote and chart data for the home screen ticker tape. On resubscribe it merges the symbol
 * sets of all attached agents. It keeps one TickerTapeSymbolItem per symbol, then subscribes that
 * union through FullQuoteAgent for quotes and QDCentralAgent for chart records. Incoming quotes
 * and chart arrays are passed to the cached item for their symbol; data for symbols with no item
 * is dropped.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.DoubleArray;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.TickerTapeChartRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.homescreentab.ticker.TickerTapeSymbolItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * This central provides quote and chart data for home screen ticker tape feature.
 * Symbol items are kept in an internal {@link HashMap} cache by symbol.
 */
@NonNls
public class TickerTapeCentral extends BaseCentral<TickerTapeAgent> implements TickerDataListener, FullQuoteListener {
    private static final Logging log = Logging.getLogging(TickerTapeCentral.class);

    public static final PropertyKey<TickerTapeCentral> KEY = new PropertyKey<>(TickerTapeCentral.class, false);

    private final FullQuoteAgent fullQuoteAgent;
    private final QDCentralAgent qdAgent;
    /**
     * This is the last union that was applied, compared on resubscribe to skip redundant work.
     */
    private final Set<String> subscription = new HashSet<>();
    /**
     * getOrCreateItem can add items for symbols outside the subscription. These get no data and
     * are destroyed by cleanCache on the next resubscribe that changes the symbol set.
     */
    private final Map<String, TickerTapeSymbolItem> itemCache = new HashMap<>();

    public TickerTapeCentral(@NotNull ContextDescriptor cd) {
        super(cd, KEY);

        fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(this);

        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        updates.forEach((symbol, quote) -> {
            TickerTapeSymbolItem item = itemCache.get(symbol);
            if (item != null) {
                item.setQuoteData(quote);
            }
        });
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        // A fresh visitor per batch collects the chart arrays. Items are updated only after the
        // buffer is processed and released.
        RecordVisitorImpl recordVisitor = new RecordVisitorImpl();
        RecordBuffer buffer = RecordBuffer.getInstance();
        provider.retrieveData(buffer);
        recordVisitor.process(buffer);
        buffer.release();
        // Notify changes
        recordVisitor.updated.forEach((symbol, data) -> {
            TickerTapeSymbolItem item = itemCache.get(symbol);
            if (item != null) {
                item.setChartData(data);
            }
        });
    }

    @Override
    protected void resubscribeNow() {
        // For example, agents subscribed to {X, Y} and {Y, Z} give the union {X, Y, Z}.
        Set<String> subscription = new HashSet<>();
        agents.forEach(agent -> subscription.addAll(agent.getSubscription()));
        // Skipping here leaves the cache and both data subscriptions untouched.
        if (this.subscription.equals(subscription)) {
            return; // nothing to update
        }
        // Clean up item cache from no longer needed symbols
        cleanCache(subscription);
        // Add newly added symbols to cache
        updateCache(subscription);
        // Update symbol subscription...
        updateSubscription(subscription);
    }

    /**
     * Returns the cached quote model for given symbol, creating it and putting it into cache if absent.
     */
    @NotNull
    public TickerTapeSymbolItem getOrCreateItem(@NotNull String symbol) {
        // Repeated calls for one symbol return the same instance until cleanCache destroys it.
        return itemCache.computeIfAbsent(symbol, s -> new TickerTapeSymbolItem(cd, s));
    }

    @NotNull
    public Collection<TickerTapeSymbolItem> getItems() {
        return itemCache.values();
    }

    private void cleanCache(@NotNull Set<String> subscription) {
        // Removing through a copy avoids changing the map while its key set is being read. For
        // example, cache {A, B, C} and subscription {B, D} destroy A and C.
        Set<String> symbols = new HashSet<>(itemCache.keySet());
        symbols.removeAll(subscription);
        symbols.forEach(symbol -> itemCache.remove(symbol).destroy());
    }
    private void updateCache(@NotNull Set<String> subscription) {
        // Continuing the example, only D is new and gets an item.
        Set<String> symbols = new HashSet<>(subscription);
        symbols.removeAll(itemCache.keySet());
        symbols.forEach(symbol -> itemCache.put(symbol, new TickerTapeSymbolItem(cd, symbol)));
    }
    private void updateSubscription(@NotNull Set<String> subscription) {
        this.subscription.clear();
        this.subscription.addAll(subscription);
        fullQuoteAgent.setSubscription(subscription);
        // Quotes and chart records are both subscribed for the same symbol set.
        qdAgent.setTickerSubscription(TickerTapeChartRecord.getInstance(), subscription);
        log.info(String.format("Subscribed to %s", subscription));
    }

    private static class RecordVisitorImpl extends RecordVisitor {
        private final Map<String, double[]> updated = new HashMap<>();

        @Override
        public void visitTickerTapeChartRecord(TickerTapeChartRecord rec, RecordCursor cur) {
            // A record that is null, not a DoubleArray, or holding no array is logged and skipped,
            // and the other records are still processed.
            Object values = rec.getValues(cur);
            if (values == null) {
                log.warn("Values is null");
                return; // invalid data
            }
            if (!(values instanceof DoubleArray)) {
                log.warn("Expected DoubleArray, but received " + values.getClass().getName());
                return; // invalid data
            }
            double[] data = ((DoubleArray) values).getData();
            if (data == null) {
                log.warn("DoubleArray contains null data");
                return; // invalid data
            }
            // A later record for the same symbol in one batch replaces the earlier array.
            updated.put(cur.getDecodedSymbol(), data);
        }
    }
}
