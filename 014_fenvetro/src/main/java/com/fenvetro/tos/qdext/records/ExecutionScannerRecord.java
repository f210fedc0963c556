/*
 * Typed accessors for one market record kind, whose fields are looked up by name once when the
 * record is built and then read or written through a RecordCursor by stored index. Each field has
 * a raw pair that touches the cursor directly and a typed pair built on it. Only the time pair
 * converts a value, and object fields are cast to String. The shared instance comes from the data
 * scheme on first use and is cached in a static, and visitors reach the record through accept.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ExecutionScannerRecord extends DataRecordImpl {
	/**
	 * Slot positions resolved in the constructor, each relative to the array it was looked up in;
	 * the accessors below pair int indexes with getInt/setInt and object indexes with
	 * getObj/setObj.
	 */
	private final int event_time;
	private final int event_sequence;
	private final int event_hash;
	private final int rule_state;
	private final int execution_symbol;
	private final int event_title;
	private final int event_message;
	private final int rule_id;

	private static ExecutionScannerRecord the_instance;
	/**
	 * Reads the static once into a local and, on the first call only, asks the scheme for the
	 * registered instance of this class and stores it, so later calls skip the lookup.
	 */
	public static ExecutionScannerRecord getInstance() {
		ExecutionScannerRecord inst = the_instance;
		if (inst == null) {
			the_instance = inst = ThinkorswimDataScheme.getInstance()
				.getRecord(ExecutionScannerRecord.class);
		}
		return inst;
	}

	ExecutionScannerRecord(int serial_id, DataIntField[] int_fields,
			DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.EXECUTION_SCANNER, int_fields, obj_fields, exchange,
			aggregation_period);
		// Each name is resolved against the array that matches its accessor type, so RuleId is
		// looked up among the int fields even though it is declared after the object fields.
		this.event_time = getFieldIndex(int_fields, "EventTime", false);
		this.event_sequence = getFieldIndex(int_fields, "EventSequence", false);
		this.event_hash = getFieldIndex(int_fields, "EventHash", false);
		this.rule_state = getFieldIndex(obj_fields, "RuleState", false);
		this.execution_symbol = getFieldIndex(obj_fields, "ExecutionSymbol", false);
		this.event_title = getFieldIndex(obj_fields, "EventTitle", false);
		this.event_message = getFieldIndex(obj_fields, "EventMessage", false);
		this.rule_id = getFieldIndex(int_fields, "RuleId", false);
	}

	// EventTime methods

	public int getRawEventTime(RecordCursor cur) {
		return cur.getInt(event_time);
	}

	public void setRawEventTime(RecordCursor cur, int value) {
		cur.setInt(event_time, value);
	}

	public long getEventTime(RecordCursor cur) {
		// The raw value is scaled by 1000 as a long so the product cannot wrap in int arithmetic;
		// a raw 1700 gives 1700000.
		return getRawEventTime(cur) * 1000L;
	}

	public void setEventTime(RecordCursor cur, long value) {
		// Integer division truncates before the cast, so sub-thousand remainders are lost: 1700999
		// stores 1700, which reads back as 1700000.
		setRawEventTime(cur, (int)(value / 1000));
	}

	// EventSequence methods

	public int getRawEventSequence(RecordCursor cur) {
		return cur.getInt(event_sequence);
	}

	public void setRawEventSequence(RecordCursor cur, int value) {
		cur.setInt(event_sequence, value);
	}

	public int getEventSequence(RecordCursor cur) {
		return getRawEventSequence(cur);
	}

	public void setEventSequence(RecordCursor cur, int value) {
		setRawEventSequence(cur, value);
	}

	// EventHash methods

	public int getRawEventHash(RecordCursor cur) {
		return cur.getInt(event_hash);
	}

	public void setRawEventHash(RecordCursor cur, int value) {
		cur.setInt(event_hash, value);
	}

	public int getEventHash(RecordCursor cur) {
		return getRawEventHash(cur);
	}

	public void setEventHash(RecordCursor cur, int value) {
		setRawEventHash(cur, value);
	}

	// RuleState methods

	public Object getRawRuleState(RecordCursor cur) {
		return cur.getObj(rule_state);
	}

	public void setRawRuleState(RecordCursor cur, Object value) {
		cur.setObj(rule_state, value);
	}

	public String getRuleState(RecordCursor cur) {
		// A non-String stored through setRawRuleState makes this cast throw ClassCastException; a
		// null slot returns null.
		return (String)getRawRuleState(cur);
	}

	public void setRuleState(RecordCursor cur, String value) {
		setRawRuleState(cur, value);
	}

	// ExecutionSymbol methods

	public Object getRawExecutionSymbol(RecordCursor cur) {
		return cur.getObj(execution_symbol);
	}

	public void setRawExecutionSymbol(RecordCursor cur, Object value) {
		cur.setObj(execution_symbol, value);
	}

	public String getExecutionSymbol(RecordCursor cur) {
		return (String)getRawExecutionSymbol(cur);
	}

	public void setExecutionSymbol(RecordCursor cur, String value) {
		setRawExecutionSymbol(cur, value);
	}

	// EventTitle methods

	public Object getRawEventTitle(RecordCursor cur) {
		return cur.getObj(event_title);
	}

	public void setRawEventTitle(RecordCursor cur, Object value) {
		cur.setObj(event_title, value);
	}

	public String getEventTitle(RecordCursor cur) {
		return (String)getRawEventTitle(cur);
	}

	public void setEventTitle(RecordCursor cur, String value) {
		setRawEventTitle(cur, value);
	}

	// EventMessage methods

	public Object getRawEventMessage(RecordCursor cur) {
		return cur.getObj(event_message);
	}

	public void setRawEventMessage(RecordCursor cur, Object value) {
		cur.setObj(event_message, value);
	}

	public String getEventMessage(RecordCursor cur) {
		return (String)getRawEventMessage(cur);
	}

	public void setEventMessage(RecordCursor cur, String value) {
		setRawEventMessage(cur, value);
	}

	// RuleId methods

	public int getRawRuleId(RecordCursor cur) {
		return cur.getInt(rule_id);
	}

	public void setRawRuleId(RecordCursor cur, int value) {
		cur.setInt(rule_id, value);
	}

	public int getRuleId(RecordCursor cur) {
		return getRawRuleId(cur);
	}

	public void setRuleId(RecordCursor cur, int value) {
		setRawRuleId(cur, value);
	}

	// accept

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch hands the visitor this record typed as its concrete class, together with
		// the cursor, so it can call the typed getters above.
		visitor.visitExecutionScannerRecord(this, cursor);
	}
}
