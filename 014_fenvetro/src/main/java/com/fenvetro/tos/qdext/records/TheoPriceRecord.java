/*
 * Gives typed access to one theoretical-price record of the data scheme, with seven fields: a
 * time, a price, an underlying price, delta, gamma, dividend and interest. The constructor looks
 * up each field's slot index once by name. Every accessor then reads or writes that slot through a
 * RecordCursor the caller supplies, so the record object holds no per-row data. Raw accessors
 * expose the stored int or long. High-level ones scale the time by 1000 and convert the six
 * decimal fields through WideDecimal.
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
 * The constructor is package-private, so instances are built only inside this package, and callers
 * reach the shared one through getInstance.
 */
public final class TheoPriceRecord extends DataRecordImpl {
    private final int theo_time;
    private final int theo_price;
    private final int theo_underlying_price;
    private final int theo_delta;
    private final int theo_gamma;
    private final int theo_dividend;
    private final int theo_interest;

    /**
     * Filled on the first getInstance call and null until then.
     */
    private static TheoPriceRecord the_instance;

    public static TheoPriceRecord getInstance() {
        // Copying the field into a local once means the null check and the returned value see the
        // same reference.
        TheoPriceRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TheoPriceRecord.class);
        return inst;
    }

    TheoPriceRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.THEO_PRICE, int_fields, obj_fields, exchange, aggregation_period);
        // Each index is resolved by field name here, once, so the per-row accessors below make
        // plain indexed cursor calls with no name lookup.
        theo_time = getFieldIndex(int_fields, "Theo.Time", false);
        theo_price = getFieldIndex(int_fields, "Theo.Price", false);
        // These decimal fields are found among int_fields, yet their accessors use getLong and
        // setLong on the same index.
        theo_underlying_price = getFieldIndex(int_fields, "Theo.UnderlyingPrice", false);
        theo_delta = getFieldIndex(int_fields, "Theo.Delta", false);
        theo_gamma = getFieldIndex(int_fields, "Theo.Gamma", false);
        theo_dividend = getFieldIndex(int_fields, "Theo.Dividend", false);
        theo_interest = getFieldIndex(int_fields, "Theo.Interest", false);
    }

    // Raw access to fields theo_time
    public int getRawTheoTime(RecordCursor cur) {
        return cur.getInt(theo_time);
    }

    public void setRawTheoTime(RecordCursor cur, int value) {
        cur.setInt(theo_time, value);
    }

    // High-level access to fields theo_time
    public long getTheoTime(RecordCursor cur) {
        // Widening to long before multiplying avoids int overflow; raw 1234567 reads as
        // 1234567000.
        return (long) getRawTheoTime(cur) * 1000;
    }

    public void setTheoTime(RecordCursor cur, long value) {
        // Integer division drops the remainder toward zero, so 1999 is stored as 1 and reads back
        // as 1000, and -1500 is stored as -1. A quotient beyond the int range wraps in the cast.
        setRawTheoTime(cur, (int) (value / 1000));
    }

    // Raw access to fields theo_price
    public long getRawTheoPrice(RecordCursor cur) {
        return cur.getLong(theo_price);
    }

    public void setRawTheoPrice(RecordCursor cur, long value) {
        cur.setLong(theo_price, value);
    }

    // High-level access to fields theo_price
    public double getTheoPrice(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTheoPrice(cur));
    }

    public void setTheoPrice(RecordCursor cur, double value) {
        setRawTheoPrice(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields theo_underlyingPrice
    public long getRawTheoUnderlyingPrice(RecordCursor cur) {
        return cur.getLong(theo_underlying_price);
    }

    public void setRawTheoUnderlyingPrice(RecordCursor cur, long value) {
        cur.setLong(theo_underlying_price, value);
    }

    // High-level access to fields theo_underlyingPrice
    public double getTheoUnderlyingPrice(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTheoUnderlyingPrice(cur));
    }

    public void setTheoUnderlyingPrice(RecordCursor cur, double value) {
        setRawTheoUnderlyingPrice(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields theo_delta
    public long getRawTheoDelta(RecordCursor cur) {
        return cur.getLong(theo_delta);
    }

    public void setRawTheoDelta(RecordCursor cur, long value) {
        cur.setLong(theo_delta, value);
    }

    // High-level access to fields theo_delta
    public double getTheoDelta(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTheoDelta(cur));
    }

    public void setTheoDelta(RecordCursor cur, double value) {
        // Delta, gamma, dividend and interest repeat the same WideDecimal pairing as the theo
        // price, each on its own index.
        setRawTheoDelta(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields theo_gamma
    public long getRawTheoGamma(RecordCursor cur) {
        return cur.getLong(theo_gamma);
    }

    public void setRawTheoGamma(RecordCursor cur, long value) {
        cur.setLong(theo_gamma, value);
    }

    // High-level access to fields theo_gamma
    public double getTheoGamma(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTheoGamma(cur));
    }

    public void setTheoGamma(RecordCursor cur, double value) {
        setRawTheoGamma(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields theo_dividend
    public long getRawTheoDividend(RecordCursor cur) {
        return cur.getLong(theo_dividend);
    }

    public void setRawTheoDividend(RecordCursor cur, long value) {
        cur.setLong(theo_dividend, value);
    }

    // High-level access to fields theo_dividend
    public double getTheoDividend(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTheoDividend(cur));
    }

    public void setTheoDividend(RecordCursor cur, double value) {
        setRawTheoDividend(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields theo_interest
    public long getRawTheoInterest(RecordCursor cur) {
        return cur.getLong(theo_interest);
    }

    public void setRawTheoInterest(RecordCursor cur, long value) {
        cur.setLong(theo_interest, value);
    }

    // High-level access to fields theo_interest
    public double getTheoInterest(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTheoInterest(cur));
    }

    public void setTheoInterest(RecordCursor cur, double value) {
        setRawTheoInterest(cur, WideDecimal.composeWide(value));
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Double dispatch: the visitor receives this record through its type-specific method along
        // with the same cursor, so it can call the typed accessors above.
        visitor.visitTheoPriceRecord(this, cursor);
    }
}
