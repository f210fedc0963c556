/*
 * Lays out the body of the financing report as a titled, seven-column grid, with one row per
 * financing entry and a closing total row. ForexReportViewConstructor.newInstance returns the
 * shared INSTANCE for the FINANCING type. ForexReportTosDataView calls getMainData after adding
 * the header, account info and interval sections. Account info is shown and user info is not. Cell
 * labels, borders and number formatting all come from static helpers of the parent class, so this
 * class only decides which columns appear, in what order, and what goes in them.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.data.FxFinancingReportData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class FinancingViewConstructor extends ForexReportViewConstructor<FxFinancingReportData> {
    /**
     * The constructor is private, so newInstance always hands out this one object. It must keep no
     * per-report state.
     */
    static final FinancingViewConstructor INSTANCE = new FinancingViewConstructor();
    @NonNls
    private static final String CENTER_ALIGN = "center";

    private FinancingViewConstructor() {
        super();
    }

    /**
     * Column titles are resolved once when the class loads, each from its localization key with
     * the English text beside it.
     */
    private static final String FINANCING = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.Financing",
        "Financing");
    private static final String TRANSACTION_DATE_TIME = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.TransactionDateTime",
        "Transaction Date/Time");
    private static final String CURRENCY_PAIR = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.CurrencyPair",
        "Currency Pair");
    private static final String POSITION_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.PositionAmount",
        "Position Amount");
    private static final String POSITION_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.PositionRate",
        "Position Rate");
    private static final String TRANSACTION_ID = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.TransactionId",
        "Transaction ID");
    private static final String CONVERSION_RATE = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.ConversionRate",
        "Conversion Rate");
    private static final String FINANCING_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.FinancingAmount",
        "Financing Amount");
    private static final String TOTAL_FINANCING_AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.FinancingViewConstructor.TotalFinancingAmount",
        "Total Financing Amount");

    @Override
    public boolean
    shouldDisplayAccountInfo()
    {
        return true;
    }

    @Override
    public boolean
    shouldDisplayUserInfo()
    {
        return false;
    }

    /**
     * Puts the centered bold title above the table in a single column. wrapAfter(1) places each
     * added component on its own row, and the column constraint fills the width and centers the
     * content.
     */
    @Override
    public Component
    getMainData(FxFinancingReportData reportData)
    {
        JPanel layoutHolder = UIName.set(new JPanel(
                new MigLayout(
                        new LC()
                                .wrapAfter(1)
                                .fill(),
                        new AC()
                                .fill()
                                .align(CENTER_ALIGN),
                        new AC())),
                "FinancingViewConstructor.1");
        JLabel financingLabel = ForexReportViewConstructor.getTitleLabel(FINANCING);
        JPanel financingTable = buildFinancingTable(reportData);
        layoutHolder.add(financingLabel);
        layoutHolder.add(financingTable);
        return layoutHolder;
    }

    private static JPanel
    buildFinancingTable(FxFinancingReportData reportData)
    {
        // The account's forex currency code is appended to the amount headers. For a USD account,
        // "Financing Amount" becomes "Financing Amount, USD" and the total label becomes "Total
        // Financing Amount, USD:".
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();
        // wrapAfter(7) matches the seven header cells and the seven cells added for each entry.
        // Adding a column means changing this count, every row, and the span of the total label
        // together.
        JPanel swapsTable = UIName.set(new JPanel(
                new MigLayout(
                        new LC()
                                .wrapAfter(7)
                                .fill(),
                        new AC()
                                .fill(),
                        new AC())),
                "FinancingViewConstructor.2");
        swapsTable.setBorder(createBorder(swapsTable));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(TRANSACTION_DATE_TIME));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(CURRENCY_PAIR));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(POSITION_AMOUNT));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(POSITION_RATE));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(TRANSACTION_ID));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(CONVERSION_RATE));
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(
            ForexReportViewConstructor.getLabelWithCurrency(FINANCING_AMOUNT, baseCurrency)));
        // Cells are added in the same order as the headers. Null amounts and rates render as empty
        // cells. A positive cash amount gets a leading "+", so 12.5 shows as "+" followed by the
        // formatted money value. With no entries, the total row comes right after the headers.
        for (FxFinancingReportData.Financing financing : reportData.getFinancing()) {
            swapsTable.add(ForexReportViewConstructor.getTableLabel(
                ForexReportViewConstructor.getDate(financing.getTrasactionDate())));
            swapsTable.add(ForexReportViewConstructor.getTableLabel(financing.getSymbol()));
            swapsTable.add(ForexReportViewConstructor.getTableLabel(
                ForexReportViewConstructor.getPositionQuantityString(financing.getPositionAmount())));
            swapsTable.add(ForexReportViewConstructor.getTableLabel(
                ForexReportViewConstructor.getQuoteString(financing.getPositionRate())));
            swapsTable.add(ForexReportViewConstructor.getTableLabel(String.valueOf(financing.getTransactionId())));
            swapsTable.add(ForexReportViewConstructor.getTableLabel(
                ForexReportViewConstructor.getQuoteString(financing.getConversionRateToAccCurrency())));
            swapsTable.add(ForexReportViewConstructor.getTableLabel(
                ForexReportViewConstructor.getMoneyString(financing.getCashAmount())));
        }
        // The total label spans six cells and its value takes the seventh, so the total sits under
        // the Financing Amount column and the grid stays aligned.
        swapsTable.add(ForexReportViewConstructor.getTableHeaderLabel(
            ForexReportViewConstructor.getLabelWithCurrencySemicolon(TOTAL_FINANCING_AMOUNT, baseCurrency)),
            "span 6");
        swapsTable.add(ForexReportViewConstructor.getTableLabel(
            ForexReportViewConstructor.getMoneyString(reportData.getTotalFinancingAmount())));
        return swapsTable;
    }
}
