/*
 * Gives typed access to the last-trade columns of a RecordCursor row: exchange, time, price, size,
 * tick and change, plus volume and day id. The constructor resolves each column index once, and
 * the accessors then read or write that index. Raw values are held as int (seconds, tick, day id)
 * or as long in WideDecimal encoding, and converted to char, milliseconds, double or Timing.Day.
 * Only Last.Exchange is guarded against a negative index. Instances are looked up per exchange
 * code, and ASCII codes are cached in a static array.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

public final class TradeRecord extends DataRecordImpl {

	private final int last_exchange;
	private final int last_time;
	private final int last_price;
	private final int last_size;
	private final int last_tick;
	private final int last_change;
	private final int volume;
	private final int day_id;

	private static TradeRecord the_instance;

	public static TradeRecord getInstance() {
		TradeRecord inst;
		// The default instance, looked up from the scheme once and then reused.
		if ((inst = the_instance) == null) the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TradeRecord.class);
		return inst;
	}

	public static TradeRecord getInstanceByExchange(final char exchange) {
		// only ASCII exchange codes are cached
		if (exchange >= 0x80) return ThinkorswimDataScheme.getInstance().getRecordByExchange(TradeRecord.class, exchange);
		TradeRecord inst;
		// Because char is unsigned, after the 0x80 test the code lies in 0..127 and is a valid
		// slot. An empty slot is filled from the scheme, e.g. 'Q' (0x51) is cached in slot 81.
		if ((inst = instances_by_exchange[exchange]) == null) instances_by_exchange[exchange] = inst = ThinkorswimDataScheme.getInstance().getRecordByExchange(TradeRecord.class, exchange);
		return inst;
	}

	/**
	 * One slot per ASCII code, indexed by the exchange char itself. Codes of 0x80 and above bypass
	 * it and are looked up on every call.
	 */
	private static final TradeRecord[] instances_by_exchange = new TradeRecord[0x80];

	/**
	 * Only Last.Exchange is resolved with true; the other seven indices are used without a
	 * negative check.
	 */
	TradeRecord(final int serial_id, final DataIntField[] int_fields, final DataObjField[] obj_fields, final char exchange, final long aggregation_period) {
		super(serial_id, MarketFieldRecord.TRADE, int_fields, obj_fields, exchange, aggregation_period);
		last_exchange = getFieldIndex(int_fields, "Last.Exchange", true);
		last_time = getFieldIndex(int_fields, "Last.Time", false);
		last_price = getFieldIndex(int_fields, "Last.Price", false);
		last_size = getFieldIndex(int_fields, "Last.Size", false);
		last_tick = getFieldIndex(int_fields, "Last.Tick", false);
		last_change = getFieldIndex(int_fields, "Last.Change", false);
		volume = getFieldIndex(int_fields, "Volume", false);
		day_id = getFieldIndex(int_fields, "DayId", false);
		}

	public int getRawLastExchange(final RecordCursor cur) {
		// An absent exchange column reads as 0, and setRawLastExchange drops writes to it.
		if (last_exchange < 0) return 0;
		return cur.getInt(last_exchange);
		}
	public void setRawLastExchange(final RecordCursor cur, final int value) {
		if (last_exchange < 0) return;
		cur.setInt(last_exchange, value);
		}
	public char getLastExchange(final RecordCursor cur) {
		return (char)getRawLastExchange(cur);
		}
	public void setLastExchange(final RecordCursor cur, final char value) {
		setRawLastExchange(cur, value);
		}
	public int getRawLastTime(final RecordCursor cur) {
		return cur.getInt(last_time);
		}
	public void setRawLastTime(final RecordCursor cur, final int value) {
		cur.setInt(last_time, value);
		}
	public long getLastTime(final RecordCursor cur) {
		// Whole seconds are widened to long before multiplying, e.g. raw 60 gives 60000 ms.
		// setLastTime truncates toward zero, so 60999 ms is stored as 60.
		return (long)getRawLastTime(cur) * 1000L;
		}
	public void setLastTime(final RecordCursor cur, final long value) {
		setRawLastTime(cur, (int)(value / 1000L));
		}
	public long getRawLastPrice(final RecordCursor cur) {
		return cur.getLong(last_price);
		}
	public void setRawLastPrice(final RecordCursor cur, final long value) {
		cur.setLong(last_price, value);
		}
	public double getLastPrice(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawLastPrice(cur));
		}
	public void setLastPrice(final RecordCursor cur, final double value) {
		setRawLastPrice(cur, WideDecimal.composeWide(value));
		}
	public long getRawLastSize(final RecordCursor cur) {
		return cur.getLong(last_size);
		}
	public void setRawLastSize(final RecordCursor cur, final long value) {
		cur.setLong(last_size, value);
		}
	public double getLastSize(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawLastSize(cur));
		}
	public void setLastSize(final RecordCursor cur, final double value) {
		setRawLastSize(cur, WideDecimal.composeWide(value));
		}
	public int getRawLastTick(final RecordCursor cur) {
		return cur.getInt(last_tick);
		}
	public void setRawLastTick(final RecordCursor cur, final int value) {
		cur.setInt(last_tick, value);
		}
	/**
	 * Tick is stored and returned unconverted.
	 */
	public int getLastTick(final RecordCursor cur) {
		return getRawLastTick(cur);
		}
	public void setLastTick(final RecordCursor cur, final int value) {
		setRawLastTick(cur, value);
		}
	public long getRawLastChange(final RecordCursor cur) {
		return cur.getLong(last_change);
		}
	public void setRawLastChange(final RecordCursor cur, final long value) {
		cur.setLong(last_change, value);
		}
	public double getLastChange(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawLastChange(cur));
		}
	public void setLastChange(final RecordCursor cur, final double value) {
		setRawLastChange(cur, WideDecimal.composeWide(value));
		}
	public long getRawVolume(final RecordCursor cur) {
		return cur.getLong(volume);
		}
	public void setRawVolume(final RecordCursor cur, final long value) {
		cur.setLong(volume, value);
		}
	public double getVolume(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawVolume(cur));
		}
	public void setVolume(final RecordCursor cur, final double value) {
		setRawVolume(cur, WideDecimal.composeWide(value));
		}
	public int getRawDayId(final RecordCursor cur) {
		return cur.getInt(day_id);
		}
	public void setRawDayId(final RecordCursor cur, final int value) {
		cur.setInt(day_id, value);
		}
	public Timing.Day getDayId(final RecordCursor cur) {
		// Resolves the stored id through Timing.CST.getById, so the Day returned for an id,
		// including 0, is whatever that lookup gives.
		return Timing.CST.getById(getRawDayId(cur));
		}
	public void setDayId(final RecordCursor cur, final Timing.Day value) {
		// A null day is stored as id 0.
		setRawDayId(cur, value == null ? 0 : value.day_id);
		}
	@Override
		public void accept(final IRecordVisitor v, final RecordCursor cur) {
			// Dispatches this record and the same cursor to the visitor's trade method.
			v.visitTradeRecord(this, cur);
			}
	}
