/*
 * Enumerates fundamental data fields, each carrying a row caption, a column caption, a number
 * format and flags for quarterly reporting and three-year averages. Shorter constructors fill the
 * gaps by reusing the row caption as the column caption and defaulting both flags to false, with
 * no format for the text and date fields. Static helpers classify a type by querying the
 * FundamentalGroup element lists. Two precomputed sets name the types offered for watchlist
 * columns and for the scanner.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.tos.qdext.DoubleFormat;

import java.util.EnumSet;
import java.util.Set;

@Deprecated
public enum FundamentalType {
  /**
   * A trailing true sets reportedQuarterly only. The four-argument form used for the growth rates
   * sets supports3YearAvg instead.
   */
  EARNINGS_PER_SHARE_TTM(FundamentalTypeGuiName.EARNINGS_PER_SHARE_TTM, DoubleFormat.MONEY, true),
  DIVIDENDS_PER_SHARE_TTM(FundamentalTypeGuiName.DIVIDENDS_PER_SHARE_TTM, DoubleFormat.MONEY, true),
  BOOK_VALUE_PER_SHARE(FundamentalTypeGuiName.BOOK_VALUE_PER_SHARE, DoubleFormat.MONEY),
  CASH_FLOW_PER_SHARE_CURRENT(FundamentalTypeGuiName.CASH_FLOW_PER_SHARE_CURRENT, DoubleFormat.MONEY),
  FREE_CASH_FLOW_PER_SHARE(FundamentalTypeGuiName.FREE_CASH_FLOW_PER_SHARE, DoubleFormat.MONEY),
  SALES_PER_SHARE(FundamentalTypeGuiName.SALES_PER_SHARE, DoubleFormat.MONEY),

  RETURN_ON_EQUITY(FundamentalTypeGuiName.RETURN_ON_EQUITY, DoubleFormat.DOUBLE5, true),
  RETURN_ON_ASSETS(FundamentalTypeGuiName.RETURN_ON_ASSETS, DoubleFormat.DOUBLE5, true),
  GROSS_PROFIT_MARGIN(FundamentalTypeGuiName.GROSS_PROFIT_MARGIN, DoubleFormat.DOUBLE5, true),
  OPERATING_PROFIT_MARGIN(FundamentalTypeGuiName.OPERATING_PROFIT_MARGIN, DoubleFormat.DOUBLE5, true),
  TAX_RATE(FundamentalTypeGuiName.TAX_RATE, DoubleFormat.DOUBLE5, true),
  INTEREST_RATE(FundamentalTypeGuiName.INTEREST_RATE, DoubleFormat.DOUBLE5),
  NET_PROFIT_MARGIN(FundamentalTypeGuiName.NET_PROFIT_MARGIN, DoubleFormat.DOUBLE5, true),

  TOTAL_ASSET_TURNOVER(FundamentalTypeGuiName.TOTAL_ASSET_TURNOVER, DoubleFormat.DOUBLE5, true),
  INVENTORY_TURNOVER(FundamentalTypeGuiName.INVENTORY_TURNOVER, DoubleFormat.DOUBLE5),

  LONG_TERM_DEBT_TO_CAPITAL(FundamentalTypeGuiName.LONG_TERM_DEBT_TO_CAPITAL, DoubleFormat.DOUBLE5),
  FINANCIAL_LEVERAGE(FundamentalTypeGuiName.FINANCIAL_LEVERAGE, DoubleFormat.DOUBLE5, true),
  FIXED_CHARGE_COVERAGE_RATIO(FundamentalTypeGuiName.FIXED_CHARGE_COVERAGE_RATIO, DoubleFormat.DOUBLE5, true),
  /**
   * Has two captions: the first is returned by getRowGuiName, and the second by getColumnGuiName
   * and toString.
   */
  DIVIDEND_PAYOUT(FundamentalTypeGuiName.DIVIDEND_PAYOUT_ROW, FundamentalTypeGuiName.DIVIDEND_PAYOUT_COL, DoubleFormat.DOUBLE5),
  QUICK_RATIO(FundamentalTypeGuiName.QUICK_RATIO, DoubleFormat.DOUBLE5),
  CURRENT_RATIO(FundamentalTypeGuiName.CURRENT_RATIO, DoubleFormat.DOUBLE5, true),

  PRICE_TO_EARNINGS_RATIO(FundamentalTypeGuiName.PRICE_TO_EARNINGS_RATIO, DoubleFormat.DOUBLE5),
  PRICE_TO_CASH_FLOW_RATIO(FundamentalTypeGuiName.PRICE_TO_CASH_FLOW_RATIO, DoubleFormat.DOUBLE5),
  PRICE_TO_BOOK_VALUE_RATIO(FundamentalTypeGuiName.PRICE_TO_BOOK_VALUE_RATIO, DoubleFormat.DOUBLE5),
  MARKET_CAP_TO_COMMON_EQUITY_RATIO(FundamentalTypeGuiName.MARKET_CAP_TO_COMMON_EQUITY_RATIO_ROW,
      FundamentalTypeGuiName.MARKET_CAP_TO_COMMON_EQUITY_RATIO_COL, DoubleFormat.DOUBLE5),
  DIVIDEND_YIELD(FundamentalTypeGuiName.DIVIDEND_YIELD, DoubleFormat.DOUBLE5),
  DIVIDEND_PAYOUT_PER_SHARE(FundamentalTypeGuiName.DIVIDEND_PAYOUT_PER_SHARE_ROW, FundamentalTypeGuiName.DIVIDEND_PAYOUT_PER_SHARE_COL, DoubleFormat.DOUBLE5),

  TOTAL_SHARES_OUTSTANDING(FundamentalTypeGuiName.TOTAL_SHARES_OUTSTANDING, DoubleFormat.INTEGER_SEPARATORS),
  MARKET_CAP(FundamentalTypeGuiName.MARKET_CAP, DoubleFormat.MARKET_CAP),

  /**
   * Passing false then true leaves reportedQuarterly off and turns supports3YearAvg on. These five
   * are the only constants with that flag.
   */
  REVENUE(FundamentalTypeGuiName.REVENUE, DoubleFormat.DOUBLE5, false, true),
  NET_INCOME(FundamentalTypeGuiName.NET_INCOME, DoubleFormat.DOUBLE5, false, true),
  EARNINGS_PER_SHARE(FundamentalTypeGuiName.EARNINGS_PER_SHARE, DoubleFormat.DOUBLE5, false, true),
  DIVIDENDS_PER_SHARE(FundamentalTypeGuiName.DIVIDENDS_PER_SHARE, DoubleFormat.DOUBLE5, false, true),
  BOOK_VALUE_PER_SHARE_2(FundamentalTypeGuiName.BOOK_VALUE_PER_SHARE_2_ROW, FundamentalTypeGuiName.BOOK_VALUE_PER_SHARE_2_COL, DoubleFormat.DOUBLE5, false, true),

  /**
   * Single-caption constants get a null format, so getFormat returns null for these twelve.
   */
  COMPANY_NAME(FundamentalTypeGuiName.COMPANY_NAME),
  COMPANY_ADDRESS_STREET(FundamentalTypeGuiName.COMPANY_ADDRESS_STREET),
  COMPANY_ADDRESS_CITY(FundamentalTypeGuiName.COMPANY_ADDRESS_CITY),
  COMPANY_ADDRESS_STATE(FundamentalTypeGuiName.COMPANY_ADDRESS_STATE),
  COMPANY_ADDRESS_ZIP(FundamentalTypeGuiName.COMPANY_ADDRESS_ZIP),
  COMPANY_ADDRESS_NATION(FundamentalTypeGuiName.COMPANY_ADDRESS_NATION),
  COMPANY_WEBSITE(FundamentalTypeGuiName.COMPANY_WEBSITE),
  COMPANY_PHONE(FundamentalTypeGuiName.COMPANY_PHONE),
  COMPANY_BUSINESS_DESCRIPTION(FundamentalTypeGuiName.COMPANY_BUSINESS_DESCRIPTION),
  LAST_ANNUAL_FILING_DATE(FundamentalTypeGuiName.LAST_ANNUAL_FILING_DATE),
  LAST_INTERIM_FILING_DATE(FundamentalTypeGuiName.LAST_INTERIM_FILING_DATE),
  DATE_OF_INCORPORATION(FundamentalTypeGuiName.DATE_OF_INCORPORATION);
  
  /**
   * Both sets are built once in the static block below, after all constants exist, and their
   * getters return them as is.
   */
  private static final Set<FundamentalType> valuesForWatchlistColumns;
  private static final Set<FundamentalType> valuesForScanner;

  static {
    // Every type except MARKET_CAP and TOTAL_SHARES_OUTSTANDING, which is 44 of the 46 constants.
    valuesForWatchlistColumns = EnumSet.complementOf(EnumSet.of(MARKET_CAP, TOTAL_SHARES_OUTSTANDING));
    // Drops the twelve company-profile types plus MARKET_CAP and TOTAL_SHARES_OUTSTANDING, leaving
    // 32. supportsConfiguration rejects exactly these fourteen, so the two agree only while both
    // lists match.
    valuesForScanner = EnumSet.complementOf(EnumSet.of(COMPANY_NAME, COMPANY_ADDRESS_STREET, COMPANY_ADDRESS_CITY,
        COMPANY_ADDRESS_STATE, COMPANY_ADDRESS_ZIP, COMPANY_ADDRESS_NATION, COMPANY_WEBSITE,
        COMPANY_PHONE, COMPANY_BUSINESS_DESCRIPTION, LAST_ANNUAL_FILING_DATE, LAST_INTERIM_FILING_DATE,
        DATE_OF_INCORPORATION, MARKET_CAP, TOTAL_SHARES_OUTSTANDING));
  }

  private final String rowGuiName;
  private final String columnGuiName;
  private final DoubleFormat format;
  private final boolean reportedQuarterly;
  private final boolean supports3YearAvg;

  /**
   * Used for text and date fields: the column caption equals the row caption and the format is
   * null.
   */
  FundamentalType(String guiName) {
    this(guiName, guiName, null);
  }

  FundamentalType(String guiName, DoubleFormat format) {
    this(guiName, guiName, format);
  }

  FundamentalType(String guiName, String columnGuiName, DoubleFormat format) {
    this(guiName, columnGuiName, format, false);
  }

  FundamentalType(String guiName, DoubleFormat format, boolean reportedQuarterly) {
    this(guiName, guiName, format, reportedQuarterly);
  }

  FundamentalType(String guiName, String columnGuiName, DoubleFormat format, boolean reportedQuarterly) {
    this(guiName, columnGuiName, format, reportedQuarterly, false);
  }

  FundamentalType(String guiName, DoubleFormat format, boolean reportedQuarterly, boolean supports3YearAvg) {
    this(guiName, guiName, format, reportedQuarterly, supports3YearAvg);
  }

  /**
   * Every other constructor ends here. Caption, format and flags are stored unchanged, nulls
   * included.
   */
  FundamentalType(String guiName, String columnGuiName, DoubleFormat format, boolean reportedQuarterly, boolean supports3YearAvg) {
    this.rowGuiName = guiName;
    this.columnGuiName = columnGuiName;
    this.format = format;
    this.reportedQuarterly = reportedQuarterly;
    this.supports3YearAvg = supports3YearAvg;
  }

  public String getRowGuiName() {
    return rowGuiName;
  }

  public DoubleFormat getFormat() {
    return format;
  }

  public boolean isReportedQuarterly() {
    return reportedQuarterly;
  }

  public boolean isSupports3YearAvg() {
    return supports3YearAvg;
  }

  public String getColumnGuiName() {
    return columnGuiName;
  }

  /**
   * Walks every group and returns true at the first historical group containing the type. For
   * example, INTEREST_RATE is historical through PROFITABILITY even though its reportedQuarterly
   * flag is false, while REVENUE in GROWTH_RATES is not. A null argument matches no group and
   * yields false.
   */
  public static boolean isHistorical(FundamentalType fundamentalType) {
    for (FundamentalGroup fundamentalGroup : FundamentalGroup.values()) {
      if (fundamentalGroup.isHistorical() && fundamentalGroup.getElements().contains(fundamentalType)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isCompanyProfile(FundamentalType fundamentalType) {
    return FundamentalGroup.COMPANY_PROFILE.getElements().contains(fundamentalType);
  }

  public static boolean isGrowthRate(FundamentalType fundamentalType) {
    return FundamentalGroup.GROWTH_RATES.getElements().contains(fundamentalType);
  }

  /**
   * Only the VALUATION group counts. MARKET_CAP and TOTAL_SHARES_OUTSTANDING sit in
   * VALUATION_TOTAL and return false.
   */
  public static boolean isValuation(FundamentalType fundamentalType) {
    return FundamentalGroup.VALUATION.getElements().contains(fundamentalType);
  }

  /**
   * True for 32 types. The company-profile members and the two valuation totals are excluded,
   * which matches the set built for the scanner.
   */
  public static boolean supportsConfiguration(FundamentalType fundamentalType) {
    return !isCompanyProfile(fundamentalType)
        && fundamentalType != TOTAL_SHARES_OUTSTANDING
        && fundamentalType != MARKET_CAP;
  }

  /**
   * All three date fields are company-profile members, so they also have null formats.
   */
  public static boolean isDateType(FundamentalType fundamentalType) {
    return fundamentalType == LAST_ANNUAL_FILING_DATE
        || fundamentalType == LAST_INTERIM_FILING_DATE
        || fundamentalType == DATE_OF_INCORPORATION;
  }

  /**
   * Returns the shared EnumSet field itself, not a copy.
   */
  public static Set<FundamentalType> getValuesForWatchlistColumns() {
    return valuesForWatchlistColumns;
  }

  public static Set<FundamentalType> getValuesForScanner() {
    return valuesForScanner;
  }

  /**
   * Returns the column caption, so string conversion shows the column label rather than the row
   * label where the two differ.
   */
  @Override
  public String toString() {
    return columnGuiName;
  }
}
