package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Represents the 'Message' record.
 */
public final class MessageRecord extends DataRecordImpl {
	// ========== Singleton Instance ==========

	/**
	 * Returns the singleton instance of this record, looking it up in the data scheme on first use.
	 *
	 * @return the singleton instance of this record.
	 */
	public static MessageRecord getInstance() {
		// A single read of the static field keeps the check and the return consistent.
		MessageRecord inst = the_instance;
		if (inst == null) {
			// The scheme lookup runs only while the cached field is still null.
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(MessageRecord.class);
		}
		return inst;
	}

	private static MessageRecord the_instance;

	// ========== Fields ==========

	private final int message;
	private final int may_skip_permission_check;

	// ========== Constructor ==========

	MessageRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
		long aggregation_period) {
		// The MESSAGE kind is passed to the base record.
		super(serial_id, MarketFieldRecord.MESSAGE, int_fields, obj_fields, exchange, aggregation_period);
		// Message indexes obj_fields, while the permission flag indexes int_fields. The two index
		// spaces are separate and must not be mixed.
		message = getFieldIndex(obj_fields, "Message", false);
		may_skip_permission_check = getFieldIndex(int_fields, "MaySkipPermissionCheck", false);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Message field value.
	 * @param cur the cursor to read field value from.
	 * @return the Message field value.
	 */
	public Object getRawMessage(final RecordCursor cur) {
		return cur.getObj(message);
	}

	/**
	 * Stores the Message field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Message field value.
	 */
	public void setRawMessage(final RecordCursor cur, Object value) {
		cur.setObj(message, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Message as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Message as decoded field.
	 */
	public Object getMessage(final RecordCursor cur) {
		// The raw slot holds a Marshalled wrapper. unwrap yields the carried object for callers.
		return Marshalled.unwrap(getRawMessage(cur));
	}

	/**
	 * Stored 'Object' value as Message raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'Object' value.
	 */
	public void setMessage(final RecordCursor cur, Object value) {
		// The value is wrapped with Marshalled.forObject before storing, so raw readers see the
		// wrapper rather than the object.
		setRawMessage(cur, Marshalled.forObject(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MaySkipPermissionCheck field value.
	 * @param cur the cursor to read field value from.
	 * @return the MaySkipPermissionCheck field value.
	 */
	public int getRawMaySkipPermissionCheck(final RecordCursor cur) {
		return cur.getInt(may_skip_permission_check);
	}

	/**
	 * Stores the MaySkipPermissionCheck field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MaySkipPermissionCheck field value.
	 */
	public void setRawMaySkipPermissionCheck(final RecordCursor cur, int value) {
		cur.setInt(may_skip_permission_check, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MaySkipPermissionCheck as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MaySkipPermissionCheck as decoded field.
	 */
	public boolean getMaySkipPermissionCheck(final RecordCursor cur) {
		// Any nonzero raw value counts as true. A raw 2 reads as true.
		return getRawMaySkipPermissionCheck(cur) != 0;
	}

	/**
	 * Stored 'boolean' value as MaySkipPermissionCheck raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'boolean' value.
	 */
	public void setMaySkipPermissionCheck(final RecordCursor cur, boolean value) {
		// Only 1 or 0 is ever written through this setter.
		setRawMaySkipPermissionCheck(cur, value ? 1 : 0);
	}

	// ========== Accept Visitor Method ==========

	/**
	 * Dispatches the call to the visitor with a proper record-specific method signature.
	 * @param visitor visitor instance.
	 * @param cursor cursor to read data from.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Routes to the Message-specific visitor method.
		visitor.visitMessageRecord(this, cursor);
	}

}
