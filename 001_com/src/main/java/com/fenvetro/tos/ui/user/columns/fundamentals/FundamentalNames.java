/*
 * Turns fundamentals enum constants into display labels: info fields, info periods, history
 * fields, history periods, period types, company profile fields and value types. The labels come
 * either from localized strings looked up in this class or from FieldType names, and they are
 * stored in EnumMaps that a static initializer fills once. Info and history fields each have a row
 * map and a column map. The column map copies the row map and then swaps in shorter labels for a
 * few keys. History period labels depend on annual versus quarterly, and getNameWithPeriod can add
 * a concrete historical period to a label; any lookup of an unmapped key returns null.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.tos.data.fundamental.CompanyProfileField;
import com.fenvetro.tos.data.fundamental.FieldType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoricalPeriod;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodTypeGuiName;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * Holds only static lookups and is never instantiated. Callers read labels through the getters,
 * and nothing is written after class initialization.
 */
public class FundamentalNames {

  /**
   * Each label is resolved once, when the class loads, by passing a localization key and English
   * text to LocalizerHook. A change of locale after loading is therefore not picked up by these
   * constants. These fields are not compile-time constants, so they must stay declared above the
   * static block; declared below it, they would still be null when the maps are filled.
   */
  private static final String PRICE_EARNINGS_RATIO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.PriceEarningsRatio",
          "Price / Earnings Ratio");
  private static final String PRICE_CASH_FLOW_RATIO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.PriceCashFlowRatio",
          "Price / Cash Flow Ratio");
  private static final String PRICE_BOOK_VALUE_RATIO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.PriceBookValueRatio",
          "Price / Book Value Ratio");
  private static final String MARKET_CAP_TO_COMMON_EQUITY_RATIO = LocalizerHook
      .getString_u("userbase.columns.fundamentals.FundamentalNames.MarketCapCommonEquityRatio",
          "Market Capitalization / Common Equity Ratio");
  /**
   * A _COL constant is the column-header variant of a row label. It is used only in the overrides
   * applied to INFO_FIELD_COLUMN_NAME_MAP or HISTORY_FIELD_COLUMN_NAME_MAP.
   */
  private static final String MARKET_CAP_TO_COMMON_EQUITY_RATIO_COL = LocalizerHook.getString_u(
      "userbase.columns.fundamentals.FundamentalNames.MarketCapCommonEquityRatioColumnName",
      "Market Cap / Common Equity Ratio");
  private static final String DIVIDEND_YIELD =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.DividendYield",
          "Dividend Yield");
  private static final String DIVIDEND_YIELD_COL =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.DividendYieldColumnName",
          "Div. Yield");
  private static final String DIVIDEND_PAYOUT_PER_SHARE = LocalizerHook
      .getString_u("userbase.columns.fundamentals.FundamentalNames.DividendPayoutPerShareOfEps",
          "Dividend Payout Per Share (% of EPS)");
  private static final String DIVIDEND_PAYOUT_PER_SHARE_COL = LocalizerHook.getString_u(
      "userbase.columns.fundamentals.FundamentalNames.DividendPayoutPerShareOfEpsColumnName",
      "Div. Payout Per Share (% of EPS)");
  private static final String REVENUE =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.Revenue", "Revenue");
  private static final String NET_INCOME =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.NetIncome", "Net Income");
  private static final String EARNINGS_PER_SHARE =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.EarningsPerShare",
          "Earnings Per Share");
  private static final String DIVIDENDS_PER_SHARE =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.DividendsPerShare",
          "Dividends Per Share");
  private static final String DIVIDENDS_PER_SHARE_COL =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.DividendsPerShareColumnName",
          "Div. Per Share");
  private static final String BOOK_VALUE_PER_SHARE =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.BookValuePerShare",
          "Book Value Per Share");
  /**
   * Used as the column label for InfoField.BOOK_VALUE_PER_SHARE_GROWTH. Its text differs from the
   * row label BOOK_VALUE_PER_SHARE that the same key maps to.
   */
  private static final String BOOK_VALUE_PER_SHARE_COL = LocalizerHook
      .getString_u("userbase.columns.fundamentals.FundamentalNames.BookValuePerShareColumnName",
          "Book Value Per Share Growth");

  /**
   * Used for InfoPeriod.CURRENT, and also returned as is for FundamentalsValueType.CURRENT
   * whatever the period type. CURRENT_ANNUAL and CURRENT_QUARTERLY are the type-specific variants
   * used by the history period maps.
   */
  private static final String CURRENT = LocalizerHook.getString_u(
      "userbase.columns.fundamentals.FundamentalNames.Current", "Current");

  private static final String THREE_YEAR_AVG = LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.ThreeYrAvg", "3yr Avg");

  private static final String FIVE_YEAR_AVG = LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.FiveYrAvg", "5yr Avg");

  /**
   * Shown for InfoPeriod.CHANGE_FROM_AVERAGE, both through getName(InfoPeriod) and through
   * getFundamentalsValueTypeGuiName.
   */
  private static final String GROWTH_RATE_IND = LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.GrowthRateInd", "Growth Rate Ind");

  private static final String DIVIDENDS_PER_SHARE_TTM =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.DividendsPerShareTtm",
          "Dividends Per Share - TTM");
  private static final String DIVIDENDS_PER_SHARE_TTM_COL =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.DividendsPerShareTtmColumn",
          "Div. Per Share - TTM");
  private static final String CASH_FLOW_PER_SHARE =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.CashFlowPerShare",
          "Cash Flow Per Share");
  private static final String DIVIDEND_PAYOUT_OF_EARNINGS = LocalizerHook
      .getString_u("userbase.columns.fundamentals.FundamentalNames.DividendPayoutOfEarnings",
          "Dividend Payout (% of Earnings)");
  private static final String DIVIDEND_PAYOUT_OF_EARNINGS_COL = LocalizerHook.getString_u(
      "userbase.columns.fundamentals.FundamentalNames.DividendPayoutOfEarningsColumnName",
      "Div. Payout (% of Earnings)");

  /**
   * The annual history labels from here through FIVE_YEAR_TREND are keyed by the same
   * HistoryPeriod constants as the quarterly labels below. Choosing between the two sets happens
   * only in getName(HistoryPeriod, HistoryPeriodType).
   */
  private static final String CURRENT_ANNUAL =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.CurrentAnnual",
          "Current (Annual)");

  private static final String YOY_PERCENT =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.YoY", "YoY%");

  private static final String ONE_YEAR_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.OneYearAgo", "1Y Ago");

  private static final String TWO_YEAR_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.TwoYearAgo", "2Y Ago");

  private static final String THREE_YEAR_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.ThreeYearAgo", "3Y Ago");

  private static final String FOUR_YEAR_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.FourYearAgo", "4Y Ago");

  private static final String FIVE_YEAR_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.FiveYearAgo", "5Y Ago");

  private static final String FIVE_YEAR_TREND =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.YearTrend", "5Y Trend");

  private static final String CURRENT_QUARTERLY =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.CurrentQuarterly",
          "Current (Quarterly)");

  private static final String QOQ_PERCENT =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.QoQ", "QoQ%");

  private static final String ONE_QUARTER_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.OneQuarterAgo", "1Q Ago");

  private static final String TWO_QUARTER_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.TwoQuarterAgo", "2Q Ago");

  private static final String THREE_QUARTER_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.ThreeQuarterAgo", "3Q Ago");

  private static final String FOUR_QUARTER_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.FourQuarterAgo", "4Q Ago");

  private static final String FIVE_QUARTER_AGO =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.FiveQuarterAgo", "5Q Ago");

  private static final String FIVE_QUARTER_TREND =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.FiveQuarterTrend", "5Q Trend");

  private static final String COMPANY_BUSINESS_DESCRIPTION =
      LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalNames.CompanyBusinessDescription",
          "Company Business Description");

  /**
   * Private so the class cannot be instantiated, because every member is static.
   */
  private FundamentalNames() {

  }

  /**
   * Created at its declaration, unlike the other maps, which the static block assigns. This is
   * safe only because this initializer runs before the block, which follows textual order.
   */
  private static final Map<InfoField, String> INFO_FIELD_ROW_NAME_MAP = new EnumMap<>(InfoField.class);
  private static final Map<InfoField, String> INFO_FIELD_COLUMN_NAME_MAP;
  private static final Map<InfoPeriod, String> INFO_PERIOD_MAP;
  private static final Map<HistoryField, String> HISTORY_FIELD_ROW_NAME_MAP;
  private static final Map<HistoryField, String> HISTORY_FIELD_COLUMN_NAME_MAP;
  private static final Map<HistoryPeriod, String> HISTORY_PERIOD_ANNUAL_MAP;
  private static final Map<HistoryPeriod, String> HISTORY_PERIOD_QUARTERLY_MAP;
  private static final Map<HistoryPeriodType, String> HISTORY_PERIOD_TYPE_MAP;
  private static final Map<CompanyProfileField, String> COMPANY_PROFILE_FIELD_MAP;

  static {
    // Every key mapped here also appears in the column map, because the column map is copied from
    // this one after these puts.
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.PRICE_TO_EARNINGS_RATIO, PRICE_EARNINGS_RATIO);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.PRICE_TO_CASH_FLOW_RATIO, PRICE_CASH_FLOW_RATIO);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.PRICE_TO_BOOK_VALUE_RATIO, PRICE_BOOK_VALUE_RATIO);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.MARKET_CAP_TO_COMMON_EQUITY_RATIO, MARKET_CAP_TO_COMMON_EQUITY_RATIO);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.DIVIDEND_YIELD, DIVIDEND_YIELD);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.DIVIDEND_PAYOUT_PER_SHARE, DIVIDEND_PAYOUT_PER_SHARE);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.REVENUE, REVENUE);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.NET_INCOME, NET_INCOME);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.EARNINGS_PER_SHARE, EARNINGS_PER_SHARE);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.DIVIDENDS_PER_SHARE, DIVIDENDS_PER_SHARE);
    INFO_FIELD_ROW_NAME_MAP.put(InfoField.BOOK_VALUE_PER_SHARE_GROWTH, BOOK_VALUE_PER_SHARE);

    // exclusions for column fundamental names
    INFO_FIELD_COLUMN_NAME_MAP = new EnumMap<>(INFO_FIELD_ROW_NAME_MAP);
    // The EnumMap copy constructor gives the column map its own entries, so these puts replace
    // labels only in the column map and leave row lookups unchanged. Keys that are not overridden,
    // such as PRICE_TO_EARNINGS_RATIO, keep the row label in both maps.
    INFO_FIELD_COLUMN_NAME_MAP.put(InfoField.MARKET_CAP_TO_COMMON_EQUITY_RATIO,
        MARKET_CAP_TO_COMMON_EQUITY_RATIO_COL);
    INFO_FIELD_COLUMN_NAME_MAP.put(InfoField.DIVIDEND_YIELD, DIVIDEND_YIELD_COL);
    INFO_FIELD_COLUMN_NAME_MAP.put(InfoField.DIVIDEND_PAYOUT_PER_SHARE, DIVIDEND_PAYOUT_PER_SHARE_COL);
    INFO_FIELD_COLUMN_NAME_MAP.put(InfoField.DIVIDENDS_PER_SHARE, DIVIDENDS_PER_SHARE_COL);
    INFO_FIELD_COLUMN_NAME_MAP.put(InfoField.BOOK_VALUE_PER_SHARE_GROWTH, BOOK_VALUE_PER_SHARE_COL);

    // Maps the four info periods to their labels. getFundamentalsValueTypeGuiName reuses three of
    // them for the average and change-from-average value types.
    INFO_PERIOD_MAP = new EnumMap<>(InfoPeriod.class);
    INFO_PERIOD_MAP.put(InfoPeriod.CURRENT, CURRENT);
    INFO_PERIOD_MAP.put(InfoPeriod.AVERAGE_3_YEARS, THREE_YEAR_AVG);
    INFO_PERIOD_MAP.put(InfoPeriod.AVERAGE_5_YEARS, FIVE_YEAR_AVG);
    INFO_PERIOD_MAP.put(InfoPeriod.CHANGE_FROM_AVERAGE, GROWTH_RATE_IND);
    HISTORY_FIELD_ROW_NAME_MAP = new EnumMap<>(HistoryField.class);
    // Most history row labels come from the matching FieldType name, so FieldType is initialized
    // while this block runs. Only DIVIDENDS_PER_SHARE_TTM, CASH_FLOW_PER_SHARE_CURRENT and
    // DIVIDEND_PAYOUT use labels from this class.
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.EARNINGS_PER_SHARE_TTM, FieldType.EARNINGS_PER_SHARE_TTM.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.DIVIDENDS_PER_SHARE_TTM, DIVIDENDS_PER_SHARE_TTM);
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.BOOK_VALUE_PER_SHARE, FieldType.BOOK_VALUE_PER_SHARE.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.CASH_FLOW_PER_SHARE_CURRENT, CASH_FLOW_PER_SHARE);
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.FREE_CASH_FLOW_PER_SHARE,
        FieldType.FREE_CASH_FLOW_PER_SHARE.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.SALES_PER_SHARE, FieldType.SALES_PER_SHARE.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.RETURN_ON_EQUITY, FieldType.RETURN_ON_EQUITY.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.RETURN_ON_ASSETS, FieldType.RETURN_ON_ASSETS.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.GROSS_PROFIT_MARGIN, FieldType.GROSS_PROFIT_MARGIN.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.OPERATING_PROFIT_MARGIN,
        FieldType.OPERATING_PROFIT_MARGIN.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.TAX_RATE, FieldType.TAX_RATE.getName());
    // The key and the FieldType constant differ here: HistoryField.INTEREST_RATE takes the label
    // of FieldType.INTEREST_RATE_ESTIMATED_AVG.
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.INTEREST_RATE,
        FieldType.INTEREST_RATE_ESTIMATED_AVG.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.NET_PROFIT_MARGIN, FieldType.NET_PROFIT_MARGIN.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.TOTAL_ASSET_TURNOVER, FieldType.TOTAL_ASSET_TURNOVER.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.INVENTORY_TURNOVER, FieldType.INVENTORY_TURNOVER.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.LONG_TERM_DEBT_TO_CAPITAL,
        FieldType.LONG_TERM_DEBT_TO_CAPITAL.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.FINANCIAL_LEVERAGE, FieldType.FINANCIAL_LEVERAGE.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.FIXED_CHARGE_COVERAGE_RATIO,
        FieldType.FIXED_CHARGE_COVERAGE_RATIO.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.DIVIDEND_PAYOUT, DIVIDEND_PAYOUT_OF_EARNINGS);
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.QUICK_RATIO, FieldType.QUICK_RATIO.getName());
    HISTORY_FIELD_ROW_NAME_MAP.put(HistoryField.CURRENT_RATIO, FieldType.CURRENT_RATIO.getName());

    // exclusions for column fundamental names
    HISTORY_FIELD_COLUMN_NAME_MAP = new EnumMap<>(HISTORY_FIELD_ROW_NAME_MAP);
    // Only two history fields get a different column label. All the others share their row label
    // through the copy above.
    HISTORY_FIELD_COLUMN_NAME_MAP.put(HistoryField.DIVIDENDS_PER_SHARE_TTM, DIVIDENDS_PER_SHARE_TTM_COL);
    HISTORY_FIELD_COLUMN_NAME_MAP.put(HistoryField.DIVIDEND_PAYOUT, DIVIDEND_PAYOUT_OF_EARNINGS_COL);

    // Both period maps receive the same eight HistoryPeriod keys, so a key has either a label in
    // both maps or a label in neither.
    HISTORY_PERIOD_ANNUAL_MAP = new EnumMap<>(HistoryPeriod.class);
    HISTORY_PERIOD_QUARTERLY_MAP = new EnumMap<>(HistoryPeriod.class);

    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.CURRENT, CURRENT_ANNUAL);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.OVER_PREVIOUS, YOY_PERCENT);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.HISTORY_1, ONE_YEAR_AGO);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.HISTORY_2, TWO_YEAR_AGO);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.HISTORY_3, THREE_YEAR_AGO);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.HISTORY_4, FOUR_YEAR_AGO);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.HISTORY_5, FIVE_YEAR_AGO);
    HISTORY_PERIOD_ANNUAL_MAP.put(HistoryPeriod.HISTORY_TREND, FIVE_YEAR_TREND);

    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.CURRENT, CURRENT_QUARTERLY);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.OVER_PREVIOUS, QOQ_PERCENT);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.HISTORY_1, ONE_QUARTER_AGO);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.HISTORY_2, TWO_QUARTER_AGO);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.HISTORY_3, THREE_QUARTER_AGO);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.HISTORY_4, FOUR_QUARTER_AGO);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.HISTORY_5, FIVE_QUARTER_AGO);
    HISTORY_PERIOD_QUARTERLY_MAP.put(HistoryPeriod.HISTORY_TREND, FIVE_QUARTER_TREND);

    HISTORY_PERIOD_TYPE_MAP = new EnumMap<>(HistoryPeriodType.class);
    // The values are taken directly from HistoryPeriodTypeGuiName constants, not looked up through
    // LocalizerHook here.
    HISTORY_PERIOD_TYPE_MAP.put(HistoryPeriodType.ANNUAL, HistoryPeriodTypeGuiName.ANNUAL);
    HISTORY_PERIOD_TYPE_MAP.put(HistoryPeriodType.QUARTERLY, HistoryPeriodTypeGuiName.QUARTERLY);

    // Only COMPANY_BUSINESS_DESCRIPTION uses a label from this class. Every other profile field
    // takes the name of the matching FieldType constant.
    COMPANY_PROFILE_FIELD_MAP = new EnumMap<>(CompanyProfileField.class);
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_NAME, FieldType.COMPANY_NAME.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_ADDRESS_STREET,
        FieldType.COMPANY_ADDRESS_STREET.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_ADDRESS_CITY,
        FieldType.COMPANY_ADDRESS_CITY.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_ADDRESS_STATE,
        FieldType.COMPANY_ADDRESS_STATE.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_ADDRESS_ZIP, FieldType.COMPANY_ADDRESS_ZIP.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_ADDRESS_NATION,
        FieldType.COMPANY_ADDRESS_NATION.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_WEBSITE, FieldType.COMPANY_WEBSITE.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_PHONE, FieldType.COMPANY_PHONE.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.COMPANY_BUSINESS_DESCRIPTION, COMPANY_BUSINESS_DESCRIPTION);
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.LAST_ANNUAL_FILING_DATE,
        FieldType.LAST_ANNUAL_FILLING_DATE.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.LAST_INTERIM_FILING_DATE,
        FieldType.LAST_INTERIM_FILLING_DATE.getName());
    COMPANY_PROFILE_FIELD_MAP.put(CompanyProfileField.DATE_OF_INCORPORATION,
        FieldType.DATE_OF_INCORPORATION.getName());
  }

  /**
   * Returns null for any InfoField that is not put into the row map above.
   */
  public static String getRowName(InfoField field) {
    return INFO_FIELD_ROW_NAME_MAP.get(field);
  }
  /**
   * Has the same key set as getRowName(InfoField), because the column map starts as a copy of the
   * row map. It differs only for the five overridden fields.
   */
  public static String getColumnName(InfoField field) {
    return INFO_FIELD_COLUMN_NAME_MAP.get(field);
  }

  /**
   * Returns null for an InfoPeriod that is not mapped.
   */
  public static String getName(InfoPeriod field) {
    return INFO_PERIOD_MAP.get(field);
  }

  /**
   * Returns null for any HistoryField that is not put into the row map.
   */
  public static String getRowName(HistoryField field) {
    return HISTORY_FIELD_ROW_NAME_MAP.get(field);
  }

  /**
   * Same key set as getRowName(HistoryField). Only DIVIDENDS_PER_SHARE_TTM and DIVIDEND_PAYOUT
   * return a different label.
   */
  public static String getColumnName(HistoryField field) {
    return HISTORY_FIELD_COLUMN_NAME_MAP.get(field);
  }

  /**
   * Year-based label: for example, HISTORY_3 gives the "3Y Ago" text.
   */
  public static String getAnnualName(HistoryPeriod field) {
    return HISTORY_PERIOD_ANNUAL_MAP.get(field);
  }

  /**
   * Quarter-based label: for example, HISTORY_3 gives the "3Q Ago" text.
   */
  public static String getQuarterlyName(HistoryPeriod field) {
    return HISTORY_PERIOD_QUARTERLY_MAP.get(field);
  }

  /**
   * Only QUARTERLY selects the quarterly map; ANNUAL and a null type both fall through to the
   * annual map. For example, HISTORY_2 gives the "2Q Ago" text with QUARTERLY and the "2Y Ago"
   * text with null.
   */
  public static String getName(HistoryPeriod period, HistoryPeriodType type) {
    return type == HistoryPeriodType.QUARTERLY ? getQuarterlyName(period) : getAnnualName(period);
  }

  /**
   * When a concrete historical period can be resolved, shortMode returns just that period's full
   * string, and otherwise the label and period are joined with " - ". For example, HISTORY_1 with
   * QUARTERLY and shortMode false gives the "1Q Ago" text, " - ", then the period text. When no
   * period can be resolved, the plain getName label is returned. That label is computed eagerly as
   * the orElse argument, even when the mapped branch is used.
   */
  public static String getNameWithPeriod(HistoryPeriod period, HistoryPeriodType type, boolean shortMode) {
    return getFundamentalsHistoricalPeriod(period, type)
        .map(p -> shortMode ? p.toFullString() : getName(period, type) + " - " + p.toFullString())
        .orElse(getName(period, type));
  }

  /**
   * Resolves a period only when the HistoryPeriod reports it is historical and a type is given.
   * The type turns getDepthInHistory into a concrete period that many steps before the current
   * one. Because Optional.of is used, a null from getPeriodFromNumberBeforeCurrent would throw
   * NullPointerException rather than yield an empty Optional. A null period also throws, since
   * isHistorical is called on it first.
   */
  private static Optional<HistoricalPeriod> getFundamentalsHistoricalPeriod(HistoryPeriod period, HistoryPeriodType type) {
    return period.isHistorical() && type != null ? Optional.of(type.getPeriodFromNumberBeforeCurrent(period.getDepthInHistory())) : Optional.empty();
  }

  /**
   * Returns the HistoryPeriodTypeGuiName text for ANNUAL or QUARTERLY, and null for anything else.
   */
  public static String getName(HistoryPeriodType field) {
    return HISTORY_PERIOD_TYPE_MAP.get(field);
  }

  /**
   * Returns null for a CompanyProfileField that is not mapped in the static block.
   */
  public static String getName(CompanyProfileField field) {
    return COMPANY_PROFILE_FIELD_MAP.get(field);
  }

  /**
   * Switching on a null value throws NullPointerException, and any constant not listed returns
   * null through the default branch. CURRENT returns the plain CURRENT label and ignores the
   * period type. The HISTORY_n cases go through getName with the type, so a null type gives the
   * annual label. The three average cases ignore the period type and use the info period labels.
   */
  public static String getFundamentalsValueTypeGuiName(FundamentalsValueType value, HistoryPeriodType period) {
    switch (value) {
    case CURRENT:
      return CURRENT;
    case HISTORY_1:
      return getName(HistoryPeriod.HISTORY_1, period);
    case HISTORY_2:
      return getName(HistoryPeriod.HISTORY_2, period);
    case HISTORY_3:
      return getName(HistoryPeriod.HISTORY_3, period);
    case HISTORY_4:
      return getName(HistoryPeriod.HISTORY_4, period);
    case HISTORY_5:
      return getName(HistoryPeriod.HISTORY_5, period);
    case HISTORY_TREND:
      // shortMode is true for both the trend and over-previous cases. If the period resolves to a
      // concrete historical period, only that period's full string is returned, without the trend
      // or YoY/QoQ label; otherwise the plain label is returned.
      return getNameWithPeriod(HistoryPeriod.HISTORY_TREND, period, true);
    case OVER_PREVIOUS:
      return getNameWithPeriod(HistoryPeriod.OVER_PREVIOUS, period, true);
    case AVERAGE_3_YEARS:
      return getName(InfoPeriod.AVERAGE_3_YEARS);
    case AVERAGE_5_YEARS:
      return getName(InfoPeriod.AVERAGE_5_YEARS);
    case CHANGE_FROM_AVERAGE:
      return getName(InfoPeriod.CHANGE_FROM_AVERAGE);
    default:
      return null;
    }
  }



}
