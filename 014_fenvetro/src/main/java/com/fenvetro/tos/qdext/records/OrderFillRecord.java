/*
 * Exposes the fields of a fill record, which holds one order's state, through accessors that read
 * and write a caller-supplied RecordCursor. The constructor resolves each field's slot once: ten
 * come from the integer fields and two, legs and tag, from the object fields. The order id is a
 * long split across two int fields, and the prices and quantities are WideDecimal-encoded longs
 * converted to doubles. Legs are wrapped with Marshalled on write and unwrapped on read, while the
 * tag is stored as a plain String.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class OrderFillRecord extends DataRecordImpl {
	// Fields of the record
	private final int order_id_low_bits;
	private final int order_id_high_bits;
	private final int order_type;
	private final int stop_price;
	private final int limit_price;
	private final int price_link_base;
	private final int offset_mode;
	private final int stop_price_offset;
	private final int working_quantity;
	private final int filled_quantity;
	private final int legs;
	private final int tag;
		
	/**
	 * Returns the scheme's record of this class, fetched once and then reused from the_instance.
	 */
	public static OrderFillRecord getInstance() {
		OrderFillRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(OrderFillRecord.class);
		return inst;
	}
		
	private static OrderFillRecord the_instance;

	/**
	 * Integer field slots are looked up in int_fields and the legs and tag slots in obj_fields, so
	 * each index refers to the cursor's matching storage.
	 */
	OrderFillRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.ORDER_FILL, int_fields, obj_fields, exchange, aggregation_period);
		
		order_id_low_bits = getFieldIndex(int_fields, "OrderIdLowBits", false);
		order_id_high_bits = getFieldIndex(int_fields, "OrderIdHighBits", false);
		order_type = getFieldIndex(int_fields, "OrderType", false);
		stop_price = getFieldIndex(int_fields, "StopPrice", false);
		limit_price = getFieldIndex(int_fields, "LimitPrice", false);
		price_link_base = getFieldIndex(int_fields, "PriceLinkBase", false);
		offset_mode = getFieldIndex(int_fields, "OffsetMode", false);
		stop_price_offset = getFieldIndex(int_fields, "StopPriceOffset", false);
		working_quantity = getFieldIndex(int_fields, "WorkingQuantity", false);
		filled_quantity = getFieldIndex(int_fields, "FilledQuantity", false);
		legs = getFieldIndex(obj_fields, "Legs", false);
		tag = getFieldIndex(obj_fields, "Tag", false);
	}
	
	public int getRawOrderIdLowBits(RecordCursor cur) {
		return cur.getInt(order_id_low_bits);
	}

	public void setRawOrderIdLowBits(RecordCursor cur, int value) {
		cur.setInt(order_id_low_bits, value);
	}

	public int getRawOrderIdHighBits(RecordCursor cur) {
		return cur.getInt(order_id_high_bits);
	}

	public void setRawOrderIdHighBits(RecordCursor cur, int value) {
		cur.setInt(order_id_high_bits, value);
	}

	/**
	 * Masking the low half stops sign extension. With high 1 and low -1, the result is
	 * 0x1FFFFFFFF, or 8,589,934,591. Without the mask, the low half would widen to all ones and
	 * the result would be -1.
	 */
	public long getOrderId(RecordCursor cur) {
		return ((long)getRawOrderIdHighBits(cur) << 32) | (getRawOrderIdLowBits(cur) & 0xFFFFFFFFL);
	}

	/**
	 * The shift is arithmetic and the cast keeps the low 32 bits. So 8,589,934,591 stores high 1
	 * and low -1, and getOrderId rebuilds the same long, negative ids included.
	 */
	public void setOrderId(RecordCursor cur, long value) {
		setRawOrderIdHighBits(cur, (int)(value >> 32));
		setRawOrderIdLowBits(cur, (int)value);
	}

	public int getRawOrderType(RecordCursor cur) {
		return cur.getInt(order_type);
	}

	public void setRawOrderType(RecordCursor cur, int value) {
		cur.setInt(order_type, value);
	}

	/**
	 * Order type is a plain int that is passed through unchanged.
	 */
	public int getOrderType(RecordCursor cur) {
		return getRawOrderType(cur);
	}

	public void setOrderType(RecordCursor cur, int value) {
		setRawOrderType(cur, value);
	}

	public long getRawStopPrice(RecordCursor cur) {
		return cur.getLong(stop_price);
	}

	public void setRawStopPrice(RecordCursor cur, long value) {
		cur.setLong(stop_price, value);
	}

	/**
	 * Decodes the stored WideDecimal long; setStopPrice composes the long back from a double.
	 */
	public double getStopPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawStopPrice(cur));
	}

	public void setStopPrice(RecordCursor cur, double value) {
		setRawStopPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawLimitPrice(RecordCursor cur) {
		return cur.getLong(limit_price);
	}

	public void setRawLimitPrice(RecordCursor cur, long value) {
		cur.setLong(limit_price, value);
	}

	public double getLimitPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawLimitPrice(cur));
	}

	public void setLimitPrice(RecordCursor cur, double value) {
		setRawLimitPrice(cur, WideDecimal.composeWide(value));
	}

	public int getRawPriceLinkBase(RecordCursor cur) {
		return cur.getInt(price_link_base);
	}

	public void setRawPriceLinkBase(RecordCursor cur, int value) {
		cur.setInt(price_link_base, value);
	}

	public int getPriceLinkBase(RecordCursor cur) {
		return getRawPriceLinkBase(cur);
	}

	public void setPriceLinkBase(RecordCursor cur, int value) {
		setRawPriceLinkBase(cur, value);
	}

	public int getRawOffsetMode(RecordCursor cur) {
		return cur.getInt(offset_mode);
	}

	public void setRawOffsetMode(RecordCursor cur, int value) {
		cur.setInt(offset_mode, value);
	}

	/**
	 * Offset mode is stored and returned as an unconverted int.
	 */
	public int getOffsetMode(RecordCursor cur) {
		return getRawOffsetMode(cur);
	}

	public void setOffsetMode(RecordCursor cur, int value) {
		setRawOffsetMode(cur, value);
	}

	public long getRawStopPriceOffset(RecordCursor cur) {
		return cur.getLong(stop_price_offset);
	}

	public void setRawStopPriceOffset(RecordCursor cur, long value) {
		cur.setLong(stop_price_offset, value);
	}

	/**
	 * The stop price offset uses the same WideDecimal encoding as the prices, not a plain int.
	 */
	public double getStopPriceOffset(RecordCursor cur) {
		return WideDecimal.toDouble(getRawStopPriceOffset(cur));
	}

	public void setStopPriceOffset(RecordCursor cur, double value) {
		setRawStopPriceOffset(cur, WideDecimal.composeWide(value));
	}

	public long getRawWorkingQuantity(RecordCursor cur) {
		return cur.getLong(working_quantity);
	}

	public void setRawWorkingQuantity(RecordCursor cur, long value) {
		cur.setLong(working_quantity, value);
	}

	/**
	 * Both quantities use the WideDecimal long encoding, so they can carry fractional amounts when
	 * read back as doubles.
	 */
	public double getWorkingQuantity(RecordCursor cur) {
		return WideDecimal.toDouble(getRawWorkingQuantity(cur));
	}

	public void setWorkingQuantity(RecordCursor cur, double value) {
		setRawWorkingQuantity(cur, WideDecimal.composeWide(value));
	}

	public long getRawFilledQuantity(RecordCursor cur) {
		return cur.getLong(filled_quantity);
	}

	public void setRawFilledQuantity(RecordCursor cur, long value) {
		cur.setLong(filled_quantity, value);
	}

	public double getFilledQuantity(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFilledQuantity(cur));
	}

	public void setFilledQuantity(RecordCursor cur, double value) {
		setRawFilledQuantity(cur, WideDecimal.composeWide(value));
	}

	public Object getRawLegs(RecordCursor cur) {
		return cur.getObj(legs);
	}

	public void setRawLegs(RecordCursor cur, Object value) {
		cur.setObj(legs, value);
	}

	/**
	 * The raw slot holds a Marshalled wrapper written by setLegs; this returns the unwrapped
	 * object, while getRawLegs returns the wrapper.
	 */
	public Object getLegs(RecordCursor cur) {
		return Marshalled.unwrap(getRawLegs(cur));
	}

	/**
	 * Wraps the value before storing, so writers should use this rather than setRawLegs if getLegs
	 * is to unwrap it.
	 */
	public void setLegs(RecordCursor cur, Object value) {
		setRawLegs(cur, Marshalled.forObject(value));
	}

	public Object getRawTag(RecordCursor cur) {
		return cur.getObj(tag);
	}

	public void setRawTag(RecordCursor cur, Object value) {
		cur.setObj(tag, value);
	}

	/**
	 * Casts the raw object, so a non-String value placed through setRawTag makes this throw
	 * ClassCastException.
	 */
	public String getTag(RecordCursor cur) {
		return (String)getRawTag(cur);
	}

	/**
	 * The tag is stored as it is, with no Marshalled wrapping, unlike legs.
	 */
	public void setTag(RecordCursor cur, String value) {
		setRawTag(cur, value);
	}

	/**
	 * Sends this record and cursor to the visitor's method for fill records.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitOrderFillRecord(this, cursor);
	}
}
