/*
 * Read-only view of one fundamentals history row: symbol, reporting period code, year, quarter, 21
 * figures as doubles, and a key. FundamentalsHistoryContainer reads the figures through it for
 * each FundamentalType, and FundamentalsHistoryCache stores rows by the key.
 */
package com.fenvetro.tos.data.fundamentals;

public interface IFundamentalHistoryData {

  String getSymbolName();

  String getReportingPeriod();

  int getYear();

  int getQuarter();

  double getEarningsPerShareTtm();

  double getDividendsPerShareTtm();

  double getBookValuePerShare();

  double getCashFlowPerShareCurrent();

  double getFreeCashFlowPerShare();

  double getSalesPerShare();

  double getReturnOnEquity();

  double getReturnOnAssets();

  double getGrossProfitMargin();

  double getOperatingProfitMargin();

  double getTaxRate();

  double getInterestRate();

  double getNetProfitMargin();

  double getTotalAssetTurnover();

  double getInventoryTurnover();

  double getLongTermDebtToCapital();

  double getFinancialLeverage();

  double getFixedChargeCoverageRatio();

  double getDividendPayout();

  double getQuickRatio();

  double getCurrentRatio();

  String getTimePeriodKey();
}
