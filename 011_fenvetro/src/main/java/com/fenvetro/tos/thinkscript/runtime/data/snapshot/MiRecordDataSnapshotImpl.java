/*
 * A value holder for a list of MIRecord entries and a historical bar count, with equality and
 * hashing over both.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.Collections;
import java.util.List;

/**
 * A class, which contains serializable data of MiRecord
 */
public class MiRecordDataSnapshotImpl implements MiRecordDataSnapshot {
    private final List<MIRecord> data;
    private final int historicalBarsCount;

    public MiRecordDataSnapshotImpl(List<MIRecord> data, int historicalBarsCount) {
        // Wraps the list rather than copying it, so changes the caller makes later are still
        // visible; a null list throws NullPointerException.
        this.data = Collections.unmodifiableList(data);
        this.historicalBarsCount = historicalBarsCount;
    }

    /**
     * Returns a unmodifiableList of MiRecords, which were actual for snapshot
     */
    @Override
    public List<MIRecord> getData() {
        return data;
    }

    /**
     * @return count of historical bars in snapshot
     */
    @Override
    public int getHistoricalBarsCount() {
        return historicalBarsCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MiRecordDataSnapshotImpl that = (MiRecordDataSnapshotImpl) o;

        // Checks the bar count first, then the record lists element by element in order, so the
        // same records in a different order are not equal.
        if (historicalBarsCount != that.historicalBarsCount) {
            return false;
        }
        return data.equals(that.data);
    }

    @Override
    public int hashCode() {
        int result = data.hashCode();
        result = 31 * result + historicalBarsCount;
        return result;
    }

    @Override
    public String toString() {
        return "MiRecordDataSnapshot{" +
            "data=" + data +
            ", historicalBarsCount=" + historicalBarsCount +
            '}';
    }
}
