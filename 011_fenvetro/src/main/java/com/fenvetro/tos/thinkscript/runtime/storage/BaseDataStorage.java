/*
 * Holds the time and event-flag columns for rows of bar data and leaves the value columns to
 * subclasses. It converts between rows and MIRecord objects. A storage can be a view: reads add
 * offset to the index, and every write first requires offset 0 and then uses the raw position. The
 * size is fixed when the storage is built, so appending creates a larger storage through doAppend.
 */
package com.fenvetro.tos.thinkscript.runtime.storage;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataStorage implements DataStorage {

    protected final long[] time;
    protected final int[] eventFlags;
    protected final int offset;
    private final int size;

    /**
     * Creates full storage: new arrays of the given length, offset 0, and size equal to length.
     */
    BaseDataStorage(int length) {
        this(new long[length], 0, length, new int[length]);
    }

    /**
     * Constructs for using with {@link #subSet(int, int)}
     */
    BaseDataStorage(long[] time, int offset, int size, int[] eventFlags) {
        // The arrays are kept as given, so a view and the storage it was cut from read the same
        // memory.
        this.time = time;
        this.offset = offset;
        this.size = size;
        this.eventFlags = eventFlags;
    }

    /**
     * Writes ten fundamental values, the event flags and the time into one row. The target must
     * have offset 0, because these setters call assertNoOffset in this class and in
     * DoubleDataStorage.
     */
    public static void copyMIRecord(DataStorage newData, int position, MIRecord add_record) {
        newData.setValue(position, FundamentalType.LOW, add_record.getLow());
        newData.setValue(position, FundamentalType.HIGH, add_record.getHigh());
        newData.setValue(position, FundamentalType.OPEN, add_record.getOpen());
        newData.setValue(position, FundamentalType.CLOSE, add_record.getClose());
        newData.setValue(position, FundamentalType.SEQUENCE, add_record.getSequence());
        newData.setValue(position, FundamentalType.VOLUME, add_record.getVolume());
        newData.setValue(position, FundamentalType.IMP_VOLATILITY, add_record.getImpVol());
        newData.setValue(position, FundamentalType.OPEN_INTEREST, add_record.getOpenInt());
        newData.setValue(position, FundamentalType.VWAP, add_record.getVWAP());
        newData.setValue(position, FundamentalType.TICK_COUNT, add_record.getCount());
        newData.setEventFlags(position, add_record.getEventFlags());
        newData.setTime(position, add_record.getTime());
    }

    private static MIRecord copyToMIRecord(DataStorage storage, int position) {
        // Position is relative to the storage, so for a view 0 is its first visible row.
        if (position < 0 || position >= storage.size())
            throw new IllegalArgumentException("Position [" + position + "] is out of storage data range [0-" + storage.size() + "].");
        return new MIRecord(
                storage.getTimeValue(position),
                storage.getValue(position, FundamentalType.SEQUENCE),
                storage.getValue(position, FundamentalType.OPEN),
                storage.getValue(position, FundamentalType.HIGH),
                storage.getValue(position, FundamentalType.LOW),
                storage.getValue(position, FundamentalType.CLOSE),
                storage.getValue(position, FundamentalType.VOLUME),
                storage.getValue(position, FundamentalType.IMP_VOLATILITY),
                storage.getValue(position, FundamentalType.OPEN_INTEREST),
                storage.getValue(position, FundamentalType.VWAP),
                storage.getValue(position, FundamentalType.TICK_COUNT),
                storage.getEventFlags(position)
        );
    }


    @Override
    public final int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Builds a new MIRecord for each row in order. An empty storage gives an empty list.
     */
    @Override
    public List<MIRecord> asMiRecordList() {
        List<MIRecord> list = new ArrayList<>(size());
        for (int i = 0; i < size(); i++)
            list.add(copyToMIRecord(this, i));
        return list;
    }

    @Override
    public long getTimeValue(int index) {
        return time[offset + index];
    }

    @Override
    public long setTime(int position, long value) {
        // Writes use the position as an absolute array index, which is why views must reject
        // writes.
        assertNoOffset();
        time[position] = value;
        return value;
    }


    @Override
    public int getEventFlags(int index) {
        return eventFlags[offset + index];
    }


    @Override
    public void setEventFlags(int position, int flags) {
        assertNoOffset();
        eventFlags[position] = flags;
    }

    /**
     * Similar as {@link DataStorage#appendRecord(MIRecord)}.
     * Allows to use already created memory.
     *
     * @return {@code newData} filled with the values, time and event flags of this storage followed by {@code record}.
     */
    protected DataStorage doAppend(MIRecord record, BaseDataStorage newData) {
        // newData must hold at least size()+1 rows. Example: size 3 copies rows 0 to 2, and the
        // record goes to row 3.
        assertNoOffset();
        newData.copyData(0, this);
        // copyData skips time and event flags, so those columns are copied here.
        System.arraycopy(time, 0, newData.time, 0, size());
        System.arraycopy(eventFlags, 0, newData.eventFlags, 0, size());
        int begin_pos = size();
        copyMIRecord(newData, begin_pos, record);
        return newData;
    }


    protected void assertNoOffset() {
        if (offset != 0)
            throw new IllegalStateException("offset only supported for read operations");
    }
}
