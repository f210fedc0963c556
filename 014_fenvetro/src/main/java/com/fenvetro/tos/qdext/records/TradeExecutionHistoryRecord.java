/*
 * Gives typed access to a trade execution history record: time, sequence, symbol, a validity flag,
 * order and ticket ids, account id, quantity and price. Field indexes are resolved by name in the
 * constructor, and every accessor reads or writes the row under a caller's RecordCursor. The order
 * id and the ticket id are each 64 bits wide and kept in two int fields, which the high-level
 * getters and setters join and split. The validity flag maps an int to a boolean, and the symbol
 * is an object field cast to String.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class TradeExecutionHistoryRecord extends DataRecordImpl {
    private final int time;
    private final int sequence;
    private final int symbol;
    private final int is_valid;
    private final int order_id_low_bits;
    private final int order_id_high_bits;
    private final int account_id;
    private final int quantity;
    private final int price;
    private final int ticket_id_low_bits;
    private final int ticket_id_high_bits;

    private static TradeExecutionHistoryRecord the_instance;

    public static TradeExecutionHistoryRecord getInstance() {
        // Same lazy cache as the other records: the first call fetches the scheme's instance and
        // later calls reuse it.
        TradeExecutionHistoryRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TradeExecutionHistoryRecord.class);
        return inst;
    }

    TradeExecutionHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.TRADE_EXECUTION_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
        time = getFieldIndex(int_fields, "Time", false);
        sequence = getFieldIndex(int_fields, "Sequence", false);
        // Only the symbol is looked up among obj_fields; its index addresses object slots, while
        // every other index here addresses int slots.
        symbol = getFieldIndex(obj_fields, "Symbol", false);
        is_valid = getFieldIndex(int_fields, "IsValid", false);
        order_id_low_bits = getFieldIndex(int_fields, "OrderIdLowBits", false);
        order_id_high_bits = getFieldIndex(int_fields, "OrderIdHighBits", false);
        account_id = getFieldIndex(int_fields, "AccountId", false);
        quantity = getFieldIndex(int_fields, "Quantity", false);
        price = getFieldIndex(int_fields, "Price", false);
        ticket_id_low_bits = getFieldIndex(int_fields, "TicketIdLowBits", false);
        ticket_id_high_bits = getFieldIndex(int_fields, "TicketIdHighBits", false);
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
        // Widening before the multiply keeps the product in long range; raw 1234567 gives
        // 1234567000.
        return (long) getRawTime(cur) * 1000;
    }

    public void setTime(RecordCursor cur, long value) {
        // The division truncates, so any part below 1000 is lost: 2500 is stored as 2 and reads
        // back as 2000.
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

    // Raw access to fields symbol
    public Object getRawSymbol(RecordCursor cur) {
        return cur.getObj(symbol);
    }

    public void setRawSymbol(RecordCursor cur, Object value) {
        cur.setObj(symbol, value);
    }

    // High-level access to fields symbol
    public String getSymbol(RecordCursor cur) {
        // A stored object that is not a String makes this cast throw ClassCastException, and a
        // null slot comes back as null.
        return (String) getRawSymbol(cur);
    }

    public void setSymbol(RecordCursor cur, String value) {
        setRawSymbol(cur, value);
    }

    // Raw access to fields isValid
    public int getRawIsValid(RecordCursor cur) {
        return cur.getInt(is_valid);
    }

    public void setRawIsValid(RecordCursor cur, int value) {
        cur.setInt(is_valid, value);
    }

    // High-level access to fields isValid
    public boolean getIsValid(RecordCursor cur) {
        // Any nonzero raw value reads as true, but setIsValid writes only 1 or 0. So raw 5 reads
        // as true and becomes 1 once set through this API.
        return getRawIsValid(cur) != 0;
    }

    public void setIsValid(RecordCursor cur, boolean value) {
        setRawIsValid(cur, value ? 1 : 0);
    }

    // Raw access to fields orderId.low_bits
    public int getRawOrderIdLowBits(RecordCursor cur) {
        return cur.getInt(order_id_low_bits);
    }

    public void setRawOrderIdLowBits(RecordCursor cur, int value) {
        cur.setInt(order_id_low_bits, value);
    }

    // Raw access to fields orderId.high_bits
    public int getRawOrderIdHighBits(RecordCursor cur) {
        return cur.getInt(order_id_high_bits);
    }

    public void setRawOrderIdHighBits(RecordCursor cur, int value) {
        cur.setInt(order_id_high_bits, value);
    }

    // High-level access to fields orderId
    public long getOrderId(RecordCursor cur) {
        // The low half is masked with 0xffffffffL because a negative int would otherwise
        // sign-extend over the high bits. With high 1 and low -1 the result is 0x1FFFFFFFF, which
        // is 8589934591; without the mask the OR would yield -1.
        return ((long) getRawOrderIdHighBits(cur) << 32) | (getRawOrderIdLowBits(cur) & 0xffffffffL);
    }

    public void setOrderId(RecordCursor cur, long value) {
        // The arithmetic shift takes the top 32 bits and the int cast keeps the bottom 32. So
        // 8589934591 splits into high 1 and low -1, and getOrderId rebuilds the same long for any
        // input.
        setRawOrderIdHighBits(cur, (int) (value >> 32));
        setRawOrderIdLowBits(cur, (int) value);
    }

    // Raw access to fields accountId
    public int getRawAccountId(RecordCursor cur) {
        return cur.getInt(account_id);
    }

    public void setRawAccountId(RecordCursor cur, int value) {
        cur.setInt(account_id, value);
    }

    // High-level access to fields accountId
    public int getAccountId(RecordCursor cur) {
        return getRawAccountId(cur);
    }

    public void setAccountId(RecordCursor cur, int value) {
        setRawAccountId(cur, value);
    }

    // Raw access to fields quantity
    public long getRawQuantity(RecordCursor cur) {
        return cur.getLong(quantity);
    }

    public void setRawQuantity(RecordCursor cur, long value) {
        cur.setLong(quantity, value);
    }

    // High-level access to fields quantity
    public double getQuantity(RecordCursor cur) {
        // Quantity uses the WideDecimal encoding like price, so it comes back as a double, and a
        // raw setter expects an already composed long.
        return WideDecimal.toDouble(getRawQuantity(cur));
    }

    public void setQuantity(RecordCursor cur, double value) {
        setRawQuantity(cur, WideDecimal.composeWide(value));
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
        return WideDecimal.toDouble(getRawPrice(cur));
    }

    public void setPrice(RecordCursor cur, double value) {
        setRawPrice(cur, WideDecimal.composeWide(value));
    }

    // Raw access to fields ticketId.low_bits
    public int getRawTicketIdLowBits(RecordCursor cur) {
        return cur.getInt(ticket_id_low_bits);
    }

    public void setRawTicketIdLowBits(RecordCursor cur, int value) {
        cur.setInt(ticket_id_low_bits, value);
    }

    // Raw access to fields ticketId.high_bits
    public int getRawTicketIdHighBits(RecordCursor cur) {
        return cur.getInt(ticket_id_high_bits);
    }

    public void setRawTicketIdHighBits(RecordCursor cur, int value) {
        cur.setInt(ticket_id_high_bits, value);
    }

    // High-level access to fields ticketId
    public long getTicketId(RecordCursor cur) {
        // Same join as the order id: the high half is shifted up 32 bits and the masked low half
        // fills the bottom.
        return ((long) getRawTicketIdHighBits(cur) << 32) | (getRawTicketIdLowBits(cur) & 0xffffffffL);
    }

    public void setTicketId(RecordCursor cur, long value) {
        // Same split as setOrderId. A negative id keeps its sign in the high half, so -1 splits
        // into high -1 and low -1 and reads back as -1.
        setRawTicketIdHighBits(cur, (int) (value >> 32));
        setRawTicketIdLowBits(cur, (int) value);
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Hands this record and the cursor to the visitor's type-specific method, which lets it
        // use the accessors above.
        visitor.visitTradeExecutionHistoryRecord(this, cursor);
    }
}
