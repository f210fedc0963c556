/*
 * Maps the PERSONALIZED_NEWS_HISTORY record onto a RecordCursor, mixing int-backed fields (digest
 * time, sequence, ids, relevance) with object-backed text fields (news code, symbols, title,
 * source). The constructor resolves each name in the array for its storage kind, and every
 * accessor then works on that slot of the cursor passed in. Plain accessors convert: digest time
 * between stored seconds and milliseconds, relevance through WideDecimal, and text fields by
 * casting the stored object to String. One instance from getInstance serves all cursors, and
 * accept routes it to the visitor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class PersonalizedNewsHistoryRecord extends DataRecordImpl
{
	private final int digest_time;
	private final int sequence;
	private final int news_id;
	private final int news_code;
	private final int digest_id;
	private final int symbols;
	private final int cluster_id;
	private final int relevance;
	private final int title;
	private final int source;

	/**
	 * Returns the cached instance; only a non-null lookup result is kept, so a failed lookup
	 * repeats on the next call.
	 */
	public static PersonalizedNewsHistoryRecord getInstance() {
		PersonalizedNewsHistoryRecord inst = the_instance;
		if (inst != null)
			return inst;
		the_instance = inst = ThinkorswimDataScheme.getInstance()
			.getRecord(PersonalizedNewsHistoryRecord.class);
		return inst;
	}

	PersonalizedNewsHistoryRecord(int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, int_fields, obj_fields,
			exchange, aggregation_period);

		// Each name is looked up in the array of its kind: int_fields slots are used with getInt
		// or getLong, obj_fields slots with getObj. An index only has meaning within the array it
		// came from.
		this.digest_time = getFieldIndex(int_fields, "DigestTime", false);
		this.sequence = getFieldIndex(int_fields, "Sequence", false);
		this.news_id = getFieldIndex(int_fields, "NewsId", false);
		this.news_code = getFieldIndex(obj_fields, "NewsCode", false);
		this.digest_id = getFieldIndex(int_fields, "DigestId", false);
		this.symbols = getFieldIndex(obj_fields, "Symbols", false);
		this.cluster_id = getFieldIndex(int_fields, "ClusterId", false);
		this.relevance = getFieldIndex(int_fields, "Relevance", false);
		this.title = getFieldIndex(obj_fields, "Title", false);
		this.source = getFieldIndex(obj_fields, "Source", false);
	}

	public int getRawDigestTime(RecordCursor cur) {
		return cur.getInt(this.digest_time);
	}

	public void setRawDigestTime(RecordCursor cur, int value) {
		cur.setInt(this.digest_time, value);
	}

	/**
	 * Seconds are widened to long before multiplying, so the millisecond result does not overflow.
	 */
	public long getDigestTime(RecordCursor cur) {
		return this.getRawDigestTime(cur) * 1000L;
	}

	/**
	 * Sub-second parts are dropped toward zero: 2999 ms is stored as 2 and read back as 2000. The
	 * quotient must fit in an int.
	 */
	public void setDigestTime(RecordCursor cur, long value) {
		this.setRawDigestTime(cur, (int)(value / 1000L));
	}

	public int getRawSequence(RecordCursor cur) {
		return cur.getInt(this.sequence);
	}

	public void setRawSequence(RecordCursor cur, int value) {
		cur.setInt(this.sequence, value);
	}

	public int getSequence(RecordCursor cur) {
		return this.getRawSequence(cur);
	}

	public void setSequence(RecordCursor cur, int value) {
		this.setRawSequence(cur, value);
	}

	public int getRawNewsId(RecordCursor cur) {
		return cur.getInt(this.news_id);
	}

	public void setRawNewsId(RecordCursor cur, int value) {
		cur.setInt(this.news_id, value);
	}

	public int getNewsId(RecordCursor cur) {
		return this.getRawNewsId(cur);
	}

	public void setNewsId(RecordCursor cur, int value) {
		this.setRawNewsId(cur, value);
	}

	public Object getRawNewsCode(RecordCursor cur) {
		return cur.getObj(this.news_code);
	}

	public void setRawNewsCode(RecordCursor cur, Object value) {
		cur.setObj(this.news_code, value);
	}

	/**
	 * Casts the stored object; a non-String stored through setRawNewsCode makes this throw
	 * ClassCastException, while null comes back as null.
	 */
	public String getNewsCode(RecordCursor cur) {
		return (String)this.getRawNewsCode(cur);
	}

	/**
	 * Stores the String directly with no wrapping, so getNewsCode reads back the same reference.
	 */
	public void setNewsCode(RecordCursor cur, String value) {
		this.setRawNewsCode(cur, value);
	}

	public int getRawDigestId(RecordCursor cur) {
		return cur.getInt(this.digest_id);
	}

	public void setRawDigestId(RecordCursor cur, int value) {
		cur.setInt(this.digest_id, value);
	}

	public int getDigestId(RecordCursor cur) {
		return this.getRawDigestId(cur);
	}

	public void setDigestId(RecordCursor cur, int value) {
		this.setRawDigestId(cur, value);
	}

	public Object getRawSymbols(RecordCursor cur) {
		return cur.getObj(this.symbols);
	}

	public void setRawSymbols(RecordCursor cur, Object value) {
		cur.setObj(this.symbols, value);
	}

	/**
	 * Same cast rule as getNewsCode: a non-String in the cell throws, and null passes through.
	 */
	public String getSymbols(RecordCursor cur) {
		return (String)this.getRawSymbols(cur);
	}

	public void setSymbols(RecordCursor cur, String value) {
		this.setRawSymbols(cur, value);
	}

	public int getRawClusterId(RecordCursor cur) {
		return cur.getInt(this.cluster_id);
	}

	public void setRawClusterId(RecordCursor cur, int value) {
		cur.setInt(this.cluster_id, value);
	}

	public int getClusterId(RecordCursor cur) {
		return this.getRawClusterId(cur);
	}

	public void setClusterId(RecordCursor cur, int value) {
		this.setRawClusterId(cur, value);
	}

	/**
	 * Relevance's slot comes from int_fields but holds a long in WideDecimal form, read with
	 * getLong.
	 */
	public long getRawRelevance(RecordCursor cur) {
		return cur.getLong(this.relevance);
	}

	public void setRawRelevance(RecordCursor cur, long value) {
		cur.setLong(this.relevance, value);
	}

	/**
	 * Decodes the wide value into a double; setRelevance encodes it back with composeWide.
	 */
	public double getRelevance(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawRelevance(cur));
	}

	public void setRelevance(RecordCursor cur, double value) {
		this.setRawRelevance(cur, WideDecimal.composeWide(value));
	}

	public Object getRawTitle(RecordCursor cur) {
		return cur.getObj(this.title);
	}

	public void setRawTitle(RecordCursor cur, Object value) {
		cur.setObj(this.title, value);
	}

	/**
	 * Title and Source follow the same cast-to-String rule as NewsCode, with setters storing the
	 * String unchanged.
	 */
	public String getTitle(RecordCursor cur) {
		return (String)this.getRawTitle(cur);
	}

	public void setTitle(RecordCursor cur, String value) {
		this.setRawTitle(cur, value);
	}

	public Object getRawSource(RecordCursor cur) {
		return cur.getObj(this.source);
	}

	public void setRawSource(RecordCursor cur, Object value) {
		cur.setObj(this.source, value);
	}

	public String getSource(RecordCursor cur) {
		return (String)this.getRawSource(cur);
	}

	public void setSource(RecordCursor cur, String value) {
		this.setRawSource(cur, value);
	}

	/**
	 * The visitor receives this record and the cursor, and reads the row through the typed
	 * getters.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitPersonalizedNewsHistoryRecord(this, cursor);
	}

	private static PersonalizedNewsHistoryRecord the_instance;
}
