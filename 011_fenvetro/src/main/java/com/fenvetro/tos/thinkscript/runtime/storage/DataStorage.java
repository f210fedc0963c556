/*
 * Defines storage for bar data by row: one double per FundamentalType, plus a long time and int
 * event flags. It also covers appending a record, rewriting the last row, read-only sub-views and
 * conversion to a list of MIRecord. EMPTY is a shared empty instance. It reports size 0, is empty
 * and returns an empty record list, and every other method throws UnsupportedOperationException.
 */
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.Collections;
import java.util.List;

public interface DataStorage {
    /**
     * Number of value columns. DoubleDataStorage allocates one array per dimension, indexed by
     * FundamentalType ordinal.
     */
    int DIMENSION = FundamentalType.DIMENSION;

    void setValue(int position, FundamentalType type, double value);

    /**
     * Returns the value it stored.
     */
    long setTime(int position, long value);

    void setEventFlags(int position, int flags);

    int size();

    /**
     * In DoubleDataStorage, points the holder at the given column, limited to this storage's
     * visible rows.
     */
    void assignValues(int dimension, IDataHolder holder);

    double getValue(int index, FundamentalType type);

    /**
     * Copies the values of all fundamental types, but not the {@code Time} values.
     */
    void copyData(int beginPos, DataStorage source);

    long getTimeValue(int index);

    int getEventFlags(int index);

    /**
     * Overwrites row size()-1 in place with the record's values, flags and time.
     */
    void updateLastRecord(MIRecord mi_record);

    /**
     * DoubleDataStorage returns a new storage one row longer and leaves this one unchanged.
     */
    DataStorage appendRecord(MIRecord mi_record);

    boolean isEmpty();

    /**
     * toIndex is exclusive. DoubleDataStorage returns a view that shares arrays and rejects
     * writes.
     */
    DataStorage subSet(int fromIndex, int toIndex);

    List<MIRecord> asMiRecordList();


    /**
     * Reads such as getValue throw rather than return defaults, so callers should check isEmpty or
     * size first.
     */
    DataStorage EMPTY = new DataStorage() {
        @Override
        public void setValue(int position, FundamentalType type, double value) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public long setTime(int position, long value) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public void setEventFlags(int position, int flags) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public void assignValues(int i, IDataHolder holder) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public double getValue(int index, FundamentalType type) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public void copyData(int beginPos, DataStorage source) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public long getTimeValue(int index) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public int getEventFlags(int index) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public void updateLastRecord(MIRecord mi_record) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public DataStorage appendRecord(MIRecord mi_record) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public DataStorage subSet(int fromIndex, int toIndex) {
            throw new UnsupportedOperationException("DataStorage");
        }

        @Override
        public List<MIRecord> asMiRecordList() {
            return Collections.emptyList();
        }
    };
}
