/*
 * Maps an earnings-release history record onto the slots of a RecordCursor, giving typed read and
 * write access at the cursor's current position. The constructor resolves each field name to an
 * index once; raw accessors read or write that slot directly. Cooked accessors convert between the
 * stored form and the caller's form: an int scaled by 1000 into a long, WideDecimal-encoded longs
 * into doubles, and a 0/1 int into a boolean. No row data is held here, so the single instance
 * from getInstance serves any cursor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

public final class EarningsReleasesHistoryRecord extends DataRecordImpl {
	
	/**
	 * Positions of the named fields, fixed at construction; accessors hand these to the cursor
	 * instead of looking names up on each call.
	 */
	private final int release_time;
	private final int data_type;
	private final int fiscal_year;
	private final int fiscal_quarter;
	private final int eps;
	private final int eps_high;
	private final int eps_low;
	private final int revenue;
	private final int revenue_high;
	private final int revenue_low;
	private final int is_data_present;
	
	private static EarningsReleasesHistoryRecord the_instance = null;
	
	/**
	 * The first call asks the ThinkorswimDataScheme for the record registered under this class and
	 * caches it in the_instance; later calls return the cached reference. Reading the static into
	 * a local first means the null check and the return use the same value.
	 */
	public static EarningsReleasesHistoryRecord getInstance() {
		EarningsReleasesHistoryRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(EarningsReleasesHistoryRecord.class);
		return inst;
	}

	/**
	 * Package-private constructor; the superclass gets the EARNINGS_RELEASES_HISTORY tag along
	 * with the field arrays, source id and zero-fields mask.
	 */
	EarningsReleasesHistoryRecord(int serialId, DataIntField[] intFields, DataObjField[] objFields, char sourceId, long zeroFieldsMask) {
		super(serialId, MarketFieldRecord.EARNINGS_RELEASES_HISTORY, intFields, objFields, sourceId, zeroFieldsMask);
		// Indices are resolved by field name, so these strings tie each accessor to a field of the
		// scheme.
		release_time = getFieldIndex(intFields, "ReleaseTime", false);
		data_type = getFieldIndex(intFields, "DataType", false);
		fiscal_year = getFieldIndex(intFields, "FiscalYear", false);
		fiscal_quarter = getFieldIndex(intFields, "FiscalQuarter", false);
		eps = getFieldIndex(intFields, "Eps", false);
		eps_high = getFieldIndex(intFields, "EpsHigh", false);
		eps_low = getFieldIndex(intFields, "EpsLow", false);
		revenue = getFieldIndex(intFields, "Revenue", false);
		revenue_high = getFieldIndex(intFields, "RevenueHigh", false);
		revenue_low = getFieldIndex(intFields, "RevenueLow", false);
		is_data_present = getFieldIndex(intFields, "IsDataPresent", false);
	}
	
	/* RAW FIELDS */

    public int getRawReleaseTime(RecordCursor cursor) {
    	return cursor.getInt(release_time);
    }

	public void setRawReleaseTime(RecordCursor cursor, int value) {
		cursor.setInt(release_time, value);
	}

    public int getRawDataType(RecordCursor cursor) {
    	return cursor.getInt(data_type);
    }

	public void setRawDataType(RecordCursor cursor, int value) {
		cursor.setInt(data_type, value);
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
     * EPS and revenue slots are read and written as longs, unlike the int fields above; the long
     * carries the WideDecimal encoding the cooked accessors use.
     */
    public long getRawEps(RecordCursor cursor) {
    	return cursor.getLong(eps);
    }

	public void setRawEps(RecordCursor cursor, long value) {
		cursor.setLong(eps, value);
	}

    public long getRawEpsHigh(RecordCursor cursor) {
    	return cursor.getLong(eps_high);
    }

	public void setRawEpsHigh(RecordCursor cursor, long value) {
		cursor.setLong(eps_high, value);
	}

    public long getRawEpsLow(RecordCursor cursor) {
    	return cursor.getLong(eps_low);
    }

	public void setRawEpsLow(RecordCursor cursor, long value) {
		cursor.setLong(eps_low, value);
	}

    public long getRawRevenue(RecordCursor cursor) {
    	return cursor.getLong(revenue);
    }

	public void setRawRevenue(RecordCursor cursor, long value) {
		cursor.setLong(revenue, value);
	}

    public long getRawRevenueHigh(RecordCursor cursor) {
    	return cursor.getLong(revenue_high);
    }

	public void setRawRevenueHigh(RecordCursor cursor, long value) {
		cursor.setLong(revenue_high, value);
	}

    public long getRawRevenueLow(RecordCursor cursor) {
    	return cursor.getLong(revenue_low);
    }

	public void setRawRevenueLow(RecordCursor cursor, long value) {
		cursor.setLong(revenue_low, value);
	}

    public int getRawIsDataPresent(RecordCursor cursor) {
    	return cursor.getInt(is_data_present);
    }

	public void setRawIsDataPresent(RecordCursor cursor, int value) {
		cursor.setInt(is_data_present, value);
	}


	/* COOKED FIELDS */

    public long getReleaseTime(RecordCursor cursor) {
    	// The int is widened to long before the multiply, so even large raw values cannot
    	// overflow: a raw 1700 yields 1700000.
    	return getRawReleaseTime(cursor) * 1000L;
    }

	public void setReleaseTime(RecordCursor cursor, long value) {
		// Integer division truncates toward zero, so setting 1234567 stores 1234, which reads back
		// as 1234000, and -1500 stores -1. A quotient beyond the int range keeps only its low 32
		// bits after the cast.
		setRawReleaseTime(cursor, (int)(value / 1000L));
	}

    public int getDataType(RecordCursor cursor) {
    	return getRawDataType(cursor);
    }

	public void setDataType(RecordCursor cursor, int value) {
		setRawDataType(cursor, value);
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

    public double getEps(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawEps(cursor));
    }

	public void setEps(RecordCursor cursor, double value) {
		setRawEps(cursor, WideDecimal.composeWide(value));
	}

    public double getEpsHigh(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawEpsHigh(cursor));
    }

	public void setEpsHigh(RecordCursor cursor, double value) {
		setRawEpsHigh(cursor, WideDecimal.composeWide(value));
	}

    public double getEpsLow(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawEpsLow(cursor));
    }

	public void setEpsLow(RecordCursor cursor, double value) {
		setRawEpsLow(cursor, WideDecimal.composeWide(value));
	}

    public double getRevenue(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawRevenue(cursor));
    }

	public void setRevenue(RecordCursor cursor, double value) {
		setRawRevenue(cursor, WideDecimal.composeWide(value));
	}

    public double getRevenueHigh(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawRevenueHigh(cursor));
    }

	public void setRevenueHigh(RecordCursor cursor, double value) {
		setRawRevenueHigh(cursor, WideDecimal.composeWide(value));
	}

    public double getRevenueLow(RecordCursor cursor) {
    	return WideDecimal.toDouble(getRawRevenueLow(cursor));
    }

	public void setRevenueLow(RecordCursor cursor, double value) {
		setRawRevenueLow(cursor, WideDecimal.composeWide(value));
	}

    public boolean getIsDataPresent(RecordCursor cursor) {
    	// Any nonzero raw value reads as true; a raw 2 reads true but is stored back as 1 through
    	// setIsDataPresent.
    	return getRawIsDataPresent(cursor) != 0;
    }

	public void setIsDataPresent(RecordCursor cursor, boolean value) {
		setRawIsDataPresent(cursor, value ? 1 : 0);
	}

	/* VISITOR */

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Double dispatch: the visitor's method for this exact record type receives the record and
        // the cursor, so callers can handle each record type without casting.
        visitor.visitEarningsReleasesHistoryRecord(this, cursor);
    }
}
