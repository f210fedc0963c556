/*
 * Captures one fundamentals record as an immutable Java object, so UI code can read it after the
 * record's cursor has moved on. The constructor is the only place data enters. It reads each value
 * from the FundamentalInfoRecord at the given RecordCursor position and stores it in a final
 * field, and the getters then just return those stored values. Numeric figures are held as
 * doubles, and descriptive, address and date data as Strings, exactly as the record returns them,
 * with no parsing or checking. toString renders every field through one shared format string for
 * logging or debugging.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.FundamentalInfoRecord;

import org.jetbrains.annotations.NonNls;

public class FundamentalInfoData {
    /**
     * Symbol the record was published for, read from the record itself rather than passed in by
     * the caller.
     */
    private final String symbolName;

    /**
     * Valuation ratios come in pairs: a current figure here and a five-year figure below, each
     * copied unchanged from the record; this group has no three-year value.
     */
    private final double priceToEarningsRatioCurrent;
    private final double priceToCashFlowRatioCurrent;
    private final double priceToBookValueRatioCurrent;
    private final double marketCapToCommonEquityRatioCurrent;
    private final double dividendYieldCurrent;
    private final double dividendPayoutPerShareCurrent;
    /**
     * Five-year counterparts of the six current ratios above, kept in the same order.
     */
    private final double priceToEarningsRatio5yr;
    private final double priceToCashFlowRatio5yr;
    private final double priceToBookValueRatio5yr;
    private final double marketCapToCommonEquityRatio5yr;
    private final double dividendYield5yr;
    private final double dividendPayoutPerShare5yr;

    /**
     * Income-statement and per-share figures, each with a current value and 3- and 5-year averages
     * exactly as the record reports them; nothing is averaged locally.
     */
    private final double revenueCurrent;
    private final double revenue3YearAverage;
    private final double revenue5YearAverage;
    private final double netIncomeCurrent;
    private final double netIncome3YearAverage;
    private final double netIncome5YearAverage;
    private final double earningsPerShareCurrent;
    private final double earningsPerShare3YearAverage;
    private final double earningsPerShare5YearAverage;
    private final double dividendsPerShareCurrent;
    private final double dividendsPerShare3YearAverage;
    private final double dividendsPerShare5YearAverage;
    private final double bookValuePerShareCurrent;
    private final double bookValuePerShare3YearAverage;
    private final double bookValuePerShare5YearAverage;

    /**
     * Company profile text; no default or empty-string substitution is applied, so each field
     * holds exactly what the record accessor returns.
     */
    private final String companyName;
    private final String companyAddressStreet;
    private final String companyAddressCity;
    private final String companyAddressState;
    private final String companyAddressZip;
    private final String companyAddressNation;
    private final String companyWebsite;
    private final String companyPhone;
    private final String companyBusinessDescriptionExt;

    /**
     * Dates are kept in the record's own text form and are not parsed, so callers receive the raw
     * String.
     */
    private final String lastAnnualFilingDate;
    private final String lastInterimFilingDate;
    private final String dateOfIncorporation;

    /**
     * Reads every value from rec at cur exactly once, so the cursor must already point at the
     * wanted row. Because the fields are primitives and immutable Strings, moving or reusing the
     * cursor afterwards leaves this object unchanged. Adding a field means adding it here, adding
     * a getter, and adding it to both TO_STRING_FORMAT and the argument list in toString.
     */
    public FundamentalInfoData(FundamentalInfoRecord rec, RecordCursor cur) {
        this.symbolName = rec.getSymbolName(cur);

        this.priceToEarningsRatioCurrent = rec.getPriceToEarningsRatioCurrent(cur);
        this.priceToCashFlowRatioCurrent = rec.getPriceToCashFlowRatioCurrent(cur);
        this.priceToBookValueRatioCurrent = rec.getPriceToBookValueRatioCurrent(cur);
        // The record accessor spells out MarketCapitalization, while the field and getter use the
        // shorter MarketCap; the value is assigned unchanged.
        this.marketCapToCommonEquityRatioCurrent = rec.getMarketCapitalizationToCommonEquityRatioCurrent(cur);
        this.dividendYieldCurrent = rec.getDividendYieldCurrent(cur);
        this.dividendPayoutPerShareCurrent = rec.getDividendPayoutPerShareCurrent(cur);
        this.priceToEarningsRatio5yr = rec.getPriceToEarningsRatio5yr(cur);
        this.priceToCashFlowRatio5yr = rec.getPriceToCashFlowRatio5yr(cur);
        this.priceToBookValueRatio5yr = rec.getPriceToBookValueRatio5yr(cur);
        this.marketCapToCommonEquityRatio5yr = rec.getMarketCapitalizationToCommonEquityRatio5yr(cur);
        this.dividendYield5yr = rec.getDividendYield5yr(cur);
        this.dividendPayoutPerShare5yr = rec.getDividendPayoutPerShare5yr(cur);

        this.revenueCurrent = rec.getRevenueCurrent(cur);
        // Record accessors use the 3yrAvg/5yrAvg suffixes, while fields and getters use
        // 3YearAverage/5YearAverage; the values pass through untouched.
        this.revenue3YearAverage = rec.getRevenue3yrAvg(cur);
        this.revenue5YearAverage = rec.getRevenue5yrAvg(cur);
        this.netIncomeCurrent = rec.getNetIncomeCurrent(cur);
        this.netIncome3YearAverage = rec.getNetIncome3yrAvg(cur);
        this.netIncome5YearAverage = rec.getNetIncome5yrAvg(cur);
        this.earningsPerShareCurrent = rec.getEarningsPerShareCurrent(cur);
        this.earningsPerShare3YearAverage = rec.getEarningsPerShare3yrAvg(cur);
        this.earningsPerShare5YearAverage = rec.getEarningsPerShare5yrAvg(cur);
        this.dividendsPerShareCurrent = rec.getDividendsPerShareCurrent(cur);
        this.dividendsPerShare3YearAverage = rec.getDividendsPerShare3yrAvg(cur);
        this.dividendsPerShare5YearAverage = rec.getDividendsPerShare5yrAvg(cur);
        this.bookValuePerShareCurrent = rec.getBookValuePerShareCurrent(cur);
        this.bookValuePerShare3YearAverage = rec.getBookValuePerShare3yrAvg(cur);
        this.bookValuePerShare5YearAverage = rec.getBookValuePerShare5yrAvg(cur);

        this.companyName = rec.getCompanyName(cur);
        this.companyAddressStreet = rec.getCompanyAddressStreet(cur);
        this.companyAddressCity = rec.getCompanyAddressCity(cur);
        this.companyAddressState = rec.getCompanyAddressState(cur);
        this.companyAddressZip = rec.getCompanyAddressZip(cur);
        this.companyAddressNation = rec.getCompanyAddressNation(cur);
        this.companyWebsite = rec.getCompanyWebsite(cur);
        this.companyPhone = rec.getCompanyPhone(cur);
        // Field and getter shorten the record accessor's Extended suffix to Ext.
        this.companyBusinessDescriptionExt = rec.getCompanyBusinessDescriptionExtended(cur);

        this.lastAnnualFilingDate = rec.getLastAnnualFilingDate(cur);
        this.lastInterimFilingDate = rec.getLastInterimFilingDate(cur);
        this.dateOfIncorporation = rec.getDateOfIncorporation(cur);
    }

    /**
     * This and every getter below only return the values fixed by the constructor; none rereads
     * the record or recomputes anything.
     */
    public String getSymbolName() {
        return symbolName;
    }

    public double getPriceToEarningsRatioCurrent() {
        return priceToEarningsRatioCurrent;
    }

    public double getPriceToCashFlowRatioCurrent() {
        return priceToCashFlowRatioCurrent;
    }

    public double getPriceToBookValueRatioCurrent() {
        return priceToBookValueRatioCurrent;
    }

    public double getMarketCapToCommonEquityRatioCurrent() {
        return marketCapToCommonEquityRatioCurrent;
    }

    public double getDividendYieldCurrent() {
        return dividendYieldCurrent;
    }

    public double getDividendPayoutPerShareCurrent() {
        return dividendPayoutPerShareCurrent;
    }

    public double getPriceToEarningsRatio5yr() {
        return priceToEarningsRatio5yr;
    }

    public double getPriceToCashFlowRatio5yr() {
        return priceToCashFlowRatio5yr;
    }

    public double getPriceToBookValueRatio5yr() {
        return priceToBookValueRatio5yr;
    }

    public double getMarketCapToCommonEquityRatio5yr() {
        return marketCapToCommonEquityRatio5yr;
    }

    public double getDividendYield5yr() {
        return dividendYield5yr;
    }

    public double getDividendPayoutPerShare5yr() {
        return dividendPayoutPerShare5yr;
    }

    public double getRevenueCurrent() {
        return revenueCurrent;
    }

    public double getRevenue3YearAverage() {
        return revenue3YearAverage;
    }

    public double getRevenue5YearAverage() {
        return revenue5YearAverage;
    }

    public double getNetIncomeCurrent() {
        return netIncomeCurrent;
    }

    public double getNetIncome3YearAverage() {
        return netIncome3YearAverage;
    }

    public double getNetIncome5YearAverage() {
        return netIncome5YearAverage;
    }

    public double getEarningsPerShareCurrent() {
        return earningsPerShareCurrent;
    }

    public double getEarningsPerShare3YearAverage() {
        return earningsPerShare3YearAverage;
    }

    public double getEarningsPerShare5YearAverage() {
        return earningsPerShare5YearAverage;
    }

    public double getDividendsPerShareCurrent() {
        return dividendsPerShareCurrent;
    }

    public double getDividendsPerShare3YearAverage() {
        return dividendsPerShare3YearAverage;
    }

    public double getDividendsPerShare5YearAverage() {
        return dividendsPerShare5YearAverage;
    }

    public double getBookValuePerShareCurrent() {
        return bookValuePerShareCurrent;
    }

    public double getBookValuePerShare3YearAverage() {
        return bookValuePerShare3YearAverage;
    }

    public double getBookValuePerShare5YearAverage() {
        return bookValuePerShare5YearAverage;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddressStreet() {
        return companyAddressStreet;
    }

    public String getCompanyAddressCity() {
        return companyAddressCity;
    }

    public String getCompanyAddressState() {
        return companyAddressState;
    }

    public String getCompanyAddressZip() {
        return companyAddressZip;
    }

    public String getCompanyAddressNation() {
        return companyAddressNation;
    }

    public String getCompanyWebsite() {
        return companyWebsite;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getCompanyBusinessDescriptionExt() {
        return companyBusinessDescriptionExt;
    }

    public String getLastAnnualFilingDate() {
        return lastAnnualFilingDate;
    }

    public String getLastInterimFilingDate() {
        return lastInterimFilingDate;
    }

    public String getDateOfIncorporation() {
        return dateOfIncorporation;
    }

    /**
     * The placeholder order must match the argument order in toString exactly: one %s for the
     * symbol, then 27 %f for the doubles, then 12 %s for the company and date strings. A String
     * landing on a %f throws IllegalFormatConversionException, and too few arguments throws
     * MissingFormatArgumentException.
     */
    @NonNls
    public static final String TO_STRING_FORMAT = "FundamentalInfoData{symbolName='%s', priceToEarningsRatioCurrent=%f, " +
        "priceToCashFlowRatioCurrent=%f, priceToBookValueRatioCurrent=%f, marketCapToCommonEquityRatioCurrent=%f, " +
        "dividendYieldCurrent=%f, dividendPayoutPerShareCurrent=%f, priceToEarningsRatio5yr=%f, priceToCashFlowRatio5yr=%f, " +
        "priceToBookValueRatio5yr=%f, marketCapToCommonEquityRatio5yr=%f, dividendYield5yr=%f, dividendPayoutPerShare5yr=%f, " +
        "revenueCurrent=%f, revenue3YearAverage=%f, revenue5YearAverage=%f, netIncomeCurrent=%f, netIncome3YearAverage=%f, " +
        "netIncome5YearAverage=%f, earningsPerShareCurrent=%f, earningsPerShare3YearAverage=%f, earningsPerShare5YearAverage=%f, " +
        "dividendsPerShareCurrent=%f, dividendsPerShare3YearAverage=%f, dividendsPerShare5YearAverage=%f, " +
        "bookValuePerShareCurrent=%f, bookValuePerShare3YearAverage=%f, bookValuePerShare5YearAverage=%f, " +
        "companyName='%s', companyAddressStreet='%s', companyAddressCity='%s', companyAddressState='%s', " +
        "companyAddressZip='%s', companyAddressNation='%s', companyWebsite='%s', companyPhone='%s', companyBusinessDescriptionExt='%s', " +
        "lastAnnualFilingDate='%s', lastInterimFilingDate='%s', dateOfIncorporation='%s'}";

    @Override
    public String toString() {
        // Uses the default format locale, so the decimal separator depends on it. %f prints six
        // decimal places, so 12.5 shows as 12.500000. A NaN double prints as NaN and a null String
        // prints as null.
        return String.format(TO_STRING_FORMAT,
            symbolName, priceToEarningsRatioCurrent, priceToCashFlowRatioCurrent, priceToBookValueRatioCurrent,
            marketCapToCommonEquityRatioCurrent, dividendYieldCurrent, dividendPayoutPerShareCurrent,
            priceToEarningsRatio5yr, priceToCashFlowRatio5yr, priceToBookValueRatio5yr, marketCapToCommonEquityRatio5yr,
            dividendYield5yr, dividendPayoutPerShare5yr,
            revenueCurrent, revenue3YearAverage, revenue5YearAverage, netIncomeCurrent, netIncome3YearAverage, netIncome5YearAverage,
            earningsPerShareCurrent, earningsPerShare3YearAverage, earningsPerShare5YearAverage,
            dividendsPerShareCurrent, dividendsPerShare3YearAverage, dividendsPerShare5YearAverage,
            bookValuePerShareCurrent, bookValuePerShare3YearAverage, bookValuePerShare5YearAverage,
            companyName, companyAddressStreet, companyAddressCity, companyAddressState,
            companyAddressZip, companyAddressNation, companyWebsite, companyPhone, companyBusinessDescriptionExt,
            lastAnnualFilingDate, lastInterimFilingDate, dateOfIncorporation);
    }
}
