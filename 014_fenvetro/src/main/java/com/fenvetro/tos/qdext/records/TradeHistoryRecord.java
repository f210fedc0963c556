/*
 * Maps the trade-history candle layout onto a RecordCursor. The constructor resolves each named
 * int field to a column index once, and every accessor then reads or writes that column of
 * whatever row the cursor points at. Each value has a raw form (int seconds, or a long in
 * WideDecimal encoding) and a converted form (milliseconds, double or char) built on the raw pair.
 * Columns resolved with the flag true are guarded: their raw getters return 0 and their raw
 * setters do nothing when the index is negative, and several converted getters fall back to the
 * trade price or size instead. Instances are obtained from ThinkorswimDataScheme, since the
 * constructor is package-private.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Implements BaseCandleRecord, so candle-oriented callers can use one type for open, high, low,
 * close, volume, VWAP and count, whatever the record's layout provides.
 */
public final class TradeHistoryRecord extends DataRecordImpl implements BaseCandleRecord {

	/**
	 * Column indices into the cursor's int fields, fixed at construction; the accessors treat a
	 * negative index as an absent column.
	 */
	private final int time;
	private final int sequence;
	private final int _exchange;
	private final int price;
	private final int size;
	private final int bid;
	private final int ask;
	private final int open;
	private final int high;
	private final int low;
	private final int close;
	private final int volume;
	private final int open_interest;
	private final int imp_volatility;
	private final int v_w_a_p;
	private final int count;

	/**
	 * Filled on the first getInstance call and reused afterwards.
	 */
	private static TradeHistoryRecord the_instance;

	public static TradeHistoryRecord getInstance() {
		TradeHistoryRecord inst;
		// Reads the static field once into a local, so the null test and the returned value see
		// the same reference; on null it asks the scheme for the instance and stores it.
		if ((inst = the_instance) == null) the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TradeHistoryRecord.class);
		return inst;
	}

	/**
	 * Not cached: every call goes back to the scheme, which selects the instance for the given
	 * aggregation period.
	 */
	public static TradeHistoryRecord getInstanceByAggregationPeriod(long aggregation_period) {
		return ThinkorswimDataScheme.getInstance().getRecordByAggregationPeriod(TradeHistoryRecord.class, aggregation_period);
	}

	/**
	 * Time, Sequence and ImpVolatility are resolved with false, and their accessors pass the index
	 * to the cursor with no negative check. The other thirteen columns are resolved with true and
	 * guarded in their accessors.
	 */
	TradeHistoryRecord(final int serial_id, final DataIntField[] int_fields, final DataObjField[] obj_fields, final char exchange, final long aggregation_period) {
		super(serial_id, MarketFieldRecord.TRADE_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
		time = getFieldIndex(int_fields, "Time", false);
		sequence = getFieldIndex(int_fields, "Sequence", false);
		_exchange = getFieldIndex(int_fields, "Exchange", true);
		price = getFieldIndex(int_fields, "Price", true);
		size = getFieldIndex(int_fields, "Size", true);
		bid = getFieldIndex(int_fields, "Bid", true);
		ask = getFieldIndex(int_fields, "Ask", true);
		open = getFieldIndex(int_fields, "Open", true);
		high = getFieldIndex(int_fields, "High", true);
		low = getFieldIndex(int_fields, "Low", true);
		close = getFieldIndex(int_fields, "Close", true);
		volume = getFieldIndex(int_fields, "Volume", true);
		open_interest = getFieldIndex(int_fields, "OpenInterest", true);
		imp_volatility = getFieldIndex(int_fields, "ImpVolatility", false);
		v_w_a_p = getFieldIndex(int_fields, "VWAP", true);
		count = getFieldIndex(int_fields, "Count", true);
		}

	@Override
		public int getRawTime(final RecordCursor cur) {
			return cur.getInt(time);
			}
	@Override
		public void setRawTime(final RecordCursor cur, final int value) {
			cur.setInt(time, value);
			}
	@Override
		public long getTime(final RecordCursor cur) {
			// Raw time is whole seconds, widened to long before multiplying so the product cannot
			// overflow int, e.g. raw 90 gives 90000 ms.
			return (long)getRawTime(cur) * 1000L;
			}
	@Override
		public void setTime(final RecordCursor cur, final long value) {
			// Division truncates toward zero, so sub-second precision is lost: 1999 ms stores 1
			// and reads back as 1000, and -1500 stores -1. Quotients outside int range wrap on the
			// cast.
			setRawTime(cur, (int)(value / 1000L));
			}
	@Override
		public int getRawSequence(final RecordCursor cur) {
			return cur.getInt(sequence);
			}
	@Override
		public void setRawSequence(final RecordCursor cur, final int value) {
			cur.setInt(sequence, value);
			}
	@Override
		public int getSequence(final RecordCursor cur) {
			// Sequence has no conversion, so the raw and plain accessors carry the same value.
			return getRawSequence(cur);
			}
	@Override
		public void setSequence(final RecordCursor cur, final int value) {
			setRawSequence(cur, value);
			}
	    public int getRawExchange(final RecordCursor cur) {
	    	// An absent Exchange column reads as 0, which getExchange turns into char 0;
	    	// setRawExchange drops the write in that case.
	    	if (_exchange < 0) return 0;
	        return cur.getInt(_exchange);
	        }
		public void setRawExchange(final RecordCursor cur, final int value) {
			if (_exchange < 0) return;
			cur.setInt(_exchange, value);
			}
		/**
		 * The cast keeps the low 16 bits of the stored int, so any char written through
		 * setExchange round-trips unchanged.
		 */
		public char getExchange(final RecordCursor cur) {
			return (char)getRawExchange(cur);
			}
		public void setExchange(final RecordCursor cur, final char value) {
			setRawExchange(cur, value);
			}
		public long getRawPrice(final RecordCursor cur) {
			// The same guard is used by every optional long column below: an absent column reads
			// as raw 0, and the matching setRaw method silently drops the write.
			if (price < 0) return 0;
			return cur.getLong(price);
			}
		public void setRawPrice(final RecordCursor cur, final long value) {
			if (price < 0) return;
			cur.setLong(price, value);
			}
		/**
		 * Decodes the WideDecimal-encoded long. setPrice encodes with composeWide, so the stored
		 * precision follows that encoding rather than plain double.
		 */
		public double getPrice(final RecordCursor cur) {
			return WideDecimal.toDouble(getRawPrice(cur));
			}
		public void setPrice(final RecordCursor cur, final double value) {
			setRawPrice(cur, WideDecimal.composeWide(value));
			}
		public long getRawSize(final RecordCursor cur) {
			if (size < 0) return 0;
			return cur.getLong(size);
			}
		public void setRawSize(final RecordCursor cur, final long value) {
			if (size < 0) return;
			cur.setLong(size, value);
			}
		public double getSize(final RecordCursor cur) {
			return WideDecimal.toDouble(getRawSize(cur));
			}
		public void setSize(final RecordCursor cur, final double value) {
			setRawSize(cur, WideDecimal.composeWide(value));
			}
		public long getRawBid(final RecordCursor cur) {
			if (bid < 0) return 0;
			return cur.getLong(bid);
			}
		public void setRawBid(final RecordCursor cur, final long value) {
			if (bid < 0) return;
			cur.setLong(bid, value);
			}
		public double getBid(final RecordCursor cur) {
			return WideDecimal.toDouble(getRawBid(cur));
			}
		public void setBid(final RecordCursor cur, final double value) {
			setRawBid(cur, WideDecimal.composeWide(value));
			}
		public long getRawAsk(final RecordCursor cur) {
			if (ask < 0) return 0;
			return cur.getLong(ask);
			}
		public void setRawAsk(final RecordCursor cur, final long value) {
			if (ask < 0) return;
			cur.setLong(ask, value);
			}
		public double getAsk(final RecordCursor cur) {
			return WideDecimal.toDouble(getRawAsk(cur));
			}
		public void setAsk(final RecordCursor cur, final double value) {
			setRawAsk(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawOpen(final RecordCursor cur) {
			if (open < 0) return 0;
			return cur.getLong(open);
			}
	@Override
		public void setRawOpen(final RecordCursor cur, final long value) {
			if (open < 0) return;
			cur.setLong(open, value);
			}
	@Override
		public double getOpen(final RecordCursor cur) {
			// without an Open field the trade price stands in
			if (open < 0) return getPrice(cur);
			return WideDecimal.toDouble(getRawOpen(cur));
			}
	/**
	 * With no Open column, setRawOpen drops this write, so a later getOpen still returns the trade
	 * price rather than the value set. High, Low, Close, Volume and VWAP behave the same way.
	 */
	@Override
		public void setOpen(final RecordCursor cur, final double value) {
			setRawOpen(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawHigh(final RecordCursor cur) {
			if (high < 0) return 0;
			return cur.getLong(high);
			}
	@Override
		public void setRawHigh(final RecordCursor cur, final long value) {
			if (high < 0) return;
			cur.setLong(high, value);
			}
	@Override
		public double getHigh(final RecordCursor cur) {
			// The fallback needs this explicit test, because getRawHigh alone would return raw 0
			// for an absent column instead of the price.
			if (high < 0) return getPrice(cur);
			return WideDecimal.toDouble(getRawHigh(cur));
			}
	@Override
		public void setHigh(final RecordCursor cur, final double value) {
			setRawHigh(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawLow(final RecordCursor cur) {
			if (low < 0) return 0;
			return cur.getLong(low);
			}
	@Override
		public void setRawLow(final RecordCursor cur, final long value) {
			if (low < 0) return;
			cur.setLong(low, value);
			}
	@Override
		public double getLow(final RecordCursor cur) {
			if (low < 0) return getPrice(cur);
			return WideDecimal.toDouble(getRawLow(cur));
			}
	@Override
		public void setLow(final RecordCursor cur, final double value) {
			setRawLow(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawClose(final RecordCursor cur) {
			if (close < 0) return 0;
			return cur.getLong(close);
			}
	@Override
		public void setRawClose(final RecordCursor cur, final long value) {
			if (close < 0) return;
			cur.setLong(close, value);
			}
	@Override
		public double getClose(final RecordCursor cur) {
			if (close < 0) return getPrice(cur);
			return WideDecimal.toDouble(getRawClose(cur));
			}
	@Override
		public void setClose(final RecordCursor cur, final double value) {
			setRawClose(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawVolume(final RecordCursor cur) {
			if (volume < 0) return 0;
			return cur.getLong(volume);
			}
	@Override
		public void setRawVolume(final RecordCursor cur, final long value) {
			if (volume < 0) return;
			cur.setLong(volume, value);
			}
	@Override
		public double getVolume(final RecordCursor cur) {
			// Volume falls back to the trade size, not the price. For example, with no Volume
			// column, a row whose Size decodes to 100 reports volume 100.
			if (volume < 0) return getSize(cur);
			return WideDecimal.toDouble(getRawVolume(cur));
			}
	@Override
		public void setVolume(final RecordCursor cur, final double value) {
			setRawVolume(cur, WideDecimal.composeWide(value));
			}
		public long getRawOpenInterest(final RecordCursor cur) {
			// Open interest has no fallback; with the column absent, getOpenInterest decodes raw
			// 0.
			if (open_interest < 0) return 0;
			return cur.getLong(open_interest);
			}
		public void setRawOpenInterest(final RecordCursor cur, final long value) {
			if (open_interest < 0) return;
			cur.setLong(open_interest, value);
			}
		public double getOpenInterest(final RecordCursor cur) {
			return WideDecimal.toDouble(getRawOpenInterest(cur));
			}
		public void setOpenInterest(final RecordCursor cur, final double value) {
			setRawOpenInterest(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawImpVolatility(final RecordCursor cur) {
			// Unlike the optional columns, ImpVolatility has no negative-index guard; the resolved
			// index goes to the cursor as is.
			return cur.getLong(imp_volatility);
			}
	@Override
		public void setRawImpVolatility(final RecordCursor cur, final long value) {
			cur.setLong(imp_volatility, value);
			}
	@Override
		public double getImpVolatility(final RecordCursor cur) {
			return WideDecimal.toDouble(getRawImpVolatility(cur));
			}
	@Override
		public void setImpVolatility(final RecordCursor cur, final double value) {
			setRawImpVolatility(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawVWAP(final RecordCursor cur) {
			if (v_w_a_p < 0) return 0;
			return cur.getLong(v_w_a_p);
			}
	@Override
		public void setRawVWAP(final RecordCursor cur, final long value) {
			if (v_w_a_p < 0) return;
			cur.setLong(v_w_a_p, value);
			}
	@Override
		public double getVWAP(final RecordCursor cur) {
			if (v_w_a_p < 0) return getPrice(cur);
			return WideDecimal.toDouble(getRawVWAP(cur));
			}
	@Override
		public void setVWAP(final RecordCursor cur, final double value) {
			setRawVWAP(cur, WideDecimal.composeWide(value));
			}
	@Override
		public long getRawCount(final RecordCursor cur) {
			if (count < 0) return 0;
			return cur.getLong(count);
			}
	@Override
		public void setRawCount(final RecordCursor cur, final long value) {
			if (count < 0) return;
			cur.setLong(count, value);
			}
	@Override
		public long getCount(final RecordCursor cur) {
			// Count uses the same WideDecimal encoding as prices. Decoding to double and casting
			// to long truncates any fraction toward zero, e.g. a decoded 12.9 gives 12.
			return (long)WideDecimal.toDouble(getRawCount(cur));
			}
	@Override
		public void setCount(final RecordCursor cur, final long value) {
			setRawCount(cur, WideDecimal.composeWide(value));
			}
	@Override
		public void accept(final IRecordVisitor v, final RecordCursor cur) {
			// Double dispatch: passes this record and the cursor to the visitor's trade-history
			// method, so callers can branch on record type without instanceof.
			v.visitTradeHistoryRecord(this, cur);
			}
	}
