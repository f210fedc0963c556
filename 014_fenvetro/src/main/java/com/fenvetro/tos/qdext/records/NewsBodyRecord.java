package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

/**
 * Represents the 'NewsBody' record.
 */
public final class NewsBodyRecord extends DataRecordImpl {
	// ========== Singleton Instance ==========

	/**
	 * Returns the singleton instance of this record, looking it up in the data scheme on first use.
	 *
	 * @return the singleton instance of this record.
	 */
	public static NewsBodyRecord getInstance() {
		// Caches the scheme's record in a static field on first use.
		NewsBodyRecord inst = the_instance;
		if (inst == null) {
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NewsBodyRecord.class);
		}
		return inst;
	}

	private static NewsBodyRecord the_instance;

	// ========== Fields ==========

	private final int news_body;

	// ========== Constructor ==========

	NewsBodyRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
		long aggregation_period) {
		super(serial_id, MarketFieldRecord.NEWS_BODY, int_fields, obj_fields, exchange, aggregation_period);
		// NewsBody is an object field indexed in obj_fields.
		news_body = getFieldIndex(obj_fields, "NewsBody", false);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the NewsBody field value.
	 * @param cur the cursor to read field value from.
	 * @return the NewsBody field value.
	 */
	public Object getRawNewsBody(final RecordCursor cur) {
		return cur.getObj(news_body);
	}

	/**
	 * Stores the NewsBody field value.
	 * @param cur the cursor to store field value to.
	 * @param value the NewsBody field value.
	 */
	public void setRawNewsBody(final RecordCursor cur, Object value) {
		cur.setObj(news_body, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns NewsBody as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the NewsBody as decoded field.
	 */
	public String getNewsBody(final RecordCursor cur) {
		// The cast throws ClassCastException if the raw slot holds a non-String object, which
		// setRawNewsBody accepts. A null raw value passes through as null.
		return (String) getRawNewsBody(cur);
	}

	/**
	 * Stored 'String' value as NewsBody raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'String' value.
	 */
	public void setNewsBody(final RecordCursor cur, String value) {
		// The String is stored as is, with no Marshalled wrapping.
		setRawNewsBody(cur, value);
	}

	// ========== Accept Visitor Method ==========

	/**
	 * Dispatches the call to the visitor with a proper record-specific method signature.
	 * @param visitor visitor instance.
	 * @param cursor cursor to read data from.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitNewsBodyRecord(this, cursor);
	}

}
