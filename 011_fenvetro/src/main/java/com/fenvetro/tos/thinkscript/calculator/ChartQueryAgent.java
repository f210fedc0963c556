/*
 * Keeps QD subscriptions for chart query records keyed by symbol and passes each arriving response
 * to the listeners registered for that symbol. Callers register through addListenerAndSubscribe,
 * which subscribes, stores the listener and at once replays any response the ticker already holds.
 * Later records reach listeners through the record listener and visitor classes below. The
 * subscribed symbols form an insertion-ordered set that is trimmed toward maxSubscriptions both on
 * insert and by a purge task that runs every minute; in both cases only symbols with no listeners
 * are dropped. The symbol set and listener map are guarded by subscriptionLock, while the shared
 * record cursor is guarded by its own owner object.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponse;
import com.fenvetro.tos.thinkscript.chartquery.ChartQueryResponseListener;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.util.QDTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ChartQueryAgent {

    private static final Logging log = Logging.getLogging(ChartQueryAgent.class);

    private static final ChartQueryRecord CHART_QUERY_RECORD = ChartQueryRecord.getInstance();
    private static final SymbolCodec CODEC = CHART_QUERY_RECORD.getScheme().getCodec();

    private final QDAgent qdAgent;
    private final QDTicker qdTicker;

    /**
     * A single cursor owner is reused by every cached lookup, so getCachedChartQueryResponse locks
     * on it to keep concurrent callers from overwriting each other's cursor.
     */
    private final RecordCursor.Owner recordCursorOwner = RecordCursor.allocateOwner();

    private final Object subscriptionLock = new Object();

    private final Map<String, Set<ChartQueryResponseListener>> listenersBySymbol = new HashMap<>();
    private final ScheduledExecutorService subscriptionPurgeExecutor = Executors.newSingleThreadScheduledExecutor(
        new NamedThreadFactory("ChartQuerySubscriptionPurge"));

    /**
     * The set is insertion-ordered, so the eldest entry is the symbol subscribed first; adding an
     * existing symbol again does not move it.
     */
    private final Set<String> subscriptions = Collections.newSetFromMap(
        new LinkedHashMap<String, Boolean>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                synchronized (subscriptionLock) {
                    // LinkedHashMap asks this after each new key, so at most one entry, the
                    // eldest, is checked per insert. It is evicted only when the cap is exceeded
                    // and the symbol has no listeners, and by then removeSubscription has already
                    // dropped its QD subscription; with listeners, removeSubscription refires the
                    // cached response and the entry stays. Example: with a cap of 2 and set [A,B],
                    // adding C gives size 3, and if A has no listener it is removed, leaving
                    // [B,C].
                    return size() > maxSubscriptions && removeSubscription(eldest.getKey());
                }
            }
        }
    );
    /**
     * Only the eviction check and the purge task read this; lowering it does not trim the set at
     * once, and the next insert or purge run does.
     */
    private int maxSubscriptions;

    public ChartQueryAgent(QDTicker qdTicker, int maxSubscriptions) {
        this.qdTicker = qdTicker;
        this.maxSubscriptions = maxSubscriptions;

        qdAgent = qdTicker.agentBuilder().build();
        qdAgent.setRecordListener(new ChartQueryRecordListener());

        subscriptionPurgeExecutor.scheduleAtFixedRate(new SubscriptionPurgeTask(), SubscriptionPurgeTask.PERIOD_MINS,
            SubscriptionPurgeTask.PERIOD_MINS, TimeUnit.MINUTES);
    }

    public int getMaxSubscriptions() {
        return maxSubscriptions;
    }

    public void setMaxSubscriptions(int maxSubscriptions) {
        this.maxSubscriptions = maxSubscriptions;
    }

    /**
     * Fills the shared cursor from the ticker's stored data for the symbol and builds a response
     * from it. It returns null when the ticker holds nothing for that symbol, which callers treat
     * as no cached answer.
     */
    public ChartQueryResponse getCachedChartQueryResponse(String symbol) {
        synchronized (recordCursorOwner) {
            if (!qdTicker.getDataIfAvailable(recordCursorOwner, CHART_QUERY_RECORD, CODEC.encode(symbol), symbol)) {
                return null;
            }

            return ChartQueryResponse.createFrom(CHART_QUERY_RECORD, recordCursorOwner.cursor());
        }
    }

    /**
     * Returns a read-only view of the live set, not a copy, so it reflects later changes.
     */
    public Set<String> getSubscriptions() {
        synchronized (subscriptionLock) {
            return Collections.unmodifiableSet(subscriptions);
        }
    }

    public boolean hasSubscription(String subscription) {
        return getSubscriptions().contains(subscription);
    }

    public boolean hasListener(String subscription, ChartQueryResponseListener listener) {
        synchronized (subscriptionLock) {
            return getListenersFromSubscription(subscription).contains(listener);
        }
    }

    public int getNumActiveListeners(String subscription) {
        synchronized (subscriptionLock) {
            return getListenersFromSubscription(subscription).size();
        }
    }

    /**
     * A missing symbol yields an immutable empty set, so callers can test and iterate without null
     * checks.
     */
    private Set<ChartQueryResponseListener> getListenersFromSubscription(String symbol) {
        return Optional.ofNullable(listenersBySymbol.get(symbol)).orElse(Collections.emptySet());
    }

    /**
     * Symbols to drop are collected first and removed afterwards, because removeSubscription runs
     * inside the stream and the set cannot change while it is streamed. Symbols that still have
     * listeners stay subscribed and get their cached response refired.
     */
    public void clear() {
        synchronized (subscriptionLock) {
            Set<String> toRemove = subscriptions.stream()
                .filter(this::removeSubscription)
                .collect(Collectors.toSet());
            subscriptions.removeAll(toRemove);
        }
    }

    /**
     * The QD subscription is added on every call, even for a symbol already in the set, and adding
     * the symbol can evict an older listener-free symbol. If the listener is already registered,
     * the set add returns false and only a warning is logged; in every case listeners are then
     * sent any cached response.
     */
    public void addListenerAndSubscribe(String symbol, ChartQueryResponseListener responseListener) {
        synchronized (subscriptionLock) {
            subscriptions.add(symbol);
            qdAgent.addSubscription(getSubscriptionRecordBuffer(symbol));
            if (!listenersBySymbol.computeIfAbsent(symbol,
                l -> ConcurrentHashMap.newKeySet()).add(responseListener))    {
                log.warn("Could not add ChartQueryResponseListener for subscription " + symbol);
            }
            fireListenersIfCached(symbol);
        }
    }

    private static RecordBuffer getSubscriptionRecordBuffer(String symbol) {
        RecordBuffer subscription = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        subscription.add(CHART_QUERY_RECORD, CODEC.encode(symbol), symbol);
        return subscription;
    }

    /**
     * Returns true only when the symbol had no listeners and was unsubscribed; the caller must
     * then remove it from subscriptions itself.
     */
    private boolean removeSubscription(String symbol) {
        if (getListenersFromSubscription(symbol).isEmpty()) {
            qdAgent.removeSubscription(getSubscriptionRecordBuffer(symbol));
            listenersBySymbol.remove(symbol);
            return true;
        } else {
            fireListenersIfCached(symbol);
            return false;
        }
    }

    private void fireListenersIfCached(String symbol) {
        ChartQueryResponse response = getCachedChartQueryResponse(symbol);
        if (response == null) {
            return;
        }

        getListenersFromSubscription(symbol)
            .forEach(l -> l.onResponse(response));
    }

    /**
     * The QD subscription stays in place. Dropping the last listener only removes the map entry,
     * which lets a later eviction, purge or clear unsubscribe the symbol.
     */
    public void removeListener(String symbol, ChartQueryResponseListener responseListener) {
        synchronized (subscriptionLock) {
            Set<ChartQueryResponseListener> listeners = getListenersFromSubscription(symbol);
            listeners.remove(responseListener);
            if (listeners.isEmpty()) {
                listenersBySymbol.remove(symbol);
            }
        }
    }

    /**
     * clear runs first so that listener-free symbols are unsubscribed while the agent is still
     * open.
     */
    public void close() {
        clear();
        qdAgent.close();
        subscriptionPurgeExecutor.shutdown();
    }

    /**
     * Called for each chart query record in a delivered buffer; listeners are invoked while
     * subscriptionLock is held.
     */
    private class ChartQueryRecordVisitor extends RecordVisitor {
        public void visitChartQueryRecord(ChartQueryRecord rec, RecordCursor cur) {
            ChartQueryResponse response = ChartQueryResponse.createFrom(rec, cur);
            String symbol = QDTool.getSymbol(cur);

            synchronized (subscriptionLock) {
                getListenersFromSubscription(symbol)
                        .forEach(l -> l.onResponse(response));
            }
        }
    }

    private class ChartQueryRecordListener implements RecordListener {
        @Override
        public void recordsAvailable(RecordProvider provider) {
            // The buffer is filled by the provider, walked by a new visitor, then released.
            RecordBuffer buf = RecordBuffer.getInstance();
            provider.retrieve(buf);
            new ChartQueryRecordVisitor().process(buf);
            buf.release();
        }
    }

    /**
     * Walks subscriptions oldest first and removes listener-free symbols until the size is at most
     * maxSubscriptions. Example: with a cap of 2 and [A,B,C,D] where A has a listener, A is kept,
     * then B and C are removed, leaving [A,D].
     */
    private class SubscriptionPurgeTask implements Runnable {
        /**
         * Serves as both the initial delay and the period, so the first run comes one minute after
         * construction.
         */
        public static final int PERIOD_MINS = 1;

        @Override
        public void run() {
            int purgeCount = 0;
            boolean needsPurge;
            synchronized (subscriptionLock) {
                Iterator<String> it = subscriptions.iterator();
                needsPurge = subscriptions.size() > maxSubscriptions;
                while (it.hasNext() && subscriptions.size() > maxSubscriptions) {
                    if (removeSubscription(it.next())) {
                        it.remove();
                        purgeCount++;
                    }
                }
            }

            // Warns only when the set was over the cap and nothing at all could be removed; a
            // partial purge logs nothing.
            if (needsPurge && purgeCount == 0) {
                log.warn("Could not purge " +
                    (subscriptions.size() - maxSubscriptions) +
                    " ChartQuery subscriptions as expected. " +
                    "Subscriptions that need purging still have active listeners!");
            }
        }
    }
}
