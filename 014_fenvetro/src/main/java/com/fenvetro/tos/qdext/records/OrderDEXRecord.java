/*
 * Describes an order record whose data lives in cursor rows, not in this object. The constructor
 * records where each field sits, and each accessor reads or writes that slot on the cursor it is
 * given. Time is scaled by 1000 between the stored int and the returned long. Price and size cross
 * between double and a WideDecimal-encoded long, and visitors reach the record through accept.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class OrderDEXRecord extends DataRecordImpl {
	// Fields of the record
	private final int index;
	private final int time;
	private final int sequence;
	private final int price;
	private final int size;
	private final int flags;
		
	/**
	 * Caches the record obtained from the data scheme, so only the first call goes to
	 * ThinkorswimDataScheme.
	 */
	public static OrderDEXRecord getInstance() {
		OrderDEXRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(OrderDEXRecord.class);
		return inst;
	}
		
	private static OrderDEXRecord the_instance;

	/**
	 * Computes each field's slot once from the integer field array handed in by the scheme.
	 */
	OrderDEXRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.ORDER_DEX, int_fields, obj_fields, exchange, aggregation_period);
		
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
	 * Index has no conversion, so this returns exactly what getRawIndex reads.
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
	 * Scales by 1000 in long arithmetic, so raw 3600 returns 3,600,000.
	 */
	public long getTime(RecordCursor cur) {
		return getRawTime(cur) * 1000L;
	}

	/**
	 * Division discards any remainder below 1000, so the value read back can be less than the
	 * value set, as with 3,600,500 reading back as 3,600,000.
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
	 * Decodes the stored WideDecimal long to a double; setPrice performs the reverse composeWide
	 * encoding.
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
	 * Dispatches to the visitor's method for this record type together with the cursor.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitOrderDEXRecord(this, cursor);
	}
}
