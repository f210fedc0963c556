/*
 * Maps a record holding today's price, yesterday's price and yesterday's time onto a record
 * cursor, using field indices resolved once in the constructor. Prices are kept as long values and
 * converted to and from double through WideDecimal. The time is kept as int seconds and exposed in
 * milliseconds.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class DbPriceRecord extends DataRecordImpl {
	private final int db_price;
	private final int db_yesterday_price;
	private final int db_yesterday_time;

	private static DbPriceRecord the_instance;

	public static DbPriceRecord getInstance() {
		DbPriceRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(DbPriceRecord.class);
		return inst;
	}
	
	DbPriceRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields,
		char exchange, long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.DB_PRICE, int_fields, obj_fields, exchange, aggregation_period);

		// The local names contain a dot, so a match needs a field ending in .Db.Price and so on;
		// all three fields are required.
		db_price = getFieldIndex(int_fields, "Db.Price", false);
		db_yesterday_price = getFieldIndex(int_fields, "Db.YesterdayPrice", false);
		db_yesterday_time = getFieldIndex(int_fields, "Db.YesterdayTime", false);
	}

	public long getRawDbPrice(RecordCursor cur) { return cur.getLong(db_price); }

	public void setRawDbPrice(RecordCursor cur, long value) { cur.setLong(db_price, value); }

	public double getDbPrice(RecordCursor cur) { return WideDecimal.toDouble(getRawDbPrice(cur)); }

	public void setDbPrice(RecordCursor cur, double value) { setRawDbPrice(cur, WideDecimal.composeWide(value)); }

	public long getRawDbYesterdayPrice(RecordCursor cur) { return cur.getLong(db_yesterday_price); }

	public void setRawDbYesterdayPrice(RecordCursor cur, long value) { cur.setLong(db_yesterday_price, value); }

	public double getDbYesterdayPrice(RecordCursor cur) { return WideDecimal.toDouble(getRawDbYesterdayPrice(cur)); }

	public void setDbYesterdayPrice(RecordCursor cur, double value) { setRawDbYesterdayPrice(cur, WideDecimal.composeWide(value)); }

	public int getRawDbYesterdayTime(RecordCursor cur) { return cur.getInt(db_yesterday_time); }

	public void setRawDbYesterdayTime(RecordCursor cur, int value) { cur.setInt(db_yesterday_time, value); }

	// raw time is stored in seconds
	public long getDbYesterdayTime(RecordCursor cur) { return ((long)getRawDbYesterdayTime(cur)) * 1000; }

	/**
	 * Integer division truncates toward zero before the int cast, so 90500 ms stores 90 seconds
	 * and reads back as 90000.
	 */
	public void setDbYesterdayTime(RecordCursor cur, long value) { setRawDbYesterdayTime(cur, (int)(value / 1000)); }

	/**
	 * Dispatches to the visitor's DbPrice method with this record and the cursor.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) { visitor.visitDbPriceRecord(this, cursor); }
}
