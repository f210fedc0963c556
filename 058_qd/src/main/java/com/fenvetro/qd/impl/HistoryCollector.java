package com.fenvetro.qd.impl;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The {@link QDContract#HISTORY history} collector: keeps the records of each subscribed record and
 * symbol by their time, and hands an agent those from the time it subscribes from on, newest first.
 * A record flagged {@link EventFlag#REMOVE_EVENT} removes the one of its time; one flagged
 * {@link EventFlag#SNAPSHOT_BEGIN} drops the records kept before it. An agent built with history
 * snapshots gets the records of its subscription flagged as a snapshot: the first
 * {@link EventFlag#SNAPSHOT_BEGIN}, the last {@link EventFlag#SNAPSHOT_END}, and an empty snapshot as
 * one removing record of the subscribed time that carries both; other agents get no snapshot flags.
 * A record and symbol that no distributor has published yet has no snapshot to hand out: its agents
 * wait for the distributor's.
 */
public class HistoryCollector extends StoringCollector implements QDHistory {
    private static final int SNAPSHOT_FLAGS =
        EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag() | EventFlag.SNAPSHOT_SNIP.flag();

    private final Map<Key, NavigableMap<Long, RecordCursor>> series = new HashMap<>();

    public HistoryCollector(DataScheme scheme) {
        super(scheme);
    }

    @Override
    public QDContract getContract() {
        return QDContract.HISTORY;
    }

    @Override
    protected boolean store(Key key, RecordCursor cursor) {
        int flags = cursor.getEventFlags();
        synchronized (this) {
            NavigableMap<Long, RecordCursor> records = series.computeIfAbsent(key, k -> new TreeMap<>());
            if (EventFlag.SNAPSHOT_BEGIN.in(flags))
                records.clear();
            if (EventFlag.REMOVE_EVENT.in(flags))
                records.remove(cursor.getTime());
            else
                records.put(cursor.getTime(), new RecordBuffer(RecordMode.DATA).append(cursor));
        }
        return true;
    }

    @Override
    protected boolean isWanted(RecordCursor cursor, long time) {
        return cursor.getTime() >= time;
    }

    @Override
    protected int deliveredFlags(int eventFlags, boolean historySnapshot) {
        return historySnapshot ? eventFlags : eventFlags & ~SNAPSHOT_FLAGS;
    }

    @Override
    protected void snapshot(Key key, long time, boolean historySnapshot, RecordBuffer queue) {
        NavigableMap<Long, RecordCursor> records;
        synchronized (this) {
            NavigableMap<Long, RecordCursor> kept = series.get(key);
            if (kept == null)
                return;
            records = new TreeMap<>(kept.tailMap(time, true));
        }
        if (!historySnapshot) {
            for (RecordCursor cursor : records.descendingMap().values())
                queue.append(cursor).setEventFlags(0);
            return;
        }
        if (records.isEmpty()) {
            RecordCursor empty = queue.add(key.record, key.cipher, key.symbol);
            empty.setTime(time);
            empty.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag() |
                EventFlag.REMOVE_EVENT.flag());
            return;
        }
        int i = 0;
        for (RecordCursor cursor : records.descendingMap().values()) {
            int flags = 0;
            if (i == 0)
                flags |= EventFlag.SNAPSHOT_BEGIN.flag();
            if (++i == records.size())
                flags |= EventFlag.SNAPSHOT_END.flag();
            queue.append(cursor).setEventFlags(flags);
        }
    }

    @Override
    protected void forget(Key key) {
        synchronized (this) {
            series.remove(key);
        }
    }
}
