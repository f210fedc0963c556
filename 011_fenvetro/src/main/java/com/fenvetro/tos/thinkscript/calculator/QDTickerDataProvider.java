/*
 * Multiplexes ticker listeners onto one QD agent per symbol and delivers quote and greeks updates
 * to them. subscribe and unsubscribe record (symbol, type, listener) entries under qdLock and keep
 * a per-symbol count of accepted entries. The first entry for a symbol opens an agent subscribed
 * to quote and greeks records, and the count returning to zero closes it. Each agent's record
 * listener folds one batch of records into a single TickerData, and pushUpdate hands it to the
 * listeners registered for each data type the update carries.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.records.GreeksRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.thinkscript.data.TickerData;
import com.fenvetro.tos.thinkscript.data.TickerDataClientProvider;
import com.fenvetro.tos.thinkscript.data.TickerListener;
import com.fenvetro.tos.thinkscript.data.TickerSubscriptionType;
import com.fenvetro.util.PairListenersHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class QDTickerDataProvider implements TickerDataClientProvider {
    private final QDTicker ticker;
    private final PairListenersHolder<Key, TickerListener> subscriptions = new PairListenersHolder<>();
    /**
     * Holds one open agent for each symbol that has at least one accepted subscription;
     * subscribeForQDUpdate fills it and unsubscribeFromQD empties it.
     */
    private final Map<CompositeCandleSymbol, QDAgent> agents = new HashMap<>();
    /**
     * Counts accepted (key, listener) entries per symbol across all subscription types, so one
     * listener subscribed to a symbol under two types counts as 2.
     */
    private final Map<CompositeCandleSymbol, AtomicLong> amountOfSubscriptions = new HashMap<>();
    /**
     * Guards subscriptions, agents and amountOfSubscriptions together; subscribeForQDUpdate and
     * unsubscribeFromQD take it again inside subscribe and unsubscribe, which Java allows because
     * monitors are reentrant.
     */
    private final Object qdLock = new Object();

    public QDTickerDataProvider(QDTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void subscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType, TickerListener listener) {
        Key key = new Key(symbol, subscriptionType);
        synchronized (qdLock) {
            // The counter moves only when add reports true, so a call that add rejects leaves both
            // the count and the agent untouched.
            if (subscriptions.add(key, listener)) {
                AtomicLong counter = amountOfSubscriptions.get(symbol);
                // A missing counter means the symbol has no agent yet, so the agent is opened
                // before the first increment: the first subscribe for a symbol creates counter 0,
                // opens the agent, then raises the counter to 1.
                if (counter == null) {
                    counter = new AtomicLong(0);
                    amountOfSubscriptions.put(symbol, counter);
                    subscribeForQDUpdate(symbol);
                }
                counter.incrementAndGet();
            }
        }
    }

    @Override
    public void unsubscribe(CompositeCandleSymbol symbol, TickerSubscriptionType subscriptionType, TickerListener listener) {
        Key key = new Key(symbol, subscriptionType);
        synchronized (qdLock) {
            // Only a pair that remove reports as removed decrements, so the count stays equal to
            // accepted subscribes minus matching unsubscribes.
            if (subscriptions.remove(key, listener)) {
                AtomicLong counter = amountOfSubscriptions.get(symbol);
                assert counter != null;
                // At zero the counter entry is dropped and the agent closed, so the next subscribe
                // for that symbol starts again with a fresh counter and a new agent.
                if (counter.decrementAndGet() == 0) {
                    amountOfSubscriptions.remove(symbol);
                    unsubscribeFromQD(symbol);
                }
            }
        }
    }

    /**
     * Called from the agent's record listener with one merged update; a listener registered under
     * several types that the update carries is notified once per such type.
     */
    private void pushUpdate(CompositeCandleSymbol symbol, TickerData update) {
        Set<TickerSubscriptionType> availableData = update.getAvailableData();
        for (TickerSubscriptionType type : availableData) {
            Key key = new Key(symbol, type);
            Collection<TickerListener> listeners = subscriptions.listenersByKey(key);
            for (TickerListener listener : listeners) {
                listener.onTickerDataUpdated(symbol, update);
            }
        }
    }

    private void subscribeForQDUpdate(CompositeCandleSymbol symbol) {
        synchronized (qdLock) {
            // Keeps a single agent per symbol if this is called for a symbol that already has one.
            if (agents.containsKey(symbol)) {
                return;
            }
            QDAgent agent = ticker.agentBuilder().build();
            String strSymbol = symbol.toString();
            // The same encoded symbol and string are used for both record types, so one
            // subscription buffer asks for quote and greeks of one symbol.
            int cipher = QDFactory.getDefaultScheme().getCodec().encode(strSymbol);
            RecordBuffer buffer = new RecordBuffer(RecordMode.SUBSCRIPTION);
            buffer.add(QuoteRecord.getInstance(), cipher, strSymbol);
            buffer.add(GreeksRecord.getInstance(), cipher, strSymbol);
            // The listener is set before addSubscription so the agent has a receiver in place
            // before any records are requested.
            agent.setRecordListener(new TickerDataUpdateListener(this, symbol));
            agent.addSubscription(buffer);
            agents.put(symbol, agent);
        }
    }

    private void unsubscribeFromQD(CompositeCandleSymbol symbol) {
        synchronized (qdLock) {
            // Returns quietly for a symbol with no open agent.
            if (!agents.containsKey(symbol)) {
                return;
            }
            QDAgent agent = agents.remove(symbol);
            assert agent != null;
            agent.close();
        }
    }

    public int amountOfAgents() {
        return agents.size();
    }

    /**
     * Map key pairing a symbol with a subscription type; symbol is compared with equals and type
     * by identity, and hashCode combines both, so neither may be null.
     */
    private static class Key {
        private final CompositeCandleSymbol symbol;
        private final TickerSubscriptionType type;

        private Key(CompositeCandleSymbol symbol, TickerSubscriptionType type) {
            this.symbol = symbol;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key key = (Key) o;
            if (!symbol.equals(key.symbol)) return false;
            return type == key.type;
        }

        @Override
        public int hashCode() {
            int result = symbol.hashCode();
            result = 31 * result + type.hashCode();
            return result;
        }
    }

    /**
     * Accumulates one batch of records: each visited quote or greeks record is merged into data,
     * starting from TickerData.empty(), so a batch with neither kind leaves data empty.
     */
    private static class RecordProcessor extends RecordVisitor {
        private double bid;
        private double ask;
        private double vega;
        private double gamma;
        private double rho;
        private double theta;
        private double delta;

        private TickerData data = TickerData.empty();

        public void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {
            bid = rec.getBidPrice(cur);
            ask = rec.getAskPrice(cur);
            data = TickerData.merge(data, TickerData.quoteData(bid, ask));
        }

        public void visitGreeksRecord(GreeksRecord rec, RecordCursor cur) {
            vega  = rec.getVega(cur);
            gamma = rec.getGamma(cur);
            rho   = rec.getRho(cur);
            theta = rec.getTheta(cur);
            delta = rec.getDelta(cur);
            data = TickerData.merge(data, TickerData.greekData(vega, rho, theta, delta, gamma));
        }

        public TickerData toTickerData() {
            return data;
        }
    }

    private static class TickerDataUpdateListener implements RecordListener {
        private final CompositeCandleSymbol symbol;
        private final QDTickerDataProvider tickerProvider;

        public TickerDataUpdateListener(QDTickerDataProvider tickerProvider, CompositeCandleSymbol symbol) {
            this.symbol = symbol;
            this.tickerProvider = tickerProvider;
        }

        @Override
        public void recordsAvailable(RecordProvider provider) {
            // A new processor per batch, so values never carry over from an earlier batch.
            RecordProcessor recordProcessor = new RecordProcessor();
            RecordBuffer buf = RecordBuffer.getInstance();
            try {
                provider.retrieve(buf);
                recordProcessor.process(buf);
            } finally {
                // Released in finally so the buffer is freed even when retrieve or process throws.
                buf.release();
            }
            TickerData data = recordProcessor.toTickerData();
            // Empty batches are dropped without notifying any listener.
            if (!data.isEmpty()) {
                tickerProvider.pushUpdate(symbol, data);
            }
        }
    }
}
