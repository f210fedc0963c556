/*
 * Maps the bid and ask columns of a quote record onto int-field indices of a RecordCursor. It
 * offers raw int/long accessors alongside converted ones: exchanges as char, prices and sizes as
 * double via WideDecimal, and times as milliseconds from stored seconds. Record instances come
 * from ThinkorswimDataScheme and are cached lazily, one shared instance plus one per exchange char
 * below 0x80. When ThinkorswimSchemeOptions.KEEP_QUOTES is set, update replaces the default merge
 * in two cases: an incoming quote with no usable prices, and a quote whose bid stays unusable on
 * both sides.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.ThinkorswimSchemeOptions;
import com.fenvetro.util.WideDecimal;

/**
 * Quote record.
 * Methods to get/set raw field values use int/long methods and are faster alternative
 * to corresponding "readable" methods that use char/decimal/time/string values.
 */
public final class QuoteRecord extends DataRecordImpl {

	private final int bid_exchange;
	private final int bid_price;
	private final int bid_size;
	private final int ask_exchange;
	private final int ask_price;
	private final int ask_size;
	private final int bid_time;
	private final int ask_time;

	/**
	 * Filled on the first getInstance call and reused afterwards.
	 */
	private static QuoteRecord the_instance;

	public static QuoteRecord getInstance() {
		QuoteRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(QuoteRecord.class);
		return inst;
	}

	/**
	 * Exchange chars below 0x80 index the cache array directly, so 'Q' (0x51) uses slot 81. Chars
	 * at or above 0x80 skip the cache and ask the scheme on every call.
	 */
	public static QuoteRecord getInstanceByExchange(final char exchange) {
		if (exchange >= 0x80)
			return ThinkorswimDataScheme.getInstance().getRecordByExchange(QuoteRecord.class, exchange);
		QuoteRecord inst = instances_by_exchange[exchange];
		if (inst == null)
			instances_by_exchange[exchange] = inst = ThinkorswimDataScheme.getInstance().getRecordByExchange(QuoteRecord.class, exchange);
		return inst;
	}

	/**
	 * One slot per 7-bit exchange char, each filled lazily by getInstanceByExchange.
	 */
	private static final QuoteRecord[] instances_by_exchange = new QuoteRecord[0x80];

	/**
	 * Column indices are resolved once here. The exchange and time accessors treat a negative
	 * index as an absent column: getters return 0 and setters do nothing. The price and size
	 * accessors use their index without such a check.
	 */
	QuoteRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		super(serial_id, MarketFieldRecord.QUOTE, int_fields, obj_fields, exchange, aggregation_period);
		bid_exchange = getFieldIndex(int_fields, "Bid.Exchange", true);
		bid_price = getFieldIndex(int_fields, "Bid.Price", false);
		bid_size = getFieldIndex(int_fields, "Bid.Size", false);
		ask_exchange = getFieldIndex(int_fields, "Ask.Exchange", true);
		ask_price = getFieldIndex(int_fields, "Ask.Price", false);
		ask_size = getFieldIndex(int_fields, "Ask.Size", false);
		bid_time = getFieldIndex(int_fields, "Bid.Time", true);
		ask_time = getFieldIndex(int_fields, "Ask.Time", true);
	}

	public int getRawBidExchange(RecordCursor cur) {
		if (bid_exchange < 0)
			return 0;
		return cur.getInt(bid_exchange);
	}

	public void setRawBidExchange(RecordCursor cur, int value) {
		if (bid_exchange < 0)
			return;
		cur.setInt(bid_exchange, value);
	}

	/**
	 * The cast keeps only the low 16 bits of the stored int.
	 */
	public char getBidExchange(RecordCursor cur) {
		return (char)getRawBidExchange(cur);
	}

	public void setBidExchange(RecordCursor cur, char value) {
		setRawBidExchange(cur, value);
	}

	/**
	 * The stored long is a WideDecimal encoding; getBidPrice decodes it to a double.
	 */
	public long getRawBidPrice(RecordCursor cur) {
		return cur.getLong(bid_price);
	}

	public void setRawBidPrice(RecordCursor cur, long value) {
		cur.setLong(bid_price, value);
	}

	public double getBidPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawBidPrice(cur));
	}

	public void setBidPrice(RecordCursor cur, double value) {
		setRawBidPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawBidSize(RecordCursor cur) {
		return cur.getLong(bid_size);
	}

	public void setRawBidSize(RecordCursor cur, long value) {
		cur.setLong(bid_size, value);
	}

	public double getBidSize(RecordCursor cur) {
		return WideDecimal.toDouble(getRawBidSize(cur));
	}

	public void setBidSize(RecordCursor cur, double value) {
		setRawBidSize(cur, WideDecimal.composeWide(value));
	}

	public int getRawAskExchange(RecordCursor cur) {
		if (ask_exchange < 0)
			return 0;
		return cur.getInt(ask_exchange);
	}

	public void setRawAskExchange(RecordCursor cur, int value) {
		if (ask_exchange < 0)
			return;
		cur.setInt(ask_exchange, value);
	}

	public char getAskExchange(RecordCursor cur) {
		return (char)getRawAskExchange(cur);
	}

	public void setAskExchange(RecordCursor cur, char value) {
		setRawAskExchange(cur, value);
	}

	public long getRawAskPrice(RecordCursor cur) {
		return cur.getLong(ask_price);
	}

	public void setRawAskPrice(RecordCursor cur, long value) {
		cur.setLong(ask_price, value);
	}

	public double getAskPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawAskPrice(cur));
	}

	public void setAskPrice(RecordCursor cur, double value) {
		setRawAskPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawAskSize(RecordCursor cur) {
		return cur.getLong(ask_size);
	}

	public void setRawAskSize(RecordCursor cur, long value) {
		cur.setLong(ask_size, value);
	}

	public double getAskSize(RecordCursor cur) {
		return WideDecimal.toDouble(getRawAskSize(cur));
	}

	public void setAskSize(RecordCursor cur, double value) {
		setRawAskSize(cur, WideDecimal.composeWide(value));
	}

	public int getRawBidTime(RecordCursor cur) {
		if (bid_time < 0)
			return 0;
		return cur.getInt(bid_time);
	}

	public void setRawBidTime(RecordCursor cur, int value) {
		if (bid_time < 0)
			return;
		cur.setInt(bid_time, value);
	}

	/**
	 * The raw value is in seconds and is widened to long before multiplying, so the int cannot
	 * overflow. For example, raw 1700 gives 1,700,000 ms.
	 */
	public long getBidTime(RecordCursor cur) {
		return ((long)getRawBidTime(cur)) * 1000;
	}

	/**
	 * Integer division truncates toward zero, so 1,700,999 ms stores 1700 and the sub-second part
	 * is lost. Second counts outside the int range wrap on the cast.
	 */
	public void setBidTime(RecordCursor cur, long value) {
		setRawBidTime(cur, (int)(value / 1000));
	}

	public int getRawAskTime(RecordCursor cur) {
		if (ask_time < 0)
			return 0;
		return cur.getInt(ask_time);
	}

	public void setRawAskTime(RecordCursor cur, int value) {
		if (ask_time < 0)
			return;
		cur.setInt(ask_time, value);
	}

	public long getAskTime(RecordCursor cur) {
		return ((long)getRawAskTime(cur)) * 1000;
	}

	public void setAskTime(RecordCursor cur, long value) {
		setRawAskTime(cur, (int)(value / 1000));
	}

	/**
	 * First case: the incoming quote has both prices zero or NaN but the stored one does not. The
	 * stored prices are kept and only both sizes are zeroed; the method returns false when both
	 * sizes were already zero, because nothing changed. For example, from bid 0 and ask NaN
	 * against a stored bid of 10.5 gives sizes 0 with 10.5 kept. Second case: both sides have a
	 * bad bid and a good ask. Everything is copied, then the previous bid time is restored. Any
	 * other combination falls through to the default merge.
	 */
	@Override
	public boolean update(RecordCursor from, RecordCursor to) {
		if (ThinkorswimSchemeOptions.KEEP_QUOTES) {
			if (badPrice(from) && !badPrice(to)) {
				if (WideDecimal.signum(getRawBidSize(to)) == 0 && WideDecimal.signum(getRawAskSize(to)) == 0)
					return false; // bad bid/ask price & old bid/ask size already zero => no need to change size
				setBidSize(to, 0);
				setAskSize(to, 0);
				return true;
			}
			if (badBidGoodAsk(from) && badBidGoodAsk(to)) {
				// The bid time is read before updateFrom overwrites it.
				int old_bid_time = getRawBidTime(to); // save old time
				boolean result = to.updateFrom(from); // update all
				setRawBidTime(to, old_bid_time); // and recover bid time
				return result;
			}
		}
		return super.update(from, to);
	}

	private boolean badBidGoodAsk(RecordCursor cur) {
		return badPrice(getRawBidPrice(cur)) && !badPrice(getRawAskPrice(cur));
	}

	/**
	 * True only when the bid and the ask are both unusable; one good side makes it false.
	 */
	private boolean badPrice(RecordCursor cur) {
		return badPrice(getRawBidPrice(cur)) && badPrice(getRawAskPrice(cur));
	}

	/**
	 * A price counts as unusable when its WideDecimal value is zero or NaN.
	 */
	private static boolean badPrice(long rawPrice) {
		return WideDecimal.signum(rawPrice) == 0 || WideDecimal.isNaN(rawPrice);
	}

	/**
	 * Double dispatch: hands this record and the cursor to the visitor's quote-specific method.
	 */
	@Override
	public void accept(IRecordVisitor visitor ,RecordCursor cursor) {
		visitor.visitQuoteRecord(this ,cursor);
	}
}
