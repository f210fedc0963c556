package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

/** Profile data record. 
 *  It corresponds to <code>{@link MarketFieldRecord MarketFieldRecord}.PROFILE</code>.
 */
public final class ProfileRecord extends DataRecordImpl {		
	// index of field beta
	private final int beta;
	// index of field eps
	private final int eps;
	// index of field div_freq
	private final int div_freq;
	// index of field exd_div_amount
	private final int exd_div_amount;
	// index of field exd_div_date
	private final int exd_div_date;
	// index of field _52_high_price
	private final int _52_high_price;
	// index of field _52_low_price
	private final int _52_low_price;
	// index of field shares
	private final int shares;
	// index of field is_index
	private final int is_index;
	// index of field description
	private final int description;
	// index of field flags
	private final int flags;
	// index of field status_reason
	private final int status_reason;
	// index of field halt_start_time
	private final int halt_start_time;
	// index of field halt_end_time
	private final int halt_end_time;

	/**
	 * Lazy cache of the scheme's record, written without synchronization. Racing first calls may
	 * each query the scheme.
	 */
	private static ProfileRecord the_instance;

	/** Returns unique record instance for this class.
	 *  @return unique record instance for this class.
	 */
	public static ProfileRecord getInstance() {
		// Read the field once, so the null check and the return use the same value.
		ProfileRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance()
					.getRecord(ProfileRecord.class);
		return inst;
	}

	// constructor to be used only by ThinkorswimDataScheme
	ProfileRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PROFILE, int_fields, obj_fields, exchange, aggregation_period);
		// Description and StatusReason come from obj_fields, and all others come from int_fields.
		// Each index must be used with the matching getObj, getInt or getLong call below.
		this.beta = getFieldIndex(int_fields, "Beta", false);
		this.eps = getFieldIndex(int_fields, "Eps", false);
		this.div_freq = getFieldIndex(int_fields, "DivFreq", false);
		this.exd_div_amount = getFieldIndex(int_fields, "ExdDiv.Amount", false);
		this.exd_div_date = getFieldIndex(int_fields, "ExdDiv.Date", false);
		this._52_high_price = getFieldIndex(int_fields, "52High.Price", false);
		this._52_low_price = getFieldIndex(int_fields, "52Low.Price", false);
		this.shares = getFieldIndex(int_fields, "Shares", false);
		this.is_index = getFieldIndex(int_fields, "IsIndex", false);
		this.description = getFieldIndex(obj_fields, "Description", false);
		this.flags = getFieldIndex(int_fields, "Flags", false);
		this.status_reason = getFieldIndex(obj_fields, "StatusReason", false);
		this.halt_start_time = getFieldIndex(int_fields, "Halt.StartTime", false);
		this.halt_end_time = getFieldIndex(int_fields, "Halt.EndTime", false);
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getBeta(RecordCursor)
	 */	
	public long getRawBeta(RecordCursor cur) {
		return cur.getLong(beta);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setBeta(RecordCursor, double)
	 */
	public void setRawBeta(RecordCursor cur, long value) {
		cur.setLong(beta, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawBeta(RecordCursor)
	 */
	public double getBeta(RecordCursor cur) {
		// The raw long is a WideDecimal encoding, decoded here to double. Copy raw values to avoid
		// a double round trip.
		return WideDecimal.toDouble(getRawBeta(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawBeta(RecordCursor, long)
	 */
	public void setBeta(RecordCursor cur, double value) {
		setRawBeta(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getEps(RecordCursor)
	 */	
	public long getRawEps(RecordCursor cur) {
		return cur.getLong(eps);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setEps(RecordCursor, double)
	 */
	public void setRawEps(RecordCursor cur, long value) {
		cur.setLong(eps, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawEps(RecordCursor)
	 */
	public double getEps(RecordCursor cur) {
		return WideDecimal.toDouble(getRawEps(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawEps(RecordCursor, long)
	 */
	public void setEps(RecordCursor cur, double value) {
		setRawEps(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getDivFreq(RecordCursor)
	 */	
	public int getRawDivFreq(RecordCursor cur) {
		return cur.getInt(div_freq);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setDivFreq(RecordCursor, int)
	 */
	public void setRawDivFreq(RecordCursor cur, int value) {
		cur.setInt(div_freq, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawDivFreq(RecordCursor)
	 */
	public int getDivFreq(RecordCursor cur) {
		// DivFreq is stored unscaled, so the raw and typed values are equal.
		return getRawDivFreq(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawDivFreq(RecordCursor, int)
	 */
	public void setDivFreq(RecordCursor cur, int value) {
		setRawDivFreq(cur, value);
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getExdDivAmount(RecordCursor)
	 */	
	public long getRawExdDivAmount(RecordCursor cur) {
		return cur.getLong(exd_div_amount);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setExdDivAmount(RecordCursor, double)
	 */
	public void setRawExdDivAmount(RecordCursor cur, long value) {
		cur.setLong(exd_div_amount, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawExdDivAmount(RecordCursor)
	 */
	public double getExdDivAmount(RecordCursor cur) {
		return WideDecimal.toDouble(getRawExdDivAmount(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawExdDivAmount(RecordCursor, long)
	 */
	public void setExdDivAmount(RecordCursor cur, double value) {
		setRawExdDivAmount(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getExdDivDate(RecordCursor)
	 */	
	public int getRawExdDivDate(RecordCursor cur) {
		return cur.getInt(exd_div_date);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setExdDivDate(RecordCursor, Timing.Day)
	 */
	public void setRawExdDivDate(RecordCursor cur, int value) {
		cur.setInt(exd_div_date, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawExdDivDate(RecordCursor)
	 */
	public Timing.Day getExdDivDate(RecordCursor cur) {
		// The raw int is a day id resolved through Timing.CST. setExdDivDate stores the Day's
		// day_id, so get and set go through the same id.
		return Timing.CST.getById(getRawExdDivDate(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawExdDivDate(RecordCursor, int)
	 */
	public void setExdDivDate(RecordCursor cur, Timing.Day value) {
		// A null day is stored as raw 0. Any other day is stored by its day_id.
		setRawExdDivDate(cur, value == null ? 0 : value.day_id);
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #get52HighPrice(RecordCursor)
	 */	
	public long getRaw52HighPrice(RecordCursor cur) {
		return cur.getLong(_52_high_price);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #set52HighPrice(RecordCursor, double)
	 */
	public void setRaw52HighPrice(RecordCursor cur, long value) {
		cur.setLong(_52_high_price, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRaw52HighPrice(RecordCursor)
	 */
	public double get52HighPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRaw52HighPrice(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRaw52HighPrice(RecordCursor, long)
	 */
	public void set52HighPrice(RecordCursor cur, double value) {
		setRaw52HighPrice(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #get52LowPrice(RecordCursor)
	 */	
	public long getRaw52LowPrice(RecordCursor cur) {
		return cur.getLong(_52_low_price);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #set52LowPrice(RecordCursor, double)
	 */
	public void setRaw52LowPrice(RecordCursor cur, long value) {
		cur.setLong(_52_low_price, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRaw52LowPrice(RecordCursor)
	 */
	public double get52LowPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRaw52LowPrice(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRaw52LowPrice(RecordCursor, long)
	 */
	public void set52LowPrice(RecordCursor cur, double value) {
		setRaw52LowPrice(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getShares(RecordCursor)
	 */	
	public long getRawShares(RecordCursor cur) {
		return cur.getLong(shares);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setShares(RecordCursor, long)
	 */
	public void setRawShares(RecordCursor cur, long value) {
		cur.setLong(shares, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawShares(RecordCursor)
	 */
	public long getShares(RecordCursor cur) {
		// The cast truncates toward zero, so a decoded 1234.9 gives 1234. Java maps NaN to 0 and
		// clamps out-of-range doubles to Long.MIN_VALUE or Long.MAX_VALUE. Counts above 2^53
		// cannot all be represented exactly as double.
		return (long) WideDecimal.toDouble(getRawShares(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawShares(RecordCursor, long)
	 */
	public void setShares(RecordCursor cur, long value) {
		// The count goes through WideDecimal.composeWide like the fractional fields, and getShares
		// decodes it back through double.
		setRawShares(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getIsIndex(RecordCursor)
	 */	
	public int getRawIsIndex(RecordCursor cur) {
		return cur.getInt(is_index);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setIsIndex(RecordCursor, int)
	 */
	public void setRawIsIndex(RecordCursor cur, int value) {
		cur.setInt(is_index, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawIsIndex(RecordCursor)
	 */
	public int getIsIndex(RecordCursor cur) {
		// IsIndex is passed through as a plain int, with no conversion to boolean.
		return getRawIsIndex(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawIsIndex(RecordCursor, int)
	 */
	public void setIsIndex(RecordCursor cur, int value) {
		setRawIsIndex(cur, value);
	}
	
	/** Returns raw field value as {@code Object}.
	 *  @return raw field value as {@code Object}.
	 *  @see #getDescription(RecordCursor)
	 */	
	public Object getRawDescription(RecordCursor cur) {
		return cur.getObj(description);
	}

	/** Sets raw field value from {@code Object}.
	 *  @param value raw field value as {@code Object}.
	 *  @see #setDescription(RecordCursor, String)
	 */
	public void setRawDescription(RecordCursor cur, Object value) {
		cur.setObj(description, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawDescription(RecordCursor)
	 */
	public String getDescription(RecordCursor cur) {
		// The cast throws ClassCastException if setRawDescription stored a non-String. A stored
		// null comes back as null.
		return (String) getRawDescription(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawDescription(RecordCursor, Object)
	 */
	public void setDescription(RecordCursor cur, String value) {
		setRawDescription(cur, value);
	}

	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getFlags(RecordCursor)
	 */	
	public int getRawFlags(RecordCursor cur) {
		return cur.getInt(flags);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setFlags(RecordCursor, int)
	 */
	public void setRawFlags(RecordCursor cur, int value) {
		cur.setInt(flags, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawFlags(RecordCursor)
	 */
	public int getFlags(RecordCursor cur) {
		// Flags are returned as the raw int, with no masking here.
		return getRawFlags(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawFlags(RecordCursor, int)
	 */
	public void setFlags(RecordCursor cur, int value) {
		setRawFlags(cur, value);
	}

	/** Returns raw field value as {@code Object}.
	 *  @return raw field value as {@code Object}.
	 *  @see #getStatusReason(RecordCursor)
	 */	
	public Object getRawStatusReason(RecordCursor cur) {
		return cur.getObj(status_reason);
	}

	/** Sets raw field value from {@code Object}.
	 *  @param value raw field value as {@code Object}.
	 *  @see #setStatusReason(RecordCursor, String)
	 */
	public void setRawStatusReason(RecordCursor cur, Object value) {
		cur.setObj(status_reason, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawStatusReason(RecordCursor)
	 */
	public String getStatusReason(RecordCursor cur) {
		// The cast throws ClassCastException if setRawStatusReason stored a non-String. A null
		// comes back as null.
		return (String) getRawStatusReason(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawStatusReason(RecordCursor, Object)
	 */
	public void setStatusReason(RecordCursor cur, String value) {
		setRawStatusReason(cur, value);
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getHaltStartTime(RecordCursor)
	 */	
	public int getRawHaltStartTime(RecordCursor cur) {
		return cur.getInt(halt_start_time);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setHaltStartTime(RecordCursor, long)
	 */
	public void setRawHaltStartTime(RecordCursor cur, int value) {
		cur.setInt(halt_start_time, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawHaltStartTime(RecordCursor)
	 */
	public long getHaltStartTime(RecordCursor cur) {
		// The raw value is in seconds. The 1000L multiplier widens the value to long first, so raw
		// 2,000,000,000 gives 2,000,000,000,000 ms without int overflow.
		return getRawHaltStartTime(cur) * 1000L;
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawHaltStartTime(RecordCursor, int)
	 */
	public void setHaltStartTime(RecordCursor cur, long value) {
		// Truncating division drops the sub-second part. For example, 5,999 ms is stored as 5 and
		// reads back as 5,000. The int cast wraps past Integer.MAX_VALUE seconds.
		setRawHaltStartTime(cur, (int) (value / 1000L));
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getHaltEndTime(RecordCursor)
	 */	
	public int getRawHaltEndTime(RecordCursor cur) {
		return cur.getInt(halt_end_time);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setHaltEndTime(RecordCursor, long)
	 */
	public void setRawHaltEndTime(RecordCursor cur, int value) {
		cur.setInt(halt_end_time, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawHaltEndTime(RecordCursor)
	 */
	public long getHaltEndTime(RecordCursor cur) {
		// Same seconds-to-milliseconds conversion as the halt start time, done in long arithmetic.
		return getRawHaltEndTime(cur) * 1000L;
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawHaltEndTime(RecordCursor, int)
	 */
	public void setHaltEndTime(RecordCursor cur, long value) {
		// Milliseconds are truncated toward zero, so -1,500 is stored as -1. The int cast wraps
		// for out-of-range seconds.
		setRawHaltEndTime(cur, (int) (value / 1000L));
	}
	
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Dispatches to the visitor's method for this record type.
		visitor.visitProfileRecord(this, cursor);
	}
}
