/*
 * Maps a conference call history record onto a record cursor. The constructor resolves the index
 * of each named field once, and each accessor pair reads or writes that slot on whatever cursor it
 * is given. Raw accessors move stored values as they are. The plain ones convert them: time goes
 * from seconds to milliseconds, and text fields are cast from Object to String. A single shared
 * instance comes from the data scheme through getInstance, and accept hands the record and cursor
 * to the visitor's conference call method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public final class ConferenceCallHistoryRecord extends DataRecordImpl implements CorpActionHistoryRecord {
	/**
	 * Slot indices into the record's int or object fields, fixed at construction; time, sequence
	 * and status index int fields, the rest index object fields.
	 */
	private final int time;
	private final int sequence;
	private final int symbol;
	private final int status;
	private final int number;
	private final int pass_code;
	private final int conf_call_website;
	private final int company_name;
	private final int website;

	private static ConferenceCallHistoryRecord the_instance;

	/**
	 * Looks the record up in the data scheme on the first call and caches it in the_instance, so
	 * later calls return the same object without another lookup.
	 */
	public static ConferenceCallHistoryRecord getInstance() {
		ConferenceCallHistoryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(ConferenceCallHistoryRecord.class);
		return inst;
	}
	
	ConferenceCallHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
		char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.CONFERENCE_CALL_HISTORY, int_fields, obj_fields, exchange, aggregation_period);

		// Every field is required: a name missing from the field arrays makes getFieldIndex throw,
		// so the record cannot be built without all nine fields.
		time = getFieldIndex(int_fields, "Time", false);
		sequence = getFieldIndex(int_fields, "Sequence", false);
		symbol = getFieldIndex(obj_fields, "Symbol", false);
		status = getFieldIndex(int_fields, "Status", false);
		number = getFieldIndex(obj_fields, "Number", false);
		pass_code = getFieldIndex(obj_fields, "PassCode", false);
		conf_call_website = getFieldIndex(obj_fields, "ConfCallWebsite", false);
		company_name = getFieldIndex(obj_fields, "CompanyName", false);
		website = getFieldIndex(obj_fields, "Website", false);
	}

	@Override
	public int getRawTime(RecordCursor cur) { return cur.getInt(time); }

	@Override
	public void setRawTime(RecordCursor cur, int value) { cur.setInt(time, value); }

	// raw time is stored in seconds
	@Override
	public long getTime(RecordCursor cur) { return ((long)getRawTime(cur)) * 1000; }

	/**
	 * Milliseconds are divided by 1000, truncating toward zero, before the int cast, so setting
	 * 1500 stores 1 and getTime then returns 1000; sub-second detail is lost.
	 */
	@Override
	public void setTime(RecordCursor cur, long value) { setRawTime(cur, (int)(value / 1000)); }

	@Override
	public int getRawSequence(RecordCursor cur) { return cur.getInt(sequence); }

	@Override
	public void setRawSequence(RecordCursor cur, int value) { cur.setInt(sequence, value); }

	/**
	 * Sequence and status need no conversion, so the plain accessors forward straight to the raw
	 * ones.
	 */
	@Override
	public int getSequence(RecordCursor cur) { return getRawSequence(cur); }

	@Override
	public void setSequence(RecordCursor cur, int value) { setRawSequence(cur, value); }

	@Override
	public Object getRawSymbol(RecordCursor cur) { return cur.getObj(symbol); }

	@Override
	public void setRawSymbol(RecordCursor cur, Object value) { cur.setObj(symbol, value); }

	/**
	 * The cast throws ClassCastException if a non-String was stored through setRawSymbol; an empty
	 * slot holding null comes back as null.
	 */
	@Override
	public String getSymbol(RecordCursor cur) { return (String) getRawSymbol(cur); }

	@Override
	public void setSymbol(RecordCursor cur, String value) { setRawSymbol(cur, value); }

	@Override
	public int getRawStatus(RecordCursor cur) { return cur.getInt(status); }

	@Override
	public void setRawStatus(RecordCursor cur, int value) { cur.setInt(status, value); }

	@Override
	public int getStatus(RecordCursor cur) { return getRawStatus(cur); }

	@Override
	public void setStatus(RecordCursor cur, int value) { setRawStatus(cur, value); }

	public Object getRawNumber(RecordCursor cur) { return cur.getObj(number); }

	public void setRawNumber(RecordCursor cur, Object value) { cur.setObj(number, value); }

	public String getNumber(RecordCursor cur) { return (String) getRawNumber(cur); }

	public void setNumber(RecordCursor cur, String value) { setRawNumber(cur, value); }

	public Object getRawPassCode(RecordCursor cur) { return cur.getObj(pass_code); }

	public void setRawPassCode(RecordCursor cur, Object value) { cur.setObj(pass_code, value); }

	public String getPassCode(RecordCursor cur) { return (String) getRawPassCode(cur); }

	public void setPassCode(RecordCursor cur, String value) { setRawPassCode(cur, value); }

	public Object getRawConfCallWebsite(RecordCursor cur) { return cur.getObj(conf_call_website); }

	public void setRawConfCallWebsite(RecordCursor cur, Object value) { cur.setObj(conf_call_website, value); }

	public String getConfCallWebsite(RecordCursor cur) { return (String) getRawConfCallWebsite(cur); }

	public void setConfCallWebsite(RecordCursor cur, String value) { setRawConfCallWebsite(cur, value); }

	@Override
	public Object getRawCompanyName(RecordCursor cur) { return cur.getObj(company_name); }

	@Override
	public void setRawCompanyName(RecordCursor cur, Object value) { cur.setObj(company_name, value); }

	@Override
	public String getCompanyName(RecordCursor cur) { return (String) getRawCompanyName(cur); }

	@Override
	public void setCompanyName(RecordCursor cur, String value) { setRawCompanyName(cur, value); }

	public Object getRawWebsite(RecordCursor cur) { return cur.getObj(website); }

	public void setRawWebsite(RecordCursor cur, Object value) { cur.setObj(website, value); }

	public String getWebsite(RecordCursor cur) { return (String) getRawWebsite(cur); }

	public void setWebsite(RecordCursor cur, String value) { setRawWebsite(cur, value); }

	/**
	 * Double dispatch: the visitor receives this record typed as ConferenceCallHistoryRecord
	 * together with the cursor.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) { visitor.visitConferenceCallHistoryRecord(this, cursor); }
}
