/*
 * Holds the latest fundamentals snapshot for one symbol and turns it into CurrentEntity rows on
 * request. Shares outstanding and market cap are package-visible fields that CurrentDataProvider
 * writes from quote updates. Every other number is read from the FundamentalInfoData set by
 * updateInfo. Each request routes a FundamentalType through three switches, one for the current
 * value, one for the 3-year average and one for the 5-year average. Any type a switch does not
 * cover gives NaN, and so does any info-backed lookup made before info has arrived.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class CurrentData {
    String symbol;
    FundamentalInfoData infoData;
    /**
     * Both start as NaN, and CurrentDataProvider replaces them when a full quote changes them.
     * getCurrentValue returns them directly for TOTAL_SHARES_OUTSTANDING and MARKET_CAP, without
     * consulting infoData.
     */
    double totalSharesOutstanding;
    double marketCap;
    private final Map<FundamentalType, CurrentEntity> entityByType = new EnumMap<>(FundamentalType.class);

    public CurrentData(String symbol) {
        this.symbol = symbol;

        // The averages for these two types are always NaN, so their entities report isValid false
        // until a quote supplies a finite value.
        totalSharesOutstanding = Double.NaN;
        marketCap = Double.NaN;
    }

    /**
     * The result keeps the order and length of fields, with one entity per requested type,
     * duplicates included.
     */
    public List<CurrentEntity> getEntities(List<FundamentalType> fields) {
        return fields.stream()
                .map(this::getCurrentEntity)
                .collect(Collectors.toList());
    }

    /**
     * Returns the mapped entity when there is one, otherwise one built from the current values.
     * Because orElse takes an already computed argument, createEntity is evaluated on every call
     * either way.
     */
    public CurrentEntity getCurrentEntity(FundamentalType type) {
        return Optional.ofNullable(entityByType.get(type))
                .orElse(createEntity(type));
    }

    private CurrentEntity createEntity(FundamentalType field) {
        double current = getCurrentValue(field);

        double average3Years = get3YearAverage(field);
        double average5Years = get5YearAverage(field);

        // The change from the 5-year average is divided by the average's absolute value, so the
        // sign follows the direction of change even when the average is negative. For example,
        // current 12 with average 10 gives 0.2, and current -5 with average -10 gives 0.5. A NaN
        // input or a zero average gives NaN instead of infinity.
        double changeFromAverage = !(Double.isNaN(current) || Double.isNaN(average5Years) || average5Years == 0)
                ? (current - average5Years) / Math.abs(average5Years)
                : Double.NaN;

        return new CurrentEntity(field, current, changeFromAverage, average3Years, average5Years);
    }

    /**
     * Replaces the whole info snapshot, and later entities are derived from the newest one.
     */
    public void updateInfo(FundamentalInfoData infoData) {
        this.infoData = infoData;
    }

    /**
     * The two quote-derived types are checked before the infoData null test, so they still resolve
     * before any info record has arrived.
     */
    private double getCurrentValue(FundamentalType field) {
        if (field == FundamentalType.TOTAL_SHARES_OUTSTANDING) {
            return totalSharesOutstanding;
        }

        if (field == FundamentalType.MARKET_CAP) {
            return marketCap;
        }

        if (infoData == null)
            return Double.NaN;

        switch (field) {
        case PRICE_TO_EARNINGS_RATIO:
            return infoData.getPriceToEarningsRatioCurrent();
        case PRICE_TO_CASH_FLOW_RATIO:
            return infoData.getPriceToCashFlowRatioCurrent();
        case PRICE_TO_BOOK_VALUE_RATIO:
            return infoData.getPriceToBookValueRatioCurrent();
        case MARKET_CAP_TO_COMMON_EQUITY_RATIO:
            return infoData.getMarketCapToCommonEquityRatioCurrent();
        case DIVIDEND_YIELD:
            return infoData.getDividendYieldCurrent();
        case DIVIDEND_PAYOUT_PER_SHARE:
            return infoData.getDividendPayoutPerShareCurrent();
        case REVENUE:
            return infoData.getRevenueCurrent();
        case NET_INCOME:
            return infoData.getNetIncomeCurrent();
        case EARNINGS_PER_SHARE:
            return infoData.getEarningsPerShareCurrent();
        case DIVIDENDS_PER_SHARE:
            return infoData.getDividendsPerShareCurrent();
        case BOOK_VALUE_PER_SHARE_2:
            return infoData.getBookValuePerShareCurrent();
        default:
            return Double.NaN;
        }
    }

    /**
     * Only REVENUE, NET_INCOME and the three per-share types have 3-year averages. Ratio types
     * such as PRICE_TO_EARNINGS_RATIO get NaN here, although they do have 5-year values.
     */
    private double get3YearAverage(FundamentalType field) {
        if (infoData == null)
            return Double.NaN;

        switch (field) {
        case REVENUE:
            return infoData.getRevenue3YearAverage();
        case NET_INCOME:
            return infoData.getNetIncome3YearAverage();
        case EARNINGS_PER_SHARE:
            return infoData.getEarningsPerShare3YearAverage();
        case DIVIDENDS_PER_SHARE:
            return infoData.getDividendsPerShare3YearAverage();
        case BOOK_VALUE_PER_SHARE_2:
            return infoData.getBookValuePerShare3YearAverage();
        default:
            return Double.NaN;
        }
    }

    /**
     * Covers the same eleven info-backed types as getCurrentValue, so each of them can get a
     * change from the average. TOTAL_SHARES_OUTSTANDING and MARKET_CAP are not covered and get
     * NaN.
     */
    private double get5YearAverage(FundamentalType field) {
        if (infoData == null)
            return Double.NaN;

        switch (field) {
        case PRICE_TO_EARNINGS_RATIO:
            return infoData.getPriceToEarningsRatio5yr();
        case PRICE_TO_CASH_FLOW_RATIO:
            return infoData.getPriceToCashFlowRatio5yr();
        case PRICE_TO_BOOK_VALUE_RATIO:
            return infoData.getPriceToBookValueRatio5yr();
        case MARKET_CAP_TO_COMMON_EQUITY_RATIO:
            return infoData.getMarketCapToCommonEquityRatio5yr();
        case DIVIDEND_YIELD:
            return infoData.getDividendYield5yr();
        case DIVIDEND_PAYOUT_PER_SHARE:
            return infoData.getDividendPayoutPerShare5yr();
        case REVENUE:
            return infoData.getRevenue5YearAverage();
        case NET_INCOME:
            return infoData.getNetIncome5YearAverage();
        case EARNINGS_PER_SHARE:
            return infoData.getEarningsPerShare5YearAverage();
        case DIVIDENDS_PER_SHARE:
            return infoData.getDividendsPerShare5YearAverage();
        case BOOK_VALUE_PER_SHARE_2:
            return infoData.getBookValuePerShare5YearAverage();
        default:
            return Double.NaN;
        }
    }

    /**
     * Returns null both when no info has arrived and for types that are not profile fields, so
     * callers cannot tell those cases apart. COMPANY_BUSINESS_DESCRIPTION reads the Ext getter.
     */
    public String getCompanyProfile(FundamentalType columnType) {
        if (infoData == null)
            return null;

        switch (columnType) {
        case COMPANY_NAME:
            return infoData.getCompanyName();
        case COMPANY_ADDRESS_STREET:
            return infoData.getCompanyAddressStreet();
        case COMPANY_ADDRESS_CITY:
            return infoData.getCompanyAddressCity();
        case COMPANY_ADDRESS_STATE:
            return infoData.getCompanyAddressState();
        case COMPANY_ADDRESS_ZIP:
            return infoData.getCompanyAddressZip();
        case COMPANY_ADDRESS_NATION:
            return infoData.getCompanyAddressNation();
        case COMPANY_WEBSITE:
            return infoData.getCompanyWebsite();
        case COMPANY_PHONE:
            return infoData.getCompanyPhone();
        case COMPANY_BUSINESS_DESCRIPTION:
            return infoData.getCompanyBusinessDescriptionExt();
        case LAST_ANNUAL_FILING_DATE:
            return infoData.getLastAnnualFilingDate();
        case LAST_INTERIM_FILING_DATE:
            return infoData.getLastInterimFilingDate();
        case DATE_OF_INCORPORATION:
            return infoData.getDateOfIncorporation();
        default:
            return null;
        }
    }
}
