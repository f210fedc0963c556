/*
 * Exposes the single object column of the RegT special rules record through a RecordCursor. The
 * raw pair reads and writes the cursor slot unchanged. The readable pair wraps values with
 * Marshalled.forObject on write and unwraps them on read. The record instance is looked up from
 * ThinkorswimDataScheme once and then cached.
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
 * RegT special rules record.
 */
public final class RegTSpecialRulesRecord extends DataRecordImpl {

	private final int reg_t_special_rules;

	private static RegTSpecialRulesRecord the_instance;

	public static RegTSpecialRulesRecord getInstance() {
		RegTSpecialRulesRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(RegTSpecialRulesRecord.class);
		return inst;
	}

	/**
	 * The column index is resolved once and shared by all four accessors.
	 */
	RegTSpecialRulesRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.REGT_SPECIAL_RULES, int_fields, obj_fields, exchange, aggregation_period);
		reg_t_special_rules = getFieldIndex(obj_fields, "RegTSpecialRules", false);
	}

	public Object getRawRegTSpecialRules(RecordCursor cur) {
		return cur.getObj(reg_t_special_rules);
	}

	public void setRawRegTSpecialRules(RecordCursor cur, Object value) {
		cur.setObj(reg_t_special_rules, value);
	}

	/**
	 * Pairs with setRegTSpecialRules: values written there are Marshalled wrappers, and this
	 * method unwraps them.
	 */
	public Object getRegTSpecialRules(RecordCursor cur) {
		return Marshalled.unwrap(getRawRegTSpecialRules(cur));
	}

	public void setRegTSpecialRules(RecordCursor cur, Object value) {
		setRawRegTSpecialRules(cur, Marshalled.forObject(value));
	}

	/**
	 * Dispatches to the visitor's RegT-specific method.
	 */
	@Override
	public void accept(IRecordVisitor visitor ,RecordCursor cursor) {
		visitor.visitRegTSpecialRulesRecord(this ,cursor);
	}
}
