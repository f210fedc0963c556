/*
 * Exposes the scanner snapshot object column through raw accessors only. Values pass between
 * caller and cursor slot with no Marshalled wrapping, unlike the other object-column records here.
 * The record is looked up from ThinkorswimDataScheme once and cached.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * ScannerSnapshot record.
 */
public final class ScannerSnapshotRecord extends DataRecordImpl {

	private final int scanner_snapshot;

	private static ScannerSnapshotRecord the_instance;

	public static ScannerSnapshotRecord getInstance() {
		ScannerSnapshotRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ScannerSnapshotRecord.class);
		return inst;
	}

	/**
	 * The snapshot index is resolved once for both accessors.
	 */
	ScannerSnapshotRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.SCANNER_SNAPSHOT, int_fields, obj_fields, exchange, aggregation_period);
		scanner_snapshot = getFieldIndex(obj_fields, "ScannerSnapshot", false);
	}

	public Object getRawScannerSnapshot(RecordCursor cur) {
		return cur.getObj(scanner_snapshot);
	}

	public void setRawScannerSnapshot(RecordCursor cur, Object value) {
		cur.setObj(scanner_snapshot, value);
	}

	/**
	 * Dispatches to the visitor's scanner-snapshot method.
	 */
	@Override
	public void accept(IRecordVisitor visitor ,RecordCursor cursor) {
		visitor.visitScannerSnapshotRecord(this ,cursor);
	}
}
