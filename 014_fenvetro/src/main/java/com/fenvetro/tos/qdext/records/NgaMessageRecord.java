/*
 * Gives typed access to an alert record through a RecordCursor: an object message, a 64-bit alert
 * id and an int field. The constructor resolves each field's position once by name, and each
 * accessor reads or writes the cursor there. The id is kept as two int fields, which getAlertId
 * and setAlertId join and split. The message goes through Marshalled.forObject on write and
 * Marshalled.unwrap on read. getInstance returns the shared instance from the data scheme.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class NgaMessageRecord extends DataRecordImpl {
	/**
	 * Returns the only instance of this class.
	 */
	public static NgaMessageRecord getInstance() {
		// The first call fetches the record from ThinkorswimDataScheme and caches it in
		// the_instance for later calls.
		NgaMessageRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NgaMessageRecord.class);
		return inst;
	}

	// ========== Implementation ==========

	NgaMessageRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
						char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.NGA_MESSAGE, int_fields, obj_fields, exchange, aggregation_period);
		this.alert_message = getFieldIndex(obj_fields, "AlertMessage", false);
		this.alert_id_low_bits = getFieldIndex(int_fields, "AlertIdLowBits", false);
		this.alert_id_high_bits = getFieldIndex(int_fields, "AlertIdHighBits", false);
		this.alert_field = getFieldIndex(int_fields, "AlertField", false);
	}

	private final int alert_message;
	private final int alert_id_low_bits;
	private final int alert_id_high_bits;
	private final int alert_field;

	private static NgaMessageRecord the_instance;

	public Object getRawAlertMessage(RecordCursor cur) {
		return cur.getObj(alert_message);
	}

	public void setRawAlertMessage(RecordCursor cur, Object value) {
		cur.setObj(alert_message, value);
	}

	public Object getAlertMessage(RecordCursor cur) {
		return Marshalled.unwrap(getRawAlertMessage(cur));
	}

	public void setAlertMessage(RecordCursor cur, Object value) {
		setRawAlertMessage(cur, Marshalled.forObject(value));
	}

	public int getRawAlertIdLowBits(RecordCursor cur) {
		return cur.getInt(alert_id_low_bits);
	}

	public void setRawAlertIdLowBits(RecordCursor cur, int value) {
		cur.setInt(alert_id_low_bits, value);
	}

	public int getRawAlertIdHighBits(RecordCursor cur) {
		return cur.getInt(alert_id_high_bits);
	}

	public void setRawAlertIdHighBits(RecordCursor cur, int value) {
		cur.setInt(alert_id_high_bits, value);
	}

	public long getAlertId(RecordCursor cur) {
		// The mask stops the low half from sign-extending. With high 1 and low 0x80000000 the
		// result is 0x180000000; without the mask the OR would give -2147483648.
		return ((long)getRawAlertIdHighBits(cur) << 32) | ((long)getRawAlertIdLowBits(cur) & 0xFFFFFFFFL);
	}

	public void setAlertId(RecordCursor cur, long value) {
		// The arithmetic shift and int casts split the id without loss, so setAlertId(v) followed
		// by getAlertId returns v for every long, negative ones included.
		setRawAlertIdHighBits(cur, (int) (value >> 32));
		setRawAlertIdLowBits(cur, (int) value);
	}

	public int getRawAlertField(RecordCursor cur) {
		return cur.getInt(alert_field);
	}

	public void setRawAlertField(RecordCursor cur, int value) {
		cur.setInt(alert_field, value);
	}

	public int getAlertField(RecordCursor cur) {
		return getRawAlertField(cur);
	}

	public void setAlertField(RecordCursor cur, int value) {
		setRawAlertField(cur, value);
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch hands the visitor this record with its concrete type.
		visitor.visitNgaMessageRecord(this, cursor);
	}
}
