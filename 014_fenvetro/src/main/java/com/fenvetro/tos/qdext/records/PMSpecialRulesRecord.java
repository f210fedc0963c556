/*
 * Maps the PM_SPECIAL_RULES record's single object field onto a RecordCursor. setPMSpecialRules
 * wraps the value with Marshalled.forObject before storing, and getPMSpecialRules unwraps it with
 * Marshalled.unwrap. The raw pair stores and returns the cell as is, so a caller mixing raw and
 * plain accessors must handle the wrapping itself. One instance from ThinkorswimDataScheme serves
 * every cursor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class PMSpecialRulesRecord extends DataRecordImpl
{
	private final int p_m_special_rules;

	/**
	 * Cached after the first non-null lookup; a null result leaves the_instance empty, so the
	 * scheme is asked again.
	 */
	public static PMSpecialRulesRecord getInstance() {
		PMSpecialRulesRecord inst = the_instance;
		if (inst != null)
			return inst;
		the_instance = inst = ThinkorswimDataScheme.getInstance()
			.getRecord(PMSpecialRulesRecord.class);
		return inst;
	}

	PMSpecialRulesRecord(int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PM_SPECIAL_RULES, int_fields, obj_fields,
			exchange, aggregation_period);

		// Looked up in obj_fields, since the value lives in an object cell read with getObj.
		this.p_m_special_rules = getFieldIndex(obj_fields, "PMSpecialRules", false);
	}

	public Object getRawPMSpecialRules(RecordCursor cur) {
		return cur.getObj(this.p_m_special_rules);
	}

	public void setRawPMSpecialRules(RecordCursor cur, Object value) {
		cur.setObj(this.p_m_special_rules, value);
	}

	public Object getPMSpecialRules(RecordCursor cur) {
		return Marshalled.unwrap(this.getRawPMSpecialRules(cur));
	}

	public void setPMSpecialRules(RecordCursor cur, Object value) {
		this.setRawPMSpecialRules(cur, Marshalled.forObject(value));
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitPMSpecialRulesRecord(this, cursor);
	}

	private static PMSpecialRulesRecord the_instance;
}
