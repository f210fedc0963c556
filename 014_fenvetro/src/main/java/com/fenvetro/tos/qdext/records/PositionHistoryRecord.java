package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/** Position history record. 
 *  It corresponds to <code>{@link MarketFieldRecord MarketFieldRecord}.POSITION_HISTORY</code>.
 */
public final class PositionHistoryRecord extends DataRecordImpl {		
	// index of field time
	private final int time;
	// index of field sequence
	private final int sequence;
	// index of field quantity
	private final int quantity;
	// index of field avg_price
	private final int avg_price;
	// index of field p_l_open
	private final int p_l_open;
	// index of field gk_p_l_open
	private final int gk_p_l_open;

	/**
	 * Lazy cache for getInstance only. Records looked up by aggregation period are never stored
	 * here.
	 */
	private static PositionHistoryRecord the_instance;

	/** Returns unique record instance for this class.
	 *  @return unique record instance for this class.
	 */
	public static PositionHistoryRecord getInstance() {
		// Read the field once, so the null check and the return use the same value.
		PositionHistoryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance()
					.getRecord(PositionHistoryRecord.class);
		return inst;
	}

	/** Returns the instance of this class with the specified aggregation period.
	 *  @param aggregation_period the aggregation period for the requested record instance.
	 *  @return the instance of this class with the specified aggregation period.
	 *  @see DataRecord#getAggregationPeriod()
	 */
	public static PositionHistoryRecord getInstanceByAggregationPeriod(long aggregation_period) {
		// This result is not cached. Every call asks the scheme for the record with this
		// aggregation period.
		return ThinkorswimDataScheme.getInstance()
				.getRecordByAggregationPeriod(PositionHistoryRecord.class, aggregation_period);
	}

	// constructor to be used only by ThinkorswimDataScheme
	PositionHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.POSITION_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
		// All six indices come from int_fields. The accessors below read Time and Sequence with
		// getInt and the other four with getLong, so a changed accessor kind must stay consistent
		// with the scheme's field.
		this.time = getFieldIndex(int_fields, "Time", false);
		this.sequence = getFieldIndex(int_fields, "Sequence", false);
		this.quantity = getFieldIndex(int_fields, "Quantity", false);
		this.avg_price = getFieldIndex(int_fields, "AvgPrice", false);
		this.p_l_open = getFieldIndex(int_fields, "PLOpen", false);
		this.gk_p_l_open = getFieldIndex(int_fields, "GkPLOpen", false);
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getTime(RecordCursor)
	 */	
	public int getRawTime(RecordCursor cur) {
		return cur.getInt(time);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setTime(RecordCursor, long)
	 */
	public void setRawTime(RecordCursor cur, int value) {
		cur.setInt(time, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawTime(RecordCursor)
	 */
	public long getTime(RecordCursor cur) {
		// The raw value is in whole seconds. Multiplying by 1000L widens the value to long before
		// the product. For example, raw 1,700,000,000 gives 1,700,000,000,000 ms, where int
		// arithmetic would overflow.
		return getRawTime(cur) * 1000L;
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawTime(RecordCursor, int)
	 */
	public void setTime(RecordCursor cur, long value) {
		// Division truncates toward zero and drops the milliseconds. For example, 1,234,567 is
		// stored as 1,234 and reads back as 1,234,000, and -1,500 is stored as -1. The int cast
		// wraps for results beyond Integer.MAX_VALUE seconds.
		setRawTime(cur, (int) (value / 1000L));
	}
	
	/** Returns raw field value as {@code int}.
	 *  @return raw field value as {@code int}.
	 *  @see #getSequence(RecordCursor)
	 */	
	public int getRawSequence(RecordCursor cur) {
		return cur.getInt(sequence);
	}

	/** Sets raw field value from {@code int}.
	 *  @param value raw field value as {@code int}.
	 *  @see #setSequence(RecordCursor, int)
	 */
	public void setRawSequence(RecordCursor cur, int value) {
		cur.setInt(sequence, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawSequence(RecordCursor)
	 */
	public int getSequence(RecordCursor cur) {
		// Sequence has no scaling, so the raw and typed forms are the same int.
		return getRawSequence(cur);
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawSequence(RecordCursor, int)
	 */
	public void setSequence(RecordCursor cur, int value) {
		setRawSequence(cur, value);
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getQuantity(RecordCursor)
	 */	
	public long getRawQuantity(RecordCursor cur) {
		return cur.getLong(quantity);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setQuantity(RecordCursor, double)
	 */
	public void setRawQuantity(RecordCursor cur, long value) {
		cur.setLong(quantity, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawQuantity(RecordCursor)
	 */
	public double getQuantity(RecordCursor cur) {
		// Decoded from the WideDecimal long. The typed setter stores whatever
		// WideDecimal.composeWide produces for the double.
		return WideDecimal.toDouble(getRawQuantity(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawQuantity(RecordCursor, long)
	 */
	public void setQuantity(RecordCursor cur, double value) {
		setRawQuantity(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getAvgPrice(RecordCursor)
	 */	
	public long getRawAvgPrice(RecordCursor cur) {
		return cur.getLong(avg_price);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setAvgPrice(RecordCursor, double)
	 */
	public void setRawAvgPrice(RecordCursor cur, long value) {
		cur.setLong(avg_price, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawAvgPrice(RecordCursor)
	 */
	public double getAvgPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawAvgPrice(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawAvgPrice(RecordCursor, long)
	 */
	public void setAvgPrice(RecordCursor cur, double value) {
		setRawAvgPrice(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getPLOpen(RecordCursor)
	 */	
	public long getRawPLOpen(RecordCursor cur) {
		return cur.getLong(p_l_open);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setPLOpen(RecordCursor, double)
	 */
	public void setRawPLOpen(RecordCursor cur, long value) {
		cur.setLong(p_l_open, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawPLOpen(RecordCursor)
	 */
	public double getPLOpen(RecordCursor cur) {
		return WideDecimal.toDouble(getRawPLOpen(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawPLOpen(RecordCursor, long)
	 */
	public void setPLOpen(RecordCursor cur, double value) {
		setRawPLOpen(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getGkPLOpen(RecordCursor)
	 */	
	public long getRawGkPLOpen(RecordCursor cur) {
		return cur.getLong(gk_p_l_open);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setGkPLOpen(RecordCursor, double)
	 */
	public void setRawGkPLOpen(RecordCursor cur, long value) {
		cur.setLong(gk_p_l_open, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawGkPLOpen(RecordCursor)
	 */
	public double getGkPLOpen(RecordCursor cur) {
		return WideDecimal.toDouble(getRawGkPLOpen(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawGkPLOpen(RecordCursor, long)
	 */
	public void setGkPLOpen(RecordCursor cur, double value) {
		setRawGkPLOpen(cur, WideDecimal.composeWide(value));
	}
	
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Routes to the visitor's method for this record type.
		visitor.visitPositionHistoryRecord(this, cursor);
	}
}
