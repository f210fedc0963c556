/*
 * Holds one fundamentals history row as plain final fields. The constructor reads the symbol, the
 * reporting period code, the year, the quarter and 21 per-share and ratio figures from a
 * FundamentalHistoryRecord at the row a RecordCursor points to, and nothing changes after that.
 * Readers reach the values only through the IFundamentalHistoryData getters, and
 * FundamentalsHistoryContainer picks one of them for each FundamentalType. getTimePeriodKey joins
 * year, quarter and code into the key FundamentalsHistoryCache uses to replace a symbol's rows,
 * and toString prints every field through TO_STRING_FORMAT.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;

import org.jetbrains.annotations.NonNls;

public class FundamentalHistoryData implements IFundamentalHistoryData {
  /**
   * Printed with %s in toString, so a null symbol shows as the text null rather than failing.
   */
  private final String symbolName;
  /**
   * Reporting period code. FundamentalsHistoryContainer reads "0" as current, "A" and "B" as
   * annual and restated annual, and "Q" and "C" as quarterly and restated quarterly; it ignores
   * any other value, null included.
   */
  private final String reportingPeriod;
  /**
   * Year and quarter choose the history slot in FundamentalsHistoryContainer: annual rows use only
   * the year, and quarterly rows use both.
   */
  private final int year;
  private final int quarter;
  /**
   * FundamentalsHistoryContainer reads a NaN in this or any double field below as no value for
   * that FundamentalType, and then looks at the original row or an older period instead.
   */
  private final double earningsPerShareTtm;
  private final double dividendsPerShareTtm;
  private final double bookValuePerShare;
  private final double cashFlowPerShareCurrent;
  private final double freeCashFlowPerShare;
  private final double salesPerShare;
  private final double returnOnEquity;
  private final double returnOnAssets;
  private final double grossProfitMargin;
  private final double operatingProfitMargin;
  private final double taxRate;
  private final double interestRate;
  private final double netProfitMargin;
  private final double totalAssetTurnover;
  private final double inventoryTurnover;
  private final double longTermDebtToCapital;
  private final double financialLeverage;
  private final double fixedChargeCoverageRatio;
  private final double dividendPayout;
  private final double quickRatio;
  private final double currentRatio;

  /**
   * Holds 25 placeholders in field order: two %s, two %d for the int year and quarter, then 21 %f.
   * toString passes its arguments in the same order, so adding a field means changing both, or
   * String.format throws on a missing argument or a type mismatch.
   */
  @NonNls
  public static final String TO_STRING_FORMAT = "FundamentalHistoryData{" +
      "symbolName='%s', reportingPeriod='%s', year=%d, quarter=%d, earningsPerShareTtm=%f, dividendsPerShareTtm=%f, " +
      "bookValuePerShare=%f, cashFlowPerShareCurrent=%f, freeCashFlowPerShare=%f, salesPerShare=%f, " +
      "returnOnEquity=%f, returnOnAssets=%f, grossProfitMargin=%f, operatingProfitMargin=%f, taxRate=%f, " +
      "interestRate=%f, netProfitMargin=%f, totalAssetTurnover=%f, inventoryTurnover=%f, longTermDebtToCapital=%f, " +
      "financialLeverage=%f, fixedChargeCoverageRatio=%f, dividendPayout=%f, quickRatio=%f, currentRatio=%f}";

  /**
   * Reads every field once, from the row cur is on when the constructor runs, so the cursor has to
   * be placed first. Each value is stored in a final field, so later cursor moves leave this
   * object unchanged.
   */
  public FundamentalHistoryData(FundamentalHistoryRecord rec, RecordCursor cur) {
    this.symbolName = rec.getSymbolName(cur);
    this.reportingPeriod = rec.getReportingPeriod(cur);
    this.year = rec.getYear(cur);
    this.quarter = rec.getQuarter(cur);
    this.earningsPerShareTtm = rec.getEarningsPerShareTTM(cur);
    this.dividendsPerShareTtm = rec.getDividendsPerShareTTM(cur);
    this.bookValuePerShare = rec.getBookValuePerShare(cur);
    this.cashFlowPerShareCurrent = rec.getCashFlowPerShareCurrent(cur);
    this.freeCashFlowPerShare = rec.getFreeCashFlowPerShare(cur);
    this.salesPerShare = rec.getSalesPerShare(cur);
    this.returnOnEquity = rec.getReturnOnEquity(cur);
    this.returnOnAssets = rec.getReturnOnAssets(cur);
    this.grossProfitMargin = rec.getGrossProfitMargin(cur);
    this.operatingProfitMargin = rec.getOperatingProfitMargin(cur);
    this.taxRate = rec.getTaxRate(cur);
    this.interestRate = rec.getInterestRate(cur);
    this.netProfitMargin = rec.getNetProfitMargin(cur);
    this.totalAssetTurnover = rec.getTotalAssetTurnover(cur);
    this.inventoryTurnover = rec.getInventoryTurnover(cur);
    this.longTermDebtToCapital = rec.getLongTermDebtTOCapital(cur);
    this.financialLeverage = rec.getFinancialLeverage(cur);
    this.fixedChargeCoverageRatio = rec.getFixedChargeCoverageRatio(cur);
    this.dividendPayout = rec.getDividendPayout(cur);
    this.quickRatio = rec.getQuickRatio(cur);
    this.currentRatio = rec.getCurrentRatio(cur);
  }

  @Override
  public String getSymbolName() {
    return symbolName;
  }

  @Override
  public String getReportingPeriod() {
    return reportingPeriod;
  }

  @Override
  public int getYear() {
    return year;
  }

  @Override
  public int getQuarter() {
    return quarter;
  }

  @Override
  public double getEarningsPerShareTtm() {
    return earningsPerShareTtm;
  }

  @Override
  public double getDividendsPerShareTtm() {
    return dividendsPerShareTtm;
  }

  @Override
  public double getBookValuePerShare() {
    return bookValuePerShare;
  }

  @Override
  public double getCashFlowPerShareCurrent() {
    return cashFlowPerShareCurrent;
  }

  @Override
  public double getFreeCashFlowPerShare() {
    return freeCashFlowPerShare;
  }

  @Override
  public double getSalesPerShare() {
    return salesPerShare;
  }

  @Override
  public double getReturnOnEquity() {
    return returnOnEquity;
  }

  @Override
  public double getReturnOnAssets() {
    return returnOnAssets;
  }

  @Override
  public double getGrossProfitMargin() {
    return grossProfitMargin;
  }

  @Override
  public double getOperatingProfitMargin() {
    return operatingProfitMargin;
  }

  @Override
  public double getTaxRate() {
    return taxRate;
  }

  @Override
  public double getInterestRate() {
    return interestRate;
  }

  @Override
  public double getNetProfitMargin() {
    return netProfitMargin;
  }

  @Override
  public double getTotalAssetTurnover() {
    return totalAssetTurnover;
  }

  @Override
  public double getInventoryTurnover() {
    return inventoryTurnover;
  }

  @Override
  public double getLongTermDebtToCapital() {
    return longTermDebtToCapital;
  }

  @Override
  public double getFinancialLeverage() {
    return financialLeverage;
  }

  @Override
  public double getFixedChargeCoverageRatio() {
    return fixedChargeCoverageRatio;
  }

  @Override
  public double getDividendPayout() {
    return dividendPayout;
  }

  @Override
  public double getQuickRatio() {
    return quickRatio;
  }

  @Override
  public double getCurrentRatio() {
    return currentRatio;
  }

  /**
   * Joins the decimal year, the quarter and the period code with no separator, so year 7, quarter
   * 3 and code "C" give "73C". Rows that differ only in code get separate entries in
   * FundamentalsHistoryCache.
   */
  @Override
  public String getTimePeriodKey() {
    // A null code becomes the empty string so the key never ends in the text null: year 7, quarter
    // 2 and a null code give "72".
    String period = reportingPeriod != null ? reportingPeriod : "";
    return Integer.toString(year) + Integer.toString(quarter) + period;
  }

  @Override
  public String toString() {
    // Uses the default locale, so the decimal separator in the %f values can differ between
    // machines; NaN fields print as NaN.
    return String.format(TO_STRING_FORMAT, symbolName, reportingPeriod, year, quarter, earningsPerShareTtm,
        dividendsPerShareTtm, bookValuePerShare, cashFlowPerShareCurrent, freeCashFlowPerShare, salesPerShare,
        returnOnEquity, returnOnAssets, grossProfitMargin, operatingProfitMargin, taxRate, interestRate,
        netProfitMargin, totalAssetTurnover, inventoryTurnover, longTermDebtToCapital, financialLeverage,
        fixedChargeCoverageRatio, dividendPayout, quickRatio, currentRatio);
  }
}
