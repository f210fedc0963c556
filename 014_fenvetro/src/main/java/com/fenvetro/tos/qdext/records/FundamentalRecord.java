/*
 * Describes a record layout with high, low, open and close prices and open interest, each stored
 * as a long in the cursor's int fields at an index found at construction. Besides the single
 * cached instance from getInstance, there is one instance per exchange code, fetched from
 * ThinkorswimDataScheme through getInstanceByExchange. Each value has raw accessors for the
 * encoded long and double accessors that convert through WideDecimal.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class FundamentalRecord extends DataRecordImpl {

	private final int high_price; // 'High.Price'
	private final int low_price; // 'Low.Price'
	private final int open_price; // 'Open.Price'
	private final int close_price; // 'Close.Price'
	private final int open_interest; // 'OpenInterest'

	private static FundamentalRecord the_instance;

	public static FundamentalRecord getInstance() {
		FundamentalRecord inst = the_instance;
		// The first call stores the scheme's record in the static, and later calls reuse it.
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(FundamentalRecord.class);
		return inst;
	}

	public static FundamentalRecord getInstanceByExchange(char exchange) {
		// Only codes below 0x80 are cached, because the array has 0x80 slots. For example, 'Q'
		// (81) is stored in slot 81 after the first lookup, while a code of 0x80 or above goes to
		// the scheme on every call.
		if (exchange >= 0x80)
			return ThinkorswimDataScheme.getInstance().getRecordByExchange(FundamentalRecord.class, exchange);
		FundamentalRecord inst = instances_by_exchange[exchange];
		if (inst == null)
			instances_by_exchange[exchange] = inst = ThinkorswimDataScheme.getInstance()
					.getRecordByExchange(FundamentalRecord.class, exchange);
		return inst;
	}

	/**
	 * Per-exchange cache, indexed directly by the exchange char; a slot stays null until its first
	 * lookup.
	 */
	private static final FundamentalRecord[] instances_by_exchange = new FundamentalRecord[0x80];

	FundamentalRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period) {
		// Passes the FUNDAMENTAL kind, the field arrays, the exchange and the aggregation period
		// to the base class, then finds each column by name.
		super(serial_id, MarketFieldRecord.FUNDAMENTAL, int_fields, obj_fields, exchange, aggregation_period);

		high_price = getFieldIndex(int_fields, "High.Price", false);
		low_price = getFieldIndex(int_fields, "Low.Price", false);
		open_price = getFieldIndex(int_fields, "Open.Price", false);
		close_price = getFieldIndex(int_fields, "Close.Price", false);
		open_interest = getFieldIndex(int_fields, "OpenInterest", false);
	}

	/**
	 * Raw accessors move the encoded long unchanged; the double pair for each value wraps them
	 * with WideDecimal conversion.
	 */
	public long getRawHighPrice(RecordCursor cur) {
		return cur.getLong(high_price);
	}

	public void setRawHighPrice(RecordCursor cur, long value) {
		cur.setLong(high_price, value);
	}

	public double getHighPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawHighPrice(cur));
	}

	public void setHighPrice(RecordCursor cur, double value) {
		setRawHighPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawLowPrice(RecordCursor cur) {
		return cur.getLong(low_price);
	}

	public void setRawLowPrice(RecordCursor cur, long value) {
		cur.setLong(low_price, value);
	}

	public double getLowPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawLowPrice(cur));
	}

	public void setLowPrice(RecordCursor cur, double value) {
		setRawLowPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawOpenPrice(RecordCursor cur) {
		return cur.getLong(open_price);
	}

	public void setRawOpenPrice(RecordCursor cur, long value) {
		cur.setLong(open_price, value);
	}

	public double getOpenPrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawOpenPrice(cur));
	}

	public void setOpenPrice(RecordCursor cur, double value) {
		setRawOpenPrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawClosePrice(RecordCursor cur) {
		return cur.getLong(close_price);
	}

	public void setRawClosePrice(RecordCursor cur, long value) {
		cur.setLong(close_price, value);
	}

	public double getClosePrice(RecordCursor cur) {
		return WideDecimal.toDouble(getRawClosePrice(cur));
	}

	public void setClosePrice(RecordCursor cur, double value) {
		setRawClosePrice(cur, WideDecimal.composeWide(value));
	}

	public long getRawOpenInterest(RecordCursor cur) {
		return cur.getLong(open_interest);
	}

	public void setRawOpenInterest(RecordCursor cur, long value) {
		cur.setLong(open_interest, value);
	}

	/**
	 * Open interest is stored and decoded in the same WideDecimal form as the prices.
	 */
	public double getOpenInterest(RecordCursor cur) {
		return WideDecimal.toDouble(getRawOpenInterest(cur));
	}

	public void setOpenInterest(RecordCursor cur, double value) {
		setRawOpenInterest(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Dispatches to visitFundamentalRecord, which receives this record and the cursor.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitFundamentalRecord(this, cursor);
	}
}
