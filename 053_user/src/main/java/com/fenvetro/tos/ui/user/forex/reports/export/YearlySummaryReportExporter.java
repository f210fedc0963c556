/*
 * Writes the forex yearly summary report to an Exporter as two tables. The first is a two-column
 * equity summary of beginning and ending balances and the financing, commission and adjustment
 * sums. The second is a four-column activity summary with one row per spot transaction and a
 * closing profit/loss totals row. It overrides the typed hook of ForexReportExporter, uses
 * ForexReportViewConstructor for all number formatting, and uses labels that LocalizerHook
 * resolves once at class load.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxYearlySummaryReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor;

/**
 * Exports the yearly summary report.
 *
 * @see ForexReportExporter
 */
public class YearlySummaryReportExporter extends ForexReportExporter<FxYearlySummaryReportData> {

    /**
     * A single shared instance, visible only within this package.
     */
    static final YearlySummaryReportExporter INSTANCE = new YearlySummaryReportExporter();
    
    private static final String EQUITY_SUMMARY = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.EquitySummary", "Equity Summary");
    private static final String TRANSACTION_DESCRIPTION = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.TransactionDescription", "Transaction Description");
    private static final String AMOUNT = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.Amount", "Amount");
    private static final String BEGINNING_ACCOUNT_EQUITY = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.BeginningAccountEquity", "Beginning Account Equity");
    private static final String ENDING_ACCOUNT_EQUITY = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.EndingAccountEquity", "Ending Account Equity");
    private static final String FINANCING = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.Financing", "Financing");
    private static final String COMISSIONS = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.Comissions", "Comissions");
    private static final String ADJUSTMENTS = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.Adjustments", "Adjustments");
    private static final String SETTLED_PROFIT_LOSS = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.SettledProfitLoss", "Settled Profit/Loss");
    private static final String FLOATING_PROFIT_LOSS = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.FloatingProfitLoss", "Floating Profit/Loss");
    private static final String ACTIVITY_SUMMARY = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.ActivitySummary", "Activity Summary");
    private static final String CURRENCY_PAIR = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.CurrencyPair", "Currency Pair");
    private static final String UNREALIZED_PROFIT_LOSS1 = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.UnrealizedProfitLoss1", "Unrealized Profit/Loss");
    private static final String PROFIT_LOSS = LocalizerHook.getString_u(
        "usermonitor.forex.reports.export.YearlySummaryReportExporter.ProfitLoss", "Profit/Loss");

    @Override
    protected void exportSpecificData(Exporter exporter, FxYearlySummaryReportData reportData) {
        // The account's forex currency appears only in header labels and in the totals label;
        // individual money cells are formatted without it.
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

        // Equity summary table.
        exporter.beginTable(TableStyle.NORMAL, EQUITY_SUMMARY);
        // This header call also passes a ColumnStyle, LEFT here, which the activity table sets to
        // CENTER.
        addTableHeaders(exporter,
                        ColumnStyle.LEFT,
                        TRANSACTION_DESCRIPTION,
                        ForexReportViewConstructor.getLabelWithCurrency(AMOUNT, baseCurrency));
        // Beginning equity and financing use addGrayRow while the other three rows use addRow, so
        // the row styles alternate in a fixed pattern that has to be kept if rows are inserted.
        addGrayRow(exporter, BEGINNING_ACCOUNT_EQUITY, ForexReportViewConstructor.getMoneyString(reportData.getBeginningAccountBalance()));
        addRow(exporter, ENDING_ACCOUNT_EQUITY, ForexReportViewConstructor.getMoneyString(reportData.getEndingAccountBalance()));
        addGrayRow(exporter, FINANCING, ForexReportViewConstructor.getMoneyString(reportData.getFinancingSum()));
        addRow(exporter, COMISSIONS, ForexReportViewConstructor.getMoneyString(reportData.getComissionsSum()));
        addRow(exporter, ADJUSTMENTS, ForexReportViewConstructor.getMoneyString(reportData.getAdjustmentsSum()));
        exporter.endTable();
        // The blank line keeps the equity table apart from the activity table that follows.
        exporter.addEmptyLine();

        // Activity summary table.
        exporter.beginTable(TableStyle.NORMAL, ACTIVITY_SUMMARY);
        // Four headers set the column count; both the per-transaction rows and the totals row
        // supply four cells in the same order: pair, settled, unrealized, floating.
        addTableHeaders(exporter,
                        ColumnStyle.CENTER,
                        CURRENCY_PAIR,
                        ForexReportViewConstructor.getLabelWithCurrency(SETTLED_PROFIT_LOSS, baseCurrency),
                        ForexReportViewConstructor.getLabelWithCurrency(UNREALIZED_PROFIT_LOSS1, baseCurrency),
                        ForexReportViewConstructor.getLabelWithCurrency(FLOATING_PROFIT_LOSS, baseCurrency));
        // The spot transaction element type is the one from FxAccountSummaryReportData. An empty
        // list gives a table with only headers and the totals row.
        for (FxAccountSummaryReportData.SpotTransaction transaction : reportData.getSpotTransactions()) {
            exportSpotTransaction(exporter, transaction);
        }

        // The totals come from the report's precomputed sums, not from adding up the rows written
        // above.
        addRow(exporter, 
               ForexReportViewConstructor.getLabelWithCurrencySemicolon(PROFIT_LOSS, baseCurrency),
               ForexReportViewConstructor.getMoneyString(reportData.getSettledPLSum()),
               ForexReportViewConstructor.getMoneyString(reportData.getUnrealizedPLSum()),
               ForexReportViewConstructor.getMoneyString(reportData.getFPLSum()));
        exporter.endTable();
    }

    /**
     * Writes one activity row: the instrument symbol followed by its settled, unrealized and
     * floating profit/loss, matching the four headers.
     */
    private static void exportSpotTransaction(Exporter exporter, FxAccountSummaryReportData.SpotTransaction transaction) {
        addRow(exporter, 
               transaction.getForexInstrument().getSymbol(),
               ForexReportViewConstructor.getMoneyString(transaction.getSettledPl()),
               ForexReportViewConstructor.getMoneyString(transaction.getUnrealizedPl()),
               ForexReportViewConstructor.getMoneyString(transaction.getFpl()));
    }

}
