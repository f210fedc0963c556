package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.DataVisitor;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDErrorHandler;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The {@link QDContract#STREAM stream} collector: each record a distributor publishes goes to every
 * agent subscribed at that moment to its record and symbol (or, with wildcards enabled, to the
 * wildcard symbol of its record), in the order published; nothing is kept for agents that
 * subscribe later. Listeners are told outside the collector's lock, on the thread that changed the
 * subscription or published the records.
 */
public class StreamCollector implements QDStream {
    private final DataScheme scheme;
    private final Object lock = new Object();
    private final List<Agent> agents = new CopyOnWriteArrayList<>();
    private final List<Distributor> distributors = new CopyOnWriteArrayList<>();
    /**
     * The number of agents subscribed to each record and symbol.
     */
    private final Map<Key, Integer> total = new HashMap<>();
    private volatile boolean enableWildcards;
    private volatile QDErrorHandler errorHandler = QDErrorHandler.DEFAULT;

    public StreamCollector(DataScheme scheme) {
        this.scheme = Objects.requireNonNull(scheme, "scheme");
    }

    @Override
    public DataScheme getScheme() {
        return scheme;
    }

    @Override
    public QDContract getContract() {
        return QDContract.STREAM;
    }

    @Override
    public void setErrorHandler(QDErrorHandler errorHandler) {
        this.errorHandler = errorHandler == null ? QDErrorHandler.DEFAULT : errorHandler;
    }

    /**
     * Hands the records and symbols the agents are subscribed to, with time 0.
     */
    @Override
    public boolean examineSubscription(SubscriptionVisitor visitor) {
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
        return () -> {
            Agent agent = new Agent();
            agents.add(agent);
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
        for (Agent agent : agents)
            agent.close();
        for (Distributor distributor : distributors)
            distributor.close();
    }

    private static void runAll(List<Runnable> notices) {
        for (Runnable notice : notices)
            notice.run();
    }

    /**
     * Counts the key in or out of the total subscription; the distributors hear of the first agent
     * to subscribe and of the last to unsubscribe. Holds the lock.
     */
    private void changeTotal(Key key, boolean add, List<Runnable> notices) {
        int count = total.getOrDefault(key, 0) + (add ? 1 : -1);
        if (count > 0)
            total.put(key, count);
        else
            total.remove(key);
        if (add ? count != 1 : count != 0)
            return;
        for (Distributor distributor : distributors) {
            if (!distributor.accepts(key))
                continue;
            Changes changes = add ? distributor.added : distributor.removed;
            Changes opposite = add ? distributor.removed : distributor.added;
            // A change that the distributor has not retrieved yet is taken back instead.
            if (!opposite.pending.remove(key) && changes.pending.add(key) && changes.pending.size() == 1)
                changes.scheduleNotice(notices);
        }
    }

    /**
     * A record and symbol; the symbol text is null when the symbol is a cipher.
     */
    private static final class Key {
        final DataRecord record;
        final int cipher;
        final String symbol;

        Key(DataRecord record, int cipher, String symbol) {
            this.record = record;
            this.cipher = cipher;
            this.symbol = cipher == 0 ? symbol : null;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key))
                return false;
            Key k = (Key) o;
            return record == k.record && cipher == k.cipher && Objects.equals(symbol, k.symbol);
        }

        @Override
        public int hashCode() {
            return (record.getId() * 31 + cipher) * 31 + Objects.hashCode(symbol);
        }
    }

    private class Agent implements QDAgent {
        private final Set<Key> subscription = new HashSet<>();
        private final RecordBuffer queue = new RecordBuffer(RecordMode.DATA);
        private volatile RecordListener listener;
        private boolean closed;

        @Override
        public RecordMode getMode() {
            return RecordMode.DATA;
        }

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
            List<Runnable> notices = new ArrayList<>();
            synchronized (lock) {
                if (closed)
                    return;
                Set<Key> keys = new HashSet<>();
                RecordCursor cursor;
                while ((cursor = source.next()) != null)
                    keys.add(new Key(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol()));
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
                    Key key = new Key(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol());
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
                for (Key key : subscription)
                    changeTotal(key, false, notices);
                subscription.clear();
                agents.remove(this);
            }
            runAll(notices);
        }

        /**
         * Returns whether the agent takes the record. Holds the lock.
         */
        boolean wants(RecordCursor cursor) {
            DataRecord record = cursor.getRecord();
            return subscription.contains(new Key(record, cursor.getCipher(), cursor.getSymbol())) ||
                enableWildcards && subscription.contains(new Key(record, scheme.getCodec().getWildcardCipher(), null));
        }

        void deliver(RecordCursor cursor) {
            synchronized (queue) {
                queue.append(cursor);
            }
        }

        void notifyListener() {
            RecordListener l = listener;
            if (l == null)
                return;
            try {
                l.recordsAvailable(this);
            } catch (Throwable t) {
                errorHandler.handleDataError(this, t);
            }
        }

        @Override
        public boolean retrieve(RecordBuffer sink) {
            synchronized (queue) {
                sink.process(queue);
                queue.clear();
            }
            return false;
        }

        @Override
        public boolean retrieveData(DataVisitor visitor) {
            synchronized (queue) {
                RecordCursor cursor;
                while (visitor.hasCapacity() && (cursor = queue.next()) != null) {
                    DataRecord record = cursor.getRecord();
                    visitor.visitRecord(record, cursor.getCipher(), cursor.getSymbol());
                    for (int i = 0; i < record.getIntFieldCount(); i++)
                        visitor.visitIntField(record.getIntField(i), cursor.getInt(i));
                    for (int i = 0; i < record.getObjFieldCount(); i++)
                        visitor.visitObjField(record.getObjField(i), cursor.getObj(i));
                }
                if (queue.current() != null)
                    return true;
                queue.clear();
                return false;
            }
        }

        @Override
        public void setRecordListener(RecordListener listener) {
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
            Set<Agent> receivers = new LinkedHashSet<>();
            synchronized (lock) {
                RecordCursor cursor;
                while ((cursor = source.next()) != null) {
                    for (Agent agent : agents) {
                        if (agent.wants(cursor)) {
                            agent.deliver(cursor);
                            receivers.add(agent);
                        }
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
     * The changes of the subscription a distributor has not retrieved yet.
     */
    private class Changes implements SubscriptionProvider {
        final Set<Key> pending = new LinkedHashSet<>();
        private volatile SubscriptionListener listener;

        void scheduleNotice(List<Runnable> notices) {
            notices.add(() -> {
                SubscriptionListener l = listener;
                if (l == null)
                    return;
                try {
                    l.subscriptionAvailable(this);
                } catch (Throwable t) {
                    errorHandler.handleSubscriptionError(this, t);
                }
            });
        }

        @Override
        public boolean retrieveSubscription(SubscriptionVisitor visitor) {
            synchronized (lock) {
                Iterator<Key> it = pending.iterator();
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
