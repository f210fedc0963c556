/*
 * Stores value columns as double[DIMENSION][length], indexed by FundamentalType ordinal, on top of
 * the base time and flag columns. FACTORY builds these storages and DoubleArrayHolder instances.
 * Views made by subSet share every array and only change offset and size. appendRecord gets its
 * target from Data.getFactory(), so that factory must produce BaseDataStorage instances.
 */
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.DoubleArrayHolder;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

public class DoubleDataStorage extends BaseDataStorage {
    public static final DataStorageFactory FACTORY = new DataStorageFactory() {
        @Override
        public DataStorage create(int length) {
            return new DoubleDataStorage(length);
        }

        @Override
        public IFundamentalDataHolder createArrayHolder() {
            return new DoubleArrayHolder();
        }
    };

    protected final double[][] data;

    protected DoubleDataStorage(int length) {
        super(length);
        this.data = new double[DIMENSION][length];
    }

    private DoubleDataStorage(long[] times, int offset, int size, double[][] data, int[] eventFlags) {
        super(times, offset, size, eventFlags);
        this.data = data;
    }

    @Override
    public void assignValues(int dimension, IDataHolder holder) {
        // Holder must be a DoubleArrayHolder, otherwise the cast throws ClassCastException.
        DoubleArrayHolder arrayHolder = (DoubleArrayHolder) holder;
        // Passes the shared array with this view's offset and size, so the holder sees only this
        // view's rows.
        arrayHolder.setValuesArray(offset, size(), data[dimension]);
    }

    @Override
    public void copyData(int beginPos, DataStorage source) {
        // Source must be a DoubleDataStorage. Its columns are copied from array index 0 for
        // source.size() entries, ignoring the source's offset.
        DoubleDataStorage storage = (DoubleDataStorage) source;
        for (int i = 0; i < DIMENSION; i++)
            System.arraycopy(storage.data[i], 0, data[i], beginPos, source.size() - 1 + 1);
    }

    @Override
    public void setValue(int position, FundamentalType type, double value) {
        assertNoOffset();
        // Time lives in its own long column, so it must go through setTime.
        if (type == FundamentalType.TIME) {
            throw new IllegalArgumentException("use setTime");
        }
        data[type.ordinal()][position] = value;
    }

    @Override
    public double getValue(int index, FundamentalType type) {
        return data[type.ordinal()][offset + index];
    }

    @Override
    public void updateLastRecord(MIRecord mi_record) {
        assertNoOffset();
        // On an empty storage this is -1, and the write fails with an array index exception.
        final int lastIndex = size() - 1;
        copyMIRecord(this, lastIndex, mi_record);
    }

    @Override
    public DataStorage appendRecord(MIRecord record) {
        // Allocates size()+1 rows and copies this storage into them, so each append copies every
        // existing row.
        return doAppend(record, (BaseDataStorage) Data.getFactory().create(this.size() + 1));
    }


    @Override
    public DataStorage subSet(int fromIndex, int toIndex) {
        int newSize = toIndex - fromIndex;
        // No bounds check. Example: subSet(2, 5) adds 2 to this offset and has size 3, and getValue(0, t)
        // reads row 2 of this view.
        return new DoubleDataStorage(time, offset + fromIndex, newSize, data, eventFlags);
    }
}
