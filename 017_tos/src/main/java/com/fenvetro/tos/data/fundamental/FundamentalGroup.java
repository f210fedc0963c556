/*
 * Sorts every FundamentalType constant into named display groups, each with a localized caption
 * and a flag saying whether its values are historical. As listed here, each type sits in exactly
 * one group. FundamentalType.isHistorical scans all groups, while its company-profile, growth-rate
 * and valuation checks read the element list of a single group, so moving a type between groups
 * changes those answers.
 */
package com.fenvetro.tos.data.fundamental;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public  enum FundamentalGroup {
  /**
   * Arguments are the caption, the historical flag, then the member types in display order. The
   * first four groups are the only ones marked historical.
   */
  SHARE_VALUES(FundamentalGroupGuiName.SHARE_VALUES, true,
      FundamentalType.EARNINGS_PER_SHARE_TTM,
      FundamentalType.DIVIDENDS_PER_SHARE_TTM,
      FundamentalType.BOOK_VALUE_PER_SHARE,
      FundamentalType.CASH_FLOW_PER_SHARE_CURRENT,
      FundamentalType.FREE_CASH_FLOW_PER_SHARE,
      FundamentalType.SALES_PER_SHARE),
  PROFITABILITY(FundamentalGroupGuiName.PROFITABILITY, true,
      FundamentalType.RETURN_ON_EQUITY,
      FundamentalType.RETURN_ON_ASSETS,
      FundamentalType.GROSS_PROFIT_MARGIN,
      FundamentalType.OPERATING_PROFIT_MARGIN,
      FundamentalType.TAX_RATE,
      FundamentalType.INTEREST_RATE,
      FundamentalType.NET_PROFIT_MARGIN),
  ACTIVITY_RATIOS(FundamentalGroupGuiName.ACTIVITY_RATIOS, true,
      FundamentalType.TOTAL_ASSET_TURNOVER,
      FundamentalType.INVENTORY_TURNOVER),
  FINANCIAL_RATIOS(FundamentalGroupGuiName.FINANCIAL_RATIOS, true,
      FundamentalType.LONG_TERM_DEBT_TO_CAPITAL,
      FundamentalType.FINANCIAL_LEVERAGE,
      FundamentalType.FIXED_CHARGE_COVERAGE_RATIO,
      FundamentalType.DIVIDEND_PAYOUT,
      FundamentalType.QUICK_RATIO,
      FundamentalType.CURRENT_RATIO),
  VALUATION(FundamentalGroupGuiName.VALUATION, false,
      FundamentalType.PRICE_TO_EARNINGS_RATIO,
      FundamentalType.PRICE_TO_CASH_FLOW_RATIO,
      FundamentalType.PRICE_TO_BOOK_VALUE_RATIO,
      FundamentalType.MARKET_CAP_TO_COMMON_EQUITY_RATIO,
      FundamentalType.DIVIDEND_YIELD,
      FundamentalType.DIVIDEND_PAYOUT_PER_SHARE),
  /**
   * Its caption comes from the VALUATION_TOOLS constant. Its two types are the ones
   * FundamentalType leaves out of watchlist columns and out of configuration.
   */
  VALUATION_TOTAL(FundamentalGroupGuiName.VALUATION_TOOLS, false,
      FundamentalType.TOTAL_SHARES_OUTSTANDING,
      FundamentalType.MARKET_CAP),
  GROWTH_RATES(FundamentalGroupGuiName.GROWTH_RATES, false,
      FundamentalType.REVENUE,
      FundamentalType.NET_INCOME,
      FundamentalType.EARNINGS_PER_SHARE,
      FundamentalType.DIVIDENDS_PER_SHARE,
      FundamentalType.BOOK_VALUE_PER_SHARE_2),
  COMPANY_PROFILE(FundamentalGroupGuiName.COMPANY_PROFILE, false,
      FundamentalType.COMPANY_NAME,
      FundamentalType.COMPANY_ADDRESS_STREET,
      FundamentalType.COMPANY_ADDRESS_CITY,
      FundamentalType.COMPANY_ADDRESS_STATE,
      FundamentalType.COMPANY_ADDRESS_ZIP,
      FundamentalType.COMPANY_ADDRESS_NATION,
      FundamentalType.COMPANY_WEBSITE,
      FundamentalType.COMPANY_PHONE,
      FundamentalType.COMPANY_BUSINESS_DESCRIPTION,
      FundamentalType.LAST_ANNUAL_FILING_DATE,
      FundamentalType.LAST_INTERIM_FILING_DATE,
      FundamentalType.DATE_OF_INCORPORATION);

  /**
   * Resolved once through FundamentalGroupGuiName when that class initializes.
   */
  private final String guiName;
  private final List<FundamentalType> elements;
  /**
   * Read by FundamentalType.isHistorical: a type counts as historical when any group holding it
   * has this flag set.
   */
  private final boolean isHistorical;

  FundamentalGroup(String guiName, boolean isHistorical, FundamentalType... elements) {
    this.guiName = guiName;
    this.isHistorical = isHistorical;
    // Arrays.asList wraps the varargs array, which only this constructor holds. The unmodifiable
    // view fixes the element list, and mutators on it throw UnsupportedOperationException.
    this.elements = Collections.unmodifiableList(Arrays.asList(elements));
  }

  public String getGuiName() {
    return guiName;
  }

  /**
   * Returns the shared list in declaration order. Calling contains on it is a linear scan, which
   * is what the FundamentalType classifiers rely on.
   */
  public List<FundamentalType> getElements() {
    return elements;
  }

  public boolean isHistorical() {
    return isHistorical;
  }
}
