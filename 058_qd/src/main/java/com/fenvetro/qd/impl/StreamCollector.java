/*
 * Passes published records directly into the queues of subscribed agents and reports changes of
 * the total subscription to distributors. Each Agent keeps its own set of keys. changeTotal counts
 * the agents per key in total; when a key gets its first subscriber or loses its last, it records
 * the change in each accepting Distributor's added or removed Changes, cancelling a pending
 * opposite change. Distributor.process matches records against agents under the collector's lock
 * and wakes their listeners after releasing it. Changes hands pending keys to a visitor and is
 * drained under the same lock.
 */
package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The {@link QDContract#STREAM stream} collector: each record a distributor publishes goes to every
 * agent subscribed at that moment to its record and symbol (or, with wildcards enabled, to the
 * wildcard symbol of its record), in the order published; nothing is kept for agents that
 * subscribe later. Listeners are told outside the collector's lock, on the thread that changed the
 * subscription or published the records.
 */
public class StreamCollector extends AbstractCollector implements QDStream {
    /**
     * Reassigned only under the lock. Volatile so that close() reads the latest array without
     * taking the lock.
     */
    private volatile Agent[] agents = new Agent[0];
    /**
     * Copy-on-write so that close() can iterate it while Distributor.close removes entries.
     */
    private final List<Distributor> distributors = new CopyOnWriteArrayList<>();
    /**
     * The number of agents subscribed to each record and symbol.
     */
    private final Map<Key, Integer> total = new HashMap<>();
    /**
     * Volatile because wants() reads it under the lock, while setEnableWildcards writes it without
     * the lock.
     */
    private volatile boolean enableWildcards;

    public StreamCollector(DataScheme scheme) {
        super(scheme);
    }

    @Override
    public QDContract getContract() {
        return QDContract.STREAM;
    }

    /**
     * Hands the records and symbols the agents are subscribed to, with time 0.
     */
    @Override
    public boolean examineSubscription(SubscriptionVisitor visitor) {
        // Returns true when the visitor runs out of capacity with keys still unvisited, and false
        // when all keys were visited. The order follows HashMap iteration.
        synchronized (lock) {
            for (Key key : total.keySet()) {
                if (!visitor.hasCapacity())
                    return true;
                visitor.visitRecord(key.record, key.cipher, key.symbol, 0);
            }
            return false;
        }
    }

    @Override
    public void setEnableWildcards(boolean enableWildcards) {
        this.enableWildcards = enableWildcards;
    }

    @Override
    public QDAgent.Builder agentBuilder() {
        // Only build is implemented. The agent joins the agent array under the lock before it is
        // returned.
        return () -> {
            Agent agent = new Agent();
            synchronized (lock) {
                agents = added(agents, agent);
            }
            return agent;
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
                    // A new distributor gets every already subscribed key that its filter accepts
                    // as a pending addition. Doing this under the lock keeps changeTotal from
                    // running between this scan and the add.
                    for (Key key : total.keySet())
                        if (distributor.accepts(key))
                            distributor.added.pending.add(key);
                    distributors.add(distributor);
                }
                return distributor;
            }
        };
    }

    @Override
    public void close() {
        // Closing each agent drops its subscription, which queues removals on the distributors
        // that are still open.
        for (Agent agent : agents)
            agent.close();
        for (Distributor distributor : distributors)
            distributor.close();
    }

    /**
     * Counts the key in or out of the total subscription; the distributors hear of the first agent
     * to subscribe and of the last to unsubscribe. Holds the lock.
     */
    private void changeTotal(Key key, boolean add, List<Runnable> notices) {
        // Example: with two agents on a key, the count is 2. When one leaves, 1 is stored and
        // nothing is reported. When the second leaves, the count is 0, so the key is removed and
        // the distributors get a removal. Adding to an absent key gives 1, which is the
        // first-subscriber case.
        int count = total.getOrDefault(key, 0) + (add ? 1 : -1);
        if (count > 0)
            total.put(key, count);
        else
            total.remove(key);
        // Only a move to 1 on add, or to 0 on remove, reaches the distributors.
        if (add ? count != 1 : count != 0)
            return;
        for (Distributor distributor : distributors) {
            if (!distributor.accepts(key))
                continue;
            // A notice is scheduled only when the pending set goes from empty to one key, so a
            // listener is woken once until retrieveSubscription drains it. Cancelling a pending
            // opposite change schedules nothing.
            Changes changes = add ? distributor.added : distributor.removed;
            Changes opposite = add ? distributor.removed : distributor.added;
            // A change that the distributor has not retrieved yet is taken back instead.
            if (!opposite.pending.remove(key) && changes.pending.add(key) && changes.pending.size() == 1)
                changes.scheduleNotice(notices);
        }
    }

    private class Agent extends QueueAgent {
        /**
         * Read and changed only under the collector's lock.
         */
        private final Set<Key> subscription = new HashSet<>();
        /**
         * Set once under the lock. Later subscription calls and close return early.
         */
        private boolean closed;

        @Override
        public void addSubscription(RecordSource source) {
            changeSubscription(source, true);
        }

        @Override
        public void removeSubscription(RecordSource source) {
            changeSubscription(source, false);
        }

        @Override
        public void setSubscription(RecordSource source) {
            // The whole new set is read before anything changes, so keys that stay subscribed keep
            // their count and never reach the distributors as a removal followed by an addition.
            List<Runnable> notices = new ArrayList<>();
            synchronized (lock) {
                if (closed)
                    return;
                Set<Key> keys = new HashSet<>();
                RecordCursor cursor;
                while ((cursor = source.next()) != null)
                    keys.add(new Key(cursor));
                // Iterates a copy because the loop removes from subscription.
                for (Key key : new ArrayList<>(subscription)) {
                    if (!keys.contains(key) && subscription.remove(key))
                        changeTotal(key, false, notices);
                }
                for (Key key : keys) {
                    if (subscription.add(key))
                        changeTotal(key, true, notices);
                }
            }
            runAll(notices);
        }

        private void changeSubscription(RecordSource source, boolean add) {
            List<Runnable> notices = new ArrayList<>();
            synchronized (lock) {
                if (closed)
                    return;
                RecordCursor cursor;
                while ((cursor = source.next()) != null) {
                    Key key = new Key(cursor);
                    // Duplicate keys, adding a key already held, or removing one not held change
                    // nothing, because the set's add or remove returns false.
                    if (add ? subscription.add(key) : subscription.remove(key))
                        changeTotal(key, add, notices);
                }
            }
            runAll(notices);
        }

        @Override
        public void close() {
            List<Runnable> notices = new ArrayList<>();
            synchronized (lock) {
                if (closed)
                    return;
                closed = true;
                // Every key's count drops by one. Only keys whose count reaches zero produce
                // removals.
                for (Key key : subscription)
                    changeTotal(key, false, notices);
                subscription.clear();
                agents = removed(agents, this);
            }
            runAll(notices);
        }

        /**
         * Returns whether the agent takes the record. Holds the lock.
         */
        boolean wants(RecordCursor cursor) {
            // With wildcards on, an agent subscribed to a record with the codec's wildcard cipher
            // and a null symbol takes every symbol of that record. A new Key is built on each
            // check.
            return subscription.contains(new Key(cursor)) || enableWildcards &&
                subscription.contains(new Key(cursor.getRecord(), scheme.getCodec().getWildcardCipher(), null));
        }

        /**
         * Called by process under the collector's lock. The queue has its own lock, which
         * setRecordListener takes without the collector's lock.
         */
        void deliver(RecordCursor cursor) {
            synchronized (queue) {
                queue.append(cursor);
            }
        }

        @Override
        public void setRecordListener(RecordListener listener) {
            // If records are already waiting, the new listener is told at once rather than at the
            // next publication.
            this.listener = listener;
            boolean held;
            synchronized (queue) {
                held = queue.current() != null;
            }
            if (listener != null && held)
                listener.recordsAvailable(this);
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
            // A LinkedHashSet wakes each agent once per call, in the order it first took a record,
            // however many records it took.
            Set<Agent> receivers = new LinkedHashSet<>();
            synchronized (lock) {
                RecordCursor cursor;
                while ((cursor = source.next()) != null) {
                    // The distributor's filter is not applied here. A record reaches any agent
                    // whose exact key or wildcard key matches.
                    for (Agent agent : agents) {
                        if (agent.wants(cursor)) {
                            agent.deliver(cursor);
                            receivers.add(agent);
                        }
                    }
                }
            }
            // Listeners run after the lock is released.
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
            // A closed distributor is no longer reached by changeTotal; its pending changes stay
            // where they are.
            distributors.remove(this);
        }
    }

    /**
     * The changes of the subscription a distributor has not retrieved yet.
     */
    private class Changes extends NoticeProvider {
        /**
         * Insertion-ordered, so keys reach the visitor in the order their changes were recorded.
         * Each key appears at most once.
         */
        final Set<Key> pending = new LinkedHashSet<>();

        @Override
        public boolean retrieveSubscription(SubscriptionVisitor visitor) {
            synchronized (lock) {
                Iterator<Key> it = pending.iterator();
                // Each key is removed before the visitor sees it, so it is handed over once even
                // if the visitor stops. Returning true means keys remain for a later call.
                while (it.hasNext() && visitor.hasCapacity()) {
                    Key key = it.next();
                    it.remove();
                    visitor.visitRecord(key.record, key.cipher, key.symbol, 0);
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
                listener.subscriptionAvailable(this);
        }
    }
}
