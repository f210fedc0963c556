/*
 * Gives named, typed access to the fields of an order record in the data scheme. Field positions
 * are looked up once in the constructor. Each getter or setter then goes through the RecordCursor
 * the caller supplies, so one shared instance serves every row. Plain accessors convert time by a
 * factor of 1000 and turn price and size between WideDecimal longs and doubles, and accept hands
 * the record to a visitor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class OrderDEARecord extends DataRecordImpl {
	// Fields of the record
	private final int index;
	private final int time;
	private final int sequence;
	private final int price;
	private final int size;
	private final int flags;
		
	/**
	 * Lazily fetches the scheme's registered record for this class and keeps it in the_instance
	 * for later calls.
	 */
	public static OrderDEARecord getInstance() {
		OrderDEARecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(OrderDEARecord.class);
		return inst;
	}
		
	private static OrderDEARecord the_instance;

	/**
	 * Looks up each integer field by name so the accessors never search by name again.
	 */
	OrderDEARecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.ORDER_DEA, int_fields, obj_fields, exchange, aggregation_period);
		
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
	 * Multiplies in long arithmetic: raw 42 gives 42,000.
	 */
	public long getTime(RecordCursor cur) {
		return getRawTime(cur) * 1000L;
	}

	/**
	 * Truncates toward zero on division, so setting -1500 stores -1, and getTime then yields -1000
	 * rather than the value set.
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

	/**
	 * Size shares the price encoding: a long decoded by WideDecimal, with setSize composing the
	 * long back from a double.
	 */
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
	 * Flags are passed through unchanged; the plain and raw forms read the same int.
	 */
	public int getFlags(RecordCursor cur) {
		return getRawFlags(cur);
	}

	public void setFlags(RecordCursor cur, int value) {
		setRawFlags(cur, value);
	}

	/**
	 * Lets a visitor process this record through its own method for the type.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitOrderDEARecord(this, cursor);
	}
}
