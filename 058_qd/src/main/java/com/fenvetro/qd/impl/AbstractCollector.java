package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.DataVisitor;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDErrorHandler;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The base of the collectors that keep agents in a field of their own class. It holds what every
 * kind of collector shares: the scheme, the lock, the error handler, the record and symbol key, an
 * agent's queue of records and the notice of subscription changes to a distributor.
 */
public abstract class AbstractCollector implements QDCollector {
    protected final DataScheme scheme;
    protected final Object lock = new Object();
    protected volatile QDErrorHandler errorHandler = QDErrorHandler.DEFAULT;

    protected AbstractCollector(DataScheme scheme) {
        this.scheme = Objects.requireNonNull(scheme, "scheme");
    }

    @Override
    public DataScheme getScheme() {
        return scheme;
    }

    @Override
    public void setErrorHandler(QDErrorHandler errorHandler) {
        this.errorHandler = errorHandler == null ? QDErrorHandler.DEFAULT : errorHandler;
    }

    /**
     * The agents are kept in an array that is replaced on each change, so they can be walked
     * without the lock (and counted by reflection, as the script calculator's monitoring does).
     */
    protected static <T> T[] added(T[] array, T item) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        return result;
    }

    protected static <T> T[] removed(T[] array, T item) {
        return Arrays.stream(array).filter(t -> t != item)
            .toArray(n -> Arrays.copyOf(array, n));
    }

    protected static void runAll(List<Runnable> notices) {
        for (Runnable notice : notices)
            notice.run();
    }

    /**
     * A record and symbol; the symbol text is null when the symbol is a cipher.
     */
    protected static final class Key {
        final DataRecord record;
        final int cipher;
        final String symbol;

        Key(DataRecord record, int cipher, String symbol) {
            this.record = record;
            this.cipher = cipher;
            this.symbol = cipher == 0 ? symbol : null;
        }

        Key(RecordCursor cursor) {
            this(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol());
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

        @Override
        public String toString() {
            return record.getName() + ":" + (cipher != 0 ? "#" + cipher : symbol);
        }
    }

    /**
     * The records an agent has not retrieved yet, and the listener told of them.
     */
    protected abstract class QueueAgent implements QDAgent {
        protected final RecordBuffer queue = new RecordBuffer(RecordMode.DATA);
        protected volatile RecordListener listener;

        @Override
        public RecordMode getMode() {
            return RecordMode.DATA;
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
    }

    /**
     * The changes of the subscription a distributor has not retrieved yet, and the listener told of
     * them outside the lock.
     */
    protected abstract class NoticeProvider implements SubscriptionProvider {
        protected volatile SubscriptionListener listener;

        void scheduleNotice(List<Runnable> notices) {
            notices.add(this::notifyListener);
        }

        void notifyListener() {
            SubscriptionListener l = listener;
            if (l == null)
                return;
            try {
                l.subscriptionAvailable(this);
            } catch (Throwable t) {
                errorHandler.handleSubscriptionError(this, t);
            }
        }
    }
}
