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
 * Historical dividend record with time, sequence, symbol, status, amount,
 * frequency, announced, record, payable and ex-dividend dates, company name
 * and website fields.
 */
public final class DividendHistoryRecord extends DataRecordImpl implements CorpActionHistoryRecord {

    /**
     * Each of these holds a column index found by field name in the constructor. The accessors
     * pass it straight to the cursor, so it only addresses the right column on cursors laid out
     * for this record.
     */
    private final int time;
    private final int sequence;
    private final int symbol;
    private final int status;
    /**
     * This index comes from int_fields, but the column is read and written through getLong and
     * setLong. It therefore carries a WideDecimal-encoded long, not a plain int.
     */
    private final int amount;
    private final int announced_date;
    private final int record_date;
    private final int payable_date;
    private final int ex_dividend_date;
    private final int company_name;
    private final int website;
    private final int frequency;

    /**
     * Cached on first use. The field is not volatile and the check is not synchronized, so
     * concurrent first calls may each run the lookup, and the last assignment wins.
     */
    private static DividendHistoryRecord the_instance;
    public static DividendHistoryRecord getInstance() {
        DividendHistoryRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(DividendHistoryRecord.class);
        return inst;
    }

    /**
     * Every index below is resolved against exactly these field arrays, so the record must be
     * built with the arrays its cursors use.
     */
    DividendHistoryRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
        super(serial_id, MarketFieldRecord.DIVIDEND_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
        // Each index is looked up by name, so the order of these assignments does not matter. A
        // field renamed in the scheme must be renamed in the matching string here.
        time = getFieldIndex(int_fields, "Time", false);
        sequence = getFieldIndex(int_fields, "Sequence", false);
        symbol = getFieldIndex(obj_fields, "Symbol", false);
        status = getFieldIndex(int_fields, "Status", false);
        amount = getFieldIndex(int_fields, "Amount", false);
        announced_date = getFieldIndex(int_fields, "AnnouncedDate", false);
        record_date = getFieldIndex(int_fields, "RecordDate", false);
        payable_date = getFieldIndex(int_fields, "PayableDate", false);
        ex_dividend_date = getFieldIndex(int_fields, "ExDividendDate", false);
        company_name = getFieldIndex(obj_fields, "CompanyName", false);
        website = getFieldIndex(obj_fields, "Website", false);
        frequency = getFieldIndex(int_fields, "Frequency", false);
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

    // access to raw long field amount

    /**
     * Returns raw value of field amount.
     */
    public long getRawAmount(RecordCursor cur) {
        return cur.getLong(amount);
    }

    /**
     * Changes value of field amount to the specified raw value.
     */
    public void setRawAmount(RecordCursor cur, long value) {
        cur.setLong(amount, value);
    }

    // access to prepared typed amount

    /**
     * Returns amount value of field amount as a double.
     */
    public double getAmount(RecordCursor cur) {
        // The raw long is WideDecimal-encoded, so getRawAmount does not return the amount itself.
        // Use this method and setAmount when working with plain numbers.
        return WideDecimal.toDouble(getRawAmount(cur));
    }

    /**
     * Changes prepared amount value value of field amount.
     */
    public void setAmount(RecordCursor cur, double value) {
        setRawAmount(cur, WideDecimal.composeWide(value));
    }

    // access to raw integer field announced_date

    /**
     * Returns raw value of field announced_date.
     */
    public int getRawAnnouncedDate(RecordCursor cur) {
        return cur.getInt(announced_date);
    }

    /**
     * Changes value of field announced_date to the specified raw value.
     */
    public void setRawAnnouncedDate(RecordCursor cur, int value) {
        cur.setInt(announced_date, value);
    }

    // access to prepared typed announced_date

    /**
     * Returns announced_date value of field announced_date.
     */
    public Timing.Day getAnnouncedDate(RecordCursor cur) {
        // The raw value is a day id interpreted through Timing.CST. The record, payable and
        // ex-dividend dates below follow the same rule.
        return Timing.CST.getById(getRawAnnouncedDate(cur));
    }

    /**
     * Changes announced_date value value of field announced_date.
     */
    public void setAnnouncedDate(RecordCursor cur, Timing.Day value) {
        // A null day is stored as 0, and reading it back returns whatever Timing.CST.getById(0)
        // yields. Null therefore need not round-trip.
        setRawAnnouncedDate(cur, (value == null ? 0 : value.day_id));
    }

    // access to raw integer field record_date

    /**
     * Returns raw value of field record_date.
     */
    public int getRawRecordDate(RecordCursor cur) {
        return cur.getInt(record_date);
    }

    /**
     * Changes value of field record_date to the specified raw value.
     */
    public void setRawRecordDate(RecordCursor cur, int value) {
        cur.setInt(record_date, value);
    }

    // access to prepared typed record_date

    /**
     * Returns record_date value of field record_date.
     */
    public Timing.Day getRecordDate(RecordCursor cur) {
        return Timing.CST.getById(getRawRecordDate(cur));
    }

    /**
     * Changes record_date value value of field record_date.
     */
    public void setRecordDate(RecordCursor cur, Timing.Day value) {
        setRawRecordDate(cur, (value == null ? 0 : value.day_id));
    }

    // access to raw integer field payable_date

    /**
     * Returns raw value of field payable_date.
     */
    public int getRawPayableDate(RecordCursor cur) {
        return cur.getInt(payable_date);
    }

    /**
     * Changes value of field payable_date to the specified raw value.
     */
    public void setRawPayableDate(RecordCursor cur, int value) {
        cur.setInt(payable_date, value);
    }

    // access to prepared typed payable_date

    /**
     * Returns payable_date value of field payable_date.
     */
    public Timing.Day getPayableDate(RecordCursor cur) {
        return Timing.CST.getById(getRawPayableDate(cur));
    }

    /**
     * Changes payable_date value value of field payable_date.
     */
    public void setPayableDate(RecordCursor cur, Timing.Day value) {
        setRawPayableDate(cur, (value == null ? 0 : value.day_id));
    }

    // access to raw integer field ex_dividend_date

    /**
     * Returns raw value of field ex_dividend_date.
     */
    public int getRawExDividendDate(RecordCursor cur) {
        return cur.getInt(ex_dividend_date);
    }

    /**
     * Changes value of field ex_dividend_date to the specified raw value.
     */
    public void setRawExDividendDate(RecordCursor cur, int value) {
        cur.setInt(ex_dividend_date, value);
    }

    // access to prepared typed ex_dividend_date

    /**
     * Returns ex_dividend_date value of field ex_dividend_date.
     */
    public Timing.Day getExDividendDate(RecordCursor cur) {
        return Timing.CST.getById(getRawExDividendDate(cur));
    }

    /**
     * Changes ex_dividend_date value value of field ex_dividend_date.
     */
    public void setExDividendDate(RecordCursor cur, Timing.Day value) {
        setRawExDividendDate(cur, (value == null ? 0 : value.day_id));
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

    // access to raw Object field website

    /**
     * Returns raw value of field website.
     */
    public Object getRawWebsite(RecordCursor cur) {
        return cur.getObj(website);
    }

    /**
     * Changes value of field website to the specified raw value.
     */
    public void setRawWebsite(RecordCursor cur, Object value) {
        cur.setObj(website, value);
    }

    // access to prepared typed website

    /**
     * Returns website value of field website.
     */
    public String getWebsite(RecordCursor cur) {
        return (String)getRawWebsite(cur);
    }

    /**
     * Changes website value value of field website.
     */
    public void setWebsite(RecordCursor cur, String value) {
        setRawWebsite(cur, value);
    }

    // access to raw int field frequency

    /**
     * Returns raw value of field frequency.
     */
    public int getRawFrequency(RecordCursor cur) {
        return cur.getInt(frequency);
    }

    /**
     * Changes value of field frequency to the specified raw value.
     */
    public void setRawFrequency(RecordCursor cur, int value) {
        cur.setInt(frequency, value);
    }

    // access to prepared typed frequency

    /**
     * Returns typed value of field frequency.
     */
    public int getFrequency(RecordCursor cur) {
        return getRawFrequency(cur);
    }

    /**
     * Changes value of field frequency to the specified typed value.
     */
    public void setFrequency(RecordCursor cur, int value) {
        setRawFrequency(cur, value);
    }

    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        // Double dispatch: the visitor receives this record together with the cursor, so it can
        // read fields through the typed getters.
        visitor.visitDividendHistoryRecord(this, cursor);
    }
}
