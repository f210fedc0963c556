/*
 * Names the fields of an exchange order record and converts their values. The constructor finds
 * where each field sits once. Each accessor then reads or writes that slot through a RecordCursor
 * that the caller passes in. Raw accessors move stored ints and longs as they are, while the plain
 * ones scale time by 1000 and convert price and size through WideDecimal.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class OrderBZXRecord extends DataRecordImpl {
	// Fields of the record
	private final int index;
	private final int time;
	private final int sequence;
	private final int price;
	private final int size;
	private final int flags;
		
	/**
	 * Asks the data scheme for its record of this class on the first call, then returns the copy
	 * cached in the_instance.
	 */
	public static OrderBZXRecord getInstance() {
		OrderBZXRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(OrderBZXRecord.class);
		return inst;
	}
		
	private static OrderBZXRecord the_instance;

	/**
	 * Resolves each named integer field to a position once, so every accessor below is a direct
	 * cursor access at a fixed slot.
	 */
	OrderBZXRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.ORDER_BZX, int_fields, obj_fields, exchange, aggregation_period);
		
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
	 * The long multiplier widens before scaling, so a raw 1700 becomes 1,700,000 without int
	 * overflow.
	 */
	public long getTime(RecordCursor cur) {
		return getRawTime(cur) * 1000L;
	}

	/**
	 * Integer division drops the remainder, so 1,700,999 stores 1700 and reads back as 1,700,000;
	 * a quotient beyond int range is cut by the cast.
	 */
	public void setTime(RecordCursor cur, long value) {
		setRawTime(cur, (int)(value / 1000L));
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
	 * The stored long is a WideDecimal encoding; this decodes it to a double, and setPrice encodes
	 * the other way.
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

	public int getFlags(RecordCursor cur) {
		return getRawFlags(cur);
	}

	public void setFlags(RecordCursor cur, int value) {
		setRawFlags(cur, value);
	}

	/**
	 * Routes the record to the visitor's method for this record type, passing the same cursor.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitOrderBZXRecord(this, cursor);
	}
}
