/*
 * Maps the PORTFOLIO_HISTORY record onto a RecordCursor: a time and sequence pair plus five money
 * fields (PLOpen, GkPLOpen, TotalCash, ForexCash, NetLiq). The constructor resolves each slot by
 * name once; accessors then read or write that slot in the cursor given. Time converts between
 * stored seconds and milliseconds, and every money field converts between a long WideDecimal value
 * and a double. Besides the cached getInstance, getInstanceByAggregationPeriod asks the scheme for
 * the variant tied to a given aggregation period.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class PortfolioHistoryRecord extends DataRecordImpl
{
	private final int time;
	private final int sequence;
	private final int p_l_open;
	private final int gk_p_l_open;
	private final int total_cash;
	private final int forex_cash;
	private final int net_liq;

	/**
	 * The first non-null lookup is cached; it takes no aggregation period, unlike
	 * getInstanceByAggregationPeriod.
	 */
	public static PortfolioHistoryRecord getInstance() {
		PortfolioHistoryRecord inst = the_instance;
		if (inst != null)
			return inst;
		the_instance = inst = ThinkorswimDataScheme.getInstance()
			.getRecord(PortfolioHistoryRecord.class);
		return inst;
	}

	/**
	 * Nothing is cached here: each call asks the scheme, which chooses the record matching the
	 * given aggregation period.
	 */
	public static PortfolioHistoryRecord getInstanceByAggregationPeriod(long aggregation_period) {
		return ThinkorswimDataScheme.getInstance()
			.getRecordByAggregationPeriod(PortfolioHistoryRecord.class, aggregation_period);
	}

	/**
	 * Exchange and aggregation period go to the superclass; only the slot indexes are kept in this
	 * class.
	 */
	PortfolioHistoryRecord(int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PORTFOLIO_HISTORY, int_fields, obj_fields,
			exchange, aggregation_period);

		this.time = getFieldIndex(int_fields, "Time", false);
		this.sequence = getFieldIndex(int_fields, "Sequence", false);
		this.p_l_open = getFieldIndex(int_fields, "PLOpen", false);
		this.gk_p_l_open = getFieldIndex(int_fields, "GkPLOpen", false);
		this.total_cash = getFieldIndex(int_fields, "TotalCash", false);
		this.forex_cash = getFieldIndex(int_fields, "ForexCash", false);
		this.net_liq = getFieldIndex(int_fields, "NetLiq", false);
	}

	public int getRawTime(RecordCursor cur) {
		return cur.getInt(this.time);
	}

	public void setRawTime(RecordCursor cur, int value) {
		cur.setInt(this.time, value);
	}

	/**
	 * Seconds widen to long before the multiply, so 1700000000 s gives 1700000000000 ms without
	 * int overflow.
	 */
	public long getTime(RecordCursor cur) {
		return this.getRawTime(cur) * 1000L;
	}

	/**
	 * Truncates toward zero: 999 ms is stored as 0, and the quotient must fit in an int.
	 */
	public void setTime(RecordCursor cur, long value) {
		this.setRawTime(cur, (int)(value / 1000L));
	}

	public int getRawSequence(RecordCursor cur) {
		return cur.getInt(this.sequence);
	}

	public void setRawSequence(RecordCursor cur, int value) {
		cur.setInt(this.sequence, value);
	}

	public int getSequence(RecordCursor cur) {
		return this.getRawSequence(cur);
	}

	public void setSequence(RecordCursor cur, int value) {
		this.setRawSequence(cur, value);
	}

	public long getRawPLOpen(RecordCursor cur) {
		return cur.getLong(this.p_l_open);
	}

	public void setRawPLOpen(RecordCursor cur, long value) {
		cur.setLong(this.p_l_open, value);
	}

	public double getPLOpen(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawPLOpen(cur));
	}

	public void setPLOpen(RecordCursor cur, double value) {
		this.setRawPLOpen(cur, WideDecimal.composeWide(value));
	}

	public long getRawGkPLOpen(RecordCursor cur) {
		return cur.getLong(this.gk_p_l_open);
	}

	public void setRawGkPLOpen(RecordCursor cur, long value) {
		cur.setLong(this.gk_p_l_open, value);
	}

	public double getGkPLOpen(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawGkPLOpen(cur));
	}

	public void setGkPLOpen(RecordCursor cur, double value) {
		this.setRawGkPLOpen(cur, WideDecimal.composeWide(value));
	}

	public long getRawTotalCash(RecordCursor cur) {
		return cur.getLong(this.total_cash);
	}

	public void setRawTotalCash(RecordCursor cur, long value) {
		cur.setLong(this.total_cash, value);
	}

	public double getTotalCash(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawTotalCash(cur));
	}

	public void setTotalCash(RecordCursor cur, double value) {
		this.setRawTotalCash(cur, WideDecimal.composeWide(value));
	}

	public long getRawForexCash(RecordCursor cur) {
		return cur.getLong(this.forex_cash);
	}

	public void setRawForexCash(RecordCursor cur, long value) {
		cur.setLong(this.forex_cash, value);
	}

	public double getForexCash(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawForexCash(cur));
	}

	public void setForexCash(RecordCursor cur, double value) {
		this.setRawForexCash(cur, WideDecimal.composeWide(value));
	}

	public long getRawNetLiq(RecordCursor cur) {
		return cur.getLong(this.net_liq);
	}

	public void setRawNetLiq(RecordCursor cur, long value) {
		cur.setLong(this.net_liq, value);
	}

	public double getNetLiq(RecordCursor cur) {
		return WideDecimal.toDouble(this.getRawNetLiq(cur));
	}

	public void setNetLiq(RecordCursor cur, double value) {
		this.setRawNetLiq(cur, WideDecimal.composeWide(value));
	}

	/**
	 * Double dispatch to the visitor's portfolio method, which gets this record and the cursor for
	 * the row.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitPortfolioHistoryRecord(this, cursor);
	}

	private static PortfolioHistoryRecord the_instance;
}
