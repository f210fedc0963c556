package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

/**
 * Historical earnings record with time, sequence, symbol, status, estimated
 * and actual quarter, EPS, date and URL fields, estimated time and type,
 * actual currency, company name and fiscal year.
 */
public final class EarningsHistoryRecord extends DataRecordImpl implements CorpActionHistoryRecord {

    /**
     * Each of these holds a column index found by field name in the constructor. The accessors
     * pass it straight to the cursor, so it only addresses the right column on cursors laid out
     * for this record.
     */
    private final int time;
    private final int sequence;
    private final int symbol;
    private final int status;
    private final int estimated_quarter;
    private final int estimated_date;
    private final int estimated_time;
    private final int estimated_etype;
    private final int actual_date;
    private final int actual_quarter;
    private final int fiscal_year;
    private final int estimated_url;
    private final int actual_currency;
    private final int actual_url;
    private final int company_name;
    /**
     * These three indices, estimated_eps, actual_eps and actual_eps_oc, come from int_fields, but
     * their columns are read and written through getLong and setLong. They therefore carry
     * WideDecimal-encoded longs, not plain ints.
     */
    private final int estimated_eps;
    private final int actual_eps;
    private final int actual_eps_oc;

    /**
     * Cached on first use. The field is not volatile and the check is not synchronized, so
     * concurrent first calls may each run the lookup, and the last assignment wins.
     */
    private static EarningsHistoryRecord the_instance;
    public static EarningsHistoryRecord getInstance() {
        EarningsHistoryRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(EarningsHistoryRecord.class);
        return inst;
    }

    /**
     * Every index below is resolved against exactly these field arrays, so the record must be
     * built with the arrays its cursors use.
     */
    EarningsHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.EARNINGS_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
        // These lookups run in a different order from the declarations above. Each is by name, so
        // only the name strings matter, and a field renamed in the scheme must be renamed here
        // too.
        time = getFieldIndex(int_fields, "Time", false);
        sequence = getFieldIndex(int_fields, "Sequence", false);
        symbol = getFieldIndex(obj_fields, "Symbol", false);
        status = getFieldIndex(int_fields, "Status", false);
        estimated_quarter = getFieldIndex(int_fields, "EstimatedQuarter", false);
        estimated_eps = getFieldIndex(int_fields, "EstimatedEps", false);
        estimated_date = getFieldIndex(int_fields, "EstimatedDate", false);
        estimated_time = getFieldIndex(int_fields, "EstimatedTime", false);
        estimated_etype = getFieldIndex(int_fields, "EstimatedEtype", false);
        estimated_url = getFieldIndex(obj_fields, "EstimatedUrl", false);
        actual_date = getFieldIndex(int_fields, "ActualDate", false);
        actual_eps = getFieldIndex(int_fields, "ActualEps", false);
        actual_eps_oc = getFieldIndex(int_fields, "ActualEpsOc", false);
        actual_currency = getFieldIndex(obj_fields, "ActualCurrency", false);
        actual_quarter = getFieldIndex(int_fields, "ActualQuarter", false);
        actual_url = getFieldIndex(obj_fields, "ActualUrl", false);
        company_name = getFieldIndex(obj_fields, "CompanyName", false);
        fiscal_year = getFieldIndex(int_fields, "FiscalYear", false);
    }

    // access to raw integer field time

    /**
     * Returns raw value of field time.
     */
    @Override
    public int getRawTime(RecordCursor cur) {
        return cur.getInt(time);
    }

    /**
     * Changes value of field time to the specified raw value.
     */
    @Override
    public void setRawTime(RecordCursor cur, int value) {
        cur.setInt(time, value);
    }

    // access to prepared typed time

    /**
     * Returns time value of field time.
     */
    @Override
    public long getTime(RecordCursor cur) {
        // Raw time is in seconds and the result is in milliseconds. The 1000L operand widens to
        // long before multiplying, so 2,000,000,000 s gives 2,000,000,000,000 ms without int
        // overflow.
        return getRawTime(cur) * 1000L;
    }

    /**
     * Changes time value value of field time.
     */
    @Override
    public void setTime(RecordCursor cur, long value) {
        // Integer division drops sub-second milliseconds, truncating toward zero. For example,
        // 1,234,567 ms is stored as 1,234 s and reads back as 1,234,000. A quotient beyond int
        // range wraps on the cast.
        setRawTime(cur, (int)(value / 1000L));
    }

    // access to raw integer field sequence

    /**
     * Returns raw value of field sequence.
     */
    @Override
    public int getRawSequence(RecordCursor cur) {
        return cur.getInt(sequence);
    }

    /**
     * Changes value of field sequence to the specified raw value.
     */
    @Override
    public void setRawSequence(RecordCursor cur, int value) {
        cur.setInt(sequence, value);
    }

    // access to prepared typed sequence

    /**
     * Returns sequence value of field sequence.
     */
    @Override
    public int getSequence(RecordCursor cur) {
        return getRawSequence(cur);
    }

    /**
     * Changes sequence value value of field sequence.
     */
    @Override
    public void setSequence(RecordCursor cur, int value) {
        setRawSequence(cur, value);
    }

    // access to raw Object field symbol

    /**
     * Returns raw value of field symbol.
     */
    @Override
    public Object getRawSymbol(RecordCursor cur) {
        return cur.getObj(symbol);
    }

    /**
     * Changes value of field symbol to the specified raw value.
     */
    @Override
    public void setRawSymbol(RecordCursor cur, Object value) {
        cur.setObj(symbol, value);
    }

    // access to prepared typed symbol

    /**
     * Returns symbol value of field symbol.
     */
    @Override
    public String getSymbol(RecordCursor cur) {
        // A raw object that is not a String throws ClassCastException here. A null raw value is
        // returned as null.
        return (String)getRawSymbol(cur);
    }

    /**
     * Changes symbol value value of field symbol.
     */
    @Override
    public void setSymbol(RecordCursor cur, String value) {
        setRawSymbol(cur, value);
    }

    // access to raw integer field status

    /**
     * Returns raw value of field status.
     */
    @Override
    public int getRawStatus(RecordCursor cur) {
        return cur.getInt(status);
    }

    /**
     * Changes value of field status to the specified raw value.
     */
    @Override
    public void setRawStatus(RecordCursor cur, int value) {
        cur.setInt(status, value);
    }

    // access to prepared typed status

    /**
     * Returns status value of field status.
     */
    @Override
    public int getStatus(RecordCursor cur) {
        return getRawStatus(cur);
    }

    /**
     * Changes status value value of field status.
     */
    @Override
    public void setStatus(RecordCursor cur, int value) {
        setRawStatus(cur, value);
    }

    // access to raw integer field estimated_quarter

    /**
     * Returns raw value of field estimated_quarter.
     */
    public int getRawEstimatedQuarter(RecordCursor cur) {
        return cur.getInt(estimated_quarter);
    }

    /**
     * Changes value of field estimated_quarter to the specified raw value.
     */
    public void setRawEstimatedQuarter(RecordCursor cur, int value) {
        cur.setInt(estimated_quarter, value);
    }

    // access to prepared typed estimated_quarter

    /**
     * Returns typed value of field estimated_quarter.
     */
    public int getEstimatedQuarter(RecordCursor cur) {
        return getRawEstimatedQuarter(cur);
    }

    /**
     * Changes value of field estimated_quarter to the specified typed value.
     */
    public void setEstimatedQuarter(RecordCursor cur, int value) {
        setRawEstimatedQuarter(cur, value);
    }

    // access to raw long field estimated_eps

    /**
     * Returns raw value of field estimated_eps.
     */
    public long getRawEstimatedEps(RecordCursor cur) {
        return cur.getLong(estimated_eps);
    }

    /**
     * Changes value of field estimated_eps to the specified raw value.
     */
    public void setRawEstimatedEps(RecordCursor cur, long value) {
        cur.setLong(estimated_eps, value);
    }

    // access to prepared typed estimated_eps

    /**
     * Returns estimated_eps value of field estimated_eps as a double.
     */
    public double getEstimatedEps(RecordCursor cur) {
        // The raw long is WideDecimal-encoded, so getRawEstimatedEps does not return the EPS
        // itself. Use this method and setEstimatedEps when working with plain numbers.
        return WideDecimal.toDouble(getRawEstimatedEps(cur));
    }

    /**
     * Changes prepared estimated_eps value value of field estimated_eps.
     */
    public void setEstimatedEps(RecordCursor cur, double value) {
        setRawEstimatedEps(cur, WideDecimal.composeWide(value));
    }

    // access to raw integer field estimated_date

    /**
     * Returns raw value of field estimated_date.
     */
    public int getRawEstimatedDate(RecordCursor cur) {
        return cur.getInt(estimated_date);
    }

    /**
     * Changes value of field estimated_date to the specified raw value.
     */
    public void setRawEstimatedDate(RecordCursor cur, int value) {
        cur.setInt(estimated_date, value);
    }

    // access to prepared typed estimated_date

    /**
     * Returns estimated_date value of field estimated_date.
     */
    public Timing.Day getEstimatedDate(RecordCursor cur) {
        // The raw value is a day id interpreted through Timing.CST. This differs from actual_date,
        // which is handled as seconds.
        return Timing.CST.getById(getRawEstimatedDate(cur));
    }

    /**
     * Changes estimated_date value value of field estimated_date.
     */
    public void setEstimatedDate(RecordCursor cur, Timing.Day value) {
        // A null day is stored as 0, and reading it back returns whatever Timing.CST.getById(0)
        // yields. Null therefore need not round-trip.
        setRawEstimatedDate(cur, (value == null ? 0 : value.day_id));
    }

    // access to raw integer field estimated_time

    /**
     * Returns raw value of field estimated_time.
     */
    public int getRawEstimatedTime(RecordCursor cur) {
        return cur.getInt(estimated_time);
    }

    /**
     * Changes value of field estimated_time to the specified raw value.
     */
    public void setRawEstimatedTime(RecordCursor cur, int value) {
        cur.setInt(estimated_time, value);
    }

    // access to prepared typed estimated_time

    /**
     * Returns typed value of field estimated_time.
     */
    public int getEstimatedTime(RecordCursor cur) {
        // Passed through as a plain int with no conversion, unlike time and actual_date, which are
        // scaled by 1000.
        return getRawEstimatedTime(cur);
    }

    /**
     * Changes value of field estimated_time to the specified typed value.
     */
    public void setEstimatedTime(RecordCursor cur, int value) {
        setRawEstimatedTime(cur, value);
    }

    // access to raw integer field estimated_etype

    /**
     * Returns raw value of field estimated_etype.
     */
    public int getRawEstimatedEtype(RecordCursor cur) {
        return cur.getInt(estimated_etype);
    }

    /**
     * Changes value of field estimated_etype to the specified raw value.
     */
    public void setRawEstimatedEtype(RecordCursor cur, int value) {
        cur.setInt(estimated_etype, value);
    }

    // access to prepared typed estimated_etype

    /**
     * Returns typed value of field estimated_etype.
     */
    public int getEstimatedEtype(RecordCursor cur) {
        return getRawEstimatedEtype(cur);
    }

    /**
     * Changes value of field estimated_etype to the specified typed value.
     */
    public void setEstimatedEtype(RecordCursor cur, int value) {
        setRawEstimatedEtype(cur, value);
    }

    // access to raw Object field estimated_url

    /**
     * Returns raw value of field estimated_url.
     */
    public Object getRawEstimatedUrl(RecordCursor cur) {
        return cur.getObj(estimated_url);
    }

    /**
     * Changes value of field estimated_url to the specified raw value.
     */
    public void setRawEstimatedUrl(RecordCursor cur, Object value) {
        cur.setObj(estimated_url, value);
    }

    // access to prepared typed estimated_url

    /**
     * Returns estimated_url value of field estimated_url.
     */
    public String getEstimatedUrl(RecordCursor cur) {
        return (String)getRawEstimatedUrl(cur);
    }

    /**
     * Changes estimated_url value value of field estimated_url.
     */
    public void setEstimatedUrl(RecordCursor cur, String value) {
        setRawEstimatedUrl(cur, value);
    }

    // access to raw integer field actual_date

    /**
     * Returns raw value of field actual_date.
     */
    public int getRawActualDate(RecordCursor cur) {
        return cur.getInt(actual_date);
    }

    /**
     * Changes value of field actual_date to the specified raw value.
     */
    public void setRawActualDate(RecordCursor cur, int value) {
        cur.setInt(actual_date, value);
    }

    // access to prepared typed actual_date

    /**
     * Returns actual_date value of field actual_date.
     */
    public long getActualDate(RecordCursor cur) {
        // Unlike estimated_date, this field is treated as seconds and returned as milliseconds,
        // the same way as time. For example, a raw value of 1,600,000,000 gives 1,600,000,000,000.
        // The long operand keeps the product from overflowing int.
        return getRawActualDate(cur) * 1000L;
    }

    /**
     * Changes actual_date value value of field actual_date.
     */
    public void setActualDate(RecordCursor cur, long value) {
        // Integer division truncates sub-second milliseconds toward zero, so 5,999 ms is stored as
        // 5 s. A quotient beyond int range wraps on the cast.
        setRawActualDate(cur, (int)(value / 1000L));
    }

    // access to raw long field actual_eps

    /**
     * Returns raw value of field actual_eps.
     */
    public long getRawActualEps(RecordCursor cur) {
        return cur.getLong(actual_eps);
    }

    /**
     * Changes value of field actual_eps to the specified raw value.
     */
    public void setRawActualEps(RecordCursor cur, long value) {
        cur.setLong(actual_eps, value);
    }

    // access to prepared typed actual_eps

    /**
     * Returns actual_eps value of field actual_eps as a double.
     */
    public double getActualEps(RecordCursor cur) {
        // The raw long is WideDecimal-encoded. This getter and setActualEps convert it to and from
        // a plain double.
        return WideDecimal.toDouble(getRawActualEps(cur));
    }

    /**
     * Changes prepared actual_eps value value of field actual_eps.
     */
    public void setActualEps(RecordCursor cur, double value) {
        setRawActualEps(cur, WideDecimal.composeWide(value));
    }

    // access to raw long field actual_eps_oc

    /**
     * Returns raw value of field actual_eps_oc.
     */
    public long getRawActualEpsOc(RecordCursor cur) {
        return cur.getLong(actual_eps_oc);
    }

    /**
     * Changes value of field actual_eps_oc to the specified raw value.
     */
    public void setRawActualEpsOc(RecordCursor cur, long value) {
        cur.setLong(actual_eps_oc, value);
    }

    // access to prepared typed actual_eps_oc

    /**
     * Returns actual_eps_oc value of field actual_eps_oc as a double.
     */
    public double getActualEpsOc(RecordCursor cur) {
        // Same WideDecimal encoding as actual_eps. The raw value must be converted before it is
        // used as a number.
        return WideDecimal.toDouble(getRawActualEpsOc(cur));
    }

    /**
     * Changes prepared actual_eps_oc value value of field actual_eps_oc.
     */
    public void setActualEpsOc(RecordCursor cur, double value) {
        setRawActualEpsOc(cur, WideDecimal.composeWide(value));
    }

    // access to raw Object field actual_currency

    /**
     * Returns raw value of field actual_currency.
     */
    public Object getRawActualCurrency(RecordCursor cur) {
        return cur.getObj(actual_currency);
    }

    /**
     * Changes value of field actual_currency to the specified raw value.
     */
    public void setRawActualCurrency(RecordCursor cur, Object value) {
        cur.setObj(actual_currency, value);
    }

    // access to prepared typed actual_currency

    /**
     * Returns actual_currency value of field actual_currency.
     */
    public String getActualCurrency(RecordCursor cur) {
        // A raw object that is not a String throws ClassCastException here. The URL getters and
        // getCompanyName cast the same way, and null passes through as null.
        return (String)getRawActualCurrency(cur);
    }

    /**
     * Changes actual_currency value value of field actual_currency.
     */
    public void setActualCurrency(RecordCursor cur, String value) {
        setRawActualCurrency(cur, value);
    }

    // access to raw integer field actual_quarter

    /**
     * Returns raw value of field actual_quarter.
     */
    public int getRawActualQuarter(RecordCursor cur) {
        return cur.getInt(actual_quarter);
    }

    /**
     * Changes value of field actual_quarter to the specified raw value.
     */
    public void setRawActualQuarter(RecordCursor cur, int value) {
        cur.setInt(actual_quarter, value);
    }

    // access to prepared typed actual_quarter

    /**
     * Returns typed value of field actual_quarter.
     */
    public int getActualQuarter(RecordCursor cur) {
        return getRawActualQuarter(cur);
    }

    /**
     * Changes value of field actual_quarter to the specified typed value.
     */
    public void setActualQuarter(RecordCursor cur, int value) {
        setRawActualQuarter(cur, value);
    }

    // access to raw Object field actual_url

    /**
     * Returns raw value of field actual_url.
     */
    public Object getRawActualUrl(RecordCursor cur) {
        return cur.getObj(actual_url);
    }

    /**
     * Changes value of field actual_url to the specified raw value.
     */
    public void setRawActualUrl(RecordCursor cur, Object value) {
        cur.setObj(actual_url, value);
    }

    // access to prepared typed actual_url

    /**
     * Returns actual_url value of field actual_url.
     */
    public String getActualUrl(RecordCursor cur) {
        return (String)getRawActualUrl(cur);
    }

    /**
     * Changes actual_url value value of field actual_url.
     */
    public void setActualUrl(RecordCursor cur, String value) {
        setRawActualUrl(cur, value);
    }

    // access to raw Object field company_name

    /**
     * Returns raw value of field company_name.
     */
    @Override
    public Object getRawCompanyName(RecordCursor cur) {
        return cur.getObj(company_name);
    }

    /**
     * Changes value of field company_name to the specified raw value.
     */
    @Override
    public void setRawCompanyName(RecordCursor cur, Object value) {
        cur.setObj(company_name, value);
    }

    // access to prepared typed company_name

    /**
     * Returns company_name value of field company_name.
     */
    @Override
    public String getCompanyName(RecordCursor cur) {
        return (String)getRawCompanyName(cur);
    }

    /**
     * Changes company_name value value of field company_name.
     */
    @Override
    public void setCompanyName(RecordCursor cur, String value) {
        setRawCompanyName(cur, value);
    }

    // access to raw integer field fiscal_year

    /**
     * Returns raw value of field fiscal_year.
     */
    public int getRawFiscalYear(RecordCursor cur) {
        return cur.getInt(fiscal_year);
    }

    /**
     * Changes value of field fiscal_year to the specified raw value.
     */
    public void setRawFiscalYear(RecordCursor cur, int value) {
        cur.setInt(fiscal_year, value);
    }

    // access to prepared typed fiscal_year

    /**
     * Returns typed value of field fiscal_year.
     */
    public int getFiscalYear(RecordCursor cur) {
        return getRawFiscalYear(cur);
    }

    /**
     * Changes value of field fiscal_year to the specified typed value.
     */
    public void setFiscalYear(RecordCursor cur, int value) {
        setRawFiscalYear(cur, value);
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Double dispatch: the visitor receives this record together with the cursor, so it can
        // read fields through the typed getters.
        visitor.visitEarningsHistoryRecord(this, cursor);
    }
}
