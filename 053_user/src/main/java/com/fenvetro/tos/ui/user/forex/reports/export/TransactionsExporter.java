/*
 * Writes the forex transactions report to an Exporter in a fixed order: a two-column PL and fees
 * table, a GMT note, then a fifteen-column transactions table and a closing footnote. The
 * transactions table has one row per transaction detail, then financing rows, a PL total row and a
 * commission total row. It overrides the typed hook of ForexReportExporter. Cell text comes from
 * ForexReportViewConstructor formatters and from labels that LocalizerHook resolves once at class
 * load. Each beginTable is matched by an endTable before any further content, so new output must
 * be placed outside or inside those pairs deliberately.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionsReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor;

import java.util.Map;

/**
 * Exports the transactions report.
 *
 * @see ForexReportExporter
 */
public class TransactionsExporter extends ForexReportExporter<FxTransactionsReportData> {

    // ========== CONSTANTS ==========

    static final TransactionsExporter INSTANCE = new TransactionsExporter();

    /**
     * Each label is looked up once, when the class initializes, with the second argument as the
     * English fallback text; because the fields are static final, they keep whatever LocalizerHook
     * returned at that moment.
     */
    private static final String PL_AND_FEES = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.PlAndFees", "PL and Fees");
    private static final String MTD_SETTLED_PL = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.MtdSettledPl", "MTD Settled PL");
    private static final String YTD_SETTLED_PL = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.YtdSettledPl", "YTD Settled PL");
    private static final String MTD_FEE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.MtdFee", "MTD fee");
    private static final String YTD_FEE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.YtdFee", "YTD fee");

    /**
     * Printed as plain text between the two tables, so it applies to the trade and settlement date
     * columns that follow.
     */
    private static final String ALL_TIMES_IN_GMT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.AllTimesInGmt", "All times in GMT");

    private static final String TRANSACTIONS = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Transactions", "Transactions");
    private static final String ORDER_ID = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.OrderId", "Order ID");
    private static final String TRADE_DATE_TIME = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.TradeDateTime", "Trade Date/Time");
    private static final String SETTLEMENT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Settlement", "Settlement");
    private static final String TYPE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Type", "Type");
    private static final String INSTRUMENT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Instrument", "Instrument");
    private static final String B_S = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.BS", "B/S");
    private static final String RATE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Rate", "Rate");
    private static final String AMOUNT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Amount", "Amount");
    private static final String COUNTER_AMOUNT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.CounterAmount", "Counter Amount");
    private static final String FEE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.Fee", "Fee");
    private static final String AVERAGE_ACQUISITION_FX_RATE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.AverageAcquisitionFxRate", "Average Acquisition FX Rate");
    private static final String SETTLEMENT_AMOUNT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.SettlementAmount", "Settlement Amount");
    private static final String TOTAL_POSITION = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.TotalPosition", "Total Position");
    private static final String FINANCING_AMOUNT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.FinancingAmount", "Financing Amount");
    private static final String DELIVERY_AMOUNT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.DeliveryAmount", "Delivery Amount");

    private static final String TOTAL_FINANCING = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.TotalFinancing", "Total Financing");
    /**
     * The asterisk in this label points to the PROFIT_LOSS_MAY_FLUCTUATE footnote, which is
     * written after the transactions table closes.
     */
    private static final String PL_TOTAL = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.PlTotal", "PL Total*");

    private static final String COMMISSION_TOTAL = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.CommissionTotal", "Commission Total");
    private static final String PROFIT_LOSS_MAY_FLUCTUATE = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.TransactionsExporter.ProfitLossMayFluctuate", "* Profit/Loss may fluctuate prior ti settlement due to currency conversion");

    @Override
    protected void exportSpecificData(Exporter exporter, FxTransactionsReportData reportData) {
        // The account's forex currency labels the summary rows, the fee and financing headers and
        // the settlement amount cells; every other amount is formatted without it.
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

        // PL and fees table.
        exporter.beginTable(TableStyle.NORMAL, PL_AND_FEES);
        // Two empty header cells give this table its two columns, label and value, without visible
        // header text.
        addTableHeaders(exporter, "", "");
        // Each summary row pairs a label suffixed with the base currency with the formatted money
        // value, in the order MTD PL, YTD PL, MTD fee, YTD fee.
        addRow(exporter, ForexReportViewConstructor.getLabelWithCurrencySemicolon(MTD_SETTLED_PL, baseCurrency), ForexReportViewConstructor.getMoneyString(reportData.getMonthlySettledPl()));
        addRow(exporter, ForexReportViewConstructor.getLabelWithCurrencySemicolon(YTD_SETTLED_PL, baseCurrency), ForexReportViewConstructor.getMoneyString(reportData.getYearlySettledPl()));
        addRow(exporter, ForexReportViewConstructor.getLabelWithCurrencySemicolon(MTD_FEE, baseCurrency), ForexReportViewConstructor.getMoneyString(reportData.getMonthlyFee()));
        addRow(exporter, ForexReportViewConstructor.getLabelWithCurrencySemicolon(YTD_FEE, baseCurrency), ForexReportViewConstructor.getMoneyString(reportData.getYearlyFee()));
        exporter.endTable();
        // The blank line separates the PL table from the GMT note and the transactions table
        // below.
        exporter.addEmptyLine();

        // All times in GMT text.
        addPlainText(exporter, ALL_TIMES_IN_GMT);

        // Transactions table.
        exporter.beginTable(TableStyle.NORMAL, TRANSACTIONS);
        // Fifteen headers fix the column count; every row added before endTable, including the
        // financing and total rows, passes exactly fifteen cells so the columns line up.
        addTableHeaders(exporter,
                        ORDER_ID,
                        TRADE_DATE_TIME,
                        SETTLEMENT,
                        TYPE,
                        INSTRUMENT,
                        B_S,
                        RATE,
                        AMOUNT,
                        COUNTER_AMOUNT,
                        ForexReportViewConstructor.getLabelWithCurrency(FEE, baseCurrency),
                        AVERAGE_ACQUISITION_FX_RATE,
                        SETTLEMENT_AMOUNT,
                        TOTAL_POSITION,
                        ForexReportViewConstructor.getLabelWithCurrency(FINANCING_AMOUNT, baseCurrency),
                        DELIVERY_AMOUNT);
        // One row is written per transaction detail in list order; an empty list leaves only the
        // header row before the summary rows.
        for (FxTransactionsReportData.TransactionDetail transactionDetail : reportData.getTransactionDetails()) {
            // A null order id becomes an empty cell instead of "null". The last cell holds
            // realized PL formatted with the pair's own currency, whereas the settlement amount
            // uses the base currency.
            addRow(exporter,
                   transactionDetail.getOrderId() == null ? "" : String.valueOf(transactionDetail.getOrderId()),
                   ForexReportViewConstructor.getDate(transactionDetail.getTransactionTime()),
                   ForexReportViewConstructor.getDate(transactionDetail.getSettlementDate()),
                   transactionDetail.getOrderType(),
                   transactionDetail.getCurrencyPair().getSymbol(),
                   ForexReportViewConstructor.getBuySellLabel(transactionDetail.isBuy()), //B/S
                   ForexReportViewConstructor.getQuoteString(transactionDetail.getExchangeRate()),
                   ForexReportViewConstructor.getPositionQuantityString(transactionDetail.getAmount()), //Amount
                   ForexReportViewConstructor.getPositionQuantityString(transactionDetail.getCounterCurrencyAmount()),
                   ForexReportViewConstructor.getMoneyString(transactionDetail.getFee()),
                   ForexReportViewConstructor.getQuoteString(transactionDetail.getAvgAcquisitionRate()),
                   ForexReportViewConstructor.getMoneyStringWithCurrency(transactionDetail.getSettlementAmount(), baseCurrency),
                   ForexReportViewConstructor.getPositionQuantityString(transactionDetail.getTotalPositionAmount()),
                   ForexReportViewConstructor.getMoneyString(transactionDetail.getFinancingAmount()),
                   ForexReportViewConstructor.getMoneyStringWithCurrency(transactionDetail.getRealizedPl(), transactionDetail.getCurrencyPair().getCurrency()));
        }

        // Only the first financing row carries the label.
        boolean start = true;
        // The first entry gets the Total Financing label and each later entry gets a blank first
        // cell, so three currencies give one labelled row and two continuation rows. Row order
        // follows the map's iteration order, and an empty map writes no financing row at all.
        for (Map.Entry<Currency, Double> financing : reportData.getFinancingsPerCurrency().entrySet()) {
            if (start) {
                addRow(exporter,
                       ForexReportViewConstructor.getLabelWithCurrencySemicolon(TOTAL_FINANCING, baseCurrency),
                       financing.getKey().getSymbol(),
                       ForexReportViewConstructor.getMoneyString(financing.getValue()),
                       "", "", "", "", "", "", "", "", "", "", "", "");

                // Clearing the flag after the first row stops the label from repeating on later
                // currencies.
                start = false;
            } else {
                // The layout matches the labelled row (symbol in column two, amount in column
                // three, twelve blanks), so that currencies stack under one another.
                addRow(exporter,
                       "",
                       financing.getKey().getSymbol(),
                       ForexReportViewConstructor.getMoneyString(financing.getValue()),
                       "", "", "", "", "", "", "", "", "", "", "", "");
            }
        }
        
        // The second cell is left empty because the total is not split by currency; its value sits
        // in column three under the financing amounts.
        addRow(exporter,
               ForexReportViewConstructor.getLabelWithCurrencySemicolon(PL_TOTAL, baseCurrency),
               "",
               ForexReportViewConstructor.getMoneyString(reportData.getTotalPl()),
               "", "", "", "", "", "", "", "", "", "", "", "");
        
        // The commission total uses the same three-cell layout padded with twelve blanks.
        addRow(exporter,
               ForexReportViewConstructor.getLabelWithCurrencySemicolon(COMMISSION_TOTAL, baseCurrency),
               "",
               ForexReportViewConstructor.getMoneyString(reportData.getTotalCommission()),
               "", "", "", "", "", "", "", "", "", "", "", "");
        
        // Closes the transactions table; the footnote must come after this call so it is not
        // written as a table row.
        exporter.endTable();

        // Profit/loss may fluctuate note.
        exporter.addEmptyLine();
        // The footnote that explains the asterisk on the PL total label.
        addPlainText(exporter, PROFIT_LOSS_MAY_FLUCTUATE);
    }

    /**
     * Overrides the base class's landscape query with true for this report.
     */
    @Override
    protected boolean useLandscapePrinting() {
        return true;
    }

}
