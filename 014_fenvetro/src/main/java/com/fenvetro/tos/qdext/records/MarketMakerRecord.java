package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.MarketTypeHelper;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Represents the 'MarketMaker' record.
 */
public final class MarketMakerRecord extends DataRecordImpl {
	// ========== Singleton Instance ==========

	/**
	 * Returns the singleton instance of this record, looking it up in the data scheme on first use.
	 *
	 * @return the singleton instance of this record.
	 */
	public static MarketMakerRecord getInstance() {
		// Reads the static field once into a local so the null check and the return see the same
		// value, even if another thread writes the field in between.
		MarketMakerRecord inst = the_instance;
		if (inst == null) {
			// The first call looks the record up in the scheme and caches it. Concurrent first
			// calls may each do the lookup, because nothing here locks.
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(MarketMakerRecord.class);
		}
		return inst;
	}

	/**
	 * Null until the first getInstance call. It is neither volatile nor guarded by a lock.
	 */
	private static MarketMakerRecord the_instance;

	// ========== Fields ==========

	private final int mmExchange;
	private final int mmId;
	private final int mmBidPrice;
	private final int mmBidSize;
	private final int mmAskPrice;
	private final int mmAskSize;
	private final int mmBidTime;
	private final int mmAskTime;

	// ========== Constructor ==========

	MarketMakerRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
		long aggregation_period) {
		// Hands the MARKET_MAKER kind and both field arrays to the base record before any index is
		// looked up.
		super(serial_id, MarketFieldRecord.MARKET_MAKER, int_fields, obj_fields, exchange, aggregation_period);
		// Every index below points into int_fields, so all accessors in this class use int-side
		// cursor slots. These six are looked up with the optional flag cleared, unlike the two
		// time fields.
		mmExchange = getFieldIndex(int_fields, "MMExchange", false);
		mmId = getFieldIndex(int_fields, "MMID", false);
		mmBidPrice = getFieldIndex(int_fields, "MMBid.Price", false);
		mmBidSize = getFieldIndex(int_fields, "MMBid.Size", false);
		mmAskPrice = getFieldIndex(int_fields, "MMAsk.Price", false);
		mmAskSize = getFieldIndex(int_fields, "MMAsk.Size", false);
		// optional fields; a negative index means the field is absent
		mmBidTime = getFieldIndex(int_fields, "MMBid.Time", true);
		mmAskTime = getFieldIndex(int_fields, "MMAsk.Time", true);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMExchange field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMExchange field value.
	 */
	public int getRawMMExchange(final RecordCursor cur) {
		return cur.getInt(mmExchange);
	}

	/**
	 * Stores the MMExchange field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMExchange field value.
	 */
	public void setRawMMExchange(final RecordCursor cur, int value) {
		cur.setInt(mmExchange, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMExchange as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMExchange as decoded field.
	 */
	public char getMMExchange(final RecordCursor cur) {
		// The raw int is narrowed to char, keeping only its low 16 bits. A raw 65 reads back as
		// 'A'.
		return (char) getRawMMExchange(cur);
	}

	/**
	 * Stored 'char' value as MMExchange raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'char' value.
	 */
	public void setMMExchange(final RecordCursor cur, char value) {
		// A char widens to an int from 0 to 65535, so any value written here reads back unchanged
		// through the char cast.
		setRawMMExchange(cur, value);
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMID field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMID field value.
	 */
	public int getRawMMID(final RecordCursor cur) {
		return cur.getInt(mmId);
	}

	/**
	 * Stores the MMID field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMID field value.
	 */
	public void setRawMMID(final RecordCursor cur, int value) {
		cur.setInt(mmId, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMID as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMID as decoded field.
	 */
	public String getMMID(final RecordCursor cur) {
		// MMID is kept as an int code. MarketTypeHelper converts between that code and its text
		// form in both directions.
		return MarketTypeHelper.toMMIDString(getRawMMID(cur));
	}

	/**
	 * Stores encoded string as MMID raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the string to be encoded and stored.
	 */
	public void setMMID(final RecordCursor cur, String value) {
		setRawMMID(cur, MarketTypeHelper.parseMMIDString(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMBid.Price field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMBid.Price field value.
	 */
	public long getRawMMBidPrice(final RecordCursor cur) {
		// The price is read as a long through an int field index. The getter and setter must keep
		// using the matching getLong/setLong pair.
		return cur.getLong(mmBidPrice);
	}

	/**
	 * Stores the MMBid.Price field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMBid.Price field value.
	 */
	public void setRawMMBidPrice(final RecordCursor cur, long value) {
		cur.setLong(mmBidPrice, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMBid.Price as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMBid.Price as decoded field.
	 */
	public double getMMBidPrice(final RecordCursor cur) {
		// Decodes the WideDecimal long to a double. Use the raw getter when the exact stored bits
		// matter.
		return WideDecimal.toDouble(getRawMMBidPrice(cur));
	}

	/**
	 * Stored 'double' value as MMBid.Price raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'double' value.
	 */
	public void setMMBidPrice(final RecordCursor cur, double value) {
		setRawMMBidPrice(cur, WideDecimal.composeWide(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMBid.Size field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMBid.Size field value.
	 */
	public long getRawMMBidSize(final RecordCursor cur) {
		return cur.getLong(mmBidSize);
	}

	/**
	 * Stores the MMBid.Size field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMBid.Size field value.
	 */
	public void setRawMMBidSize(final RecordCursor cur, long value) {
		cur.setLong(mmBidSize, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMBid.Size as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMBid.Size as decoded field.
	 */
	public double getMMBidSize(final RecordCursor cur) {
		// Sizes use the same WideDecimal encoding as prices.
		return WideDecimal.toDouble(getRawMMBidSize(cur));
	}

	/**
	 * Stored 'double' value as MMBid.Size raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'double' value.
	 */
	public void setMMBidSize(final RecordCursor cur, double value) {
		setRawMMBidSize(cur, WideDecimal.composeWide(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMAsk.Price field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMAsk.Price field value.
	 */
	public long getRawMMAskPrice(final RecordCursor cur) {
		return cur.getLong(mmAskPrice);
	}

	/**
	 * Stores the MMAsk.Price field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMAsk.Price field value.
	 */
	public void setRawMMAskPrice(final RecordCursor cur, long value) {
		cur.setLong(mmAskPrice, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMAsk.Price as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMAsk.Price as decoded field.
	 */
	public double getMMAskPrice(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawMMAskPrice(cur));
	}

	/**
	 * Stored 'double' value as MMAsk.Price raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'double' value.
	 */
	public void setMMAskPrice(final RecordCursor cur, double value) {
		setRawMMAskPrice(cur, WideDecimal.composeWide(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMAsk.Size field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMAsk.Size field value.
	 */
	public long getRawMMAskSize(final RecordCursor cur) {
		return cur.getLong(mmAskSize);
	}

	/**
	 * Stores the MMAsk.Size field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMAsk.Size field value.
	 */
	public void setRawMMAskSize(final RecordCursor cur, long value) {
		cur.setLong(mmAskSize, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMAsk.Size as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMAsk.Size as decoded field.
	 */
	public double getMMAskSize(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawMMAskSize(cur));
	}

	/**
	 * Stored 'double' value as MMAsk.Size raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'double' value.
	 */
	public void setMMAskSize(final RecordCursor cur, double value) {
		setRawMMAskSize(cur, WideDecimal.composeWide(value));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMBid.Time field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMBid.Time field value.
	 */
	public int getRawMMBidTime(final RecordCursor cur) {
		// When MMBid.Time is absent from the scheme the index is negative. Reading then returns 0
		// without touching the cursor.
		if (mmBidTime < 0)
			return 0;
		return cur.getInt(mmBidTime);
	}

	/**
	 * Stores the MMBid.Time field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMBid.Time field value.
	 */
	public void setRawMMBidTime(final RecordCursor cur, int value) {
		// Writes to an absent MMBid.Time are dropped silently, so a later read still returns 0.
		if (mmBidTime < 0)
			return;
		cur.setInt(mmBidTime, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMBid.Time as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMBid.Time as decoded field.
	 */
	public long getMMBidTime(final RecordCursor cur) {
		// The raw value is in seconds. The 1000L operand makes the multiply long, so a raw
		// 2,000,000,000 gives 2,000,000,000,000 ms with no int overflow.
		return getRawMMBidTime(cur) * 1000L;
	}

	/**
	 * Stored 'long' value as MMBid.Time raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'long' value.
	 */
	public void setMMBidTime(final RecordCursor cur, long value) {
		// Division truncates toward zero, so 1,999 ms stores 1 and -1,500 ms stores -1. The int
		// cast wraps any quotient beyond the int range.
		setRawMMBidTime(cur, (int) (value / 1000L));
	}

	// ========== Native Fields Access ==========

	/**
	 * Returns the MMAsk.Time field value.
	 * @param cur the cursor to read field value from.
	 * @return the MMAsk.Time field value.
	 */
	public int getRawMMAskTime(final RecordCursor cur) {
		// An absent MMAsk.Time reads as 0, the same as the bid side.
		if (mmAskTime < 0)
			return 0;
		return cur.getInt(mmAskTime);
	}

	/**
	 * Stores the MMAsk.Time field value.
	 * @param cur the cursor to store field value to.
	 * @param value the MMAsk.Time field value.
	 */
	public void setRawMMAskTime(final RecordCursor cur, int value) {
		// Writes to an absent MMAsk.Time are ignored.
		if (mmAskTime < 0)
			return;
		cur.setInt(mmAskTime, value);
	}

	// ========== Computed Fields Access ==========

	/**
	 * Returns MMAsk.Time as decoded field.
	 * @param cur the cursor to read field value from.
	 * @return the MMAsk.Time as decoded field.
	 */
	public long getMMAskTime(final RecordCursor cur) {
		// Seconds become milliseconds in long arithmetic. An absent field gives 0 ms.
		return getRawMMAskTime(cur) * 1000L;
	}

	/**
	 * Stored 'long' value as MMAsk.Time raw value.
	 * @param cur the cursor to store field value to.
	 * @param value the 'long' value.
	 */
	public void setMMAskTime(final RecordCursor cur, long value) {
		// Sub-second parts are dropped by truncating division before the int cast.
		setRawMMAskTime(cur, (int) (value / 1000L));
	}

	// ========== Accept Visitor Method ==========

	/**
	 * Dispatches the call to the visitor with a proper record-specific method signature.
	 * @param visitor visitor instance.
	 * @param cursor cursor to read data from.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch lets the visitor receive this concrete record type without a cast.
		visitor.visitMarketMakerRecord(this, cursor);
	}

}
