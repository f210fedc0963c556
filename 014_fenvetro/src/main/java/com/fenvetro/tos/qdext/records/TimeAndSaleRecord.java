/*
 * Gives typed access to a time-and-sale record with nine fields: time, sequence, exchange, price,
 * size, bid and ask prices, sale conditions and flags. The constructor finds each field's index
 * once by name, and every accessor works on the row a caller's RecordCursor points at. High-level
 * accessors convert values on the way: time is scaled by 1000, the exchange is narrowed to a char,
 * decimals go through WideDecimal, and sale conditions are turned to and from a String by
 * MarketTypeHelper. Sequence and flags pass through unchanged.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.MarketTypeHelper;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class TimeAndSaleRecord extends DataRecordImpl {
    private final int time;
    private final int sequence;
    /**
     * The underscore keeps this per-row slot index apart from the constructor's exchange
     * parameter, a char handed to the superclass.
     */
    private final int _exchange;
    private final int price;
    private final int size;
    private final int bid_price;
    private final int ask_price;
    private final int exchange_sale_conditions;
    private final int flags;

    private static TimeAndSaleRecord the_instance;

    public static TimeAndSaleRecord getInstance() {
        // Lazily fetches and caches the scheme's instance, like the other records here. The local
        // copy makes the null check and the return see one reference.
        TimeAndSaleRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TimeAndSaleRecord.class);
        return inst;
    }

    TimeAndSaleRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.TIME_AND_SALE, int_fields, obj_fields, exchange, aggregation_period);
        time = getFieldIndex(int_fields, "Time", false);
        sequence = getFieldIndex(int_fields, "Sequence", false);
        _exchange = getFieldIndex(int_fields, "Exchange", false);
        price = getFieldIndex(int_fields, "Price", false);
        size = getFieldIndex(int_fields, "Size", false);
        bid_price = getFieldIndex(int_fields, "Bid.Price", false);
        ask_price = getFieldIndex(int_fields, "Ask.Price", false);
        exchange_sale_conditions = getFieldIndex(int_fields, "ExchangeSaleConditions", false);
        flags = getFieldIndex(int_fields, "Flags", false);
    }

    // Raw access to fields time
    public int getRawTime(RecordCursor cur) {
        return cur.getInt(time);
    }

    public void setRawTime(RecordCursor cur, int value) {
        cur.setInt(time, value);
    }

    // High-level access to fields time
    public long getTime(RecordCursor cur) {
        // Widening before the multiply keeps the product in long range; raw 1234567 reads as
        // 1234567000.
        return (long) getRawTime(cur) * 1000;
    }

    public void setTime(RecordCursor cur, long value) {
        // Division truncates toward zero, so 1999 is stored as 1 and reads back as 1000.
        setRawTime(cur, (int) (value / 1000));
    }

    // Raw access to fields sequence
    public int getRawSequence(RecordCursor cur) {
        return cur.getInt(sequence);
    }

    public void setRawSequence(RecordCursor cur, int value) {
        cur.setInt(sequence, value);
    }

    // High-level access to fields sequence
    public int getSequence(RecordCursor cur) {
        return getRawSequence(cur);
    }

    public void setSequence(RecordCursor cur, int value) {
        setRawSequence(cur, value);
    }

    // Raw access to fields exchange
    public int getRawExchange(RecordCursor cur) {
        return cur.getInt(_exchange);
    }

    public void setRawExchange(RecordCursor cur, int value) {
        cur.setInt(_exchange, value);
    }

    // High-level access to fields exchange
    public char getExchange(RecordCursor cur) {
        // The cast keeps only the low 16 bits of the stored int, so a raw value above 65535 does
        // not read back as stored. setExchange widens the char, which gives 0 to 65535.
        return (char) getRawExchange(cur);
    }

    public void setExchange(RecordCursor cur, char value) {
        setRawExchange(cur, value);
    }

    // Raw access to fields price
    public long getRawPrice(RecordCursor cur) {
        return cur.getLong(price);
    }

    public void setRawPrice(RecordCursor cur, long value) {
        cur.setLong(price, value);
    }

    // High-level access to fields price
    public double getPrice(RecordCursor cur) {
        // Price, bid and ask all share this WideDecimal decode on read and composeWide on write. A
        // raw setter takes an already composed long.
        return WideDecimal.toDouble(getRawPrice(cur));
    }

    public void setPrice(RecordCursor cur, double value) {
        setRawPrice(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields size
    public long getRawSize(RecordCursor cur) {
        return cur.getLong(size);
    }

    public void setRawSize(RecordCursor cur, long value) {
        cur.setLong(size, value);
    }

    // High-level access to fields size
    public double getSize(RecordCursor cur) {
        // Size goes through the same decimal encoding as the prices, so it is returned as a double
        // rather than a whole count.
        return WideDecimal.toDouble(getRawSize(cur));
    }

    public void setSize(RecordCursor cur, double value) {
        setRawSize(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields bidPrice
    public long getRawBidPrice(RecordCursor cur) {
        return cur.getLong(bid_price);
    }

    public void setRawBidPrice(RecordCursor cur, long value) {
        cur.setLong(bid_price, value);
    }

    // High-level access to fields bidPrice
    public double getBidPrice(RecordCursor cur) {
        return WideDecimal.toDouble(getRawBidPrice(cur));
    }

    public void setBidPrice(RecordCursor cur, double value) {
        setRawBidPrice(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields askPrice
    public long getRawAskPrice(RecordCursor cur) {
        return cur.getLong(ask_price);
    }

    public void setRawAskPrice(RecordCursor cur, long value) {
        cur.setLong(ask_price, value);
    }

    // High-level access to fields askPrice
    public double getAskPrice(RecordCursor cur) {
        return WideDecimal.toDouble(getRawAskPrice(cur));
    }

    public void setAskPrice(RecordCursor cur, double value) {
        setRawAskPrice(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields exchangeSaleConditions
    public int getRawExchangeSaleConditions(RecordCursor cur) {
        return cur.getInt(exchange_sale_conditions);
    }

    public void setRawExchangeSaleConditions(RecordCursor cur, int value) {
        cur.setInt(exchange_sale_conditions, value);
    }

    // High-level access to fields exchangeSaleConditions
    public String getExchangeSaleConditions(RecordCursor cur) {
        // The stored int becomes a String through MarketTypeHelper.toMMIDString, and
        // setExchangeSaleConditions parses it back with parseMMIDString. The raw form is whatever
        // packed int those two helpers agree on.
        return MarketTypeHelper.toMMIDString(getRawExchangeSaleConditions(cur));
    }

    public void setExchangeSaleConditions(RecordCursor cur, String value) {
        setRawExchangeSaleConditions(cur, MarketTypeHelper.parseMMIDString(value));
    }

    // Raw access to fields flags
    public int getRawFlags(RecordCursor cur) {
        return cur.getInt(flags);
    }

    public void setRawFlags(RecordCursor cur, int value) {
        cur.setInt(flags, value);
    }

    // High-level access to fields flags
    public int getFlags(RecordCursor cur) {
        // Returned unchanged; any meaning of individual bits is left to callers.
        return getRawFlags(cur);
    }

    public void setFlags(RecordCursor cur, int value) {
        setRawFlags(cur, value);
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Double dispatch: the visitor gets this record through its type-specific method together
        // with the cursor, so it can read the fields with the typed accessors above.
        visitor.visitTimeAndSaleRecord(this, cursor);
    }
}
