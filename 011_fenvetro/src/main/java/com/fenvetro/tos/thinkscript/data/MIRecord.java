package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One bar of market data: time, sequence, prices, volume and the other values a study reads, and
 * the event flags it came with. Immutable. An empty record, one that only carries flags, has NaN
 * in every value.
 */
public final class MIRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Orders records by time only; it returns -1, 0 or 1.
     */
    public static final Comparator<MIRecord> MI_RECORD_BY_TIME_COMPARATOR =
        (o1, o2) -> Long.compare(o1.getTime(), o2.getTime());

    private final long time;
    private final double sequence;
    private final double open;
    private final double high;
    private final double low;
    private final double close;
    private final double volume;
    private final double impVol;
    private final double openInt;
    private final double vwap;
    private final double count;
    private final int eventFlags;

    public MIRecord(long time, double sequence, double open, double high, double low, double close,
                    double volume, double impVol, double openInt, double vwap, double count)
    {
        this(time, sequence, open, high, low, close, volume, impVol, openInt, vwap, count, 0);
    }

    public MIRecord(long time, double sequence, double open, double high, double low, double close,
                    double volume, double impVol, double openInt, double vwap, double count, int eventFlags)
    {
        this.time = time;
        this.sequence = sequence;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.impVol = impVol;
        this.openInt = openInt;
        this.vwap = vwap;
        this.count = count;
        this.eventFlags = eventFlags;
    }

    /**
     * Returns an empty record at the time that carries the flags.
     */
    public static MIRecord createEmptyRecordWithFlags(long time, EventFlag[] flags) {
        int eventFlags = 0;
        for (EventFlag flag : flags)
            eventFlags |= flag.flag();
        return new MIRecord(time, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN, Double.NaN, Double.NaN, eventFlags);
    }

    /**
     * Reads the bar at the cursor of a candle or trade history record, with the cursor's event
     * flags; values the record does not have are NaN.
     */
    public static MIRecord getRecord(DataRecordImpl rec, RecordCursor cur) {
        if (!(rec instanceof BaseCandleRecord))
            throw new IllegalArgumentException("Not a bar record: " + rec);
        BaseCandleRecord bar = (BaseCandleRecord) rec;
        double openInterest = rec instanceof TradeHistoryRecord ?
            ((TradeHistoryRecord) rec).getOpenInterest(cur) : Double.NaN;
        return new MIRecord(bar.getTime(cur), bar.getSequence(cur), bar.getOpen(cur), bar.getHigh(cur),
            bar.getLow(cur), bar.getClose(cur), bar.getVolume(cur), bar.getImpVolatility(cur), openInterest,
            bar.getVWAP(cur), bar.getCount(cur), cur.getEventFlags());
    }

    public long getTime() {
        return time;
    }

    public double getSequence() {
        return sequence;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public double getVolume() {
        return volume;
    }

    public double getImpVol() {
        return impVol;
    }

    public double getOpenInt() {
        return openInt;
    }

    public double getVWAP() {
        return vwap;
    }

    public double getCount() {
        return count;
    }

    public int getEventFlags() {
        return eventFlags;
    }

    /**
     * Whether the record has no prices: open, high, low and close are all NaN.
     */
    public boolean isEmpty() {
        return Double.isNaN(open) && Double.isNaN(high) && Double.isNaN(low) && Double.isNaN(close);
    }

    @Override
    public String toString() {
        return "MIRecord{time=" + time + ", sequence=" + sequence + ", open=" + open + ", high=" + high +
            ", low=" + low + ", close=" + close + ", volume=" + volume + ", impVol=" + impVol +
            ", openInt=" + openInt + ", vwap=" + vwap + ", count=" + count +
            ", flags=" + EventFlag.formatEventFlags(eventFlags) + "}";
    }
}
