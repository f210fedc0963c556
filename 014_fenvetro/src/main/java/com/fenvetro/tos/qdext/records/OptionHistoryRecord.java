/*
 * Exposes one option-history record layout as typed accessors over a RecordCursor: the constructor
 * resolves each named field to an index in the int or object field arrays once, and every getter
 * or setter then reads or writes the cursor at that stored index. Each field has a raw pair that
 * touches the cursor directly and a typed pair built on it that converts the value: seconds to
 * milliseconds for Time, day id to Timing.Day for ExpirationDate, WideDecimal longs to doubles for
 * prices and sizes, and casts for the strings and the call/put character. The record holds no row
 * data itself, so one instance serves any cursor positioned on this record, and getInstance hands
 * out the one the data scheme registered.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

/**
 * Option history data
 */
public final class OptionHistoryRecord extends DataRecordImpl {
    /**
     * Cursor field indexes, fixed at construction; UnderlyingSymbol, AdditionalUnderlyings and
     * Symbol index the object fields, and all the others index the int fields.
     */
    private final int time;
    private final int underlying_symbol;
    private final int expiration_date;
    private final int s_p_c;
    private final int d_v;
    private final int underlying_d_v;
    private final int additional_underlyings;
    private final int call_put;
    private final int strike;
    private final int symbol;
    private final int bid;
    private final int ask;
    private final int volume;
    private final int last;
    private final int open_interest;
    private final int open;
    private final int high;
    private final int low;
    private final int close;
    private final int imp_volatility;
    private final int v_w_a_p;

    /**
     * Cached result of the scheme lookup, null until getInstance first runs.
     */
    private static OptionHistoryRecord the_instance;

    /**
     * The first call asks ThinkorswimDataScheme for the record registered under this class and
     * stores it in the_instance; later calls return that stored value without a lookup.
     */
    public static OptionHistoryRecord getInstance() {
        OptionHistoryRecord inst;
        // The static field is read once into a local, so the null test and the returned value come
        // from the same read.
        if ((inst = the_instance) != null)
            return inst;
        return the_instance = ThinkorswimDataScheme.getInstance().getRecord(OptionHistoryRecord.class);
    }

    /**
     * Package-private, so instances are created from within this package; the parent constructor
     * runs first with the OPTION_HISTORY kind, then each index is looked up by its name string, so
     * renaming a field in the scheme means changing the matching string here.
     */
    OptionHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.OPTION_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
        time = getFieldIndex(int_fields, "Time", false);
        underlying_symbol = getFieldIndex(obj_fields, "UnderlyingSymbol", false);
        expiration_date = getFieldIndex(int_fields, "ExpirationDate", false);
        s_p_c = getFieldIndex(int_fields, "SPC", false);
        d_v = getFieldIndex(int_fields, "DV", false);
        underlying_d_v = getFieldIndex(int_fields, "UnderlyingDV", false);
        additional_underlyings = getFieldIndex(obj_fields, "AdditionalUnderlyings", false);
        call_put = getFieldIndex(int_fields, "CallPut", false);
        strike = getFieldIndex(int_fields, "Strike", false);
        symbol = getFieldIndex(obj_fields, "Symbol", false);
        bid = getFieldIndex(int_fields, "Bid", false);
        ask = getFieldIndex(int_fields, "Ask", false);
        volume = getFieldIndex(int_fields, "Volume", false);
        last = getFieldIndex(int_fields, "Last", false);
        open_interest = getFieldIndex(int_fields, "OpenInterest", false);
        open = getFieldIndex(int_fields, "Open", false);
        high = getFieldIndex(int_fields, "High", false);
        low = getFieldIndex(int_fields, "Low", false);
        close = getFieldIndex(int_fields, "Close", false);
        imp_volatility = getFieldIndex(int_fields, "ImpVolatility", false);
        v_w_a_p = getFieldIndex(int_fields, "VWAP", false);
    }

    // raw time is stored in seconds
    public int getRawTime(RecordCursor cur) {
        return cur.getInt(time);
    }

    public void setRawTime(RecordCursor cur, int value) {
        cur.setInt(time, value);
    }

    /**
     * The cast to long happens before the multiply, so a raw value such as 1,700,000,000 seconds
     * becomes 1,700,000,000,000 ms instead of overflowing int arithmetic.
     */
    public long getTime(RecordCursor cur) {
        return (long)getRawTime(cur) * 1000;
    }

    /**
     * Integer division drops the sub-second part toward zero, so 1,234,567 ms stores 1,234 s and
     * reads back as 1,234,000 ms; the seconds must fit in an int, because the narrowing cast keeps
     * only the low 32 bits.
     */
    public void setTime(RecordCursor cur, long value) {
        setRawTime(cur, (int)(value / 1000));
    }

    /**
     * Returns the object exactly as the cursor holds it, with no cast, so it works whatever type
     * was stored.
     */
    public Object getRawUnderlyingSymbol(RecordCursor cur) {
        return cur.getObj(underlying_symbol);
    }

    public void setRawUnderlyingSymbol(RecordCursor cur, Object value) {
        cur.setObj(underlying_symbol, value);
    }

    /**
     * The stored object is cast to String, so an object of another type placed through
     * setRawUnderlyingSymbol makes this getter throw ClassCastException; the same holds for
     * AdditionalUnderlyings and Symbol.
     */
    public String getUnderlyingSymbol(RecordCursor cur) {
        return (String)getRawUnderlyingSymbol(cur);
    }

    public void setUnderlyingSymbol(RecordCursor cur, String value) {
        setRawUnderlyingSymbol(cur, value);
    }

    // raw expiration date is a CST day id, 0 when absent
    public int getRawExpirationDate(RecordCursor cur) {
        return cur.getInt(expiration_date);
    }

    public void setRawExpirationDate(RecordCursor cur, int value) {
        cur.setInt(expiration_date, value);
    }

    /**
     * The raw day id goes straight to the CST calendar of Timing, so the returned day is resolved
     * in that calendar.
     */
    public Timing.Day getExpirationDate(RecordCursor cur) {
        return Timing.CST.getById(getRawExpirationDate(cur));
    }

    /**
     * A null day is written as 0, the value the raw field uses when there is no date, and any
     * other day is written as its day_id.
     */
    public void setExpirationDate(RecordCursor cur, Timing.Day value) {
        setRawExpirationDate(cur, value == null ? 0 : value.day_id);
    }

    public long getRawSPC(RecordCursor cur) {
        return cur.getLong(s_p_c);
    }

    public void setRawSPC(RecordCursor cur, long value) {
        cur.setLong(s_p_c, value);
    }

    public double getSPC(RecordCursor cur) {
        return WideDecimal.toDouble(getRawSPC(cur));
    }

    /**
     * The double is encoded with WideDecimal.composeWide before the raw setter writes it, so this
     * path always hands the cursor the encoded long.
     */
    public void setSPC(RecordCursor cur, double value) {
        setRawSPC(cur, WideDecimal.composeWide(value));
    }

    public long getRawDV(RecordCursor cur) {
        return cur.getLong(d_v);
    }

    public void setRawDV(RecordCursor cur, long value) {
        cur.setLong(d_v, value);
    }

    public double getDV(RecordCursor cur) {
        return WideDecimal.toDouble(getRawDV(cur));
    }

    public void setDV(RecordCursor cur, double value) {
        setRawDV(cur, WideDecimal.composeWide(value));
    }

    public long getRawUnderlyingDV(RecordCursor cur) {
        return cur.getLong(underlying_d_v);
    }

    public void setRawUnderlyingDV(RecordCursor cur, long value) {
        cur.setLong(underlying_d_v, value);
    }

    public double getUnderlyingDV(RecordCursor cur) {
        return WideDecimal.toDouble(getRawUnderlyingDV(cur));
    }

    public void setUnderlyingDV(RecordCursor cur, double value) {
        setRawUnderlyingDV(cur, WideDecimal.composeWide(value));
    }

    public Object getRawAdditionalUnderlyings(RecordCursor cur) {
        return cur.getObj(additional_underlyings);
    }

    public void setRawAdditionalUnderlyings(RecordCursor cur, Object value) {
        cur.setObj(additional_underlyings, value);
    }

    public String getAdditionalUnderlyings(RecordCursor cur) {
        return (String)getRawAdditionalUnderlyings(cur);
    }

    public void setAdditionalUnderlyings(RecordCursor cur, String value) {
        setRawAdditionalUnderlyings(cur, value);
    }

    public int getRawCallPut(RecordCursor cur) {
        return cur.getInt(call_put);
    }

    public void setRawCallPut(RecordCursor cur, int value) {
        cur.setInt(call_put, value);
    }

    /**
     * Only the low 16 bits of the stored int survive the char cast.
     */
    public char getCallPut(RecordCursor cur) {
        return (char)getRawCallPut(cur);
    }

    /**
     * The char widens to its character code, so 'C' is stored as 67 and reads back as 'C'.
     */
    public void setCallPut(RecordCursor cur, char value) {
        setRawCallPut(cur, (int)value);
    }

    public long getRawStrike(RecordCursor cur) {
        return cur.getLong(strike);
    }

    public void setRawStrike(RecordCursor cur, long value) {
        cur.setLong(strike, value);
    }

    public double getStrike(RecordCursor cur) {
        return WideDecimal.toDouble(getRawStrike(cur));
    }

    public void setStrike(RecordCursor cur, double value) {
        setRawStrike(cur, WideDecimal.composeWide(value));
    }

    public Object getRawSymbol(RecordCursor cur) {
        return cur.getObj(symbol);
    }

    public void setRawSymbol(RecordCursor cur, Object value) {
        cur.setObj(symbol, value);
    }

    public String getSymbol(RecordCursor cur) {
        return (String)getRawSymbol(cur);
    }

    public void setSymbol(RecordCursor cur, String value) {
        setRawSymbol(cur, value);
    }

    public long getRawBid(RecordCursor cur) {
        return cur.getLong(bid);
    }

    public void setRawBid(RecordCursor cur, long value) {
        cur.setLong(bid, value);
    }

    public double getBid(RecordCursor cur) {
        return WideDecimal.toDouble(getRawBid(cur));
    }

    public void setBid(RecordCursor cur, double value) {
        setRawBid(cur, WideDecimal.composeWide(value));
    }

    public long getRawAsk(RecordCursor cur) {
        return cur.getLong(ask);
    }

    public void setRawAsk(RecordCursor cur, long value) {
        cur.setLong(ask, value);
    }

    public double getAsk(RecordCursor cur) {
        return WideDecimal.toDouble(getRawAsk(cur));
    }

    public void setAsk(RecordCursor cur, double value) {
        setRawAsk(cur, WideDecimal.composeWide(value));
    }

    public long getRawVolume(RecordCursor cur) {
        return cur.getLong(volume);
    }

    /**
     * Volume is held in the same WideDecimal form as the prices, so getVolume returns it as a
     * double rather than a whole count.
     */
    public void setRawVolume(RecordCursor cur, long value) {
        cur.setLong(volume, value);
    }

    public double getVolume(RecordCursor cur) {
        return WideDecimal.toDouble(getRawVolume(cur));
    }

    public void setVolume(RecordCursor cur, double value) {
        setRawVolume(cur, WideDecimal.composeWide(value));
    }

    public long getRawLast(RecordCursor cur) {
        return cur.getLong(last);
    }

    public void setRawLast(RecordCursor cur, long value) {
        cur.setLong(last, value);
    }

    public double getLast(RecordCursor cur) {
        return WideDecimal.toDouble(getRawLast(cur));
    }

    public void setLast(RecordCursor cur, double value) {
        setRawLast(cur, WideDecimal.composeWide(value));
    }

    public long getRawOpenInterest(RecordCursor cur) {
        return cur.getLong(open_interest);
    }

    public void setRawOpenInterest(RecordCursor cur, long value) {
        cur.setLong(open_interest, value);
    }

    public double getOpenInterest(RecordCursor cur) {
        return WideDecimal.toDouble(getRawOpenInterest(cur));
    }

    public void setOpenInterest(RecordCursor cur, double value) {
        setRawOpenInterest(cur, WideDecimal.composeWide(value));
    }

    public long getRawOpen(RecordCursor cur) {
        return cur.getLong(open);
    }

    public void setRawOpen(RecordCursor cur, long value) {
        cur.setLong(open, value);
    }

    public double getOpen(RecordCursor cur) {
        return WideDecimal.toDouble(getRawOpen(cur));
    }

    public void setOpen(RecordCursor cur, double value) {
        setRawOpen(cur, WideDecimal.composeWide(value));
    }

    public long getRawHigh(RecordCursor cur) {
        return cur.getLong(high);
    }

    public void setRawHigh(RecordCursor cur, long value) {
        cur.setLong(high, value);
    }

    public double getHigh(RecordCursor cur) {
        return WideDecimal.toDouble(getRawHigh(cur));
    }

    public void setHigh(RecordCursor cur, double value) {
        setRawHigh(cur, WideDecimal.composeWide(value));
    }

    public long getRawLow(RecordCursor cur) {
        return cur.getLong(low);
    }

    public void setRawLow(RecordCursor cur, long value) {
        cur.setLong(low, value);
    }

    public double getLow(RecordCursor cur) {
        return WideDecimal.toDouble(getRawLow(cur));
    }

    public void setLow(RecordCursor cur, double value) {
        setRawLow(cur, WideDecimal.composeWide(value));
    }

    public long getRawClose(RecordCursor cur) {
        return cur.getLong(close);
    }

    public void setRawClose(RecordCursor cur, long value) {
        cur.setLong(close, value);
    }

    public double getClose(RecordCursor cur) {
        return WideDecimal.toDouble(getRawClose(cur));
    }

    public void setClose(RecordCursor cur, double value) {
        setRawClose(cur, WideDecimal.composeWide(value));
    }

    public long getRawImpVolatility(RecordCursor cur) {
        return cur.getLong(imp_volatility);
    }

    public void setRawImpVolatility(RecordCursor cur, long value) {
        cur.setLong(imp_volatility, value);
    }

    public double getImpVolatility(RecordCursor cur) {
        return WideDecimal.toDouble(getRawImpVolatility(cur));
    }

    public void setImpVolatility(RecordCursor cur, double value) {
        setRawImpVolatility(cur, WideDecimal.composeWide(value));
    }

    public long getRawVWAP(RecordCursor cur) {
        return cur.getLong(v_w_a_p);
    }

    public void setRawVWAP(RecordCursor cur, long value) {
        cur.setLong(v_w_a_p, value);
    }

    public double getVWAP(RecordCursor cur) {
        return WideDecimal.toDouble(getRawVWAP(cur));
    }

    public void setVWAP(RecordCursor cur, double value) {
        setRawVWAP(cur, WideDecimal.composeWide(value));
    }

    /**
     * Double dispatch: the visitor's option-history method is called with this record and the same
     * cursor, so visitor code receives the typed record without instanceof checks.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitOptionHistoryRecord(this, cursor);
    }
}
