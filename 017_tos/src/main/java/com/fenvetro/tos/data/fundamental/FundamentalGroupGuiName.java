/*
 * Holds the captions for the FundamentalGroup constants, each looked up through LocalizerHook with
 * a resource key and English text. The lookups run once, when this class is first initialized, and
 * the static final strings then stay as resolved at that moment. The class is package-private, so
 * only code in this package reads the captions.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.tos.localizer.LocalizerHook;

class FundamentalGroupGuiName {
  public static final String SHARE_VALUES = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.ShareValues", "Share Values");
  public static final String PROFITABILITY = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.Profitability", "Profitability");
  public static final String ACTIVITY_RATIOS = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.ActivityRatios", "Activity Ratios");
  public static final String FINANCIAL_RATIOS = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.FinancialRatios", "Financial Ratios");
  public static final String VALUATION = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.Valuation", "Valuation");
  /**
   * Referenced by FundamentalGroup.VALUATION_TOTAL under this constant name.
   */
  public static final String VALUATION_TOOLS = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.ValuationTotals", "Valuation totals");
  public static final String GROWTH_RATES = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.GrowthRates", "Growth Rates");
  public static final String COMPANY_PROFILE = LocalizerHook.getString_u(
      "toscommonscannerfeature.data.fundamental.FundamentalGroupGuiName.CompanyProfile", "Company Profile");

  /**
   * A private constructor keeps this constants holder from being instantiated.
   */
  private FundamentalGroupGuiName() {
  }
}
