package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * The entities of one symbol's history, kept from its records as they come: a record flagged
 * {@link EventFlag#SNAPSHOT_BEGIN} starts the history anew, an empty record or one flagged
 * {@link EventFlag#REMOVE_EVENT} removes the entity at its index, and any other record adds or
 * replaces the entity at its index. Only the {@code limit} entities of the highest indices are
 * kept (all of them when the limit is not positive).
 *
 * @param <T> the entity type
 */
public class HistoryDataModel<T> {
    private final EntityMapper<T> mapper;
    private final String symbol;
    private final int limit;
    /**
     * Highest index first.
     */
    private final TreeMap<Long, T> entities = new TreeMap<>(Comparator.reverseOrder());
    private boolean snapshotCompleted;

    public HistoryDataModel(EntityMapper<T> mapper, String symbol, int limit) {
        this.mapper = mapper;
        this.symbol = symbol;
        this.limit = limit;
    }

    /**
     * Applies the record to the history.
     */
    public void appendCursor(RecordCursor cursor) {
        int flags = cursor.getEventFlags();
        if (EventFlag.SNAPSHOT_BEGIN.in(flags)) {
            entities.clear();
            snapshotCompleted = false;
        }
        if (mapper.isRecordEmpty(cursor)) {
            entities.remove(mapper.getIndexOfEmptyRecord(cursor));
        } else {
            T entity = mapper.map(cursor);
            if (EventFlag.REMOVE_EVENT.in(flags))
                entities.remove(mapper.getIndex(entity));
            else
                entities.put(mapper.getIndex(entity), entity);
        }
        while (limit > 0 && entities.size() > limit)
            entities.pollLastEntry();
        if (EventFlag.SNAPSHOT_END.in(flags) || EventFlag.SNAPSHOT_SNIP.in(flags))
            snapshotCompleted = true;
    }

    /**
     * Returns the entities, highest index first.
     */
    public List<T> getEntities() {
        return new ArrayList<>(entities.values());
    }

    /**
     * Returns whether the last snapshot of the history has come to its end.
     */
    public boolean isSnapshotCompleted() {
        return snapshotCompleted;
    }

    @Override
    public String toString() {
        return "HistoryDataModel{" + symbol + ", " + entities.size() + " entities}";
    }
}
