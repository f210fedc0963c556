/*
 * Exposes the scan object column of the scan record. Raw accessors hand the cursor slot through
 * unchanged, while getScan and setScan unwrap or wrap the value with Marshalled. The record is
 * cached after the first scheme lookup.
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
 * Scan record.
 */
public final class ScanRecord extends DataRecordImpl {

	private final int scan;

	private static ScanRecord the_instance;

	public static ScanRecord getInstance() {
		ScanRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ScanRecord.class);
		return inst;
	}

	/**
	 * The scan index is looked up once and shared by the raw and readable accessors.
	 */
	ScanRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.SCAN, int_fields, obj_fields, exchange, aggregation_period);
		scan = getFieldIndex(obj_fields, "Scan", false);
	}

	public Object getRawScan(RecordCursor cur) {
		return cur.getObj(scan);
	}

	public void setRawScan(RecordCursor cur, Object value) {
		cur.setObj(scan, value);
	}

	public Object getScan(RecordCursor cur) {
		return Marshalled.unwrap(getRawScan(cur));
	}

	/**
	 * Stores a Marshalled wrapper rather than the value itself; getScan reverses this.
	 */
	public void setScan(RecordCursor cur, Object value) {
		setRawScan(cur, Marshalled.forObject(value));
	}

	/**
	 * Dispatches to the visitor's scan-specific method.
	 */
	@Override
	public void accept(IRecordVisitor visitor ,RecordCursor cursor) {
		visitor.visitScanRecord(this ,cursor);
	}
}
