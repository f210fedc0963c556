package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

/**
 * Record {@link MarketFieldRecord#SPLIT_HISTORY SPLIT_HISTORY}.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantCast"})
public final class SplitHistoryRecord extends DataRecordImpl implements CorpActionHistoryRecord {
	// These fields hold cursor field indexes resolved in the constructor, not field values.
	private final int time;
	private final int sequence;
	private final int symbol;
	private final int status;
	private final int numerator;
	private final int denominator;
	private final int announced_date;
	private final int record_date;
	private final int split_date;
	private final int split_ex_date;
	private final int company_name;
	private final int website;
	private static SplitHistoryRecord the_instance;
	
	// On the first call this caches the record the scheme holds for this class, and later calls
	// skip the lookup. The cache is a plain static field with no locking.
	public static SplitHistoryRecord getInstance() {
		SplitHistoryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(SplitHistoryRecord.class);
		return inst;
	}

	// Each index is resolved once, by scheme field name, so the accessors can index the cursor
	// directly. Symbol, CompanyName and Website are looked up in obj_fields and the rest in
	// int_fields. The same index number therefore means different slots depending on which array
	// it came from.
	SplitHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.SPLIT_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
		time = getFieldIndex(int_fields, "Time", false);
		sequence = getFieldIndex(int_fields, "Sequence", false);
		symbol = getFieldIndex(obj_fields, "Symbol", false);
		status = getFieldIndex(int_fields, "Status", false);
		numerator = getFieldIndex(int_fields, "Numerator", false);
		denominator = getFieldIndex(int_fields, "Denominator", false);
		announced_date = getFieldIndex(int_fields, "AnnouncedDate", false);
		record_date = getFieldIndex(int_fields, "RecordDate", false);
		split_date = getFieldIndex(int_fields, "SplitDate", false);
		split_ex_date = getFieldIndex(int_fields, "SplitExDate", false);
		company_name = getFieldIndex(obj_fields, "CompanyName", false);
		website = getFieldIndex(obj_fields, "Website", false);
	}

	//
	// time 
	//

	/** 
	 * Get raw time value in seconds unit.
	 */
	@Override
	public int getRawTime(RecordCursor cur) {
		return cur.getInt(time);
	}

	/** 
	 * Set raw time value in seconds unit.
	 */
	@Override
	public void setRawTime(RecordCursor cur, int value) {
		cur.setInt(time, value);
	}

	/** 
	 * Get time value.
	 */
	@Override
	public long getTime(RecordCursor cur) {
		// The value is cast to long before multiplying, because seconds times 1000 overflows int
		// for any realistic time. For example, raw 1700000000 gives 1700000000000 ms.
		return (long)getRawTime(cur) * 1000L;
	}

	/**
	 * Set time value.
	 */
	@Override
	public void setTime(RecordCursor cur, long value) {
		// Division truncates toward zero, so sub-second precision is lost: 1234567 ms stores 1234
		// and reads back as 1234000. A result outside the int range wraps on the cast.
		setRawTime(cur, (int)(value / 1000L));
	}

	//
	// sequence 
	//

	/**
	 * Get sequence.
	 */
	@Override
	public int getRawSequence(RecordCursor cur) {
		return cur.getInt(sequence);
	}

	/**
	 * Set sequence.
	 */
	@Override
	public void setRawSequence(RecordCursor cur, int value) {
		cur.setInt(sequence, value);
	}

	/**
	 * Get sequence.
	 */
	@Override
	public int getSequence(RecordCursor cur) {
		return getRawSequence(cur);
	}

	/**
	 * Set sequence.
	 */
	@Override
	public void setSequence(RecordCursor cur, int value) {
		setRawSequence(cur, value);
	}

	//
	// symbol 
	//

	/**
	 * Get symbol object.
	 */
	@Override
	public Object getRawSymbol(RecordCursor cur) {
		return (Object)cur.getObj(symbol);
	}

	/**
	 * Set symbol object.
	 */
	@Override
	public void setRawSymbol(RecordCursor cur, Object value) {
		cur.setObj(symbol, value);
	}

	/**
	 * Get symbol string.
	 */
	@Override
	public String getSymbol(RecordCursor cur) {
		// The cast throws ClassCastException if a non-String object was stored through
		// setRawSymbol.
		return (String)getRawSymbol(cur);
	}

	/**
	 * Set symbol string.
	 */
	@Override
	public void setSymbol(RecordCursor cur, String value) {
		setRawSymbol(cur, value);
	}

	//
	// status 
	//

	/**
	 * Get status.
	 */
	@Override
	public int getRawStatus(RecordCursor cur) {
		return cur.getInt(status);
	}

	/**
	 * Set status.
	 */
	@Override
	public void setRawStatus(RecordCursor cur, int value) {
		cur.setInt(status, value);
	}

	/**
	 * Get status.
	 */
	@Override
	public int getStatus(RecordCursor cur) {
		return getRawStatus(cur);
	}

	/**
	 * Set status.
	 */
	@Override
	public void setStatus(RecordCursor cur, int value) {
		setRawStatus(cur, value);
	}

	//
	// numerator 
	//

	/**
	 * Get the raw value for the `numerator` field of the event.
	 */
	public long getRawNumerator(RecordCursor cur) {
		// The raw numerator is a WideDecimal-encoded long read at this int field index, not a
		// plain integer. setRawNumerator must be given a value that is already encoded.
		return cur.getLong(numerator);
	}

	/**
	 * Set the raw value for the `numerator` field of the event.
	 */
	public void setRawNumerator(RecordCursor cur, long value) {
		cur.setLong(numerator, value);
	}

	/**
	 * Get the `numerator` field of the event as a double precision value.
	 */
	public double getNumerator(RecordCursor cur) {
		return WideDecimal.toDouble(getRawNumerator(cur));
	}

	/**
	 * Set the `numerator` field of the event as a double precision value.
	 */
	public void setNumerator(RecordCursor cur, double value) {
		setRawNumerator(cur, WideDecimal.composeWide(value));
	}

	//
	// denominator 
	//

	/**
	 * Get the raw value for the `denominator` field of the event.
	 */
	public long getRawDenominator(RecordCursor cur) {
		return cur.getLong(denominator);
	}

	/**
	 * Set the raw value for the `denominator` field of the event.
	 */
	public void setRawDenominator(RecordCursor cur, long value) {
		cur.setLong(denominator, value);
	}

	/**
	 * Get the `denominator` field of the event as a double precision value.
	 */
	public double getDenominator(RecordCursor cur) {
		// Uses the same WideDecimal encoding as the numerator. The value is returned as stored, so
		// a ratio computed from the two needs its own zero check.
		return WideDecimal.toDouble(getRawDenominator(cur));
	}

	/**
	 * Set the `denominator` field of the event as a double precision value.
	 */
	public void setDenominator(RecordCursor cur, double value) {
		setRawDenominator(cur, WideDecimal.composeWide(value));
	}

	//
	// announcedDate 
	//

	/**
	 * Get the raw value for the `announcedDate` field of the event as a date in CST time zone.
	 */
	public int getRawAnnouncedDate(RecordCursor cur) {
		return cur.getInt(announced_date);
	}

	/**
	 * Set the raw value for the `announcedDate` field of the event as a date in CST time zone.
	 */
	public void setRawAnnouncedDate(RecordCursor cur, int value) {
		cur.setInt(announced_date, value);
	}

	/**
	 * Get the `announcedDate` field of the event as a date in CST time zone.
	 */
	public Timing.Day getAnnouncedDate(RecordCursor cur) {
		// The raw value is a day id, interpreted through the CST calendar of Timing.
		return Timing.CST.getById(getRawAnnouncedDate(cur));
	}

	/**
	 * Set the `announcedDate` field of the event as a date in CST time zone.
	 */
	public void setAnnouncedDate(RecordCursor cur, Timing.Day value) {
		// A null day is written as day id 0.
		setRawAnnouncedDate(cur, value == null ? 0 : value.day_id);
	}

	//
	// recordDate 
	//

	/**
	 * Get the raw value for the `recordDate` field of the event as a date in CST time zone.
	 */
	public int getRawRecordDate(RecordCursor cur) {
		return cur.getInt(record_date);
	}

	/**
	 * Set the raw value for the `recordDate` field of the event as a date in CST time zone.
	 */
	public void setRawRecordDate(RecordCursor cur, int value) {
		cur.setInt(record_date, value);
	}

	/**
	 * Get the `recordDate` field of the event as a date in CST time zone.
	 */
	public Timing.Day getRecordDate(RecordCursor cur) {
		return Timing.CST.getById(getRawRecordDate(cur));
	}

	/**
	 * Set the `recordDate` field of the event as a date in CST time zone.
	 */
	public void setRecordDate(RecordCursor cur, Timing.Day value) {
		setRawRecordDate(cur, value == null ? 0 : value.day_id);
	}

	//
	// splitDate 
	//

	/**
	 * Get the raw value for the `splitDate` field of the event as a date in CST time zone.
	 */
	public int getRawSplitDate(RecordCursor cur) {
		return cur.getInt(split_date);
	}

	/**
	 * Set the raw value for the `splitDate` field of the event as a date in CST time zone.
	 */
	public void setRawSplitDate(RecordCursor cur, int value) {
		cur.setInt(split_date, value);
	}

	/**
	 * Get the `splitDate` field of the event as a date in CST time zone.
	 */
	public Timing.Day getSplitDate(RecordCursor cur) {
		return Timing.CST.getById(getRawSplitDate(cur));
	}

	/**
	 * Set the `splitDate` field of the event as a date in CST time zone.
	 */
	public void setSplitDate(RecordCursor cur, Timing.Day value) {
		setRawSplitDate(cur, value == null ? 0 : value.day_id);
	}

	//
	// splitExDate 
	//

	/**
	 * Get raw value in seconds unit.
	 */
	public int getRawSplitExDate(RecordCursor cur) {
		// Unlike the other dates in this record, SplitExDate is stored as seconds, not as a CST
		// day id. Its long accessors convert to and from milliseconds the same way Time does.
		return cur.getInt(split_ex_date);
	}

	/**
	 * Set raw value in seconds unit.
	 */
	public void setRawSplitExDate(RecordCursor cur, int value) {
		cur.setInt(split_ex_date, value);
	}

	/**
	 * Get the `splitExDate` field of the event as a UTC time in milliseconds.
	 */
	public long getSplitExDate(RecordCursor cur) {
		// Widened to long before multiplying, for the same overflow reason as getTime.
		return (long)getRawSplitExDate(cur) * 1000L;
	}

	/**
	 * Set the `splitExDate` field of the event as a UTC time in milliseconds.
	 */
	public void setSplitExDate(RecordCursor cur, long value) {
		// Truncates to whole seconds like setTime, and wraps if the result exceeds the int range.
		setRawSplitExDate(cur, (int)(value / 1000L));
	}

	//
	// companyName 
	//

	/**
	 * Get the raw value for the `companyName` field of the event.
	 */
	@Override
	public Object getRawCompanyName(RecordCursor cur) {
		return (Object)cur.getObj(company_name);
	}

	/**
	 * Set the raw value for the `companyName` field of the event.
	 */
	@Override
	public void setRawCompanyName(RecordCursor cur, Object value) {
		cur.setObj(company_name, value);
	}

	/**
	 * Get the `companyName` field of the event as a string value.
	 */
	@Override
	public String getCompanyName(RecordCursor cur) {
		// Throws ClassCastException if setRawCompanyName stored a non-String object.
		return (String)getRawCompanyName(cur);
	}

	/**
	 * Set the `companyName` field of the event as a string value.
	 */
	@Override
	public void setCompanyName(RecordCursor cur, String value) {
		setRawCompanyName(cur, value);
	}

	//
	// website 
	//

	/**
	 * Get the raw value for the `website` field of the event.
	 */
	public Object getRawWebsite(RecordCursor cur) {
		return (Object)cur.getObj(website);
	}

	/**
	 * Set the raw value for the `website` field of the event.
	 */
	public void setRawWebsite(RecordCursor cur, Object value) {
		cur.setObj(website, value);
	}

	/**
	 * Get the `website` field of the event as a string value.
	 */
	public String getWebsite(RecordCursor cur) {
		// Throws ClassCastException if setRawWebsite stored a non-String object.
		return (String)getRawWebsite(cur);
	}

	/**
	 * Set the `website` field of the event as a string value.
	 */
	public void setWebsite(RecordCursor cur, String value) {
		setRawWebsite(cur, value);
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch lets a visitor handle this record type without instanceof checks.
		visitor.visitSplitHistoryRecord(this, cursor);
	}
}
