package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Represents the 'NewsFeed' record.
 */
public final class NewsFeedRecord extends DataRecordImpl {
	// ========== Singleton Instance ==========

	/**
	 * Returns the singleton instance of this record, looking it up in the data scheme on first use.
	 *
	 * @return the singleton instance of this record.
	 */
	public static NewsFeedRecord getInstance() {
		// Caches the scheme's record in a static field on first use.
		NewsFeedRecord inst = the_instance;
		if (inst == null) {
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NewsFeedRecord.class);
		}
		return inst;
	}

	private static NewsFeedRecord the_instance;

	// ========== Fields ==========

	private final int time;
	private final int sequence;
	private final int item;

	// ========== Constructor ==========

	NewsFeedRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
		long aggregation_period) {
		super(serial_id, MarketFieldRecord.NEWS_FEED, int_fields, obj_fields, exchange, aggregation_period);
		// Time and Sequence index int_fields, and Item indexes obj_fields.
		time = getFieldIndex(int_fields, "Time", false);
		sequence = getFieldIndex(int_fields, "Sequence", false);
		item = getFieldIndex(obj_fields, "Item", false);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Time field value.
	 * @param cur the cursor to read field value from.
	 * @return the Time field value.
	 */
	public int getRawTime(final RecordCursor cur) {
		return cur.getInt(time);
	}

	/**
	 * Stores the Time field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Time field value.
	 */
	public void setRawTime(final RecordCursor cur, int value) {
		cur.setInt(time, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Time as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Time as decoded field.
	 */
	public long getTime(final RecordCursor cur) {
		// Raw seconds become milliseconds. The 1000L operand forces long arithmetic, so a raw
		// 1,700,000,000 gives 1,700,000,000,000.
		return getRawTime(cur) * 1000L;
	}

	/**
	 * Stored 'long' value as Time raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'long' value.
	 */
	public void setTime(final RecordCursor cur, long value) {
		// Sub-second parts are dropped, so 1,700,000,000,999 ms stores 1,700,000,000. The int cast
		// wraps quotients beyond the int range.
		setRawTime(cur, (int) (value / 1000L));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Sequence field value.
	 * @param cur the cursor to read field value from.
	 * @return the Sequence field value.
	 */
	public int getRawSequence(final RecordCursor cur) {
		return cur.getInt(sequence);
	}

	/**
	 * Stores the Sequence field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Sequence field value.
	 */
	public void setRawSequence(final RecordCursor cur, int value) {
		cur.setInt(sequence, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Sequence as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Sequence as decoded field.
	 */
	public int getSequence(final RecordCursor cur) {
		// The raw int passes through unchanged; no decoding applies.
		return getRawSequence(cur);
	}

	/**
	 * Stored 'int' value as Sequence raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'int' value.
	 */
	public void setSequence(final RecordCursor cur, int value) {
		setRawSequence(cur, value);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Item field value.
	 * @param cur the cursor to read field value from.
	 * @return the Item field value.
	 */
	public Object getRawItem(final RecordCursor cur) {
		return cur.getObj(item);
	}

	/**
	 * Stores the Item field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Item field value.
	 */
	public void setRawItem(final RecordCursor cur, Object value) {
		cur.setObj(item, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Item as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Item as decoded field.
	 */
	public Object getItem(final RecordCursor cur) {
		// Item is held as a Marshalled wrapper, and this unwraps it.
		return Marshalled.unwrap(getRawItem(cur));
	}

	/**
	 * Stored 'Object' value as Item raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'Object' value.
	 */
	public void setItem(final RecordCursor cur, Object value) {
		// The value is wrapped before storing, so getRawItem returns the wrapper and not the
		// object itself.
		setRawItem(cur, Marshalled.forObject(value));
	}

	// ========== Accept Visitor Method ==========

	/**
	 * Dispatches the call to the visitor with a proper record-specific method signature.
	 * @param visitor visitor instance.
	 * @param cursor cursor to read data from.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitNewsFeedRecord(this, cursor);
	}

}
