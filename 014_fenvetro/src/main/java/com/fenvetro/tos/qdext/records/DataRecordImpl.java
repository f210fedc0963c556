/*
 * Base class for the record types: it builds the underlying record with a name made from the
 * MarketFieldRecord, exchange and aggregation period, and keeps those three for later queries.
 * Subclasses call getFieldIndex in their constructors to find field slots by name suffix. Static
 * helpers turn ticker symbols to and from the cipher-plus-string pair a cursor holds, and convert
 * between millisecond times and QD time.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataField;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.kit.DefaultRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimCodecHolder;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;

public abstract class DataRecordImpl extends DefaultRecord implements ThinkorswimDataRecord {
	private final MarketFieldRecord mfr;
	private final char exchange;
	private final long aggregation_period;

	DataRecordImpl(int serial_id, MarketFieldRecord mfr, DataIntField[] int_fields, DataObjField[] obj_fields,
		char exchange, long aggregation_period)
	{
		super(serial_id, mfr.getName(exchange, aggregation_period), mfr.hasTime(), int_fields, obj_fields);
		// has_time is filled by the superclass from mfr.hasTime(), so a record type without time
		// can only be built with aggregation period 0.
		if (aggregation_period != 0 && !has_time)
			throw new IllegalArgumentException("Non-zero aggregation period for record without time");
		this.mfr = mfr;
		this.exchange = exchange;
		this.aggregation_period = aggregation_period;
	}

	@Override
	public final MarketFieldRecord getRecordType() { return mfr; }

	@Override
	public final char getExchange() { return exchange; }

	@Override
	public final long getAggregationPeriod() { return aggregation_period; }

	public static String getTickerSymbol(RecordCursor cur) {
		// Inverse of the encoding in add and subscribe: the codec rebuilds the ticker from the
		// cursor's cipher and symbol string.
		return ThinkorswimCodecHolder.CODEC.decode(cur.getCipher(), cur.getSymbol());
	}

	public final RecordCursor add(RecordBuffer buf, String ticker_symbol) {
		// The ticker is encoded into an int cipher and passed along with the string itself, so the
		// buffer gets both forms.
		int cipher = ThinkorswimCodecHolder.CODEC.encode(ticker_symbol);
		return buf.add(this, cipher, ticker_symbol);
	}

	@Deprecated
	public final void subscribe(SubscriptionBuffer sub, String ticker_symbol) { subscribe((SubscriptionVisitor) sub, ticker_symbol); }

	@Deprecated
	public final void subscribe(SubscriptionBuffer sub, String ticker_symbol, long time) { subscribe((SubscriptionVisitor) sub, ticker_symbol, time); }

	@Deprecated
	public final void subscribe(SubscriptionVisitor sub, String ticker_symbol) {
		int cipher = ThinkorswimCodecHolder.CODEC.encode(ticker_symbol);
		sub.visitRecord(this, cipher, ticker_symbol, 0);
	}

	@Deprecated
	public final void subscribe(SubscriptionVisitor sub, String ticker_symbol, long time) {
		int cipher = ThinkorswimCodecHolder.CODEC.encode(ticker_symbol);
		sub.visitRecord(this, cipher, ticker_symbol, msToQDtime(time));
	}

	public final void subscribe(RecordBuffer buf, String ticker_symbol) {
		int cipher = ThinkorswimCodecHolder.CODEC.encode(ticker_symbol);
		buf.add(this, cipher, ticker_symbol);
	}

	public final void subscribe(RecordBuffer buf, String ticker_symbol, long time) {
		int cipher = ThinkorswimCodecHolder.CODEC.encode(ticker_symbol);
		// The time arrives in milliseconds and is converted to QD time before being set on the
		// added cursor.
		buf.add(this, cipher, ticker_symbol).setTime(msToQDtime(time));
	}

	public static long msToQDtime(long time_ms) {
		return TimeSequenceUtil.getTimeSequenceFromTimeMillis(time_ms);
	}

	// the high 32 bits of a QD time hold seconds
	public static long qdTimeToMs(long qdTime) {
		// Shifting drops the low 32 bits, so sub-second detail is lost: a QD time whose high half
		// is 5 gives 5000 ms.
		return (qdTime >> 32) * 1000;
	}

	// finds a field whose full name ends with "." + local_name
	static int getFieldIndex(DataField[] fields, String local_name, boolean optional) {
		// The leading dot keeps Time from matching a field such as X.SomeTime; the first match in
		// array order wins.
		String suffix = "." + local_name;
		// A null field array throws IllegalStateException even when optional is true.
		if (fields == null)
			throw new IllegalStateException(local_name);
		for (DataField f : fields)
			if (f.getName().endsWith(suffix))
				return f.getIndex();
		// Only optional lookups return -1; otherwise a missing field throws
		// IllegalArgumentException naming it.
		if (optional)
			return -1;
		throw new IllegalArgumentException("Field " + local_name + " is not found");
	}
}
