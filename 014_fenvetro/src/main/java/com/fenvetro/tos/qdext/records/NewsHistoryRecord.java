package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Represents the 'NewsHistory' record.
 */
public final class NewsHistoryRecord extends DataRecordImpl {
	// ========== Singleton Instance ==========

	/**
	 * Returns the singleton instance of this record, looking it up in the data scheme on first use.
	 *
	 * @return the singleton instance of this record.
	 */
	public static NewsHistoryRecord getInstance() {
		// Caches the scheme's record in a static field on first use.
		NewsHistoryRecord inst = the_instance;
		if (inst == null) {
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NewsHistoryRecord.class);
		}
		return inst;
	}

	private static NewsHistoryRecord the_instance;

	// ========== Fields ==========

	private final int time;
	private final int id;
	private final int title;
	private final int source;

	// ========== Constructor ==========

	NewsHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
		long aggregation_period) {
		super(serial_id, MarketFieldRecord.NEWS_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
		// Time and Id index int_fields, while Title and Source index obj_fields.
		time = getFieldIndex(int_fields, "Time", false);
		id = getFieldIndex(int_fields, "Id", false);
		title = getFieldIndex(obj_fields, "Title", false);
		source = getFieldIndex(obj_fields, "Source", false);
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
		// Raw seconds become milliseconds in long arithmetic, so a raw 1,700,000,000 gives
		// 1,700,000,000,000 without int overflow.
		return getRawTime(cur) * 1000L;
	}

	/**
	 * Stored 'long' value as Time raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'long' value.
	 */
	public void setTime(final RecordCursor cur, long value) {
		// Truncating division drops milliseconds, so 1,999 stores 1. The int cast wraps quotients
		// beyond the int range.
		setRawTime(cur, (int) (value / 1000L));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Id field value.
	 * @param cur the cursor to read field value from.
	 * @return the Id field value.
	 */
	public int getRawId(final RecordCursor cur) {
		return cur.getInt(id);
	}

	/**
	 * Stores the Id field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Id field value.
	 */
	public void setRawId(final RecordCursor cur, int value) {
		cur.setInt(id, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Id as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Id as decoded field.
	 */
	public int getId(final RecordCursor cur) {
		// The raw int is returned unchanged.
		return getRawId(cur);
	}

	/**
	 * Stored 'int' value as Id raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'int' value.
	 */
	public void setId(final RecordCursor cur, int value) {
		setRawId(cur, value);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Title field value.
	 * @param cur the cursor to read field value from.
	 * @return the Title field value.
	 */
	public Object getRawTitle(final RecordCursor cur) {
		return cur.getObj(title);
	}

	/**
	 * Stores the Title field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Title field value.
	 */
	public void setRawTitle(final RecordCursor cur, Object value) {
		cur.setObj(title, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Title as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Title as decoded field.
	 */
	public String getTitle(final RecordCursor cur) {
		// The cast throws ClassCastException if the raw slot holds a non-String object. Null
		// passes through as null.
		return (String) getRawTitle(cur);
	}

	/**
	 * Stored 'String' value as Title raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'String' value.
	 */
	public void setTitle(final RecordCursor cur, String value) {
		// The String is stored directly, without Marshalled wrapping.
		setRawTitle(cur, value);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Source field value.
	 * @param cur the cursor to read field value from.
	 * @return the Source field value.
	 */
	public Object getRawSource(final RecordCursor cur) {
		return cur.getObj(source);
	}

	/**
	 * Stores the Source field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Source field value.
	 */
	public void setRawSource(final RecordCursor cur, Object value) {
		cur.setObj(source, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Source as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Source as decoded field.
	 */
	public String getSource(final RecordCursor cur) {
		// Same cast rule as Title: a non-String raw value throws and null passes through.
		return (String) getRawSource(cur);
	}

	/**
	 * Stored 'String' value as Source raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'String' value.
	 */
	public void setSource(final RecordCursor cur, String value) {
		// The String is stored directly, without wrapping.
		setRawSource(cur, value);
	}

	// ========== Accept Visitor Method ==========

	/**
	 * Dispatches the call to the visitor with a proper record-specific method signature.
	 * @param visitor visitor instance.
	 * @param cursor cursor to read data from.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitNewsHistoryRecord(this, cursor);
	}

}
