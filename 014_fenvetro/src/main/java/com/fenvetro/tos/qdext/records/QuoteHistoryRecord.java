package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/** Quote history record. 
 *  It corresponds to <code>{@link MarketFieldRecord MarketFieldRecord}.QUOTE_HISTORY</code>.
 */
public final class QuoteHistoryRecord extends DataRecordImpl {		
	// index of field time
	private final int time;
	// index of field sequence
	private final int sequence;
	// index of field bid
	private final int bid;
	// index of field ask
	private final int ask;

	/**
	 * Lazy cache used only by getInstance. It is written without synchronization, so concurrent
	 * first calls may each query the scheme.
	 */
	private static QuoteHistoryRecord the_instance;

	/** Returns unique record instance for this class.
	 *  @return unique record instance for this class.
	 */
	public static QuoteHistoryRecord getInstance() {
		// Read the field once, so the null check and the return see the same value.
		QuoteHistoryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance()
					.getRecord(QuoteHistoryRecord.class);
		return inst;
	}

	/** Returns the instance of this class with the specified aggregation period.
	 *  @param aggregation_period the aggregation period for the requested record instance.
	 *  @return the instance of this class with the specified aggregation period.
	 *  @see DataRecord#getAggregationPeriod()
	 */
	public static QuoteHistoryRecord getInstanceByAggregationPeriod(long aggregation_period) {
		// Not cached. Each call asks the scheme for the record with the given aggregation period.
		return ThinkorswimDataScheme.getInstance()
				.getRecordByAggregationPeriod(QuoteHistoryRecord.class, aggregation_period);
	}

	// constructor to be used only by ThinkorswimDataScheme
	QuoteHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.QUOTE_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
		// All indices come from int_fields. Time and Sequence are read with getInt, and Bid and
		// Ask with getLong.
		this.time = getFieldIndex(int_fields, "Time", false);
		this.sequence = getFieldIndex(int_fields, "Sequence", false);
		this.bid = getFieldIndex(int_fields, "Bid", false);
		this.ask = getFieldIndex(int_fields, "Ask", false);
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
		// The raw value is in seconds. Multiplying by 1000L keeps the product in long, so raw
		// 1,700,000,000 gives 1,700,000,000,000 ms.
		return getRawTime(cur) * 1000L;
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawTime(RecordCursor, int)
	 */
	public void setTime(RecordCursor cur, long value) {
		// Division truncates toward zero and drops the milliseconds. For example, 1,234,567 is
		// stored as 1,234 and reads back as 1,234,000. The int cast wraps for results beyond
		// Integer.MAX_VALUE seconds.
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
		// Sequence is stored unscaled.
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
	 *  @see #getBid(RecordCursor)
	 */	
	public long getRawBid(RecordCursor cur) {
		return cur.getLong(bid);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setBid(RecordCursor, double)
	 */
	public void setRawBid(RecordCursor cur, long value) {
		cur.setLong(bid, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawBid(RecordCursor)
	 */
	public double getBid(RecordCursor cur) {
		// Decodes the WideDecimal long to double. Copy the raw long to move prices between cursors
		// without conversion.
		return WideDecimal.toDouble(getRawBid(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawBid(RecordCursor, long)
	 */
	public void setBid(RecordCursor cur, double value) {
		// Stores the long that WideDecimal.composeWide produces for the double.
		setRawBid(cur, WideDecimal.composeWide(value));
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getAsk(RecordCursor)
	 */	
	public long getRawAsk(RecordCursor cur) {
		return cur.getLong(ask);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setAsk(RecordCursor, double)
	 */
	public void setRawAsk(RecordCursor cur, long value) {
		cur.setLong(ask, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawAsk(RecordCursor)
	 */
	public double getAsk(RecordCursor cur) {
		return WideDecimal.toDouble(getRawAsk(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawAsk(RecordCursor, long)
	 */
	public void setAsk(RecordCursor cur, double value) {
		setRawAsk(cur, WideDecimal.composeWide(value));
	}
	
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch to the visitor's method for this record type.
		visitor.visitQuoteHistoryRecord(this, cursor);
	}
}
