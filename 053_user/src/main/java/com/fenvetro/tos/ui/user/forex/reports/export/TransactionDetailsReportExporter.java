/*
 * Writes the body of a transaction details forex report as two tables and a footnote. The first
 * table lists open positions and ends with a floating profit/loss total. The second lists trading
 * activity grouped by instrument, with a net row after each group and overall net profit/loss and
 * commission rows at the end. Values are formatted by static helpers from the report view class.
 * The code is reached through ForexReportExporter.getTosExporter and exportTo, which surround it
 * with the common header and disclaimers, and it requests landscape printing.
 */
package com.fenvetro.tos.ui.user.forex.reports.export;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionDetailsReportData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.List;
import java.util.Map;

import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.getBuySellLabel;
import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.getDate;
import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.getLabelWithCurrency;
import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.getMoneyString;
import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.getPositionQuantityString;
import static com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor.getQuoteString;

public class TransactionDetailsReportExporter extends ForexReportExporter<FxTransactionDetailsReportData> {

    /**
     * Returned by getTosExporter for CUSTOMER_TRANSACTION_DETAILS; the class has no instance
     * fields, so one shared instance serves all exports.
     */
    static final TransactionDetailsReportExporter INSTANCE = new TransactionDetailsReportExporter();

    /**
     * Localized labels. NET takes the instrument symbol through %s, and the asterisk in
     * PROFIT_LOSS_NET points to the PROFIT_LOSS_MAY_FLUCTUATE footnote written after the second
     * table.
     */
    private static final String
        OPEN_POSITIONS = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.OpenPositions", "Open Positions"),
        CURRENCY_PAIR = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.CurrencyPair", "Currency Pair"),
        BUY_SELL = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.BuySell", "Buy/Sell"),
        BASE_CURRENCY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.BaseCurrencyAmount", "Base Currency Amount"),
        EXCHANGE_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.ExchangeRate", "Exchange Rate"),
        COUNTER_CURRENCY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.CounterCurrencyAmount", "Counter Currency Amount"),
        CURRENT_MARKET_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.CurrentMarketRate", "Current Market Rate"),
        FLOATING_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.FloatingProfitLoss", "Floating Profit/Loss"),
        MARGIN_REQUIREMENTS = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.MarginRequirements", "Margin Requirements"),
        FLOATING_PROFIT_LOSS_NET = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.FloatingProfitLossNet", "Floating Profit/Loss Net"),
        TRADING_ACTIVITY_DETAIL = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.TradingActivityDetail", "Trading Activity Detail"),
        TRANSACTION_DATE_TIME = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.TransactionDateTime", "Transaction Date/Time"),
        ORDER_TYPE = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.OrderType", "Order Type"),
        ORDER = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.Order", "Order #"),
        COMMMISSIONS = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.Commmissions", "Commmissions"),
        PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.ProfitLoss", "Profit/Loss"),
        NET = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.Net", "Net, %s"),
        PROFIT_LOSS_NET = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.ProfitLossNet", "Profit/Loss Net*"),
        COMISSIONS_NET = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.ComissionsNet", "Comissions Net"),
        PROFIT_LOSS_MAY_FLUCTUATE = LocalizerHook.getString_u("usermonitor.forex.reports.export.TransactionDetailsReportExporter.ProfitLossMayFluctuate", "* Profit/Loss may fluctuate prior to settlement due to currency conversion");


    @Override
    protected void exportSpecificData(Exporter exporter, FxTransactionDetailsReportData data) {
        // The account's forex currency is appended to the money column labels through
        // getLabelWithCurrency.
        Currency baseCurrency = data.getAccountIdentity().getForexCurrency();

        exporter.beginTable(TableStyle.NORMAL, OPEN_POSITIONS);

        // Eight header columns, and each position row below supplies eight values in the same
        // order.
        addTableHeaders(exporter, CURRENCY_PAIR, BUY_SELL,
                BASE_CURRENCY_AMOUNT, EXCHANGE_RATE, COUNTER_CURRENCY_AMOUNT, CURRENT_MARKET_RATE,
                getLabelWithCurrency(FLOATING_PROFIT_LOSS, baseCurrency),
                getLabelWithCurrency(MARGIN_REQUIREMENTS, baseCurrency));

        // An empty position list yields only the header and the total row.
        for (FxTransactionDetailsReportData.OpenPosition position : data.getFxOpenPositions()) {
            addRow(exporter,
                    position.getCurrencyPair().getSymbol(),
                    getBuySellLabel(position.isBuy()),
                    getMoneyString(position.getAmount()),
                    getQuoteString(position.getExchangeRate()),
                    getPositionQuantityString(position.getCounterCurrencyAmount()),
                    getQuoteString(position.getCurrentMarketRate()),
                    getMoneyString(position.getFpl()),
                    getMoneyString(position.getMargin()));
        }

        // The total row puts the label in column one and the total in column two. The six "" pads
        // become empty cells, giving eight columns to match the header.
        addRow(exporter, getLabelWithCurrency(FLOATING_PROFIT_LOSS_NET, baseCurrency),
                getMoneyString(data.getTotalFpl()), "", "", "", "", "", "");
        exporter.endTable();

        exporter.addEmptyLine();

        exporter.beginTable(TableStyle.NORMAL, TRADING_ACTIVITY_DETAIL);
        // Ten columns; every row in this table, including the summary rows, must supply ten
        // values.
        addTableHeaders(exporter, TRANSACTION_DATE_TIME, CURRENCY_PAIR, ORDER_TYPE, BUY_SELL,
                BASE_CURRENCY_AMOUNT, EXCHANGE_RATE, COUNTER_CURRENCY_AMOUNT, ORDER,
                getLabelWithCurrency(COMMMISSIONS, baseCurrency),
                getLabelWithCurrency(PROFIT_LOSS, baseCurrency));
        // Activities are grouped by instrument and written in the map's iteration order, with each
        // group followed by its own net row.
        for (Map.Entry<Instrument, List<FxTransactionDetailsReportData.TradingActivity>> activityEntry: data.getTradingActivities().entrySet()) {
            Instrument baseInstrument = activityEntry.getKey();
            for (FxTransactionDetailsReportData.TradingActivity activity : activityEntry.getValue()) {
                addRow(exporter, getDate(activity.getTransactionTime()),
                        activity.getCurrencyPair().getSymbol(),
                        activity.getOrderTypeAbbreviation(),
                        getBuySellLabel(activity.isBuy()),
                        getMoneyString(activity.getAmount()),
                        getQuoteString(activity.getExchangeRate()),
                        getPositionQuantityString(activity.getCounterCurrencyAmount()),
                        String.valueOf(activity.getOrderId()),
                        getMoneyString(activity.getCommission()),
                        getMoneyString(activity.getPl()));
            }
            // The label, seven blanks, then commission and profit/loss, which puts the last two
            // values under the Commissions and Profit/Loss headers (1+7+2=10). The net maps are
            // looked up with the same instrument key as the group.
            addRow(exporter, RowStyle.SUMMARY, CellStyle.NORMAL,
                    String.format(NET, baseInstrument.getSymbol()),
                    "", "", "", "", "", "", "",
                    getMoneyString(data.getNetCommisions().get(baseInstrument)),
                    getMoneyString(data.getNetPl().get(baseInstrument)));

        }

        // The label, eight blanks, then the total, which places the net profit/loss in the tenth
        // column (1+8+1=10).
        addRow(exporter, RowStyle.SUMMARY, CellStyle.NORMAL,
                getLabelWithCurrency(PROFIT_LOSS_NET, baseCurrency), "", "", "", "", "", "", "", "",
                getMoneyString(data.getTotalNetPl()));
        // Uses the same layout as the row above, so the commission total also lands in the tenth
        // column.
        addRow(exporter, RowStyle.SUMMARY, CellStyle.NORMAL,
                getLabelWithCurrency(COMISSIONS_NET, baseCurrency), "", "", "", "", "", "", "", "",
                getMoneyString(data.getTotalNetCommission()));
        exporter.endTable();

        // The footnote follows the closed table as its own paragraph and explains the asterisk in
        // the net profit/loss label.
        addPlainText(exporter, PROFIT_LOSS_MAY_FLUCTUATE);
    }

    @Override
    protected boolean useLandscapePrinting() {
        return true;
    }
}
