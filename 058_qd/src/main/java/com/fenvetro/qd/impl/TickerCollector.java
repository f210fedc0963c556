package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link QDContract#TICKER ticker} collector: keeps the last record of each subscribed record
 * and symbol and hands it to an agent when it subscribes. A record that changes no value of the one
 * kept is not handed on again; a record flagged {@link EventFlag#REMOVE_EVENT} removes the one
 * kept.
 */
public class TickerCollector extends StoringCollector implements QDTicker {
    private final Map<Key, RecordCursor> last = new HashMap<>();

    public TickerCollector(DataScheme scheme) {
        super(scheme);
    }

    @Override
    public QDContract getContract() {
        return QDContract.TICKER;
    }

    @Override
    public boolean getDataIfAvailable(RecordCursor.Owner owner, DataRecord record, int cipher, String symbol) {
        RecordCursor kept;
        synchronized (this) {
            kept = last.get(new Key(record, cipher, symbol));
        }
        if (kept == null)
            return false;
        RecordBuffer copy = new RecordBuffer(RecordMode.DATA);
        owner.setCursor(copy.append(kept));
        return true;
    }

    @Override
    protected boolean store(Key key, RecordCursor cursor) {
        synchronized (this) {
            if (EventFlag.REMOVE_EVENT.in(cursor.getEventFlags()))
                return last.remove(key) != null;
            RecordCursor kept = last.get(key);
            if (kept != null)
                return kept.updateFrom(cursor);
            last.put(key, new RecordBuffer(RecordMode.DATA).append(cursor));
            return true;
        }
    }

    @Override
    protected void snapshot(Key key, long time, boolean historySnapshot, RecordBuffer queue) {
        RecordCursor kept;
        synchronized (this) {
            kept = last.get(key);
        }
        if (kept != null)
            queue.append(kept);
    }

    @Override
    protected void forget(Key key) {
        synchronized (this) {
            last.remove(key);
        }
    }
}
