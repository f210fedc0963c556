/*
 * Describes the mark record type: six int-field columns, located by name when the record is built,
 * are read and written through a RecordCursor that points at one row. Five are price-like values
 * kept as raw longs in WideDecimal form and exposed as doubles, and the sixth is a time stored as
 * an int scaled down by 1000. Instances come from ThinkorswimDataScheme, either the default one or
 * one per exchange character, and accept dispatches to the visitor's mark-record method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class MarkRecord extends DataRecordImpl {

	private final int mark_price;
	private final int mark_arb_free_price;
	private final int mark_change;
	private final int mark_yield;
	private final int mark_p_e;
	private final int mark_time;

	private static MarkRecord the_instance = null;

	/**
	 * The first non-null lookup is kept in a static field; until then each call asks the scheme
	 * again.
	 */
	public static MarkRecord getInstance() {
		MarkRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(MarkRecord.class);
		return inst;
	}

	/**
	 * Exchange chars 0 through 127 are cached in the slot equal to their value, so 'A' lands in
	 * slot 65; any char of 128 or above skips the cache and queries the scheme on every call. A
	 * null result is not cached, so a later call asks again.
	 */
	public static MarkRecord getInstanceByExchange(char exchange) {
		if (exchange >= instances_by_exchange.length)
			return ThinkorswimDataScheme.getInstance().getRecordByExchange(MarkRecord.class, exchange);
		MarkRecord inst = instances_by_exchange[exchange];
		if (inst == null)
			instances_by_exchange[exchange] = inst =
				ThinkorswimDataScheme.getInstance().getRecordByExchange(MarkRecord.class, exchange);
		return inst;
	}

	private static final MarkRecord[] instances_by_exchange = new MarkRecord[128];

	MarkRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
						 long aggregation_period) {
		super(serial_id, MarketFieldRecord.MARK, int_fields, obj_fields, exchange,
				aggregation_period);
		// Each index is resolved once here from its field name and reused by every accessor below,
		// which never look names up again.
		mark_price = getFieldIndex(int_fields, "Mark.Price", false);
		mark_arb_free_price = getFieldIndex(int_fields, "Mark.Arb.Free.Price", false);
		mark_change = getFieldIndex(int_fields, "Mark.Change", false);
		mark_yield = getFieldIndex(int_fields, "Mark.Yield", false);
		mark_p_e = getFieldIndex(int_fields, "Mark.PE", false);
		mark_time = getFieldIndex(int_fields, "Mark.Time", false);
	}

	public long getRawMarkPrice(RecordCursor cur) {
		return cur.getLong(mark_price);
	}

	public void setRawMarkPrice(RecordCursor cur, long value) {
		cur.setLong(mark_price, value);
	}

	public double getMarkPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawMarkPrice(cur));
	}

	public void setMarkPrice(RecordCursor cur, double value) {
		setRawMarkPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawMarkArbFreePrice(RecordCursor cur) {
		return cur.getLong(mark_arb_free_price);
	}

	public void setRawMarkArbFreePrice(RecordCursor cur, long value) {
		cur.setLong(mark_arb_free_price, value);
	}

	public double getMarkArbFreePrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawMarkArbFreePrice(cur));
	}

	public void setMarkArbFreePrice(RecordCursor cur, double value) {
		setRawMarkArbFreePrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawMarkChange(RecordCursor cur) {
		return cur.getLong(mark_change);
	}

	public void setRawMarkChange(RecordCursor cur, long value) {
		cur.setLong(mark_change, value);
	}

	public double getMarkChange(RecordCursor cur) {
		return WideDecimal.toDouble(getRawMarkChange(cur));
	}

	public void setMarkChange(RecordCursor cur, double value) {
		setRawMarkChange(cur, WideDecimal.composeWide(value));
	}

	public long getRawMarkYield(RecordCursor cur) {
		return cur.getLong(mark_yield);
	}

	public void setRawMarkYield(RecordCursor cur, long value) {
		cur.setLong(mark_yield, value);
	}

	public double getMarkYield(RecordCursor cur) {
		return WideDecimal.toDouble(getRawMarkYield(cur));
	}

	public void setMarkYield(RecordCursor cur, double value) {
		setRawMarkYield(cur, WideDecimal.composeWide(value));
	}

	public long getRawMarkPE(RecordCursor cur) {
		return cur.getLong(mark_p_e);
	}

	public void setRawMarkPE(RecordCursor cur, long value) {
		cur.setLong(mark_p_e, value);
	}

	public double getMarkPE(RecordCursor cur) {
		return WideDecimal.toDouble(getRawMarkPE(cur));
	}

	public void setMarkPE(RecordCursor cur, double value) {
		setRawMarkPE(cur, WideDecimal.composeWide(value));
	}

	public int getRawMarkTime(RecordCursor cur) {
		return cur.getInt(mark_time);
	}

	public void setRawMarkTime(RecordCursor cur, int value) {
		cur.setInt(mark_time, value);
	}

	/**
	 * Multiplying by 1000L widens to long before the product is formed, so a raw value near the
	 * int limit does not overflow.
	 */
	public long getMarkTime(RecordCursor cur) {
		return getRawMarkTime(cur) * 1000L;
	}

	/**
	 * Integer division truncates toward zero and drops the last three digits: 12345678 is stored
	 * as 12345 and reads back as 12345000, and -1500 becomes -1. A quotient outside the int range
	 * keeps only its low 32 bits after the cast.
	 */
	public void setMarkTime(RecordCursor cur, long value) {
		setRawMarkTime(cur, (int) (value / 1000));
	}

	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitMarkRecord(this, cursor);
	}
}
