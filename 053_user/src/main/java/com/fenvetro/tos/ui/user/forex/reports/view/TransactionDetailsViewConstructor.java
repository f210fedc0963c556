/*
 * Builds the Swing view of a forex transaction-details report from an
 * FxTransactionDetailsReportData. getMainData stacks, one per row, a title, an open-positions
 * table, a second title, a trading-activity table and a profit/loss footnote, with the two tables
 * built by static helpers. Each table is a MigLayout grid that wraps after a fixed column count,
 * so cells land in columns purely by the order they are added: a header row, one row per record,
 * then summary rows whose span and skip constraints line totals up under their columns. Labels are
 * localized once into static strings, and the one shared instance is reached through INSTANCE.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionDetailsReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Forex Transaction Details HTML Report View Constructor.
 */
public class TransactionDetailsViewConstructor extends ForexReportViewConstructor<FxTransactionDetailsReportData> {

    /**
     * Shared instance. The constructor is private and the class has no instance fields, so each
     * report's data comes in only through the getMainData argument.
     */
    public static final TransactionDetailsViewConstructor INSTANCE = new TransactionDetailsViewConstructor();
    /**
     * Each label is looked up once, when the class loads, by its localization key, with the
     * English text given alongside it.
     */
    private static final String OPEN_POSITIONS =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.OpenPositions", "Open Positions");
    private static final String TRADING_ACTIVITY_DETAIL =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.TradingActivityDetail", "Trading Activity Detail");
    private static final String PROFIT_LOSS_MAY_FLUCTUATE =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.ProfitLossMayFluctuate", "* Profit/Loss may fluctuate prior to settlement due to currency conversion");

    private static final String CURRENCY_PAIR =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.CurrencyPair", "Currency Pair");
    private static final String BUY_SELL =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.BuySell", "Buy/Sell");
    private static final String BASE_CURRENCY_AMOUNT =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.BaseCurrencyAmount", "Base Currency Amount");
    private static final String EXCHANGE_RATE =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.ExchangeRate", "Exchange Rate");
    private static final String COUNTER_CURRENCY_AMOUNT =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.CounterCurrencyAmount", "Counter Currency Amount");

    private static final String CURRENT_MARKET_RATE =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.CurrentMarketRate", "Current Market Rate");
    private static final String FLOATING_PROFIT_LOSS =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.FloatingProfitLoss", "Floating Profit/Loss");
    private static final String MARGIN_REQUIREMENT =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.MarginRequirement", "Margin Requirement");
    private static final String FLOATING_PROFIT_LOSS_NET =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.FloatingProfitLossNet", "Floating Profit/Loss Net");

    private static final String TRANSACTION_DATE_TIME =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.TransactionDateTime", "Transaction Date/Time");
    private static final String ORDER_TYPE =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.OrderType", "Order Type");
    private static final String ORDER =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.Order", "Order #");
    private static final String COMMISSION =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.Commission", "Commission");
    /**
     * The trailing asterisk points to PROFIT_LOSS_MAY_FLUCTUATE, which getMainData places below
     * both tables.
     */
    private static final String PROFIT_LOSS =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.ProfitLoss", "Profit/Loss*");

    /**
     * Prefix of each per-instrument summary row; the instrument symbol and a colon are appended to
     * it, so with the default text symbol S gives "Net, S:".
     */
    private static final String NET =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.Net", "Net, ");
    private static final String PROFIT_LOSS_NET =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.ProfitLossNet", "Profit/Loss Net*");
    private static final String COMISSIONS_NET =
            LocalizerHook.getString_u("usermonitor.forex.reports.view.TransactionDetailsViewConstructor.ComissionsNet", "Comissions Net");

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private TransactionDetailsViewConstructor() {}

    /**
     * Overrides a base-class hook: this report asks for account information.
     */
    @Override
    public boolean shouldDisplayAccountInfo() {
        return true;
    }

    /**
     * Overrides a base-class hook: this report does not ask for user information.
     */
    @Override
    public boolean shouldDisplayUserInfo() {
        return false;
    }

    @Override
    public Component getMainData(FxTransactionDetailsReportData reportData) {

        // wrapAfter(1) makes a single column, so every add below starts its own row; the column
        // fills the width and centers its content.
        JPanel layoutHolder = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(1).fill(), new AC().fill().align("center"), new AC())),
            "TransactionDetailsViewConstructor.2");

        JLabel openPositionsLabel = getTitleLabel(OPEN_POSITIONS);
        JLabel tradingActivityLabel = getTitleLabel(TRADING_ACTIVITY_DETAIL);

        // The order of these adds is the top-to-bottom order of the report.
        layoutHolder.add(openPositionsLabel);
        layoutHolder.add(getOpenPositionsComponent(reportData));

        layoutHolder.add(tradingActivityLabel);
        layoutHolder.add(getTradingActivityComponent(reportData));

        // Footnote explaining the asterisk on the profit/loss headers, centered under both tables.
        JLabel disclaimerLabel = UIName.set(new JLabel(PROFIT_LOSS_MAY_FLUCTUATE), "TransactionDetailsViewConstructor.3");
        disclaimerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        layoutHolder.add(disclaimerLabel);


        return layoutHolder;
    }

    /**
     * Builds the eight-column open-positions grid: a header row, one row per entry of
     * getFxOpenPositions, then a row with the net floating profit/loss. With no open positions,
     * only the header row and the total row appear.
     */
    private static Component getOpenPositionsComponent(FxTransactionDetailsReportData reportData) {
        // The account's forex currency is appended to the headers of the two money columns and to
        // the total label.
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

        @NonNls
        final JPanel positionsTable =
                UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(8).fill(), new AC().fill(), new AC())),
                    "TransactionDetailsViewConstructor.1");
        // createBorder is given the panel it will frame.
        positionsTable.setBorder(createBorder(positionsTable));

        Component currencyPairHeaderLabel = getTableHeaderLabel(CURRENCY_PAIR);
        Component buySelHeaderLabel = getTableHeaderLabel(BUY_SELL);
        Component baseCurrencyAmountHeaderLabel = getTableHeaderLabel(BASE_CURRENCY_AMOUNT);
        Component conversionRateHeaderLabel = getTableHeaderLabel(EXCHANGE_RATE);
        Component counterCurrencyAmountHeaderLabel = getTableHeaderLabel(COUNTER_CURRENCY_AMOUNT);
        Component currentMarketRateHeaderLabel = getTableHeaderLabel(CURRENT_MARKET_RATE);
        Component floatingProfitLossHeaderLable =
                getTableHeaderLabel(getLabelWithCurrency(FLOATING_PROFIT_LOSS, baseCurrency));
        Component marginRequirementHeaderLable =
                getTableHeaderLabel(getLabelWithCurrency(MARGIN_REQUIREMENT, baseCurrency));

        // Header order fixes column order. The loop must add exactly eight cells per position in
        // this same order, or every later cell shifts into the wrong column.
        positionsTable.add(currencyPairHeaderLabel);
        positionsTable.add(buySelHeaderLabel);
        positionsTable.add(baseCurrencyAmountHeaderLabel);
        positionsTable.add(conversionRateHeaderLabel);
        positionsTable.add(counterCurrencyAmountHeaderLabel);
        positionsTable.add(currentMarketRateHeaderLabel);
        positionsTable.add(floatingProfitLossHeaderLable);
        positionsTable.add(marginRequirementHeaderLable);

        for (FxTransactionDetailsReportData.OpenPosition openPosition : reportData.getFxOpenPositions()) {
            // Quantities go through getPositionQuantityString, rates through getQuoteString and
            // money through getMoneyString, keeping each column's format the same in every row.
            positionsTable.add(getTableLabel(String.valueOf(openPosition.getCurrencyPair().getSymbol())));
            positionsTable.add(getTableLabel(getBuySellLabel(openPosition.isBuy())));
            positionsTable.add(getTableLabel(getPositionQuantityString(openPosition.getAmount())));

            positionsTable.add(getTableLabel(getQuoteString(openPosition.getExchangeRate())));

            positionsTable
                    .add(getTableLabel(getPositionQuantityString(openPosition.getCounterCurrencyAmount())));
            positionsTable.add(getTableLabel(getQuoteString(openPosition.getCurrentMarketRate())));
            positionsTable.add(getTableLabel(getMoneyString(openPosition.getFpl())));
            positionsTable.add(getTableLabel(getMoneyString(openPosition.getMargin())));
        }

        // The right-aligned label sits flush against the value that follows it.
        JLabel totalProfitLossLabel =
                getTableHeaderLabel(getLabelWithCurrencySemicolon(FLOATING_PROFIT_LOSS_NET, baseCurrency));
        totalProfitLossLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Component totalProfitLoss = getTableLabel(getMoneyString(reportData.getTotalFpl()));

        // span 6 plus span 2 fills exactly eight columns, so the label covers the six descriptive
        // columns and the total sits under the floating profit/loss and margin headers.
        positionsTable.add(totalProfitLossLabel, "span 6");
        positionsTable.add(totalProfitLoss, "span 2");
        return positionsTable;
    }

    /**
     * Builds the ten-column trading-activity grid: a header row, then for each instrument its
     * activities followed by a net row, and finally two grand-total rows for net profit/loss and
     * net commission.
     */
    private static Component getTradingActivityComponent(FxTransactionDetailsReportData reportData) {
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();

        @NonNls JPanel tradingActivityTable =
                UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(10).fill(), new AC().fill(), new AC())),
                    "TransactionDetailsViewConstructor.4");
        // Framed the same way as the open-positions table.
        tradingActivityTable.setBorder(createBorder(tradingActivityTable));

        Component transactionDateHeaderLabel = getTableHeaderLabel(TRANSACTION_DATE_TIME);
        Component currencyPairHeaderLabel = getTableHeaderLabel(CURRENCY_PAIR);
        Component orderTypeHeaderLabel = getTableHeaderLabel(ORDER_TYPE);
        Component buySelHeaderLabel = getTableHeaderLabel(BUY_SELL);


        Component baseCurrencyAmountHeaderLabel = getTableHeaderLabel(BASE_CURRENCY_AMOUNT);
        Component conversionRateHeaderLabel = getTableHeaderLabel(EXCHANGE_RATE);
        Component counterCurrencyAmountHeaderLabel = getTableHeaderLabel(COUNTER_CURRENCY_AMOUNT);
        Component orderIdHeaderLabel = getTableHeaderLabel(ORDER);
        Component commissionHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(COMMISSION, baseCurrency));
        Component profitLossHeaderLable = getTableHeaderLabel(getLabelWithCurrency(PROFIT_LOSS, baseCurrency));

        // Header order fixes column order; each activity row below must add exactly ten cells in
        // this order to stay aligned.
        tradingActivityTable.add(transactionDateHeaderLabel);
        tradingActivityTable.add(currencyPairHeaderLabel);
        tradingActivityTable.add(orderTypeHeaderLabel);
        tradingActivityTable.add(buySelHeaderLabel);

        tradingActivityTable.add(baseCurrencyAmountHeaderLabel);
        tradingActivityTable.add(conversionRateHeaderLabel);
        tradingActivityTable.add(counterCurrencyAmountHeaderLabel);
        tradingActivityTable.add(orderIdHeaderLabel);
        tradingActivityTable.add(commissionHeaderLabel);
        tradingActivityTable.add(profitLossHeaderLable);

        // Activities are grouped by instrument. Groups appear in the map's iteration order, and
        // each group ends with its own net row.
        for (Map.Entry<Instrument, List<FxTransactionDetailsReportData.TradingActivity>> activityEntry : reportData.getTradingActivities()
                .entrySet()) {

            // The key selects this group's nets from getNetCommisions and getNetPl after its rows.
            Instrument baseInstrument = activityEntry.getKey();
            for (FxTransactionDetailsReportData.TradingActivity tradingActivity : activityEntry.getValue()) {
                tradingActivityTable
                        .add(getTableLabel(getDate(tradingActivity.getTransactionTime())));
                tradingActivityTable.add(getTableLabel(tradingActivity.getCurrencyPair().getSymbol()));
                tradingActivityTable.add(getTableLabel(tradingActivity.getOrderTypeAbbreviation()));
                tradingActivityTable.add(getTableLabel(getBuySellLabel(tradingActivity.isBuy())));


                tradingActivityTable
                        .add(getTableLabel(getPositionQuantityString(tradingActivity.getAmount())));
                tradingActivityTable
                        .add(getTableLabel(getQuoteString(tradingActivity.getExchangeRate())));
                tradingActivityTable.add(
                        getTableLabel(getPositionQuantityString(tradingActivity.getCounterCurrencyAmount())));

                // An order id of -1 is shown as Numeric.N_A rather than a number; any other id,
                // such as 42, is printed as "42".
                tradingActivityTable.add(getTableLabel(tradingActivity.getOrderId() == -1 ? Numeric.N_A
                                                                                          : String.valueOf(tradingActivity.getOrderId())));
                tradingActivityTable.add(getTableLabel(getMoneyString(tradingActivity.getCommission())));
                tradingActivityTable.add(getTableLabel(getMoneyString(tradingActivity.getPl())));
            }

            // Right-aligned so the text ends next to the figures that follow it.
            JLabel summaryPairInstrumentLabel = getTableHeaderLabel(NET + baseInstrument.getSymbol() + ":");
            summaryPairInstrumentLabel.setHorizontalAlignment(SwingConstants.RIGHT);

            // Trace of the net row: span 7 covers columns 1–7 (date through counter amount), skip
            // 1 leaves column 8 (Order #) empty, the commission lands in column 9 under
            // Commission, and the profit/loss in column 10 under Profit/Loss, which ends the row.
            tradingActivityTable.add(summaryPairInstrumentLabel, "span 7");
            // Both nets are looked up with the same instrument key as the group just listed.
            tradingActivityTable.add(getTableLabel(getMoneyString(reportData.getNetCommisions()
                    .get(baseInstrument))), "skip 1");
            tradingActivityTable.add(getTableLabel(getMoneyString(reportData.getNetPl()
                    .get(baseInstrument))));
        }

        // Grand totals over all instruments, labelled with the account's forex currency.
        JLabel totalProfitLossLabel =
                getTableHeaderLabel(getLabelWithCurrency(PROFIT_LOSS_NET, baseCurrency) + ":");
        JLabel totalProfitLoss = getTableLabel(getMoneyString(reportData.getTotalNetPl()));

        JLabel totalComissionsLabel =
                getTableHeaderLabel(getLabelWithCurrency(COMISSIONS_NET, baseCurrency) + ":");
        JLabel totalComissions = getTableLabel(getMoneyString(reportData.getTotalNetCommission()));

        // The label covers columns 1–7; skip 2 passes columns 8 and 9, so the net profit/loss
        // lands in column 10 under Profit/Loss and the row wraps.
        tradingActivityTable.add(totalProfitLossLabel, "span 7");
        tradingActivityTable.add(totalProfitLoss, "skip 2");

        // This starts a new row; skip 1 passes column 8, placing the net commission in column 9
        // under Commission and leaving column 10 of this last row empty.
        tradingActivityTable.add(totalComissionsLabel, "span 7");
        tradingActivityTable.add(totalComissions, "skip 1");

        return tradingActivityTable;
    }

}
