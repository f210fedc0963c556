/*
 * Gives typed access to four object fields of a record describing upcoming corporate actions, read
 * and written through a RecordCursor. The constructor finds each field's position in the object
 * field array once, and every accessor uses that position. Raw accessors store and return the
 * object as is. Typed setters pass the value through Marshalled.forObject before storing it, and
 * typed getters pass the stored value through Marshalled.unwrap. getInstance returns the shared
 * instance registered in the data scheme.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class NextCorpActionsRecord extends DataRecordImpl {
	/**
	 * Returns the only instance of this class.
	 */
	public static NextCorpActionsRecord getInstance() {
		// The first call fetches the record from ThinkorswimDataScheme and caches it; later calls
		// return the cached one.
		NextCorpActionsRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NextCorpActionsRecord.class);
		return inst;
	}

	// ========== Implementation ==========

	NextCorpActionsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
						char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.NEXT_CORP_ACTIONS, int_fields, obj_fields, exchange, aggregation_period);
		// All four fields are object fields, so only obj_fields is searched.
		this.conference_call = getFieldIndex(obj_fields, "ConferenceCall", false);
		this.dividend = getFieldIndex(obj_fields, "Dividend", false);
		this.earning = getFieldIndex(obj_fields, "Earning", false);
		this.split = getFieldIndex(obj_fields, "Split", false);
	}

	private final int conference_call;
	private final int dividend;
	private final int earning;
	private final int split;

	private static NextCorpActionsRecord the_instance;

	public Object getRawConferenceCall(RecordCursor cur) {
		return cur.getObj(conference_call);
	}

	public void setRawConferenceCall(RecordCursor cur, Object value) {
		cur.setObj(conference_call, value);
	}

	public Object getConferenceCall(RecordCursor cur) {
		return Marshalled.unwrap(getRawConferenceCall(cur));
	}

	public void setConferenceCall(RecordCursor cur, Object value) {
		setRawConferenceCall(cur, Marshalled.forObject(value));
	}

	public Object getRawDividend(RecordCursor cur) {
		return cur.getObj(dividend);
	}

	public void setRawDividend(RecordCursor cur, Object value) {
		cur.setObj(dividend, value);
	}

	public Object getDividend(RecordCursor cur) {
		return Marshalled.unwrap(getRawDividend(cur));
	}

	public void setDividend(RecordCursor cur, Object value) {
		setRawDividend(cur, Marshalled.forObject(value));
	}

	public Object getRawEarning(RecordCursor cur) {
		return cur.getObj(earning);
	}

	public void setRawEarning(RecordCursor cur, Object value) {
		cur.setObj(earning, value);
	}

	public Object getEarning(RecordCursor cur) {
		return Marshalled.unwrap(getRawEarning(cur));
	}

	public void setEarning(RecordCursor cur, Object value) {
		setRawEarning(cur, Marshalled.forObject(value));
	}

	public Object getRawSplit(RecordCursor cur) {
		return cur.getObj(split);
	}

	public void setRawSplit(RecordCursor cur, Object value) {
		cur.setObj(split, value);
	}

	public Object getSplit(RecordCursor cur) {
		return Marshalled.unwrap(getRawSplit(cur));
	}

	public void setSplit(RecordCursor cur, Object value) {
		setRawSplit(cur, Marshalled.forObject(value));
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch hands the visitor this record with its concrete type.
		visitor.visitNextCorpActionsRecord(this, cursor);
	}
}
