/*
 * Maps the Order BYX record's six fields onto a RecordCursor through indexes resolved once in the
 * constructor. Index, Sequence and Flags are plain ints whose typed accessors equal the raw ones,
 * Time converts between stored seconds and milliseconds, and Price and Size go through WideDecimal
 * between stored longs and doubles. getInstance caches the record registered in
 * ThinkorswimDataScheme, and accept dispatches it to the visitor's Order BYX method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Order BYX data.
 */
public final class OrderBYXRecord extends DataRecordImpl {
    /**
     * Cursor field indexes, all taken from the int field array.
     */
    private final int index;
    private final int time;
    private final int sequence;
    private final int price;
    private final int size;
    private final int flags;

    private static OrderBYXRecord the_instance;

    public static OrderBYXRecord getInstance() {
        OrderBYXRecord inst;
        if ((inst = the_instance) != null)
            return inst;
        return the_instance = ThinkorswimDataScheme.getInstance().getRecord(OrderBYXRecord.class);
    }

    /**
     * Each index is looked up by its field-name string after the parent constructor has run with
     * the ORDER_BYX kind.
     */
    OrderBYXRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.ORDER_BYX, int_fields, obj_fields, exchange, aggregation_period);
        index = getFieldIndex(int_fields, "Index", false);
        time = getFieldIndex(int_fields, "Time", false);
        sequence = getFieldIndex(int_fields, "Sequence", false);
        price = getFieldIndex(int_fields, "Price", false);
        size = getFieldIndex(int_fields, "Size", false);
        flags = getFieldIndex(int_fields, "Flags", false);
    }

    public int getRawIndex(RecordCursor cur) {
        return cur.getInt(index);
    }

    public void setRawIndex(RecordCursor cur, int value) {
        cur.setInt(index, value);
    }

    /**
     * Returns the raw int unchanged, so Index needs no conversion, unlike Time.
     */
    public int getIndex(RecordCursor cur) {
        return getRawIndex(cur);
    }

    public void setIndex(RecordCursor cur, int value) {
        setRawIndex(cur, value);
    }

    public int getRawTime(RecordCursor cur) {
        return cur.getInt(time);
    }

    public void setRawTime(RecordCursor cur, int value) {
        cur.setInt(time, value);
    }

    /**
     * Widening to long before the multiply keeps large second counts from overflowing, and setTime
     * divides by 1000, so 1,500 ms is stored as 1 s and reads back as 1,000 ms.
     */
    public long getTime(RecordCursor cur) {
        return (long)getRawTime(cur) * 1000;
    }

    public void setTime(RecordCursor cur, long value) {
        setRawTime(cur, (int)(value / 1000));
    }

    public int getRawSequence(RecordCursor cur) {
        return cur.getInt(sequence);
    }

    public void setRawSequence(RecordCursor cur, int value) {
        cur.setInt(sequence, value);
    }

    public int getSequence(RecordCursor cur) {
        return getRawSequence(cur);
    }

    public void setSequence(RecordCursor cur, int value) {
        setRawSequence(cur, value);
    }

    public long getRawPrice(RecordCursor cur) {
        return cur.getLong(price);
    }

    public void setRawPrice(RecordCursor cur, long value) {
        cur.setLong(price, value);
    }

    /**
     * Decodes the WideDecimal long; Size below uses the same conversion, so sizes can be returned
     * with fractions.
     */
    public double getPrice(RecordCursor cur) {
        return WideDecimal.toDouble(getRawPrice(cur));
    }

    public void setPrice(RecordCursor cur, double value) {
        setRawPrice(cur, WideDecimal.composeWide(value));
    }

    public long getRawSize(RecordCursor cur) {
        return cur.getLong(size);
    }

    public void setRawSize(RecordCursor cur, long value) {
        cur.setLong(size, value);
    }

    public double getSize(RecordCursor cur) {
        return WideDecimal.toDouble(getRawSize(cur));
    }

    public void setSize(RecordCursor cur, double value) {
        setRawSize(cur, WideDecimal.composeWide(value));
    }

    public int getRawFlags(RecordCursor cur) {
        return cur.getInt(flags);
    }

    public void setRawFlags(RecordCursor cur, int value) {
        cur.setInt(flags, value);
    }

    /**
     * Flags is passed through as the raw int, with no bit decoding here.
     */
    public int getFlags(RecordCursor cur) {
        return getRawFlags(cur);
    }

    public void setFlags(RecordCursor cur, int value) {
        setRawFlags(cur, value);
    }

    /**
     * Calls the visitor's Order BYX method with this record and the same cursor.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitOrderBYXRecord(this, cursor);
    }
}
