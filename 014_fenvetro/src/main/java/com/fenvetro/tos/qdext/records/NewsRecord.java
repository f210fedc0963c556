/*
 * Gives typed access to the fields of a news record held in a RecordCursor. The constructor finds
 * each field's position in the int or object field arrays once, and each accessor pair reads or
 * writes the cursor at that position. Raw accessors move the stored value as is. Typed ones
 * convert between stored seconds and milliseconds, between an int and a NewsSource ordinal, and
 * between a list and one "|;"-joined string. getInstance returns the shared instance registered in
 * the data scheme.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NewsRecord extends DataRecordImpl {
	/**
	 * Returns the only instance of this class.
	 */
	public static NewsRecord getInstance() {
		// The first call asks ThinkorswimDataScheme for the registered record and caches it in
		// the_instance; later calls return the cached one.
		NewsRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(NewsRecord.class);
		return inst;
	}

	// ========== Implementation ==========

	NewsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
						char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.NEWS, int_fields, obj_fields, exchange, aggregation_period);
		// Each index is resolved once from the field name in the matching array: time, sequence
		// and source are int fields, and the rest are object fields.
		this.time = getFieldIndex(int_fields, "Time", false);
		this.sequence = getFieldIndex(int_fields, "Sequence", false);
		this.code = getFieldIndex(obj_fields, "Code", false);
		this.source = getFieldIndex(int_fields, "Source", false);
		this.title = getFieldIndex(obj_fields, "Title", false);
		this.symbols = getFieldIndex(obj_fields, "Symbols", false);
		this.keywords = getFieldIndex(obj_fields, "Keywords", false);
		this.link = getFieldIndex(obj_fields, "Link", false);
		this.thumbnail = getFieldIndex(obj_fields, "Thumbnail", false);
	}

	private final int time;
	private final int sequence;
	private final int code;
	private final int source;
	private final int title;
	private final int symbols;
	private final int keywords;
	private final int link;
	private final int thumbnail;

	private static NewsRecord the_instance;

	public int getRawTime(RecordCursor cur) {
		return cur.getInt(time);
	}

	public void setRawTime(RecordCursor cur, int value) {
		cur.setInt(time, value);
	}

	/**
	 * Stored time is whole seconds, so the value is widened to long before multiplying: a raw
	 * value of 1700 gives 1700000 with no int overflow.
	 */
	public long getTime(RecordCursor cur) {
		return (long)getRawTime(cur) * 1000L;
	}

	/**
	 * Division truncates toward zero, so sub-second parts are lost: 1500 is stored as 1 and reads
	 * back as 1000. The seconds value must fit in an int for the cast to keep it.
	 */
	public void setTime(RecordCursor cur, long value) {
		setRawTime(cur, (int) (value / 1000));
	}

	public int getRawSequence(RecordCursor cur) {
		return cur.getInt(sequence);
	}

	public void setRawSequence(RecordCursor cur, int value) {
		cur.setInt(sequence, value);
	}

	public int getSequence(RecordCursor cur) {
		return getRawSequence(cur);
	}

	public void setSequence(RecordCursor cur, int value) {
		setRawSequence(cur, value);
	}

	public Object getRawCode(RecordCursor cur) {
		return cur.getObj(code);
	}

	public void setRawCode(RecordCursor cur, Object value) {
		cur.setObj(code, value);
	}

	public String getCode(RecordCursor cur) {
		// The cast throws ClassCastException if setRawCode stored something other than a String;
		// the same holds for the other String getters.
		return (String)getRawCode(cur);
	}

	public void setCode(RecordCursor cur, String value) {
		setRawCode(cur, value);
	}

	public int getRawSource(RecordCursor cur) {
		return cur.getInt(source);
	}

	public void setRawSource(RecordCursor cur, int value) {
		cur.setInt(source, value);
	}

	public NewsSource getSource(RecordCursor cur) {
		// The raw int indexes NewsSource.values(), so it must be a valid ordinal or
		// ArrayIndexOutOfBoundsException is thrown. setSource stores value.ordinal(), so
		// reordering the enum changes how stored values read.
		return NewsSource.values()[getRawSource(cur)];
	}

	public void setSource(RecordCursor cur, NewsSource value) {
		setRawSource(cur, value.ordinal());
	}

	public Object getRawTitle(RecordCursor cur) {
		return cur.getObj(title);
	}

	public void setRawTitle(RecordCursor cur, Object value) {
		cur.setObj(title, value);
	}

	public String getTitle(RecordCursor cur) {
		return (String)getRawTitle(cur);
	}

	public void setTitle(RecordCursor cur, String value) {
		setRawTitle(cur, value);
	}

	public Object getRawSymbols(RecordCursor cur) {
		return cur.getObj(symbols);
	}

	public void setRawSymbols(RecordCursor cur, Object value) {
		cur.setObj(symbols, value);
	}

	public List<String> getSymbols(RecordCursor cur) {
		// A null raw value reads as an empty list. Otherwise the string is split on runs of "|;"
		// with surrounding whitespace, so "A |;|; B" gives [A, B]. The result is a fixed-size
		// list.
		return getRawSymbols(cur) == null ? Collections.<String>emptyList() : Arrays.asList(((String)getRawSymbols(cur)).split("\\s*(\\|;\\s*)+"));
	}

	public void setSymbols(RecordCursor cur, List<String> value) {
		// Null and empty lists are both stored as null, which getSymbols turns back into an empty
		// list. An element that contains "|;" would come back split.
		setRawSymbols(cur, value == null || value.isEmpty() ? null : String.join("|;", value));
	}

	public Object getRawKeywords(RecordCursor cur) {
		return cur.getObj(keywords);
	}

	public void setRawKeywords(RecordCursor cur, Object value) {
		cur.setObj(keywords, value);
	}

	public List<String> getKeywords(RecordCursor cur) {
		return getRawKeywords(cur) == null ? Collections.<String>emptyList() : Arrays.asList(((String)getRawKeywords(cur)).split("\\s*(\\|;\\s*)+"));
	}

	public void setKeywords(RecordCursor cur, List<String> value) {
		setRawKeywords(cur, value == null || value.isEmpty() ? null : String.join("|;", value));
	}

	public Object getRawLink(RecordCursor cur) {
		return cur.getObj(link);
	}

	public void setRawLink(RecordCursor cur, Object value) {
		cur.setObj(link, value);
	}

	public String getLink(RecordCursor cur) {
		return (String)getRawLink(cur);
	}

	public void setLink(RecordCursor cur, String value) {
		setRawLink(cur, value);
	}

	public Object getRawThumbnail(RecordCursor cur) {
		return cur.getObj(thumbnail);
	}

	public void setRawThumbnail(RecordCursor cur, Object value) {
		cur.setObj(thumbnail, value);
	}

	public String getThumbnail(RecordCursor cur) {
		return (String)getRawThumbnail(cur);
	}

	public void setThumbnail(RecordCursor cur, String value) {
		setRawThumbnail(cur, value);
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch hands the visitor this record with its concrete type.
		visitor.visitNewsRecord(this, cursor);
	}
}
