/*
 * Describes a record layout with a current value and five earlier period values. Each value is a
 * long kept in a cursor's int fields, at an index found once in the constructor. Callers get the
 * shared instance through getInstance, then read or write a row by passing a RecordCursor to the
 * accessors. Each value has a raw get/set pair that moves the encoded long unchanged, and a double
 * pair built on top of it that converts through WideDecimal.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class FundamentalHistoryValueRecord extends DataRecordImpl {

	/**
	 * Positions within int_fields, fixed at construction; every accessor uses one of these as the
	 * column index on whatever cursor it is handed.
	 */
	private final int f_h_v_current; // 'FHV.Current'
	private final int f_h_v1_period_ago; // 'FHV.1PeriodAgo'
	private final int f_h_v2_periods_ago; // 'FHV.2PeriodsAgo'
	private final int f_h_v3_periods_ago; // 'FHV.3PeriodsAgo'
	private final int f_h_v4_periods_ago; // 'FHV.4PeriodsAgo'
	private final int f_h_v5_periods_ago; // 'FHV.5PeriodsAgo'

	private static FundamentalHistoryValueRecord the_instance;

	public static FundamentalHistoryValueRecord getInstance() {
		// The static is read once into a local so the null check and the return see the same
		// reference. When it is null, the scheme is asked for the record and the result is kept
		// for later calls.
		FundamentalHistoryValueRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(FundamentalHistoryValueRecord.class);
		return inst;
	}

	FundamentalHistoryValueRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
			char exchange, long aggregation_period) {
		// Passes the FUNDAMENTAL_HISTORY_VALUE kind and both field arrays up to DataRecordImpl,
		// then looks up each column's index in int_fields by its name.
		super(serial_id, MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, int_fields, obj_fields, exchange,
				aggregation_period);

		f_h_v_current = getFieldIndex(int_fields, "FHV.Current", false);
		f_h_v1_period_ago = getFieldIndex(int_fields, "FHV.1PeriodAgo", false);
		f_h_v2_periods_ago = getFieldIndex(int_fields, "FHV.2PeriodsAgo", false);
		f_h_v3_periods_ago = getFieldIndex(int_fields, "FHV.3PeriodsAgo", false);
		f_h_v4_periods_ago = getFieldIndex(int_fields, "FHV.4PeriodsAgo", false);
		f_h_v5_periods_ago = getFieldIndex(int_fields, "FHV.5PeriodsAgo", false);
	}

	/**
	 * Raw accessors copy the stored long as is, with no WideDecimal conversion, so a value can
	 * move between cursors without passing through double.
	 */
	public long getRawFHVCurrent(RecordCursor cur) {
		return cur.getLong(f_h_v_current);
	}

	public void setRawFHVCurrent(RecordCursor cur, long value) {
		cur.setLong(f_h_v_current, value);
	}

	/**
	 * Decodes the stored long as a WideDecimal; setFHVCurrent encodes with composeWide and writes
	 * through the raw setter, so both forms touch the same column.
	 */
	public double getFHVCurrent(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFHVCurrent(cur));
	}

	public void setFHVCurrent(RecordCursor cur, double value) {
		setRawFHVCurrent(cur, WideDecimal.composeWide(value));
	}

	public long getRawFHV1PeriodAgo(RecordCursor cur) {
		return cur.getLong(f_h_v1_period_ago);
	}

	public void setRawFHV1PeriodAgo(RecordCursor cur, long value) {
		cur.setLong(f_h_v1_period_ago, value);
	}

	public double getFHV1PeriodAgo(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFHV1PeriodAgo(cur));
	}

	public void setFHV1PeriodAgo(RecordCursor cur, double value) {
		setRawFHV1PeriodAgo(cur, WideDecimal.composeWide(value));
	}

	public long getRawFHV2PeriodsAgo(RecordCursor cur) {
		return cur.getLong(f_h_v2_periods_ago);
	}

	public void setRawFHV2PeriodsAgo(RecordCursor cur, long value) {
		cur.setLong(f_h_v2_periods_ago, value);
	}

	public double getFHV2PeriodsAgo(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFHV2PeriodsAgo(cur));
	}

	public void setFHV2PeriodsAgo(RecordCursor cur, double value) {
		setRawFHV2PeriodsAgo(cur, WideDecimal.composeWide(value));
	}

	public long getRawFHV3PeriodsAgo(RecordCursor cur) {
		return cur.getLong(f_h_v3_periods_ago);
	}

	public void setRawFHV3PeriodsAgo(RecordCursor cur, long value) {
		cur.setLong(f_h_v3_periods_ago, value);
	}

	public double getFHV3PeriodsAgo(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFHV3PeriodsAgo(cur));
	}

	public void setFHV3PeriodsAgo(RecordCursor cur, double value) {
		setRawFHV3PeriodsAgo(cur, WideDecimal.composeWide(value));
	}

	public long getRawFHV4PeriodsAgo(RecordCursor cur) {
		return cur.getLong(f_h_v4_periods_ago);
	}

	public void setRawFHV4PeriodsAgo(RecordCursor cur, long value) {
		cur.setLong(f_h_v4_periods_ago, value);
	}

	public double getFHV4PeriodsAgo(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFHV4PeriodsAgo(cur));
	}

	public void setFHV4PeriodsAgo(RecordCursor cur, double value) {
		setRawFHV4PeriodsAgo(cur, WideDecimal.composeWide(value));
	}

	public long getRawFHV5PeriodsAgo(RecordCursor cur) {
		return cur.getLong(f_h_v5_periods_ago);
	}

	public void setRawFHV5PeriodsAgo(RecordCursor cur, long value) {
		cur.setLong(f_h_v5_periods_ago, value);
	}

	public double getFHV5PeriodsAgo(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFHV5PeriodsAgo(cur));
	}

	/**
	 * The double setter routes through the raw setter, like every other value here.
	 */
	public void setFHV5PeriodsAgo(RecordCursor cur, double value) {
		setRawFHV5PeriodsAgo(cur, WideDecimal.composeWide(value));
	}

	/**
	 * The visitor tells the record type apart by which of its methods is called, and receives this
	 * record and the cursor unchanged.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitFundamentalHistoryValueRecord(this, cursor);
	}
}
