/*
 * Typed access to a single object field of one record kind, resolved by name when the record is
 * built and then read or written through a RecordCursor at that index. The shared instance is
 * fetched from the data scheme on first use and cached in a static, and accept hands the record to
 * the visitor's matching method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class FundamentalCompanyValueRecord extends DataRecordImpl {
	private final int f_c_v_value;

	private static FundamentalCompanyValueRecord the_instance;
	public static FundamentalCompanyValueRecord getInstance() {
		FundamentalCompanyValueRecord inst = the_instance;
		if (inst == null) {
			the_instance = inst = ThinkorswimDataScheme.getInstance()
				.getRecord(FundamentalCompanyValueRecord.class);
		}
		return inst;
	}

	FundamentalCompanyValueRecord(int serial_id, DataIntField[] int_fields,
			DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.FUNDAMENTAL_COMPANY_VALUE, int_fields, obj_fields, exchange,
			aggregation_period);
		// The field is resolved among the object fields only, so its index is valid solely for
		// getObj/setObj.
		this.f_c_v_value = getFieldIndex(obj_fields, "FCV.Value", false);
	}

	// FCV.Value methods

	public Object getRawFCVValue(RecordCursor cur) {
		return cur.getObj(f_c_v_value);
	}

	public void setRawFCVValue(RecordCursor cur, Object value) {
		cur.setObj(f_c_v_value, value);
	}

	public String getFCVValue(RecordCursor cur) {
		// Anything other than a String or null stored through setRawFCVValue makes this cast throw
		// ClassCastException.
		return (String)getRawFCVValue(cur);
	}

	public void setFCVValue(RecordCursor cur, String value) {
		setRawFCVValue(cur, value);
	}

	// accept

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitFundamentalCompanyValueRecord(this, cursor);
	}
}
