/*
 * Defines the fundamental-history record type: named data fields mapped to slots, with typed
 * accessors that read and write them through a RecordCursor. The constructor looks up each field's
 * slot index once by name. Every field then gets a raw getter and setter that touch the cursor
 * directly, plus a converted pair layered on top. Time is scaled between stored seconds and
 * milliseconds, text fields are cast to String, and the per-share and ratio fields are converted
 * between WideDecimal longs and doubles. getInstance caches the one instance that
 * ThinkorswimDataScheme registers, and accept hands the record to a visitor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Holds no row data itself: every accessor takes the cursor to operate on, so one shared instance
 * serves all rows of this record type. The int members below are slot positions, not values.
 */
@SuppressWarnings("unused")
public final class FundamentalHistoryRecord extends DataRecordImpl {
    /**
     * Slot indices resolved in the constructor and fixed afterwards; each one is passed straight
     * to the cursor's getInt, setInt, getLong, setLong, getObj or setObj.
     */
    private final int time;
    /**
     * Index into the object fields, unlike the others, which are positions within the int fields
     * array.
     */
    private final int symbol_name;
    private final int reporting_period;
    private final int year;
    private final int quarter;
    private final int earnings_per_share_t_t_m;
    private final int dividends_per_share_t_t_m;
    private final int book_value_per_share;
    private final int cash_flow_per_share_current;
    private final int free_cash_flow_per_share;
    private final int sales_per_share;
    private final int return_on_equity;
    private final int return_on_assets;
    private final int gross_profit_margin;
    private final int operating_profit_margin;
    private final int tax_rate;
    private final int interest_rate;
    private final int net_profit_margin;
    private final int total_asset_turnover;
    private final int inventory_turnover;
    private final int long_term_debt_t_o_capital;
    private final int financial_leverage;
    private final int fixed_charge_coverage_ratio;
    private final int dividend_payout;
    private final int quick_ratio;
    private final int current_ratio;

    /**
     * Lazily fetches the instance from ThinkorswimDataScheme on the first call and caches it in
     * the_instance. The static is read once into a local, so the null test and the returned value
     * see the same reference. The method is not synchronized, so two threads that both see null
     * each call getRecord and each store a result.
     */
    public static FundamentalHistoryRecord getInstance() {
        FundamentalHistoryRecord inst = the_instance;
        if (inst == null)
            the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(FundamentalHistoryRecord.class);
        return inst;
    }

    /**
     * Package-private: only code in this package builds the record, with field arrays laid out by
     * the data scheme. The serial id, exchange and aggregation period are forwarded untouched to
     * DataRecordImpl, together with the FUNDAMENTAL_HISTORY kind.
     */
    FundamentalHistoryRecord(int serial_id,
        DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
        long aggregation_period)
    {
        super(serial_id, MarketFieldRecord.FUNDAMENTAL_HISTORY, int_fields, obj_fields, exchange, aggregation_period);
        // Each lookup matches a field by its text name in the given array and stores its position.
        // The third argument is the same false for every field. Renaming a field in the scheme
        // means changing the string here as well.
        this.time = getFieldIndex(int_fields, "Time", false);
        // SymbolName and ReportingPeriod are the only two looked up in obj_fields. Every other
        // field, including the decimal ones later read with getLong, is resolved against
        // int_fields.
        this.symbol_name = getFieldIndex(obj_fields, "SymbolName", false);
        this.reporting_period = getFieldIndex(obj_fields, "ReportingPeriod", false);
        this.year = getFieldIndex(int_fields, "Year", false);
        this.quarter = getFieldIndex(int_fields, "Quarter", false);
        // From here on, each field is resolved in int_fields but accessed through getLong and
        // setLong at that index, because its value is a WideDecimal long rather than a plain int.
        this.earnings_per_share_t_t_m = getFieldIndex(int_fields, "EarningsPerShareTTM", false);
        this.dividends_per_share_t_t_m = getFieldIndex(int_fields, "DividendsPerShareTTM", false);
        this.book_value_per_share = getFieldIndex(int_fields, "BookValuePerShare", false);
        this.cash_flow_per_share_current = getFieldIndex(int_fields, "CashFlowPerShareCurrent", false);
        this.free_cash_flow_per_share = getFieldIndex(int_fields, "FreeCashFlowPerShare", false);
        this.sales_per_share = getFieldIndex(int_fields, "SalesPerShare", false);
        this.return_on_equity = getFieldIndex(int_fields, "ReturnOnEquity", false);
        this.return_on_assets = getFieldIndex(int_fields, "ReturnOnAssets", false);
        this.gross_profit_margin = getFieldIndex(int_fields, "GrossProfitMargin", false);
        this.operating_profit_margin = getFieldIndex(int_fields, "OperatingProfitMargin", false);
        this.tax_rate = getFieldIndex(int_fields, "TaxRate", false);
        this.interest_rate = getFieldIndex(int_fields, "InterestRate", false);
        this.net_profit_margin = getFieldIndex(int_fields, "NetProfitMargin", false);
        this.total_asset_turnover = getFieldIndex(int_fields, "TotalAssetTurnover", false);
        this.inventory_turnover = getFieldIndex(int_fields, "InventoryTurnover", false);
        this.long_term_debt_t_o_capital = getFieldIndex(int_fields, "LongTermDebtTOCapital", false);
        this.financial_leverage = getFieldIndex(int_fields, "FinancialLeverage", false);
        this.fixed_charge_coverage_ratio = getFieldIndex(int_fields, "FixedChargeCoverageRatio", false);
        this.dividend_payout = getFieldIndex(int_fields, "DividendPayout", false);
        this.quick_ratio = getFieldIndex(int_fields, "QuickRatio", false);
        this.current_ratio = getFieldIndex(int_fields, "CurrentRatio", false);
    }

    /**
     * Returns the stored int exactly as kept in the record, with no unit conversion.
     */
    public int getRawTime(RecordCursor cur) {
        return cur.getInt(time);
    }

    public void setRawTime(RecordCursor cur, int value) {
        cur.setInt(time, value);
    }

    /**
     * Treats the stored int as seconds and returns milliseconds. Multiplying by 1000L makes the
     * arithmetic long, so large values do not overflow int: a raw 1,700,000,000 becomes
     * 1,700,000,000,000.
     */
    public long getTime(RecordCursor cur) {
        return getRawTime(cur) * 1000L;
    }

    /**
     * Converts milliseconds back to whole seconds. Integer division truncates toward zero, so
     * 1,700,000,000,999 is stored as 1,700,000,000 and -1,500 as -1. Sub-second precision is lost,
     * so getTime after setTime returns a multiple of 1000. The cast to int wraps any quotient
     * outside the int range.
     */
    public void setTime(RecordCursor cur, long value) {
        setRawTime(cur, (int) (value / 1000L));
    }

    /**
     * Returns whatever object is in the slot, without a cast, so callers of the raw form can
     * handle a value that is not a String.
     */
    public Object getRawSymbolName(RecordCursor cur) {
        return cur.getObj(symbol_name);
    }

    public void setRawSymbolName(RecordCursor cur, Object value) {
        cur.setObj(symbol_name, value);
    }

    /**
     * Casts the raw object to String. A null slot yields null, but a non-String object stored
     * through setRawSymbolName makes this throw ClassCastException.
     */
    public String getSymbolName(RecordCursor cur) {
        return (String) getRawSymbolName(cur);
    }

    /**
     * Accepts only a String, which keeps getSymbolName's cast valid for values written through
     * this method.
     */
    public void setSymbolName(RecordCursor cur, String value) {
        setRawSymbolName(cur, value);
    }

    public Object getRawReportingPeriod(RecordCursor cur) {
        return cur.getObj(reporting_period);
    }

    public void setRawReportingPeriod(RecordCursor cur, Object value) {
        cur.setObj(reporting_period, value);
    }

    /**
     * Same cast rule as getSymbolName: it works for String or null and throws for any other object
     * stored through the raw setter.
     */
    public String getReportingPeriod(RecordCursor cur) {
        return (String) getRawReportingPeriod(cur);
    }

    public void setReportingPeriod(RecordCursor cur, String value) {
        setRawReportingPeriod(cur, value);
    }

    public int getRawYear(RecordCursor cur) {
        return cur.getInt(year);
    }

    public void setRawYear(RecordCursor cur, int value) {
        cur.setInt(year, value);
    }

    /**
     * Year needs no conversion, so this method and setYear simply delegate to the raw accessors.
     */
    public int getYear(RecordCursor cur) {
        return getRawYear(cur);
    }

    public void setYear(RecordCursor cur, int value) {
        setRawYear(cur, value);
    }

    public int getRawQuarter(RecordCursor cur) {
        return cur.getInt(quarter);
    }

    public void setRawQuarter(RecordCursor cur, int value) {
        cur.setInt(quarter, value);
    }

    /**
     * Quarter is stored and returned as a plain int, with no range check in either direction.
     */
    public int getQuarter(RecordCursor cur) {
        return getRawQuarter(cur);
    }

    public void setQuarter(RecordCursor cur, int value) {
        setRawQuarter(cur, value);
    }

    public long getRawEarningsPerShareTTM(RecordCursor cur) {
        return cur.getLong(earnings_per_share_t_t_m);
    }

    /**
     * Stores the given long unchecked; it must already be in WideDecimal encoding, or the double
     * getter will decode it as something else.
     */
    public void setRawEarningsPerShareTTM(RecordCursor cur, long value) {
        cur.setLong(earnings_per_share_t_t_m, value);
    }

    public double getEarningsPerShareTTM(RecordCursor cur) {
        return WideDecimal.toDouble(getRawEarningsPerShareTTM(cur));
    }

    /**
     * Encodes the double with WideDecimal.composeWide before storing it. Every double-valued
     * setter below uses this same encoding, so raw and converted accessors stay interchangeable
     * for any field.
     */
    public void setEarningsPerShareTTM(RecordCursor cur, double value) {
        setRawEarningsPerShareTTM(cur, WideDecimal.composeWide(value));
    }

    public long getRawDividendsPerShareTTM(RecordCursor cur) {
        return cur.getLong(dividends_per_share_t_t_m);
    }

    public void setRawDividendsPerShareTTM(RecordCursor cur, long value) {
        cur.setLong(dividends_per_share_t_t_m, value);
    }

    public double getDividendsPerShareTTM(RecordCursor cur) {
        return WideDecimal.toDouble(getRawDividendsPerShareTTM(cur));
    }

    public void setDividendsPerShareTTM(RecordCursor cur, double value) {
        setRawDividendsPerShareTTM(cur, WideDecimal.composeWide(value));
    }

    public long getRawBookValuePerShare(RecordCursor cur) {
        return cur.getLong(book_value_per_share);
    }

    public void setRawBookValuePerShare(RecordCursor cur, long value) {
        cur.setLong(book_value_per_share, value);
    }

    public double getBookValuePerShare(RecordCursor cur) {
        return WideDecimal.toDouble(getRawBookValuePerShare(cur));
    }

    public void setBookValuePerShare(RecordCursor cur, double value) {
        setRawBookValuePerShare(cur, WideDecimal.composeWide(value));
    }

    public long getRawCashFlowPerShareCurrent(RecordCursor cur) {
        return cur.getLong(cash_flow_per_share_current);
    }

    public void setRawCashFlowPerShareCurrent(RecordCursor cur, long value) {
        cur.setLong(cash_flow_per_share_current, value);
    }

    public double getCashFlowPerShareCurrent(RecordCursor cur) {
        return WideDecimal.toDouble(getRawCashFlowPerShareCurrent(cur));
    }

    public void setCashFlowPerShareCurrent(RecordCursor cur, double value) {
        setRawCashFlowPerShareCurrent(cur, WideDecimal.composeWide(value));
    }

    public long getRawFreeCashFlowPerShare(RecordCursor cur) {
        return cur.getLong(free_cash_flow_per_share);
    }

    public void setRawFreeCashFlowPerShare(RecordCursor cur, long value) {
        cur.setLong(free_cash_flow_per_share, value);
    }

    public double getFreeCashFlowPerShare(RecordCursor cur) {
        return WideDecimal.toDouble(getRawFreeCashFlowPerShare(cur));
    }

    public void setFreeCashFlowPerShare(RecordCursor cur, double value) {
        setRawFreeCashFlowPerShare(cur, WideDecimal.composeWide(value));
    }

    public long getRawSalesPerShare(RecordCursor cur) {
        return cur.getLong(sales_per_share);
    }

    public void setRawSalesPerShare(RecordCursor cur, long value) {
        cur.setLong(sales_per_share, value);
    }

    public double getSalesPerShare(RecordCursor cur) {
        return WideDecimal.toDouble(getRawSalesPerShare(cur));
    }

    public void setSalesPerShare(RecordCursor cur, double value) {
        setRawSalesPerShare(cur, WideDecimal.composeWide(value));
    }

    /**
     * Return on equity, like the other margins and ratios that follow, is stored as a WideDecimal
     * rather than as a percentage int, so it goes through the same encode and decode pair.
     */
    public long getRawReturnOnEquity(RecordCursor cur) {
        return cur.getLong(return_on_equity);
    }

    public void setRawReturnOnEquity(RecordCursor cur, long value) {
        cur.setLong(return_on_equity, value);
    }

    public double getReturnOnEquity(RecordCursor cur) {
        return WideDecimal.toDouble(getRawReturnOnEquity(cur));
    }

    public void setReturnOnEquity(RecordCursor cur, double value) {
        setRawReturnOnEquity(cur, WideDecimal.composeWide(value));
    }

    public long getRawReturnOnAssets(RecordCursor cur) {
        return cur.getLong(return_on_assets);
    }

    public void setRawReturnOnAssets(RecordCursor cur, long value) {
        cur.setLong(return_on_assets, value);
    }

    public double getReturnOnAssets(RecordCursor cur) {
        return WideDecimal.toDouble(getRawReturnOnAssets(cur));
    }

    public void setReturnOnAssets(RecordCursor cur, double value) {
        setRawReturnOnAssets(cur, WideDecimal.composeWide(value));
    }

    public long getRawGrossProfitMargin(RecordCursor cur) {
        return cur.getLong(gross_profit_margin);
    }

    public void setRawGrossProfitMargin(RecordCursor cur, long value) {
        cur.setLong(gross_profit_margin, value);
    }

    public double getGrossProfitMargin(RecordCursor cur) {
        return WideDecimal.toDouble(getRawGrossProfitMargin(cur));
    }

    public void setGrossProfitMargin(RecordCursor cur, double value) {
        setRawGrossProfitMargin(cur, WideDecimal.composeWide(value));
    }

    public long getRawOperatingProfitMargin(RecordCursor cur) {
        return cur.getLong(operating_profit_margin);
    }

    public void setRawOperatingProfitMargin(RecordCursor cur, long value) {
        cur.setLong(operating_profit_margin, value);
    }

    public double getOperatingProfitMargin(RecordCursor cur) {
        return WideDecimal.toDouble(getRawOperatingProfitMargin(cur));
    }

    public void setOperatingProfitMargin(RecordCursor cur, double value) {
        setRawOperatingProfitMargin(cur, WideDecimal.composeWide(value));
    }

    /**
     * Tax rate and interest rate share the WideDecimal storage; no scaling or range check is
     * applied on top of the encoding.
     */
    public long getRawTaxRate(RecordCursor cur) {
        return cur.getLong(tax_rate);
    }

    public void setRawTaxRate(RecordCursor cur, long value) {
        cur.setLong(tax_rate, value);
    }

    public double getTaxRate(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTaxRate(cur));
    }

    public void setTaxRate(RecordCursor cur, double value) {
        setRawTaxRate(cur, WideDecimal.composeWide(value));
    }

    public long getRawInterestRate(RecordCursor cur) {
        return cur.getLong(interest_rate);
    }

    public void setRawInterestRate(RecordCursor cur, long value) {
        cur.setLong(interest_rate, value);
    }

    public double getInterestRate(RecordCursor cur) {
        return WideDecimal.toDouble(getRawInterestRate(cur));
    }

    public void setInterestRate(RecordCursor cur, double value) {
        setRawInterestRate(cur, WideDecimal.composeWide(value));
    }

    public long getRawNetProfitMargin(RecordCursor cur) {
        return cur.getLong(net_profit_margin);
    }

    public void setRawNetProfitMargin(RecordCursor cur, long value) {
        cur.setLong(net_profit_margin, value);
    }

    public double getNetProfitMargin(RecordCursor cur) {
        return WideDecimal.toDouble(getRawNetProfitMargin(cur));
    }

    public void setNetProfitMargin(RecordCursor cur, double value) {
        setRawNetProfitMargin(cur, WideDecimal.composeWide(value));
    }

    public long getRawTotalAssetTurnover(RecordCursor cur) {
        return cur.getLong(total_asset_turnover);
    }

    public void setRawTotalAssetTurnover(RecordCursor cur, long value) {
        cur.setLong(total_asset_turnover, value);
    }

    public double getTotalAssetTurnover(RecordCursor cur) {
        return WideDecimal.toDouble(getRawTotalAssetTurnover(cur));
    }

    public void setTotalAssetTurnover(RecordCursor cur, double value) {
        setRawTotalAssetTurnover(cur, WideDecimal.composeWide(value));
    }

    public long getRawInventoryTurnover(RecordCursor cur) {
        return cur.getLong(inventory_turnover);
    }

    public void setRawInventoryTurnover(RecordCursor cur, long value) {
        cur.setLong(inventory_turnover, value);
    }

    public double getInventoryTurnover(RecordCursor cur) {
        return WideDecimal.toDouble(getRawInventoryTurnover(cur));
    }

    public void setInventoryTurnover(RecordCursor cur, double value) {
        setRawInventoryTurnover(cur, WideDecimal.composeWide(value));
    }

    /**
     * The odd capitalisation TOCapital matches the field name "LongTermDebtTOCapital" used for the
     * lookup in the constructor.
     */
    public long getRawLongTermDebtTOCapital(RecordCursor cur) {
        return cur.getLong(long_term_debt_t_o_capital);
    }

    public void setRawLongTermDebtTOCapital(RecordCursor cur, long value) {
        cur.setLong(long_term_debt_t_o_capital, value);
    }

    public double getLongTermDebtTOCapital(RecordCursor cur) {
        return WideDecimal.toDouble(getRawLongTermDebtTOCapital(cur));
    }

    public void setLongTermDebtTOCapital(RecordCursor cur, double value) {
        setRawLongTermDebtTOCapital(cur, WideDecimal.composeWide(value));
    }

    public long getRawFinancialLeverage(RecordCursor cur) {
        return cur.getLong(financial_leverage);
    }

    public void setRawFinancialLeverage(RecordCursor cur, long value) {
        cur.setLong(financial_leverage, value);
    }

    public double getFinancialLeverage(RecordCursor cur) {
        return WideDecimal.toDouble(getRawFinancialLeverage(cur));
    }

    public void setFinancialLeverage(RecordCursor cur, double value) {
        setRawFinancialLeverage(cur, WideDecimal.composeWide(value));
    }

    public long getRawFixedChargeCoverageRatio(RecordCursor cur) {
        return cur.getLong(fixed_charge_coverage_ratio);
    }

    public void setRawFixedChargeCoverageRatio(RecordCursor cur, long value) {
        cur.setLong(fixed_charge_coverage_ratio, value);
    }

    public double getFixedChargeCoverageRatio(RecordCursor cur) {
        return WideDecimal.toDouble(getRawFixedChargeCoverageRatio(cur));
    }

    public void setFixedChargeCoverageRatio(RecordCursor cur, double value) {
        setRawFixedChargeCoverageRatio(cur, WideDecimal.composeWide(value));
    }

    public long getRawDividendPayout(RecordCursor cur) {
        return cur.getLong(dividend_payout);
    }

    public void setRawDividendPayout(RecordCursor cur, long value) {
        cur.setLong(dividend_payout, value);
    }

    public double getDividendPayout(RecordCursor cur) {
        return WideDecimal.toDouble(getRawDividendPayout(cur));
    }

    public void setDividendPayout(RecordCursor cur, double value) {
        setRawDividendPayout(cur, WideDecimal.composeWide(value));
    }

    public long getRawQuickRatio(RecordCursor cur) {
        return cur.getLong(quick_ratio);
    }

    public void setRawQuickRatio(RecordCursor cur, long value) {
        cur.setLong(quick_ratio, value);
    }

    public double getQuickRatio(RecordCursor cur) {
        return WideDecimal.toDouble(getRawQuickRatio(cur));
    }

    public void setQuickRatio(RecordCursor cur, double value) {
        setRawQuickRatio(cur, WideDecimal.composeWide(value));
    }

    /**
     * The last field of the record; a new field would need its own index member, a lookup in the
     * constructor and a matching raw and converted accessor pair like these.
     */
    public long getRawCurrentRatio(RecordCursor cur) {
        return cur.getLong(current_ratio);
    }

    public void setRawCurrentRatio(RecordCursor cur, long value) {
        cur.setLong(current_ratio, value);
    }

    public double getCurrentRatio(RecordCursor cur) {
        return WideDecimal.toDouble(getRawCurrentRatio(cur));
    }

    public void setCurrentRatio(RecordCursor cur, double value) {
        setRawCurrentRatio(cur, WideDecimal.composeWide(value));
    }

    /**
     * Double dispatch: the call passes this record and the cursor back to the visitor's method for
     * this specific type, so visitors can handle it without instanceof checks.
     */
    @Override
    public void accept(IRecordVisitor visitor, RecordCursor cursor) {
        visitor.visitFundamentalHistoryRecord(this, cursor);
    }

    /**
     * Cache filled by getInstance; null until the first call. It is not volatile, so the lazy fill
     * relies on getRecord returning the same registered object to every caller.
     */
    private static FundamentalHistoryRecord the_instance;
}
