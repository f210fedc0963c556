/*
 * Reads and writes the trade-limit columns of a RecordCursor row. The constructor resolves five
 * named int fields to column indices, and each accessor pair converts between the stored raw int
 * or long and a typed value: enum, milliseconds, double or boolean. No index is checked for a
 * negative value, so all five go to the cursor exactly as resolved. The shared instance comes from
 * ThinkorswimDataScheme through getInstance.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.enums.TradeLimitType;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class TradeLimitRecord extends DataRecordImpl {

	private final int trade_limit_type;
	private final int trade_limit_time;
	private final int limit;
	private final int current_usage;
	private final int state;

	private static TradeLimitRecord the_instance;

	public static TradeLimitRecord getInstance() {
		TradeLimitRecord inst;
		// Cached after the first lookup; later calls return the stored instance without asking the
		// scheme.
		if ((inst = the_instance) == null) the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(TradeLimitRecord.class);
		return inst;
	}

	TradeLimitRecord(final int serial_id, final DataIntField[] int_fields, final DataObjField[] obj_fields, final char exchange, final long aggregation_period) {
		super(serial_id, MarketFieldRecord.TRADE_LIMIT, int_fields, obj_fields, exchange, aggregation_period);
		trade_limit_type = getFieldIndex(int_fields, "TradeLimitType", false);
		trade_limit_time = getFieldIndex(int_fields, "TradeLimitTime", false);
		limit = getFieldIndex(int_fields, "Limit", false);
		current_usage = getFieldIndex(int_fields, "CurrentUsage", false);
		state = getFieldIndex(int_fields, "State", false);
		}

	public int getRawTradeLimitType(final RecordCursor cur) {
		return cur.getInt(trade_limit_type);
		}
	public void setRawTradeLimitType(final RecordCursor cur, final int value) {
		cur.setInt(trade_limit_type, value);
		}
	public TradeLimitType getTradeLimitType(final RecordCursor cur) {
		// The raw int is an ordinal into TradeLimitType.values(). A negative or too-large value
		// throws ArrayIndexOutOfBoundsException, and values() builds a fresh array on each call.
		return TradeLimitType.values()[getRawTradeLimitType(cur)];
		}
	public void setTradeLimitType(final RecordCursor cur, final TradeLimitType value) {
		// Stores the ordinal, so reordering the enum constants changes the meaning of values
		// already stored; a null value throws NullPointerException.
		setRawTradeLimitType(cur, value.ordinal());
		}
	public int getRawTradeLimitTime(final RecordCursor cur) {
		return cur.getInt(trade_limit_time);
		}
	public void setRawTradeLimitTime(final RecordCursor cur, final int value) {
		cur.setInt(trade_limit_time, value);
		}
	public long getTradeLimitTime(final RecordCursor cur) {
		// Converts seconds to milliseconds, widening to long first. setTradeLimitTime truncates
		// back to whole seconds, e.g. 2500 ms stores 2 and reads back as 2000.
		return (long)getRawTradeLimitTime(cur) * 1000L;
		}
	public void setTradeLimitTime(final RecordCursor cur, final long value) {
		setRawTradeLimitTime(cur, (int)(value / 1000L));
		}
	public long getRawLimit(final RecordCursor cur) {
		return cur.getLong(limit);
		}
	public void setRawLimit(final RecordCursor cur, final long value) {
		cur.setLong(limit, value);
		}
	public double getLimit(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawLimit(cur));
		}
	public void setLimit(final RecordCursor cur, final double value) {
		setRawLimit(cur, WideDecimal.composeWide(value));
		}
	public long getRawCurrentUsage(final RecordCursor cur) {
		return cur.getLong(current_usage);
		}
	public void setRawCurrentUsage(final RecordCursor cur, final long value) {
		cur.setLong(current_usage, value);
		}
	public double getCurrentUsage(final RecordCursor cur) {
		return WideDecimal.toDouble(getRawCurrentUsage(cur));
		}
	public void setCurrentUsage(final RecordCursor cur, final double value) {
		setRawCurrentUsage(cur, WideDecimal.composeWide(value));
		}
	public int getRawState(final RecordCursor cur) {
		return cur.getInt(state);
		}
	public void setRawState(final RecordCursor cur, final int value) {
		cur.setInt(state, value);
		}
	public boolean getState(final RecordCursor cur) {
		// Any nonzero raw value reads as true, while setState writes only 1 or 0, so a raw 5 that
		// is read and written back becomes 1.
		return getRawState(cur) != 0;
		}
	public void setState(final RecordCursor cur, final boolean value) {
		setRawState(cur, value ? 1 : 0);
		}
	@Override
		public void accept(final IRecordVisitor v, final RecordCursor cur) {
			// Routes this record and the cursor to the visitor's trade-limit method.
			v.visitTradeLimitRecord(this, cur);
			}
	}
