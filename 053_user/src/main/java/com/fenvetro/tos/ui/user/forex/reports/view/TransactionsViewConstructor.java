/*
 * Builds the Swing panel for the forex transactions report from an FxTransactionsReportData. The
 * panel stacks a small totals grid, a title, a 15-column transaction grid and a right-aligned
 * disclaimer, one per row. getMainData is the entry point and calls the two private builders,
 * which only read the report data and create new components. Text and number formatting and
 * borders come from helpers inherited from ForexReportViewConstructor, and every label string is
 * resolved once when the class loads. In each grid the MigLayout column or wrap count must match
 * the number of cells added per row, or later cells slide into the wrong columns.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionsReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.Component;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class TransactionsViewConstructor extends ForexReportViewConstructor<FxTransactionsReportData> {

  /**
   * Only instance, since the constructor is private; the object keeps no per-report state, so this
   * one instance is reused for every report.
   */
  static final TransactionsViewConstructor INSTANCE = new TransactionsViewConstructor();
  /**
   * Each label text is looked up by its key once, at class load, with the English text passed as
   * the second argument; being static final, these values do not change afterwards.
   */
  private static final String TRANSACTIONS = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Transactions", "Transactions");

  private static final String PROFIT_LOSS_MAY_FLUCTUATE
      = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.ProfitLossMayFluctuate", "* Profit/Loss may fluctuate prior to settlement due to currency conversion");
  private static final String MTD_SETTLED_PL = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.MtdSettledPl", "MTD Settled PL");
  private static final String YTD_SETTLED_PL = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.YtdSettledPl", "YTD Settled PL");
  private static final String MTD_FEE = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.MtdFee", "MTD Fee");
  private static final String YTD_FEE = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.YtdFee", "YTD Fee");
  private static final String ORDER_ID = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.OrderId", "Order ID");
  private static final String TRADE_DATE_TIME = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.TradeDateTime", "Trade Date/Time");
  private static final String SETTLEMENT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Settlement", "Settlement");
  private static final String TYPE = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Type", "Type");
  private static final String INSTRUMENT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Instrument", "Instrument");
  private static final String B_S = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.BS", "B/S");
  private static final String RATE = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Rate", "Rate");
  private static final String AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Amount", "Amount");
  private static final String COUNTER_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.CounterAmount", "Counter Amount");
  private static final String FEE = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.Fee", "Fee");
  private static final String AVERAGE_ACQUISITION_FX_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.AverageAcquisitionFxRate", "Average Acquisition FX Rate");
  private static final String SETTLEMENT_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.SettlementAmount", "Settlement Amount");
  private static final String TOTAL_POSITION = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.TotalPosition", "Total Position");
  private static final String FINANCING_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.FinancingAmount", "Financing Amount");
  private static final String DELIVERY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.DeliveryAmount", "Delivery Amount");
  private static final String TOTAL_FINANCING = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.TotalFinancing", "Total Financing:");
  /**
   * The asterisk ties this header to the note under the transactions grid that profit/loss may
   * change before settlement.
   */
  private static final String PL_TOTAL = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.PlTotal", "PL Total*");
  private static final String COMMISSIONS_TOTAL = LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionsViewConstructor.CommissionsTotal", "Commissions Total");

  private TransactionsViewConstructor() {
  }

  /**
   * wrapAfter(1) puts each added component on its own row, and the single column fills the width
   * with centered content, so the order of the adds below is the on-screen order from top to
   * bottom.
   */
  @Override
  public Component getMainData(FxTransactionsReportData transactionData) {
    JPanel layoutHolder = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(1).fill(), new AC().fill().align("center"), new AC())), "TransactionsViewConstructor.2");
    JLabel transactionsLabel = getTitleLabel(TRANSACTIONS);
    JLabel disclaimerLabel = UIName.set(new JLabel(PROFIT_LOSS_MAY_FLUCTUATE), "TransactionsViewConstructor.3");
    disclaimerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    layoutHolder.add(getTotals(transactionData));
    layoutHolder.add(transactionsLabel);
    layoutHolder.add(getTransactions(transactionData));
    layoutHolder.add(disclaimerLabel);
    return layoutHolder;
  }

  /**
   * Four rows of header and value in a 4-column grid. Each value is added with "span, grow", so it
   * takes the three remaining columns of its row and the next header starts a new row; without the
   * span, two pairs would share one row. Headers are built from the label and the account's base
   * forex currency, while the values are formatted without a currency.
   */
  private static Component getTotals(FxTransactionsReportData transactionData) {
    Currency baseCurrency = transactionData.getAccountIdentity().getForexCurrency();
    @NonNls JPanel totalsTable = UIName.set(new JPanel(new MigLayout(new LC().fill(), new AC().count(4).fill(), new AC())), "TransactionsViewConstructor.4");
    totalsTable.setBorder(createBorder(totalsTable));
    Component monthlyPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrencySemicolon(MTD_SETTLED_PL, baseCurrency));
    Component monthlyPl = getTableLabel(getMoneyString(transactionData.getMonthlySettledPl()));
    Component yearlyPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrencySemicolon(YTD_SETTLED_PL, baseCurrency));
    Component yearlyPl = getTableLabel(getMoneyString(transactionData.getYearlySettledPl()));
    Component monthlyFeeHeaderLabel = getTableHeaderLabel(getLabelWithCurrencySemicolon(MTD_FEE, baseCurrency));
    Component monthlyFee = getTableLabel(getMoneyString(transactionData.getMonthlyFee()));
    Component yearlyFeeHeaderLabel = getTableHeaderLabel(getLabelWithCurrencySemicolon(YTD_FEE, baseCurrency));
    Component yearlyFee = getTableLabel(getMoneyString(transactionData.getYearlyFee()));
    totalsTable.add(monthlyPlHeaderLabel);
    totalsTable.add(monthlyPl, "span, grow");
    totalsTable.add(yearlyPlHeaderLabel);
    totalsTable.add(yearlyPl, "span, grow");
    totalsTable.add(monthlyFeeHeaderLabel);
    totalsTable.add(monthlyFee, "span, grow");
    totalsTable.add(yearlyFeeHeaderLabel);
    totalsTable.add(yearlyFee, "span, grow");
    return totalsTable;
  }

  /**
   * Builds a grid that wraps after 15 cells: one header row, then exactly 15 cells per transaction
   * in header order, then footer rows whose spans add up to 15. Adding or removing a cell in the
   * loop without also changing the header row and the wrap count shifts every later row.
   */
  private static Component getTransactions(FxTransactionsReportData transactionData) {
    Currency baseCurrency = transactionData.getAccountIdentity().getForexCurrency();
    @NonNls JPanel totalsTable = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(15).fill(), new AC().fill(), new AC().fill())), "TransactionsViewConstructor.1");
    totalsTable.setBorder(createBorder(totalsTable));
    totalsTable.add(getTableHeaderLabel(ORDER_ID));
    totalsTable.add(getTableHeaderLabel(TRADE_DATE_TIME));
    totalsTable.add(getTableHeaderLabel(SETTLEMENT));
    totalsTable.add(getTableHeaderLabel(TYPE));
    totalsTable.add(getTableHeaderLabel(INSTRUMENT));
    totalsTable.add(getTableHeaderLabel(B_S));
    totalsTable.add(getTableHeaderLabel(RATE));
    totalsTable.add(getTableHeaderLabel(AMOUNT));
    totalsTable.add(getTableHeaderLabel(COUNTER_AMOUNT));
    // Only the Fee and Financing Amount headers carry the base currency; the cells under them are
    // plain money strings.
    totalsTable.add(getTableHeaderLabel(getLabelWithCurrency(FEE, baseCurrency)));
    totalsTable.add(getTableHeaderLabel(AVERAGE_ACQUISITION_FX_RATE));
    totalsTable.add(getTableHeaderLabel(SETTLEMENT_AMOUNT));
    totalsTable.add(getTableHeaderLabel(TOTAL_POSITION));
    totalsTable.add(getTableHeaderLabel(getLabelWithCurrency(FINANCING_AMOUNT, baseCurrency)));
    totalsTable.add(getTableHeaderLabel(DELIVERY_AMOUNT));
    for (FxTransactionsReportData.TransactionDetail transactionDetail : transactionData.getTransactionDetails()) {
      // An order id that is null or -1 shows as N_A; the null test comes first so the -1
      // comparison never unboxes a null.
      totalsTable.add(getTableLabel(transactionDetail.getOrderId() != null && transactionDetail.getOrderId() != -1 ? String.valueOf(transactionDetail.getOrderId()) : Numeric.N_A));
      totalsTable.add(getTableLabel(getDate(transactionDetail.getTransactionTime())));
      // The settlement date is shown only when it is not earlier than the trade time. For example,
      // a settlement value smaller than the transaction time shows N_A instead of a date.
      totalsTable.add(getTableLabel(transactionDetail.getSettlementDate() >= transactionDetail.getTransactionTime() ? getDate(transactionDetail.getSettlementDate()) : Numeric.N_A));
      totalsTable.add(getTableLabel(transactionDetail.getOrderType()));
      totalsTable.add(getTableLabel(transactionDetail.getCurrencyPair().getSymbol()));
      totalsTable.add(getTableLabel(getBuySellLabel(transactionDetail.isBuy())));
      totalsTable.add(getTableLabel(getQuoteString(transactionDetail.getExchangeRate())));
      totalsTable.add(getTableLabel(getPositionQuantityString(transactionDetail.getAmount())));
      totalsTable.add(getTableLabel(getPositionQuantityString(transactionDetail.getCounterCurrencyAmount())));
      totalsTable.add(getTableLabel(getMoneyString(transactionDetail.getFee())));
      totalsTable.add(getTableLabel(getQuoteString(transactionDetail.getAvgAcquisitionRate())));
      totalsTable.add(getTableLabel(getMoneyStringWithCurrency(transactionDetail.getSettlementAmount(), baseCurrency)));
      totalsTable.add(getTableLabel(getPositionQuantityString(transactionDetail.getTotalPositionAmount())));
      totalsTable.add(getTableLabel(getMoneyString(transactionDetail.getFinancingAmount())));
      // The fifteenth cell, under the Delivery Amount header, holds the realized PL, formatted
      // with the currency of the pair's currency instrument and not with the base currency.
      totalsTable.add(getTableLabel(getMoneyStringWithCurrency(transactionDetail.getRealizedPl(), transactionDetail.getCurrencyPair().getCurrencyInstrument().getCurrency())));
    }
    // doSkip stays false for the first currency so that it shares the row with the Total Financing
    // header; it is true for every later currency.
    boolean doSkip = false;
    // The footer label spans the first 6 of the 15 columns.
    totalsTable.add(getTableHeaderLabel(TOTAL_FINANCING), "span 6");
    for (Map.Entry<Currency, Double> financing : transactionData.getFinancingsPerCurrency().entrySet()) {
      // The trailing spaces keep a gap between the right-aligned symbol and the amount in the next
      // cell.
      JLabel swapCurrencyLabel = getTableHeaderLabel(financing.getKey().getSymbol() + "   ");
      swapCurrencyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      // Later entries get "skip 6", which leaves the first six cells empty so each currency lines
      // up under the first one. Worked spans: 6 (header or skipped cells) + 5 (symbol) + the
      // rest-of-row "span" for the value, which is 4 cells, total 15 and end the row.
      totalsTable.add(swapCurrencyLabel, (doSkip ? "skip 6," : "") + "span 5");
      totalsTable.add(getTableLabel(getMoneyString(financing.getValue())), "span, ");
      doSkip = true;
    }
    // Each total row is a label spanning six columns and a value that fills the remaining nine,
    // which ends the row.
    totalsTable.add(getTableHeaderLabel(getLabelWithCurrencySemicolon(PL_TOTAL, baseCurrency)), "span 6");
    totalsTable.add(getTableLabel(getMoneyString(transactionData.getTotalPl())), "span");
    totalsTable.add(getTableHeaderLabel(getLabelWithCurrencySemicolon(COMMISSIONS_TOTAL, baseCurrency)), "span 6");
    totalsTable.add(getTableLabel(getMoneyString(transactionData.getTotalCommission())), "span");
    return totalsTable;
  }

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
}
