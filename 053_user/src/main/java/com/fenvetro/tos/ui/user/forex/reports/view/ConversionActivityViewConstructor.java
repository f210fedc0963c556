/*
 * Builds the Swing view of a forex conversion activity report: a title above one bordered table.
 * The table is an eight-column MigLayout grid filled only by the order of add calls, starting with
 * a header row and adding one row per conversion activity, with no totals row. Cell text comes
 * from inherited ForexReportViewConstructor helpers for dates, money, quotes, table labels and
 * borders, and the private constructor leaves INSTANCE as the only instance.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.data.FxConversionActivityReportData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class ConversionActivityViewConstructor extends ForexReportViewConstructor<FxConversionActivityReportData> {
    /**
     * Shared instance; the class keeps no state between calls and builds new components from each
     * report passed in.
     */
    protected static final ConversionActivityViewConstructor INSTANCE = new ConversionActivityViewConstructor();

    /**
     * Localized captions, resolved once at class initialization.
     */
    private static final String CONVERSION_ACTIVITY_DETAIL = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.ConversionActivityDetail",
            "Conversion Activity Detail");
    private static final String TRANSACTION_DATE_TIME = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.TransactionDateTime",
            "Transaction Date/Time");
    private static final String COUNTER_CURRENCY = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.CounterCurrency",
            "Counter Currency");
    private static final String BASE_CURRENCY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.BaseCurrencyAmount",
            "Base Currency Amount");
    private static final String BASE_CURRENCY = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.BaseCurrency",
            "Base Currency");
    private static final String CONVERSION_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.ConversionRate",
            "Conversion Rate");
    private static final String COUNTER_CURRENCY_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.CounterCurrencyAmount",
            "Counter Currency Amount");
    private static final String FEE = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.Fee",
            "Fee");
    private static final String TRANSACTION_ID = LocalizerHook.getString_u("usermonitor.forex.reports.view.ConversionActivityViewConstructor.TransactionId",
            "Transaction ID");

    /**
     * Column alignment value for AC.align, excluded from localization.
     */
    @NonNls
    private static final String CENTER_ALIGN = "center";

    private ConversionActivityViewConstructor() { }

    /**
     * Fixed flags read through the base type: account information is shown, user information is
     * not.
     */
    @Override
    public boolean shouldDisplayAccountInfo() {
        return true;
    }

    @Override
    public boolean shouldDisplayUserInfo() {
        return false;
    }

    @Override
    public Component getMainData(FxConversionActivityReportData reportData) {
        // Single column with wrapAfter(1): the title sits above the table, each on its own row,
        // both centered by the column alignment since neither add passes a constraint.
        JPanel layoutHolder = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(1).fill(),
                new AC().fill().align(CENTER_ALIGN), new AC())), "ConversionActivityViewConstructor.1");
        JLabel conversionActivityLabel = getTitleLabel(CONVERSION_ACTIVITY_DETAIL);
        JPanel conversionActivityTable = buildConversionActivityTable(reportData);

        layoutHolder.add(conversionActivityLabel);
        layoutHolder.add(conversionActivityTable);
        return layoutHolder;
    }

    /**
     * Only the fee header carries a currency, the account's forex currency from
     * getAccountIdentity; the other amount columns name their currency in each row instead. With
     * an empty activity list the table shows just the header row.
     */
    private static JPanel buildConversionActivityTable(FxConversionActivityReportData reportData) {
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();
        // wrapAfter(8): every eight consecutive adds make one row, so the headers and each record
        // must add exactly eight cells in the same order or the columns shift.
        JPanel activitiesTable = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(8).fill(),
                new AC().fill(), new AC())), "ConversionActivityViewConstructor.2");
        activitiesTable.setBorder(createBorder(activitiesTable));
        Component timeHeaderLabel = getTableHeaderLabel(TRANSACTION_DATE_TIME);
        Component counterCurrencyHeaderLabel = getTableHeaderLabel(COUNTER_CURRENCY);
        Component baseCurrencyHeaderLabel = getTableHeaderLabel(BASE_CURRENCY);
        Component baseCurrencyAmountHeaderLabel = getTableHeaderLabel(BASE_CURRENCY_AMOUNT);
        Component conversionRateHeaderLabel = getTableHeaderLabel(CONVERSION_RATE);
        Component counterCurrencyAmountHeader = getTableHeaderLabel(COUNTER_CURRENCY_AMOUNT);
        Component feeHeader = getTableHeaderLabel(getLabelWithCurrency(FEE, baseCurrency));
        Component orderIdHeaderLabel = getTableHeaderLabel(TRANSACTION_ID);

        activitiesTable.add(timeHeaderLabel);
        activitiesTable.add(counterCurrencyHeaderLabel);
        activitiesTable.add(baseCurrencyHeaderLabel);
        activitiesTable.add(baseCurrencyAmountHeaderLabel);
        activitiesTable.add(conversionRateHeaderLabel);
        activitiesTable.add(counterCurrencyAmountHeader);
        activitiesTable.add(feeHeader);
        activitiesTable.add(orderIdHeaderLabel);

        // Rows appear in the iteration order of getConversionActivities.
        for (FxConversionActivityReportData.ConversionActivity conversionActivity : reportData.getConversionActivities()) {
            addConversionActivityRecordToTable(activitiesTable, conversionActivity);
        }

        return activitiesTable;
    }

    /**
     * Appends one eight-cell row matching the header order. The base currency cell shows the
     * activity's account currency symbol, amounts go through getMoneyString, the rate through
     * getQuoteString rather than money formatting, and the time through getDate.
     */
    private static void addConversionActivityRecordToTable(JPanel activitiesTable, FxConversionActivityReportData.ConversionActivity
            conversionActivity) {
        Component timeLabel = getTableLabel(getDate(conversionActivity.getTransactionTime()));
        Component counterCurrencyLabel = getTableLabel(conversionActivity.getCounterCurrency().getSymbol());
        Component baseCurrencyLabel = getTableLabel(conversionActivity.getAccountCurrency().getSymbol());
        Component baseCurrencyAmountLabel = getTableLabel(getMoneyString(conversionActivity.getAccountCurrencyAmount()));
        Component conversionRateLabel = getTableLabel(getQuoteString(conversionActivity.getConversionRate()));
        Component counterCurrencyAmountLabel = getTableLabel(getMoneyString(conversionActivity.getCounterCurrencyAmount()));
        Component feeLabel = getTableLabel(getMoneyString(conversionActivity.getFee()));
        // The id goes through String.valueOf rather than a formatting helper; despite its local
        // name this is a data cell, not a header.
        Component transactionIdHeaderLabel = getTableLabel(String.valueOf(conversionActivity.getTransactionId()));

        activitiesTable.add(timeLabel);
        activitiesTable.add(counterCurrencyLabel);
        activitiesTable.add(baseCurrencyLabel);
        activitiesTable.add(baseCurrencyAmountLabel);
        activitiesTable.add(conversionRateLabel);
        activitiesTable.add(counterCurrencyAmountLabel);
        activitiesTable.add(feeLabel);
        activitiesTable.add(transactionIdHeaderLabel);
    }
}
