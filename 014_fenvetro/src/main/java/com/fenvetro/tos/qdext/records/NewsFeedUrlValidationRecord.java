package com.fenvetro.tos.qdext.records;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Represents the 'NewsFeedUrlValidation' record.
 */
public final class NewsFeedUrlValidationRecord extends DataRecordImpl {
	// ========== Singleton Instance ==========

	/**
	 * Returns the singleton instance of this record, looking it up in the data scheme on first use.
	 *
	 * @return the singleton instance of this record.
	 */
	public static NewsFeedUrlValidationRecord getInstance() {
		// Caches the scheme's record in a static field on first use.
		NewsFeedUrlValidationRecord inst = the_instance;
		if (inst == null) {
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NewsFeedUrlValidationRecord.class);
		}
		return inst;
	}

	private static NewsFeedUrlValidationRecord the_instance;

	// ========== Fields ==========

	private final int result;
	private final int image;
	private final int account_name;

	// ========== Constructor ==========

	NewsFeedUrlValidationRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
		long aggregation_period) {
		super(serial_id, MarketFieldRecord.NEWS_FEED_URL_VALIDATION, int_fields, obj_fields, exchange, aggregation_period);
		// Result indexes int_fields, while Image and AccountName index obj_fields.
		result = getFieldIndex(int_fields, "Result", false);
		image = getFieldIndex(obj_fields, "Image", false);
		account_name = getFieldIndex(obj_fields, "AccountName", false);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Result field value.
	 * @param cur the cursor to read field value from.
	 * @return the Result field value.
	 */
	public int getRawResult(final RecordCursor cur) {
		return cur.getInt(result);
	}

	/**
	 * Stores the Result field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Result field value.
	 */
	public void setRawResult(final RecordCursor cur, int value) {
		cur.setInt(result, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Result as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Result as decoded field.
	 */
	public int getResult(final RecordCursor cur) {
		// The raw int is returned unchanged.
		return getRawResult(cur);
	}

	/**
	 * Stored 'int' value as Result raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'int' value.
	 */
	public void setResult(final RecordCursor cur, int value) {
		setRawResult(cur, value);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the Image field value.
	 * @param cur the cursor to read field value from.
	 * @return the Image field value.
	 */
	public Object getRawImage(final RecordCursor cur) {
		return cur.getObj(image);
	}

	/**
	 * Stores the Image field value.
	 * @param cur the cursor to store field value to.
	 * @param value the Image field value.
	 */
	public void setRawImage(final RecordCursor cur, Object value) {
		cur.setObj(image, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns Image as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the Image as decoded field.
	 */
	public Object getImage(final RecordCursor cur) {
		// Image is stored as a Marshalled wrapper, unlike AccountName, which is a plain String.
		return Marshalled.unwrap(getRawImage(cur));
	}

	/**
	 * Stored 'Object' value as Image raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'Object' value.
	 */
	public void setImage(final RecordCursor cur, Object value) {
		// Marshalled.forObject wraps the value, so raw readers get the wrapper.
		setRawImage(cur, Marshalled.forObject(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the AccountName field value.
	 * @param cur the cursor to read field value from.
	 * @return the AccountName field value.
	 */
	public Object getRawAccountName(final RecordCursor cur) {
		return cur.getObj(account_name);
	}

	/**
	 * Stores the AccountName field value.
	 * @param cur the cursor to store field value to.
	 * @param value the AccountName field value.
	 */
	public void setRawAccountName(final RecordCursor cur, Object value) {
		cur.setObj(account_name, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns AccountName as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the AccountName as decoded field.
	 */
	public String getAccountName(final RecordCursor cur) {
		// The cast throws ClassCastException if the raw slot holds a non-String object. Null
		// passes through as null.
		return (String) getRawAccountName(cur);
	}

	/**
	 * Stored 'String' value as AccountName raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'String' value.
	 */
	public void setAccountName(final RecordCursor cur, String value) {
		// The String is stored directly with no wrapping.
		setRawAccountName(cur, value);
	}

	// ========== Accept Visitor Method ==========

	/**
	 * Dispatches the call to the visitor with a proper record-specific method signature.
	 * @param visitor visitor instance.
	 * @param cursor cursor to read data from.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitNewsFeedUrlValidationRecord(this, cursor);
	}

}
