// Stand-in for com.dxfeed.api.impl.DXEndpointImpl of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.api.impl;

import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.event.market.MarketEvent;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.TimeAndSale;
import com.dxfeed.event.market.Trade;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * An endpoint over the given quote-data collectors, whose feed the client's code attaches its
 * subscriptions to. The symbols of an attached subscription are subscribed, through agents of the
 * subscription's own, to the records its event types come from (see {@link RecordEvents}): quotes
 * and trades on the ticker, time and sales from the time of subscribing on and the whole order
 * books on the history. The records the agents take become events handed to the subscription's
 * listeners through the executor; {@link DXFeed#getLastEvent} answers from the ticker.
 */
public class DXEndpointImpl extends DXEndpoint {
    private final Role role;
    private final List<QDCollector> collectors;
    private final DXFeed feed = new Feed();
    private volatile Executor executor = Runnable::run;

    public DXEndpointImpl(Role role, QDCollector... collectors) {
        this.role = role;
        this.collectors = Collections.unmodifiableList(Arrays.asList(collectors.clone()));
    }

    @Override
    public DXEndpointImpl executor(Executor executor) {
        this.executor = executor;
        return this;
    }

    @Override
    public DXFeed getFeed() {
        return feed;
    }

    /**
     * Returns the first collector of the kind, or null when there is none.
     */
    private QDCollector collector(QDContract contract) {
        for (QDCollector collector : collectors)
            if (collector != null && collector.getContract() == contract)
                return collector;
        return null;
    }

    @Override
    public String toString() {
        return "DXEndpoint{" + role + ", " + collectors + "}";
    }

    private class Feed extends DXFeed {
        private final Map<DXFeedSubscription<?>, Agents> agents = new ConcurrentHashMap<>();

        @Override
        protected void symbolsAdded(DXFeedSubscription<?> subscription, Set<?> symbols) {
            agents.computeIfAbsent(subscription, Agents::new).change(symbols, true);
        }

        @Override
        protected void symbolsRemoved(DXFeedSubscription<?> subscription, Set<?> symbols) {
            Agents a = agents.get(subscription);
            if (a != null)
                a.change(symbols, false);
        }

        @Override
        public void detachSubscription(DXFeedSubscription<?> subscription) {
            super.detachSubscription(subscription);
            Agents a = agents.remove(subscription);
            if (a != null)
                a.close();
        }

        @Override
        public <E extends MarketEvent> E getLastEvent(E event) {
            QDCollector ticker = collector(QDContract.TICKER);
            String name = event instanceof Quote ? RecordEvents.QUOTE : event instanceof Trade ? RecordEvents.TRADE : null;
            if (!(ticker instanceof QDTicker) || name == null || event.getEventSymbol() == null)
                return event;
            DataScheme scheme = ticker.getScheme();
            DataRecord record = scheme.findRecordByName(name);
            RecordCursor.Owner owner = RecordCursor.allocateOwner();
            String symbol = event.getEventSymbol();
            if (record == null ||
                !((QDTicker) ticker).getDataIfAvailable(owner, record, scheme.getCodec().encode(symbol), symbol))
                return event;
            if (event instanceof Quote)
                RecordEvents.fillQuote((Quote) event, owner.cursor());
            else
                RecordEvents.fillTrade((Trade) event, owner.cursor());
            return event;
        }

        /**
         * The agents of one subscription, one for each kind of collector its events come from.
         */
        private class Agents {
            private final DXFeedSubscription<?> subscription;
            private final Map<QDContract, QDAgent> byContract = new EnumMap<>(QDContract.class);

            Agents(DXFeedSubscription<?> subscription) {
                this.subscription = subscription;
            }

            synchronized void change(Set<?> symbols, boolean add) {
                for (Class<?> eventType : subscription.getEventTypes()) {
                    QDContract contract = RecordEvents.contract(eventType);
                    QDCollector collector = contract == null ? null : collector(contract);
                    if (collector == null)
                        continue;
                    QDAgent agent = byContract.computeIfAbsent(contract, c -> build(collector));
                    // Time and sales are wanted from now on, the orders of a book all.
                    long from = eventType == TimeAndSale.class ? System.currentTimeMillis() / 1000 << 32 : 0;
                    RecordBuffer sub = RecordBuffer.getInstance(contract == QDContract.HISTORY ?
                        RecordMode.HISTORY_SUBSCRIPTION : RecordMode.SUBSCRIPTION);
                    DataScheme scheme = collector.getScheme();
                    for (DataRecord record : RecordEvents.records(scheme, eventType))
                        for (Object symbol : symbols) {
                            String s = String.valueOf(symbol);
                            sub.add(record, scheme.getCodec().encode(s), s).setTime(from);
                        }
                    if (add)
                        agent.addSubscription(sub);
                    else
                        agent.removeSubscription(sub);
                    sub.release();
                }
            }

            private QDAgent build(QDCollector collector) {
                QDAgent agent = collector.agentBuilder().withHistorySnapshot(true).build();
                DataScheme scheme = collector.getScheme();
                agent.setRecordListener(provider -> {
                    RecordBuffer buffer = RecordBuffer.getInstance();
                    provider.retrieve(buffer);
                    List<MarketEvent> events = new ArrayList<>();
                    for (RecordCursor cursor; (cursor = buffer.next()) != null; ) {
                        MarketEvent event = RecordEvents.toEvent(cursor,
                            scheme.getCodec().decode(cursor.getCipher(), cursor.getSymbol()));
                        // A removed time and sale (such as an empty snapshot) is no trade.
                        if (event == null || event instanceof TimeAndSale && EventFlag.REMOVE_EVENT.in(cursor.getEventFlags()))
                            continue;
                        if (subscription.getEventTypes().contains(event.getClass()))
                            events.add(event);
                    }
                    buffer.release();
                    if (!events.isEmpty())
                        executor.execute(() -> deliver(subscription, events));
                });
                return agent;
            }

            synchronized void close() {
                for (QDAgent agent : byContract.values())
                    agent.close();
                byContract.clear();
            }
        }
    }
}
