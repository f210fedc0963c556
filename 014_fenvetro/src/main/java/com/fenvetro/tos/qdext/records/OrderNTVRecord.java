/*
 * Maps the ORDER_NTV record's fields onto a RecordCursor. The constructor looks up each field's
 * slot by name once, and every accessor pair then reads or writes that slot in whatever cursor is
 * passed in. Each field has a raw accessor on the stored int or long and a plain one that
 * converts: time between stored seconds and milliseconds, price and size through WideDecimal, and
 * MMID through MarketTypeHelper. The record holds no row data itself, so the one instance from
 * getInstance serves every cursor, and accept hands it to the visitor's matching method.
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

public final class OrderNTVRecord extends DataRecordImpl
{
	private final int index;
	private final int time;
	private final int sequence;
	private final int price;
	private final int size;
	private final int flags;
	private final int m_m_i_d;

	/**
	 * Returns the cached instance, asking ThinkorswimDataScheme for it on the first call; a null
	 * result is not stored, so the lookup repeats on the next call.
	 */
	public static OrderNTVRecord getInstance() {
		OrderNTVRecord inst = the_instance;
		if (inst != null)
			return inst;
		the_instance = inst = ThinkorswimDataScheme.getInstance()
			.getRecord(OrderNTVRecord.class);
		return inst;
	}

	/**
	 * Package-private, so instances come from the scheme; resolving slots here means the accessors
	 * do no name lookup per call.
	 */
	OrderNTVRecord(int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.ORDER_NTV, int_fields, obj_fields,
			exchange, aggregation_period);

		this.index = getFieldIndex(int_fields, "Index", false);
		this.time = getFieldIndex(int_fields, "Time", false);
		this.sequence = getFieldIndex(int_fields, "Sequence", false);
		this.price = getFieldIndex(int_fields, "Price", false);
		this.size = getFieldIndex(int_fields, "Size", false);
		this.flags = getFieldIndex(int_fields, "Flags", false);
		this.m_m_i_d = getFieldIndex(int_fields, "MMID", false);
	}

	public int getRawIndex(RecordCursor cur) {
		return cur.getInt(this.index);
	}

	public void setRawIndex(RecordCursor cur, int value) {
		cur.setInt(this.index, value);
	}

	public int getIndex(RecordCursor cur) {
		return this.getRawIndex(cur);
	}

	public void setIndex(RecordCursor cur, int value) {
		this.setRawIndex(cur, value);
	}

	public int getRawTime(RecordCursor cur) {
		return cur.getInt(this.time);
	}

	public void setRawTime(RecordCursor cur, int value) {
		cur.setInt(this.time, value);
	}

	/**
	 * The stored value is whole seconds; multiplying by 1000L widens to long first, so 2000000000
	 * s gives 2000000000000 ms with no int overflow.
	 */
	public long getTime(RecordCursor cur) {
		return this.getRawTime(cur) * 1000L;
	}

	/**
	 * Integer division drops sub-second parts toward zero: 1500 ms is stored as 1 and read back as
	 * 1000, and -1500 becomes -1. The quotient must fit in an int.
	 */
	public void setTime(RecordCursor cur, long value) {
		this.setRawTime(cur, (int)(value / 1000L));
	}

	public int getRawSequence(RecordCursor cur) {
		return cur.getInt(this.sequence);
	}

	public void setRawSequence(RecordCursor cur, int value) {
		cur.setInt(this.sequence, value);
	}

	public int getSequence(RecordCursor cur) {
		return this.getRawSequence(cur);
	}

	public void setSequence(RecordCursor cur, int value) {
		this.setRawSequence(cur, value);
	}

	/**
	 * Price is kept as a long in WideDecimal form, so it is read with getLong even though its slot
	 * came from int_fields.
	 */
	public long getRawPrice(RecordCursor cur) {
		return cur.getLong(this.price);
	}

	public void setRawPrice(RecordCursor cur, long value) {
		cur.setLong(this.price, value);
	}

	/**
	 * Decodes the stored wide value into a double; setPrice encodes with composeWide, so values
	 * pass through that encoding rather than being stored as double bits.
	 */
	public double getPrice(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawPrice(cur));
	}

	public void setPrice(RecordCursor cur, double value) {
		this.setRawPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawSize(RecordCursor cur) {
		return cur.getLong(this.size);
	}

	public void setRawSize(RecordCursor cur, long value) {
		cur.setLong(this.size, value);
	}

	public double getSize(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawSize(cur));
	}

	public void setSize(RecordCursor cur, double value) {
		this.setRawSize(cur, WideDecimal.composeWide(value));
	}

	public int getRawFlags(RecordCursor cur) {
		return cur.getInt(this.flags);
	}

	public void setRawFlags(RecordCursor cur, int value) {
		cur.setInt(this.flags, value);
	}

	public int getFlags(RecordCursor cur) {
		return this.getRawFlags(cur);
	}

	public void setFlags(RecordCursor cur, int value) {
		this.setRawFlags(cur, value);
	}

	public int getRawMMID(RecordCursor cur) {
		return cur.getInt(this.m_m_i_d);
	}

	public void setRawMMID(RecordCursor cur, int value) {
		cur.setInt(this.m_m_i_d, value);
	}

	/**
	 * The int-to-text mapping lives in MarketTypeHelper; setMMID uses parseMMIDString from the
	 * same helper to go back.
	 */
	public String getMMID(RecordCursor cur) {
		return MarketTypeHelper.toMMIDString(this.getRawMMID(cur));
	}

	public void setMMID(RecordCursor cur, String value) {
		this.setRawMMID(cur, MarketTypeHelper.parseMMIDString(value));
	}

	/**
	 * Double dispatch: the visitor receives this record and the cursor, so it can call the typed
	 * getters above on that row.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitOrderNTVRecord(this, cursor);
	}

	private static OrderNTVRecord the_instance;
}
