/*
 * Maps an earnings-period trade history record onto RecordCursor slots, one shared instance
 * serving every cursor. The constructor resolves twelve field names to indices. The raw accessors
 * read or write those slots as ints or longs. The cooked accessors convert two time fields by a
 * factor of 1000, pass the index, fiscal year and quarter through unchanged, and decode the price,
 * volatility and straddle fields from WideDecimal longs to doubles. accept routes the record to
 * the matching IRecordVisitor method.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class EarningsTradeHistoryRecord extends DataRecordImpl {
	
	/**
	 * Slot positions of the named fields, fixed once in the constructor and reused by every
	 * accessor.
	 */
	private final int time;
	private final int release_time;
	private final int index;
	private final int fiscal_year;
	private final int fiscal_quarter;
	private final int high;
	private final int low;
	private final int open;
	private final int close;
	private final int imp_volatility;
	private final int hist_volatility;
	private final int atm_straddle;
	
	private static EarningsTradeHistoryRecord the_instance = null;
	
	/**
	 * Lazily fetches this record from the ThinkorswimDataScheme on first call and caches it in
	 * the_instance; later calls skip the scheme lookup.
	 */
	public static EarningsTradeHistoryRecord getInstance() {
		EarningsTradeHistoryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(EarningsTradeHistoryRecord.class);
		return inst;
	}

	/**
	 * Package-private; passes the EARNINGS_TRADE_HISTORY tag and the field arrays to the
	 * superclass before resolving indices by name.
	 */
	EarningsTradeHistoryRecord(int serialId, DataIntField[] intFields, DataObjField[] objFields, char sourceId, long zeroFieldsMask) {
		super(serialId, MarketFieldRecord.EARNINGS_TRADE_HISTORY, intFields, objFields, sourceId, zeroFieldsMask);
		// The name strings are the only link between these indices and the scheme's fields, so
		// each must name a field of the scheme.
		time = getFieldIndex(intFields, "Time", false);
		release_time = getFieldIndex(intFields, "ReleaseTime", false);
		index = getFieldIndex(intFields, "Index", false);
		fiscal_year = getFieldIndex(intFields, "FiscalYear", false);
		fiscal_quarter = getFieldIndex(intFields, "FiscalQuarter", false);
		high = getFieldIndex(intFields, "High", false);
		low = getFieldIndex(intFields, "Low", false);
		open = getFieldIndex(intFields, "Open", false);
		close = getFieldIndex(intFields, "Close", false);
		imp_volatility = getFieldIndex(intFields, "ImpVolatility", false);
		hist_volatility = getFieldIndex(intFields, "HistVolatility", false);
		atm_straddle = getFieldIndex(intFields, "AtmStraddle", false);
	}
	
	/* RAW FIELDS */

    public int getRawTime(RecordCursor cursor) {
    	return cursor.getInt(time);
    }

	public void setRawTime(RecordCursor cursor, int value) {
		cursor.setInt(time, value);
	}

    public int getRawReleaseTime(RecordCursor cursor) {
    	return cursor.getInt(release_time);
    }

	public void setRawReleaseTime(RecordCursor cursor, int value) {
		cursor.setInt(release_time, value);
	}

    public int getRawIndex(RecordCursor cursor) {
    	return cursor.getInt(index);
    }

	public void setRawIndex(RecordCursor cursor, int value) {
		cursor.setInt(index, value);
	}

    public int getRawFiscalYear(RecordCursor cursor) {
    	return cursor.getInt(fiscal_year);
    }

	public void setRawFiscalYear(RecordCursor cursor, int value) {
		cursor.setInt(fiscal_year, value);
	}

    public int getRawFiscalQuarter(RecordCursor cursor) {
    	return cursor.getInt(fiscal_quarter);
    }

	public void setRawFiscalQuarter(RecordCursor cursor, int value) {
		cursor.setInt(fiscal_quarter, value);
	}

    /**
     * High through AtmStraddle are stored as longs holding WideDecimal encodings; only their
     * cooked accessors yield usable doubles.
     */
    public long getRawHigh(RecordCursor cursor) {
    	return cursor.getLong(high);
    }

	public void setRawHigh(RecordCursor cursor, long value) {
		cursor.setLong(high, value);
	}

    public long getRawLow(RecordCursor cursor) {
    	return cursor.getLong(low);
    }

	public void setRawLow(RecordCursor cursor, long value) {
		cursor.setLong(low, value);
	}

    public long getRawOpen(RecordCursor cursor) {
    	return cursor.getLong(open);
    }

	public void setRawOpen(RecordCursor cursor, long value) {
		cursor.setLong(open, value);
	}

    public long getRawClose(RecordCursor cursor) {
    	return cursor.getLong(close);
    }

	public void setRawClose(RecordCursor cursor, long value) {
		cursor.setLong(close, value);
	}

    public long getRawImpVolatility(RecordCursor cursor) {
    	return cursor.getLong(imp_volatility);
    }

	public void setRawImpVolatility(RecordCursor cursor, long value) {
		cursor.setLong(imp_volatility, value);
	}

    public long getRawHistVolatility(RecordCursor cursor) {
    	return cursor.getLong(hist_volatility);
    }

	public void setRawHistVolatility(RecordCursor cursor, long value) {
		cursor.setLong(hist_volatility, value);
	}

    public long getRawAtmStraddle(RecordCursor cursor) {
    	return cursor.getLong(atm_straddle);
    }

	public void setRawAtmStraddle(RecordCursor cursor, long value) {
		cursor.setLong(atm_straddle, value);
	}


	/* COOKED FIELDS */

    public long getTime(RecordCursor cursor) {
    	// Multiplying by 1000L promotes the int to long first, so the product cannot overflow: a
    	// raw 3600 gives 3600000.
    	return getRawTime(cursor) * 1000L;
    }

	public void setTime(RecordCursor cursor, long value) {
		// The division truncates toward zero, so 5999 stores 5 and reads back as 5000. A quotient
		// outside the int range keeps only its low 32 bits after the cast.
		setRawTime(cursor, (int)(value / 1000L));
	}

    public long getReleaseTime(RecordCursor cursor) {
    	return getRawReleaseTime(cursor) * 1000L;
    }

	public void setReleaseTime(RecordCursor cursor, long value) {
		// Same scaling and truncation as setTime; the two time fields are stored independently.
		setRawReleaseTime(cursor, (int)(value / 1000L));
	}

    /**
     * Index gets no conversion; the cooked value is the raw int, as with the fiscal year and
     * quarter.
     */
    public int getIndex(RecordCursor cursor) {
    	return getRawIndex(cursor);
    }

	public void setIndex(RecordCursor cursor, int value) {
		setRawIndex(cursor, value);
	}

    public int getFiscalYear(RecordCursor cursor) {
    	return getRawFiscalYear(cursor);
    }

	public void setFiscalYear(RecordCursor cursor, int value) {
		setRawFiscalYear(cursor, value);
	}

    public int getFiscalQuarter(RecordCursor cursor) {
    	return getRawFiscalQuarter(cursor);
    }

	public void setFiscalQuarter(RecordCursor cursor, int value) {
		setRawFiscalQuarter(cursor, value);
	}

    public double getHigh(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawHigh(cursor));
    }

	public void setHigh(RecordCursor cursor, double value) {
		setRawHigh(cursor, WideDecimal.composeWide(value));
	}

    public double getLow(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawLow(cursor));
    }

	public void setLow(RecordCursor cursor, double value) {
		setRawLow(cursor, WideDecimal.composeWide(value));
	}

    public double getOpen(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawOpen(cursor));
    }

	public void setOpen(RecordCursor cursor, double value) {
		setRawOpen(cursor, WideDecimal.composeWide(value));
	}

    public double getClose(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawClose(cursor));
    }

	public void setClose(RecordCursor cursor, double value) {
		setRawClose(cursor, WideDecimal.composeWide(value));
	}

    public double getImpVolatility(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawImpVolatility(cursor));
    }

	public void setImpVolatility(RecordCursor cursor, double value) {
		setRawImpVolatility(cursor, WideDecimal.composeWide(value));
	}

    public double getHistVolatility(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawHistVolatility(cursor));
    }

	public void setHistVolatility(RecordCursor cursor, double value) {
		setRawHistVolatility(cursor, WideDecimal.composeWide(value));
	}

    public double getAtmStraddle(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawAtmStraddle(cursor));
    }

	public void setAtmStraddle(RecordCursor cursor, double value) {
		setRawAtmStraddle(cursor, WideDecimal.composeWide(value));
	}

	/* VISITOR */

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Double dispatch to the visitor method for this record type, passing the cursor so the
        // visitor reads fields through this record's accessors.
        visitor.visitEarningsTradeHistoryRecord(this, cursor);
    }
}
