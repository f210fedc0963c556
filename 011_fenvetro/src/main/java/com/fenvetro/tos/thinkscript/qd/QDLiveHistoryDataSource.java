/*
 * Opens one QDAgent from a QDHistory for each trade-history subscription. It registers that agent
 * with a subscription processor, together with the candle record picked from the aggregation
 * period, and then lets a subclass attach the record listener to it. Agents live in a map keyed by
 * subscription, which subscribe, addAgent, unsubscribe and closeAgents all update. Static helpers
 * check that a subscription's composite symbol has components and route generic subscriptions to
 * unsubscribe.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.HistorySubscriptionProcessor;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class QDLiveHistoryDataSource implements QDDataSource {
    private static final Logging log = Logging.getLogging(QDLiveHistoryDataSource.class);

    private final QDHistory history;
    /**
     * Holds one agent per subscription; closeAgents closes and empties it, and unsubscribe removes
     * single entries.
     */
    private final Map<ISubscription, QDAgent> agents = new HashMap<>();
    private final SubscriptionProcessor subscriptionProcessor;

    static {
        // Debug output for this class is off from class load onward, so the debug message in
        // closeAgents is not logged unless it is switched on elsewhere.
        log.configureDebugEnabled(false);
    }

    protected QDLiveHistoryDataSource(QDHistory history, HistorySubscriptionProcessor subscriptionProcessor) {
        this.history = history;
        this.subscriptionProcessor = subscriptionProcessor;
    }

    @Override
    public void subscribe(
        TradeHistorySubscription subscription,
        RecordListener listener
    ) {
        if (!isSubscriptionSymbolValid(subscription)) {
            throw new IllegalArgumentException("Can't subscribe for invalid symbol");
        }
        // The candle record type follows the aggregation period, and the processor needs the
        // DataRecordImpl form of it.
        BaseCandleRecord candleRecord =
            CandleRecordUtil.getRecordByPeriod(subscription.getAggregationPeriod().getPeriod());
        if (!(candleRecord instanceof DataRecordImpl)) {
            throw new IllegalArgumentException("record must be instance of DataRecordImpl");
        }
        DataRecordImpl record = (DataRecordImpl) candleRecord;
        // Each subscription gets a fresh agent that has history snapshots enabled.
        QDAgent agent = history.agentBuilder()
            .withHistorySnapshot(true)
            .build();
        QDAgent prevAgent = agents.put(
            subscription,
            agent
        );
        // A subscription must not already own an agent; this is checked only when assertions are
        // enabled.
        assert prevAgent == null;
        subscriptionProcessor.subscribe(record, subscription, agent);
        // The listener is attached after the processor has subscribed the record on this agent.
        assignListener(listener, agent);
    }

    protected abstract void assignListener(RecordListener listener, QDAgent agent);

    @Override
    public void subscribeAll(
        RecordListenerFactory recordListenerFactory,
        Collection<TradeHistorySubscription> subscriptions
    ) {
        for (TradeHistorySubscription subscription : subscriptions) {
            // The loop stops at the first invalid symbol, and subscriptions made earlier in the
            // loop stay active.
            if (!isSubscriptionSymbolValid(subscription)) {
                throw new IllegalArgumentException("Can't subscribe for invalid symbol");
            }
            subscribe(subscription, recordListenerFactory.createRecordListener(subscription));
        }
    }

    @Override
    public void closeAgents() {
        if (log.debugEnabled()) {
            log.debug("All QD collectors is set null. Market central is now closed.");
        }
        // Every agent is closed before the map is emptied, so after this call no subscription has
        // an agent.
        agents.values().forEach(QDAgent::close);
        agents.clear();
    }

    @Override
    public void unsubscribe(TradeHistorySubscription subscription) {
        // An unknown subscription gives null here and nothing happens.
        QDAgent agent = unsubscribeAndDontCloseAgent(subscription);
        if (agent != null) {
            agent.close();
        }
    }

    /**
     * The processor is told to unsubscribe only if the subscription had an agent; the caller
     * becomes the owner of the returned agent and must close it.
     */
    protected QDAgent unsubscribeAndDontCloseAgent(TradeHistorySubscription subscription) {
        QDAgent agent = agents.remove(subscription);
        if (agent != null) {
            subscriptionProcessor.unsubscribe(subscription);
        }
        return agent;
    }

    @Override
    public boolean isHistoryConfigured() {
        return history != null;
    }

    /**
     * Registers an agent built elsewhere, so that closeAgents and unsubscribe close it like their
     * own.
     */
    public void addAgent(
        ISubscription subscription,
        QDAgent agent
    ) {
        QDAgent prevAgent = agents.put(subscription, agent);
        assert prevAgent == null;
    }

    public QDHistory getHistory() {
        return history;
    }

    public static boolean validateSubscriptionAndTimeMachine(TradeHistorySubscription subscription, TimeMachine timeMachine) {
        if (!isSubscriptionSymbolValid(subscription)) {
            // An empty symbol marks the time machine as erroneous, so the caller skips the
            // external subscription.
            timeMachine.setHasError(true);
            return false;
        }
        return true;
    }

    public static boolean isSubscriptionSymbolValid(TradeHistorySubscription subscription) {
        // A symbol is valid when its composite symbol has at least one component.
        return subscription.getCompositeSymbol().getComponentCount() != 0;
    }

    public static void removeFromExternalSubscription(QDLiveHistoryDataSource central,
                                                   ISubscription subscription) {
        // Only trade-history subscriptions can be removed; any other kind throws.
        if (subscription instanceof TradeHistorySubscription) {
            central.unsubscribe((TradeHistorySubscription) subscription);
        } else {
            throw new IllegalArgumentException("Unknown subscription class: " + subscription);
        }
    }
}
