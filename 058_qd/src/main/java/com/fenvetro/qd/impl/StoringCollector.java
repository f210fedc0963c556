package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of the collectors that keep what their distributors publish: the
 * {@link QDContract#TICKER ticker} and the {@link QDContract#HISTORY history}.
 * <p>
 * Agents subscribe to records and symbols, with the time the records are wanted from for records
 * with time. The collector keeps the records published for the records and symbols that some agent
 * is subscribed to, and forgets them when the last agent unsubscribes. A record published goes to
 * the agents subscribed to its record and symbol (from a time at or before its own); an agent that
 * subscribes gets at once what the collector keeps for its subscription. Distributors hear of the
 * first agent to subscribe to a record and symbol, of an agent that subscribes to it from before
 * the time they heard of, and of the last to unsubscribe. Listeners are
 * told outside the collector's lock, on the thread that changed the subscription or published the
 * records; what they throw goes to the error handler.
 */
public abstract class StoringCollector extends AbstractCollector {
    private volatile Agent[] agents = new Agent[0];
    private final List<Distributor> distributors = new CopyOnWriteArrayList<>();
    /**
     * The number of agents subscribed to each record and symbol.
     */
    private final Map<Key, Integer> total = new HashMap<>();

    protected StoringCollector(DataScheme scheme) {
        super(scheme);
    }

    @Override
    public QDAgent.Builder agentBuilder() {
        return new QDAgent.Builder() {
            private boolean historySnapshot;

            @Override
            public QDAgent.Builder withHistorySnapshot(boolean historySnapshot) {
                this.historySnapshot = historySnapshot;
                return this;
            }

            @Override
            public QDAgent build() {
                Agent agent = new Agent(historySnapshot);
                synchronized (lock) {
                    agents = added(agents, agent);
                }
                return agent;
            }
        };
    }

    @Override
    public QDDistributor.Builder distributorBuilder() {
        return new QDDistributor.Builder() {
            private QDFilter filter;

            @Override
            public QDDistributor.Builder withFilter(QDFilter filter) {
                this.filter = filter;
                return this;
            }

            @Override
            public QDDistributor build() {
                Distributor distributor = new Distributor(filter);
                synchronized (lock) {
                    for (Key key : total.keySet())
                        if (distributor.accepts(key))
                            distributor.added.pending.put(key, minTime(key));
                    distributors.add(distributor);
                }
                return distributor;
            }
        };
    }

    @Override
    public boolean examineSubscription(SubscriptionVisitor visitor) {
        synchronized (lock) {
            for (Key key : total.keySet()) {
                if (!visitor.hasCapacity())
                    return true;
                visitor.visitRecord(key.record, key.cipher, key.symbol, minTime(key));
            }
            return false;
        }
    }

    @Override
    public void close() {
        for (Agent agent : agents)
            agent.close();
        for (Distributor distributor : distributors)
            distributor.close();
    }

    // ========== what the kinds of collector keep ==========

    /**
     * Keeps the published record, whose record and symbol some agent is subscribed to. Holds the
     * lock.
     *
     * @return whether the record is handed on to the subscribed agents
     */
    protected abstract boolean store(Key key, RecordCursor cursor);

    /**
     * Appends what the collector keeps for the record and symbol, from the time on, to the queue of
     * an agent that has just subscribed. Holds the lock.
     *
     * @param historySnapshot whether the agent takes the history snapshot flags
     */
    protected abstract void snapshot(Key key, long time, boolean historySnapshot, RecordBuffer queue);

    /**
     * Forgets what the collector keeps for the record and symbol. Holds the lock.
     */
    protected abstract void forget(Key key);

    /**
     * Returns whether an agent subscribed to the record's record and symbol from the time takes it.
     */
    protected boolean isWanted(RecordCursor cursor, long time) {
        return true;
    }

    /**
     * Returns the event flags of the record as an agent takes them.
     */
    protected int deliveredFlags(int eventFlags, boolean historySnapshot) {
        return eventFlags;
    }

    private long minTime(Key key) {
        long time = Long.MAX_VALUE;
        for (Agent agent : agents) {
            Long t = agent.subscription.get(key);
            if (t != null)
                time = Math.min(time, t);
        }
        return time == Long.MAX_VALUE ? 0 : time;
    }

    /**
     * Counts the key in or out of the total subscription; the distributors hear of the first agent
     * to subscribe and of the last to unsubscribe. Holds the lock.
     */
    private void changeTotal(Key key, long time, boolean add, List<Runnable> notices) {
        int count = total.getOrDefault(key, 0) + (add ? 1 : -1);
        if (count > 0)
            total.put(key, count);
        else
            total.remove(key);
        if (add ? count != 1 : count != 0)
            return;
        if (!add)
            forget(key);
        tellDistributors(key, time, add, notices);
    }

    /**
     * Tells the distributors that accept the key that it is added from the time, or removed. Holds
     * the lock.
     */
    private void tellDistributors(Key key, long time, boolean add, List<Runnable> notices) {
        for (Distributor distributor : distributors) {
            if (!distributor.accepts(key))
                continue;
            Changes changes = add ? distributor.added : distributor.removed;
            Changes opposite = add ? distributor.removed : distributor.added;
            // An addition that the distributor has not retrieved yet is taken back instead; a removal
            // is taken back and the addition still sent, as the kept data is already forgotten.
            if ((opposite.pending.remove(key) == null || add) && changes.pending.put(key, time) == null &&
                changes.pending.size() == 1)
                changes.scheduleNotice(notices);
        }
    }

    private class Agent extends QueueAgent {
        /**
         * The time each record and symbol is wanted from.
         */
        final Map<Key, Long> subscription = new HashMap<>();
        private final boolean historySnapshot;
        private boolean closed;

        Agent(boolean historySnapshot) {
            this.historySnapshot = historySnapshot;
        }

        @Override
        public void addSubscription(RecordSource source) {
            changeSubscription(read(source), true, false);
        }

        @Override
        public void removeSubscription(RecordSource source) {
            changeSubscription(read(source), false, false);
        }

        @Override
        public void setSubscription(RecordSource source) {
            changeSubscription(read(source), true, true);
        }

        private Map<Key, Long> read(RecordSource source) {
            Map<Key, Long> keys = new LinkedHashMap<>();
            RecordCursor cursor;
            while ((cursor = source.next()) != null)
                keys.put(new Key(cursor), cursor.getRecord().hasTime() ? cursor.getTime() : 0);
            return keys;
        }

        private void changeSubscription(Map<Key, Long> keys, boolean add, boolean replace) {
            List<Runnable> notices = new ArrayList<>();
            boolean snapshotTaken = false;
            synchronized (lock) {
                if (closed)
                    return;
                if (replace) {
                    for (Iterator<Map.Entry<Key, Long>> it = subscription.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<Key, Long> e = it.next();
                        if (!keys.containsKey(e.getKey())) {
                            it.remove();
                            changeTotal(e.getKey(), e.getValue(), false, notices);
                        }
                    }
                }
                for (Map.Entry<Key, Long> e : keys.entrySet()) {
                    Key key = e.getKey();
                    if (!add) {
                        if (subscription.remove(key) != null)
                            changeTotal(key, e.getValue(), false, notices);
                        continue;
                    }
                    boolean held = total.containsKey(key);
                    long from = held ? minTime(key) : 0;
                    Long old = subscription.put(key, e.getValue());
                    if (old == null)
                        changeTotal(key, e.getValue(), true, notices);
                    // Records from before the time the distributors heard of are wanted now too.
                    if (held && e.getValue() < from)
                        tellDistributors(key, e.getValue(), true, notices);
                    if (old == null || old > e.getValue()) {
                        synchronized (queue) {
                            int size = queue.size();
                            snapshot(key, e.getValue(), historySnapshot, queue);
                            snapshotTaken |= queue.size() > size;
                        }
                    }
                }
            }
            runAll(notices);
            if (snapshotTaken)
                notifyListener();
        }

        @Override
        public void close() {
            List<Runnable> notices = new ArrayList<>();
            synchronized (lock) {
                if (closed)
                    return;
                closed = true;
                for (Map.Entry<Key, Long> e : subscription.entrySet())
                    changeTotal(e.getKey(), e.getValue(), false, notices);
                subscription.clear();
                agents = removed(agents, this);
            }
            runAll(notices);
        }

        /**
         * Hands the record to the agent when it is subscribed to it. Holds the lock.
         *
         * @return whether the agent took it
         */
        boolean deliver(Key key, RecordCursor cursor) {
            Long time = subscription.get(key);
            if (time == null || !isWanted(cursor, time))
                return false;
            synchronized (queue) {
                queue.append(cursor).setEventFlags(deliveredFlags(cursor.getEventFlags(), historySnapshot));
            }
            return true;
        }

        @Override
        public void setRecordListener(RecordListener listener) {
            this.listener = listener;
            boolean held;
            synchronized (queue) {
                held = queue.current() != null;
            }
            if (listener != null && held)
                notifyListener();
        }
    }

    private class Distributor implements QDDistributor {
        private final QDFilter filter;
        final Changes added = new Changes();
        final Changes removed = new Changes();

        Distributor(QDFilter filter) {
            this.filter = filter;
        }

        boolean accepts(Key key) {
            return filter == null || filter.acceptRecord(key.record, key.cipher, key.symbol);
        }

        @Override
        public void process(RecordSource source) {
            Set<Agent> receivers = new LinkedHashSet<>();
            synchronized (lock) {
                RecordCursor cursor;
                while ((cursor = source.next()) != null) {
                    Key key = new Key(cursor);
                    // Records that no agent is subscribed to are not kept.
                    if (!total.containsKey(key) || !store(key, cursor))
                        continue;
                    for (Agent agent : agents) {
                        if (agent.deliver(key, cursor))
                            receivers.add(agent);
                    }
                }
            }
            for (Agent agent : receivers)
                agent.notifyListener();
        }

        @Override
        public SubscriptionProvider getAddedSubscriptionProvider() {
            return added;
        }

        @Override
        public SubscriptionProvider getRemovedSubscriptionProvider() {
            return removed;
        }

        @Override
        public void close() {
            distributors.remove(this);
        }
    }

    /**
     * The changes of the subscription a distributor has not retrieved yet, with their times.
     */
    private class Changes extends NoticeProvider {
        final Map<Key, Long> pending = new LinkedHashMap<>();

        @Override
        public boolean retrieveSubscription(SubscriptionVisitor visitor) {
            synchronized (lock) {
                Iterator<Map.Entry<Key, Long>> it = pending.entrySet().iterator();
                while (it.hasNext() && visitor.hasCapacity()) {
                    Map.Entry<Key, Long> e = it.next();
                    it.remove();
                    visitor.visitRecord(e.getKey().record, e.getKey().cipher, e.getKey().symbol, e.getValue());
                }
                return !pending.isEmpty();
            }
        }

        @Override
        public void setSubscriptionListener(SubscriptionListener listener) {
            this.listener = listener;
            boolean held;
            synchronized (lock) {
                held = !pending.isEmpty();
            }
            if (listener != null && held)
                notifyListener();
        }
    }
}
