/*
 * Describes a record layout with a current value and three-year and five-year averages, each a
 * long in the cursor's int fields at an index found at construction. getInstance caches the single
 * instance obtained from ThinkorswimDataScheme. Every value has raw accessors for the encoded long
 * and double accessors that convert through WideDecimal on top of them.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class FundamentalInfoValueRecord extends DataRecordImpl {

	private final int f_i_v_current; // 'FIV.Current'
	private final int f_i_v3_year_average; // 'FIV.3YearAverage'
	private final int f_i_v5_year_average; // 'FIV.5YearAverage'

	private static FundamentalInfoValueRecord the_instance;

	public static FundamentalInfoValueRecord getInstance() {
		// Lazy lookup: on the first call the field is null and the scheme is queried; later calls
		// return the stored reference.
		FundamentalInfoValueRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(FundamentalInfoValueRecord.class);
		return inst;
	}

	FundamentalInfoValueRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period) {
		// Hands the FUNDAMENTAL_INFO_VALUE kind to the base class, then finds each named column in
		// int_fields.
		super(serial_id, MarketFieldRecord.FUNDAMENTAL_INFO_VALUE, int_fields, obj_fields, exchange,
				aggregation_period);

		f_i_v_current = getFieldIndex(int_fields, "FIV.Current", false);
		f_i_v3_year_average = getFieldIndex(int_fields, "FIV.3YearAverage", false);
		f_i_v5_year_average = getFieldIndex(int_fields, "FIV.5YearAverage", false);
	}

	public long getRawFIVCurrent(RecordCursor cur) {
		return cur.getLong(f_i_v_current);
	}

	public void setRawFIVCurrent(RecordCursor cur, long value) {
		cur.setLong(f_i_v_current, value);
	}

	public double getFIVCurrent(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFIVCurrent(cur));
	}

	public void setFIVCurrent(RecordCursor cur, double value) {
		setRawFIVCurrent(cur, WideDecimal.composeWide(value));
	}

	public long getRawFIV3YearAverage(RecordCursor cur) {
		return cur.getLong(f_i_v3_year_average);
	}

	public void setRawFIV3YearAverage(RecordCursor cur, long value) {
		cur.setLong(f_i_v3_year_average, value);
	}

	public double getFIV3YearAverage(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFIV3YearAverage(cur));
	}

	public void setFIV3YearAverage(RecordCursor cur, double value) {
		setRawFIV3YearAverage(cur, WideDecimal.composeWide(value));
	}

	public long getRawFIV5YearAverage(RecordCursor cur) {
		return cur.getLong(f_i_v5_year_average);
	}

	public void setRawFIV5YearAverage(RecordCursor cur, long value) {
		cur.setLong(f_i_v5_year_average, value);
	}

	public double getFIV5YearAverage(RecordCursor cur) {
		return WideDecimal.toDouble(getRawFIV5YearAverage(cur));
	}

	public void setFIV5YearAverage(RecordCursor cur, double value) {
		setRawFIV5YearAverage(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Dispatches to the visitor method for this record type, passing this record and the cursor.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitFundamentalInfoValueRecord(this, cursor);
	}
}
