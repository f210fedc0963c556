/*
 * Maps the SPREAD_SCAN record's one object field, found by the name "SpreadScan", to a column
 * index once at construction, then reads and writes that column on whatever RecordCursor is passed
 * in. A lazily filled static holds the instance that the scheme returns, and accept routes the
 * record to the visitor's spread-scan method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Record {@link MarketFieldRecord#SPREAD_SCAN SPREAD_SCAN}.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantCast"})
public final class SpreadScanRecord extends DataRecordImpl {
	// Object-field column index, shared by the raw getter and setter.
	private final int spread_scan;
	private static SpreadScanRecord the_instance;
	
	public static SpreadScanRecord getInstance() {
		// The static is read once into a local, so the null check and the return see the same
		// value.
		SpreadScanRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(SpreadScanRecord.class);
		return inst;
	}

	SpreadScanRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.SPREAD_SCAN, int_fields, obj_fields, exchange, aggregation_period);
		spread_scan = getFieldIndex(obj_fields, "SpreadScan", false);
	}

	//
	// spreadScan 
	//

	/**
	 * Get raw spreadScan object.
	 */
	public Object getRawSpreadScan(RecordCursor cur) {
		return (Object)cur.getObj(spread_scan);
	}

	/**
	 * Set raw spreadScan object.
	 */
	public void setRawSpreadScan(RecordCursor cur, Object value) {
		cur.setObj(spread_scan, value);
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch lets the visitor handle this concrete record type without a cast.
		visitor.visitSpreadScanRecord(this, cursor);
	}
}
