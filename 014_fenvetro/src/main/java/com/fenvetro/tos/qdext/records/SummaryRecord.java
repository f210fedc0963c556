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
 * Record {@link MarketFieldRecord#SUMMARY SUMMARY}.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantCast"})
public final class SummaryRecord extends DataRecordImpl {
	// These fields hold cursor field indexes resolved in the constructor, not field values.
	private final int day_id;
	private final int day_high_price;
	private final int day_high_time;
	private final int day_low_price;
	private final int day_low_time;
	private final int day_open_price;
	private final int day_open_time;
	private final int day_close_price;
	private final int day_close_time;
	private final int prev_day_id;
	private final int prev_day_close_price;
	private final int prev_day_close_time;
	private final int open_interest;
	private final int open_interest_time;
	private final int flags;
	private static SummaryRecord the_instance;
	
	// On the first call this caches the default record for this class in an unsynchronized static
	// field. Per-exchange records are cached separately by getInstanceByExchange.
	public static SummaryRecord getInstance() {
		SummaryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(SummaryRecord.class);
		return inst;
	}

	// The array is indexed directly by exchange char; for example, 'Q' (81) uses slot 81. Slots
	// fill lazily on first request, without locking.
	private static final SummaryRecord[] instances_by_exchange = new SummaryRecord[128];

	/**
	 * Returns the record for the given exchange; records for exchange codes below 128 are cached.
	 */
	public static SummaryRecord getInstanceByExchange(char exchange) {
		// Exchange codes from 128 up fall outside the cache array, so they are looked up from the
		// scheme on every call instead of being cached.
		if (exchange >= 128)
			return ThinkorswimDataScheme.getInstance().getRecordByExchange(SummaryRecord.class, exchange);
		SummaryRecord inst = instances_by_exchange[exchange];
		if (inst == null)
			instances_by_exchange[exchange] = inst = ThinkorswimDataScheme.getInstance().getRecordByExchange(SummaryRecord.class, exchange);
		return inst;
	}

	// Indexes are resolved by scheme field name, and dotted names such as "DayHigh.Price" must
	// match the scheme exactly. Every field here comes from int_fields, including the prices and
	// open interest, which are read as longs at their int index.
	SummaryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.SUMMARY, int_fields, obj_fields, exchange, aggregation_period);
		day_id = getFieldIndex(int_fields, "DayId", false);
		day_high_price = getFieldIndex(int_fields, "DayHigh.Price", false);
		day_high_time = getFieldIndex(int_fields, "DayHigh.Time", false);
		day_low_price = getFieldIndex(int_fields, "DayLow.Price", false);
		day_low_time = getFieldIndex(int_fields, "DayLow.Time", false);
		day_open_price = getFieldIndex(int_fields, "DayOpen.Price", false);
		day_open_time = getFieldIndex(int_fields, "DayOpen.Time", false);
		day_close_price = getFieldIndex(int_fields, "DayClose.Price", false);
		day_close_time = getFieldIndex(int_fields, "DayClose.Time", false);
		prev_day_id = getFieldIndex(int_fields, "PrevDayId", false);
		prev_day_close_price = getFieldIndex(int_fields, "PrevDayClose.Price", false);
		prev_day_close_time = getFieldIndex(int_fields, "PrevDayClose.Time", false);
		open_interest = getFieldIndex(int_fields, "OpenInterest", false);
		open_interest_time = getFieldIndex(int_fields, "OpenInterest.Time", false);
		flags = getFieldIndex(int_fields, "Flags", false);
	}

	//
	// dayId 
	//

	/**
	 * Get raw value of event field as a date in CST time zone.
	 */
	public int getRawDayId(RecordCursor cur) {
		return cur.getInt(day_id);
	}

	/**
	 * Set raw value of event field as a date in CST time zone.
	 */
	public void setRawDayId(RecordCursor cur, int value) {
		cur.setInt(day_id, value);
	}

	/**
	 * Get event field as a date in CST time zone.
	 */
	public Timing.Day getDayId(RecordCursor cur) {
		// DayId and PrevDayId hold CST day ids, not second-based timestamps like the Time fields.
		return Timing.CST.getById(getRawDayId(cur));
	}

	/**
	 * Set event field as a date in CST time zone.
	 */
	public void setDayId(RecordCursor cur, Timing.Day value) {
		// A null day is written as day id 0.
		setRawDayId(cur, value == null ? 0 : value.day_id);
	}

	//
	// dayHigh.Price 
	//

	/**
	 * Get raw value of event field.
	 */
	public long getRawDayHighPrice(RecordCursor cur) {
		// Prices are WideDecimal-encoded longs. The raw setters expect already encoded values,
		// while the double setters encode through composeWide.
		return cur.getLong(day_high_price);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawDayHighPrice(RecordCursor cur, long value) {
		cur.setLong(day_high_price, value);
	}

	/**
	 * Get event field as a double precision value.
	 */
	public double getDayHighPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawDayHighPrice(cur));
	}

	/**
	 * Set event field as a double precision value.
	 */
	public void setDayHighPrice(RecordCursor cur, double value) {
		setRawDayHighPrice(cur, WideDecimal.composeWide(value));
	}

	//
	// dayHigh.Time 
	//

	/**
	 * Get raw value of event field in seconds.
	 */
	public int getRawDayHighTime(RecordCursor cur) {
		return cur.getInt(day_high_time);
	}

	/**
	 * Set raw value of event field in seconds.
	 */
	public void setRawDayHighTime(RecordCursor cur, int value) {
		cur.setInt(day_high_time, value);
	}

	/**
	 * Get event field as a UTC time in milliseconds.
	 */
	public long getDayHighTime(RecordCursor cur) {
		// The value is cast to long before multiplying so large second counts do not overflow int;
		// for example, 2000000000 s becomes 2000000000000 ms. Every Time getter in this record
		// converts this way.
		return (long)getRawDayHighTime(cur) * 1000L;
	}

	/**
	 * Set event field as a UTC time in milliseconds.
	 */
	public void setDayHighTime(RecordCursor cur, long value) {
		// Truncating division drops the milliseconds: 1500 ms stores 1 and reads back as 1000.
		// Results beyond the int range wrap on the cast. Every Time setter in this record behaves
		// this way.
		setRawDayHighTime(cur, (int)(value / 1000L));
	}

	//
	// dayLow.Price 
	//

	/**
	 * Get raw value of event field.
	 */
	public long getRawDayLowPrice(RecordCursor cur) {
		return cur.getLong(day_low_price);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawDayLowPrice(RecordCursor cur, long value) {
		cur.setLong(day_low_price, value);
	}

	/**
	 * Get event field as a double precision value.
	 */
	public double getDayLowPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawDayLowPrice(cur));
	}

	/**
	 * Set event field as a double precision value.
	 */
	public void setDayLowPrice(RecordCursor cur, double value) {
		setRawDayLowPrice(cur, WideDecimal.composeWide(value));
	}

	//
	// dayLow.Time 
	//

	/**
	 * Get raw value of event field in seconds.
	 */
	public int getRawDayLowTime(RecordCursor cur) {
		return cur.getInt(day_low_time);
	}

	/**
	 * Set raw value of event field in seconds.
	 */
	public void setRawDayLowTime(RecordCursor cur, int value) {
		cur.setInt(day_low_time, value);
	}

	/**
	 * Get event field as a UTC time in milliseconds.
	 */
	public long getDayLowTime(RecordCursor cur) {
		return (long)getRawDayLowTime(cur) * 1000L;
	}

	/**
	 * Set event field as a UTC time in milliseconds.
	 */
	public void setDayLowTime(RecordCursor cur, long value) {
		setRawDayLowTime(cur, (int)(value / 1000L));
	}

	//
	// dayOpen.Price 
	//

	/**
	 * Get raw value of event field.
	 */
	public long getRawDayOpenPrice(RecordCursor cur) {
		return cur.getLong(day_open_price);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawDayOpenPrice(RecordCursor cur, long value) {
		cur.setLong(day_open_price, value);
	}

	/**
	 * Get event field as a double precision value.
	 */
	public double getDayOpenPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawDayOpenPrice(cur));
	}

	/**
	 * Set event field as a double precision value.
	 */
	public void setDayOpenPrice(RecordCursor cur, double value) {
		setRawDayOpenPrice(cur, WideDecimal.composeWide(value));
	}

	//
	// dayOpen.Time 
	//

	/**
	 * Get raw value of event field in seconds.
	 */
	public int getRawDayOpenTime(RecordCursor cur) {
		return cur.getInt(day_open_time);
	}

	/**
	 * Set raw value of event field in seconds.
	 */
	public void setRawDayOpenTime(RecordCursor cur, int value) {
		cur.setInt(day_open_time, value);
	}

	/**
	 * Get event field as a UTC time in milliseconds.
	 */
	public long getDayOpenTime(RecordCursor cur) {
		return (long)getRawDayOpenTime(cur) * 1000L;
	}

	/**
	 * Set event field as a UTC time in milliseconds.
	 */
	public void setDayOpenTime(RecordCursor cur, long value) {
		setRawDayOpenTime(cur, (int)(value / 1000L));
	}

	//
	// dayClose.Price 
	//

	/**
	 * Get raw value of event field.
	 */
	public long getRawDayClosePrice(RecordCursor cur) {
		return cur.getLong(day_close_price);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawDayClosePrice(RecordCursor cur, long value) {
		cur.setLong(day_close_price, value);
	}

	/**
	 * Get event field as a double precision value.
	 */
	public double getDayClosePrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawDayClosePrice(cur));
	}

	/**
	 * Set event field as a double precision value.
	 */
	public void setDayClosePrice(RecordCursor cur, double value) {
		setRawDayClosePrice(cur, WideDecimal.composeWide(value));
	}

	//
	// dayClose.Time 
	//

	/**
	 * Get raw value of event field in seconds.
	 */
	public int getRawDayCloseTime(RecordCursor cur) {
		return cur.getInt(day_close_time);
	}

	/**
	 * Set raw value of event field in seconds.
	 */
	public void setRawDayCloseTime(RecordCursor cur, int value) {
		cur.setInt(day_close_time, value);
	}

	/**
	 * Get event field as a UTC time in milliseconds.
	 */
	public long getDayCloseTime(RecordCursor cur) {
		return (long)getRawDayCloseTime(cur) * 1000L;
	}

	/**
	 * Set event field as a UTC time in milliseconds.
	 */
	public void setDayCloseTime(RecordCursor cur, long value) {
		setRawDayCloseTime(cur, (int)(value / 1000L));
	}

	//
	// prevDayId 
	//

	/**
	 * Get raw value of event field as a date in CST time zone.
	 */
	public int getRawPrevDayId(RecordCursor cur) {
		return cur.getInt(prev_day_id);
	}

	/**
	 * Set raw value of event field as a date in CST time zone.
	 */
	public void setRawPrevDayId(RecordCursor cur, int value) {
		cur.setInt(prev_day_id, value);
	}

	/**
	 * Get event field as a date in CST time zone.
	 */
	public Timing.Day getPrevDayId(RecordCursor cur) {
		return Timing.CST.getById(getRawPrevDayId(cur));
	}

	/**
	 * Set event field as a date in CST time zone.
	 */
	public void setPrevDayId(RecordCursor cur, Timing.Day value) {
		// A null day is written as day id 0, as in setDayId.
		setRawPrevDayId(cur, value == null ? 0 : value.day_id);
	}

	//
	// prevDayClose.Price 
	//

	/**
	 * Get raw value of event field.
	 */
	public long getRawPrevDayClosePrice(RecordCursor cur) {
		return cur.getLong(prev_day_close_price);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawPrevDayClosePrice(RecordCursor cur, long value) {
		cur.setLong(prev_day_close_price, value);
	}

	/**
	 * Get event field as a double precision value.
	 */
	public double getPrevDayClosePrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawPrevDayClosePrice(cur));
	}

	/**
	 * Set event field as a double precision value.
	 */
	public void setPrevDayClosePrice(RecordCursor cur, double value) {
		setRawPrevDayClosePrice(cur, WideDecimal.composeWide(value));
	}

	//
	// prevDayClose.Time 
	//

	/**
	 * Get raw value of event field in seconds.
	 */
	public int getRawPrevDayCloseTime(RecordCursor cur) {
		return cur.getInt(prev_day_close_time);
	}

	/**
	 * Set raw value of event field in seconds.
	 */
	public void setRawPrevDayCloseTime(RecordCursor cur, int value) {
		cur.setInt(prev_day_close_time, value);
	}

	/**
	 * Get event field as a UTC time in milliseconds.
	 */
	public long getPrevDayCloseTime(RecordCursor cur) {
		return (long)getRawPrevDayCloseTime(cur) * 1000L;
	}

	/**
	 * Set event field as a UTC time in milliseconds.
	 */
	public void setPrevDayCloseTime(RecordCursor cur, long value) {
		setRawPrevDayCloseTime(cur, (int)(value / 1000L));
	}

	//
	// openInterest 
	//

	/**
	 * Get raw value of event field.
	 */
	public long getRawOpenInterest(RecordCursor cur) {
		// Open interest uses the same WideDecimal long encoding as the prices, so it decodes to a
		// double.
		return cur.getLong(open_interest);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawOpenInterest(RecordCursor cur, long value) {
		cur.setLong(open_interest, value);
	}

	/**
	 * Get event field as a double precision value.
	 */
	public double getOpenInterest(RecordCursor cur) {
		return WideDecimal.toDouble(getRawOpenInterest(cur));
	}

	/**
	 * Set event field as a double precision value.
	 */
	public void setOpenInterest(RecordCursor cur, double value) {
		setRawOpenInterest(cur, WideDecimal.composeWide(value));
	}

	//
	// openInterest.Time 
	//

	/**
	 * Get raw value of event field in seconds.
	 */
	public int getRawOpenInterestTime(RecordCursor cur) {
		return cur.getInt(open_interest_time);
	}

	/**
	 * Set raw value of event field in seconds.
	 */
	public void setRawOpenInterestTime(RecordCursor cur, int value) {
		cur.setInt(open_interest_time, value);
	}

	/**
	 * Get event field as a UTC time in milliseconds.
	 */
	public long getOpenInterestTime(RecordCursor cur) {
		return (long)getRawOpenInterestTime(cur) * 1000L;
	}

	/**
	 * Set event field as a UTC time in milliseconds.
	 */
	public void setOpenInterestTime(RecordCursor cur, long value) {
		setRawOpenInterestTime(cur, (int)(value / 1000L));
	}

	//
	// flags 
	//

	/**
	 * Get raw value of event field.
	 */
	public int getRawFlags(RecordCursor cur) {
		// Flags are stored and returned as a plain int, with no decoding done here.
		return cur.getInt(flags);
	}

	/**
	 * Set raw value of event field.
	 */
	public void setRawFlags(RecordCursor cur, int value) {
		cur.setInt(flags, value);
	}

	/**
	 * Get event field.
	 */
	public int getFlags(RecordCursor cur) {
		return getRawFlags(cur);
	}

	/**
	 * Set event field.
	 */
	public void setFlags(RecordCursor cur, int value) {
		setRawFlags(cur, value);
	}

	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch to the visitor method for this record type.
		visitor.visitSummaryRecord(this, cursor);
	}
}
