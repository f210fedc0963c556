/*
 * Builds the Swing view of the forex yearly summary report: an Equity Summary title and a
 * two-column table, then an Activity Summary title and a four-column table per currency pair,
 * stacked one per row. A separate disclaimer component is built as well. getMainData is the entry
 * point; the private static builders read FxYearlySummaryReportData and return new panels, and
 * addTransactionRecordToTable writes one activity row at a time. Formatting and border helpers
 * come from ForexReportViewConstructor, and label texts are resolved once when the class loads.
 * Each grid wraps after a fixed cell count, so its rows stay aligned only if every row adds
 * exactly that many cells.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxYearlySummaryReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class YearlySummaryViewConstructor extends ForexReportViewConstructor<FxYearlySummaryReportData> {

  /**
   * Shared instance; the class keeps no per-report state, so one object can serve every report.
   */
  protected final static YearlySummaryViewConstructor INSTANCE = new YearlySummaryViewConstructor();

  private static final String EQUITY_SUMMARY = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.EquitySummary", "Equity Summary");

  private static final String ACTIVITY_SUMMARY = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.ActivitySummary", "Activity Summary");
  private static final String CURRENCY_PAIR = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.CurrencyPair", "Currency Pair");
  private static final String SETTLED_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.SettledProfitLoss", "Settled Profit/Loss");
  private static final String UNREALIZED_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.UnrealizedProfitLoss", "Unrealized Profit/Loss");
  private static final String FLOATING_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.FloatingProfitLoss", "Floating Profit/Loss");
  private static final String PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.ProfitLoss", "Profit/Loss");

  private static final String TRANSACTION_DESCRIPTION = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.TransactionDescription", "Transaction Description");
  private static final String AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.Amount", "Amount");
  private static final String BEGINNING_ACCOUNT_EQUITY = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.BeginningAccountEquity", "Beginning Account Equity");
  private static final String ENDING_ACCOUNT_EQUITY = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.EndingAccountEquity", "Ending Account Equity");
  private static final String FINANCING = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.Financing", "Financing");
  private static final String COMMISSIONS_FEES = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.CommissionsFees", "Commissions & Fees");
  private static final String ADJUSTMENTS = LocalizerHook.getString_u("usermonitor.forex.reports.view.YearlySummaryViewConstructor.Adjustments", "Adjustments");

  /**
   * MigLayout constraint strings. CENTER_ALIGN is used as the column alignment, ALIGN_CENTER turns
   * it into the component constraint "align center", and ALIGN_RIGHT right-aligns a single cell.
   */
  @NonNls
  private static final String CENTER_ALIGN = "center";
  @NonNls
  private static final String ALIGN_CENTER = "align " + CENTER_ALIGN;
  @NonNls
  private static final String ALIGN_RIGHT = "align right";

  /**
   * Fixed answers for this report: account info is wanted, user info is not.
   */
  @Override
  public boolean shouldDisplayAccountInfo() {
    return true;
  }

  @Override
  public boolean shouldDisplayUserInfo() {
    return false;
  }

  /**
   * The single column wraps after every component, so the four adds give title, table, title,
   * table from top to bottom. The titles also get "align center" on the component itself, in
   * addition to the centered column.
   */
  @Override
  public Component getMainData(FxYearlySummaryReportData reportData) {
    JPanel layoutHolder = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(1).fill(), new AC().fill().align(CENTER_ALIGN), new AC())), "YearlySummaryViewConstructor.1");
    JLabel equitySummaryLabel = getTitleLabel(EQUITY_SUMMARY);
    JPanel equitySummaryTable = buildEqutySummaryTable(reportData);
    JLabel activitySummaryLabel = getTitleLabel(ACTIVITY_SUMMARY);
    Component activityTable = buildActivityTable(reportData);
    layoutHolder.add(equitySummaryLabel, ALIGN_CENTER);
    layoutHolder.add(equitySummaryTable);
    layoutHolder.add(activitySummaryLabel, ALIGN_CENTER);
    layoutHolder.add(activityTable);
    return layoutHolder;
  }

  /**
   * Overrides the inherited disclaimer. It joins four static texts with newlines, including a
   * trailing newline, into one multiline label whose column count is fixed at 95.
   */
  @Override
  public Component getDisclaimer() {
    final String disclaimer = StaticMessages.DISCLAIMER_YEARLY_TEXT + "\n" +
        StaticMessages.DIFFERENCES_DISCLAIMER + "\n" +
        StaticMessages.REPORTING_PURPOSES_DISCLAIMER + "\n" +
        StaticMessages.ADDITIONAL_DATA_DISCLAIMER + "\n";
    MultilineLabel disclaimerLabel = UIName.set(new MultilineLabel(disclaimer, true), "YearlySummaryViewConstructor.2");
    disclaimerLabel.setColumns(95);
    return disclaimerLabel;
  }

  /**
   * Grid that wraps after 4 cells: a header row, one row per spot transaction added through
   * addTransactionRecordToTable, then a totals row. With no spot transactions the totals row
   * follows the headers directly. Header texts carry the base currency; the values are formatted
   * without it.
   */
  private static Component buildActivityTable(FxYearlySummaryReportData reportData) {
    Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();
    JPanel activitiesTable = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(4).fill(), new AC().fill(), new AC())), "YearlySummaryViewConstructor.3");
    activitiesTable.setBorder(createBorder(activitiesTable));
    Component symbolHeaderLabel = getTableHeaderLabel(CURRENCY_PAIR);
    Component settledPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(SETTLED_PROFIT_LOSS, baseCurrency));
    Component unrealisedPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(UNREALIZED_PROFIT_LOSS, baseCurrency));
    Component floatingPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(FLOATING_PROFIT_LOSS, baseCurrency));
    activitiesTable.add(symbolHeaderLabel);
    activitiesTable.add(settledPlHeaderLabel);
    activitiesTable.add(unrealisedPlHeaderLabel);
    activitiesTable.add(floatingPlHeaderLabel);
    for (FxAccountSummaryReportData.SpotTransaction spotTransaction : reportData.getSpotTransactions()) {
      addTransactionRecordToTable(activitiesTable, spotTransaction);
    }
    // In the totals row the right-aligned label sits under Currency Pair and the three sums fall
    // under their own columns. For example, getSettledPLSum lands under the settled profit/loss
    // header.
    Component plSummaryLabel = getTableHeaderLabel(getLabelWithCurrencySemicolon(PROFIT_LOSS, baseCurrency));
    Component settledPlSum = getTableLabel(getMoneyString(reportData.getSettledPLSum()));
    Component unrealizedPlSum = getTableLabel(getMoneyString(reportData.getUnrealizedPLSum()));
    Component floatingPlSum = getTableLabel(getMoneyString(reportData.getFPLSum()));
    activitiesTable.add(plSummaryLabel, ALIGN_RIGHT);
    activitiesTable.add(settledPlSum);
    activitiesTable.add(unrealizedPlSum);
    activitiesTable.add(floatingPlSum);
    return activitiesTable;
  }

  /**
   * Appends exactly four cells in header order: pair symbol, then settled, unrealized and floating
   * profit/loss. A fifth or missing cell here would shift every following row of the 4-wide grid.
   */
  private static void addTransactionRecordToTable(JPanel activitiesTable, FxAccountSummaryReportData.SpotTransaction spotTransaction) {
    Component symbolHeaderLabel = getTableLabel(spotTransaction.getForexInstrument().getSymbol());
    Component settledPlHeaderLabel = getTableLabel(getMoneyString(spotTransaction.getSettledPl()));
    Component unrealisedPlHeaderLabel = getTableLabel(getMoneyString(spotTransaction.getUnrealizedPl()));
    Component floatingPlHeaderLabel = getTableLabel(getMoneyString(spotTransaction.getFpl()));
    activitiesTable.add(symbolHeaderLabel);
    activitiesTable.add(settledPlHeaderLabel);
    activitiesTable.add(unrealisedPlHeaderLabel);
    activitiesTable.add(floatingPlHeaderLabel);
  }

  /**
   * Two-column grid: the header pair, then five description/amount pairs, giving six rows. Because
   * wrapAfter(2) starts a new row after every second component, the adds must alternate label then
   * value. Only the Amount header names the base currency.
   */
  private static JPanel buildEqutySummaryTable(FxYearlySummaryReportData reportData) {
    Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();
    JPanel equitySummaryTable = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(2).fill(), new AC().fill(), new AC())), "YearlySummaryViewConstructor.4");
    equitySummaryTable.setBorder(createBorder(equitySummaryTable));
    Component transactionDescriptionLabel = getTableHeaderLabel(TRANSACTION_DESCRIPTION);
    Component amountLabel = getTableHeaderLabel(getLabelWithCurrency(AMOUNT, baseCurrency));
    Component beginningAccountBalanceLabel = getTableLabel(BEGINNING_ACCOUNT_EQUITY);
    Component beginningAccountBalance = getTableLabel(getMoneyString(reportData.getBeginningAccountBalance()));
    Component endingAccountBalanceLabel = getTableLabel(ENDING_ACCOUNT_EQUITY);
    Component endingAccountBalance = getTableLabel(getMoneyString(reportData.getEndingAccountBalance()));
    Component financingLabel = getTableLabel(FINANCING);
    Component financing = getTableLabel(getMoneyString(reportData.getFinancingSum()));
    Component comissionsLabel = getTableLabel(COMMISSIONS_FEES);
    Component comissions = getTableLabel(getMoneyString(reportData.getComissionsSum()));
    Component adjustmentsLabel = getTableLabel(ADJUSTMENTS);
    Component adjustments = getTableLabel(getMoneyString(reportData.getAdjustmentsSum()));
    // The order of the adds below is the on-screen row order: headers, then beginning equity,
    // ending equity, financing, commissions and fees, and adjustments.
    equitySummaryTable.add(transactionDescriptionLabel);
    equitySummaryTable.add(amountLabel);
    equitySummaryTable.add(beginningAccountBalanceLabel);
    equitySummaryTable.add(beginningAccountBalance);
    equitySummaryTable.add(endingAccountBalanceLabel);
    equitySummaryTable.add(endingAccountBalance);
    equitySummaryTable.add(financingLabel);
    equitySummaryTable.add(financing);
    equitySummaryTable.add(comissionsLabel);
    equitySummaryTable.add(comissions);
    equitySummaryTable.add(adjustmentsLabel);
    equitySummaryTable.add(adjustments);
    return equitySummaryTable;
  }
}
