/*
 * Describes a record type with one int field, looked up by the name "Marginable", that holds a
 * flag; a RecordCursor picks the row and this object supplies the column index. The raw accessors
 * move the stored int as is, the boolean accessors map it to true or false, and accept dispatches
 * to the visitor method for this type.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class MarginableFlagRecord extends DataRecordImpl {

	private final int marginable;

	private static MarginableFlagRecord the_instance = null;

	public static MarginableFlagRecord getInstance() {
		MarginableFlagRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(MarginableFlagRecord.class);
		return inst;
	}

	MarginableFlagRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
						 long aggregation_period) {
		super(serial_id, MarketFieldRecord.MARGINABLE_FLAG, int_fields, obj_fields, exchange,
				aggregation_period);
		marginable = getFieldIndex(int_fields, "Marginable", false);
	}

	public int getRawMarginable(RecordCursor cur) {
		return cur.getInt(marginable);
	}

	public void setRawMarginable(RecordCursor cur, int value) {
		cur.setInt(marginable, value);
	}

	/**
	 * Any nonzero stored value reads as true, so a raw 5 gives true, while setMarginable only ever
	 * writes 1 or 0.
	 */
	public boolean getMarginable(RecordCursor cur) {
		return getRawMarginable(cur) != 0;
	}

	public void setMarginable(RecordCursor cur, boolean value) {
		setRawMarginable(cur, value ? 1 : 0);
	}

	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitMarginableFlagRecord(this, cursor);
	}
}
