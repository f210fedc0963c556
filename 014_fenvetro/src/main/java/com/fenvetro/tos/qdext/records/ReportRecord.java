/*
 * Exposes the providers object column of the report record. Raw accessors store the cursor slot as
 * is; the readable pair wraps values with Marshalled.forObject on write and calls
 * Marshalled.unwrap on read. The record is fetched from ThinkorswimDataScheme on first use and
 * then cached.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Report record.
 */
public final class ReportRecord extends DataRecordImpl {

	private final int providers;

	private static ReportRecord the_instance;

	public static ReportRecord getInstance() {
		ReportRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ReportRecord.class);
		return inst;
	}

	/**
	 * The providers index is resolved once here and reused by every accessor.
	 */
	ReportRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.REPORT, int_fields, obj_fields, exchange, aggregation_period);
		providers = getFieldIndex(obj_fields, "Providers", false);
	}

	public Object getRawProviders(RecordCursor cur) {
		return cur.getObj(providers);
	}

	public void setRawProviders(RecordCursor cur, Object value) {
		cur.setObj(providers, value);
	}

	/**
	 * Undoes the Marshalled wrapping applied by setProviders.
	 */
	public Object getProviders(RecordCursor cur) {
		return Marshalled.unwrap(getRawProviders(cur));
	}

	public void setProviders(RecordCursor cur, Object value) {
		setRawProviders(cur, Marshalled.forObject(value));
	}

	/**
	 * Dispatches to the visitor's report-specific method.
	 */
	@Override
	public void accept(IRecordVisitor visitor ,RecordCursor cursor) {
		visitor.visitReportRecord(this ,cursor);
	}
}
