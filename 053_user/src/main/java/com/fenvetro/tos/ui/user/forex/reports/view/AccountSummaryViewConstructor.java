/*
 * Builds the Swing view of a forex account summary report: a single-column panel that stacks an
 * equity summary title and table, a footnote label, and an activity summary title and table. Both
 * tables are MigLayout grids filled only by the order of add calls, so each row is a fixed run of
 * cells and the layout wraps after the configured count. The equity table lists account totals as
 * label/value pairs, while the activity table lists one row per spot transaction followed by a
 * totals row. Titles, borders, labels and money text come from inherited
 * ForexReportViewConstructor helpers, and the private constructor leaves INSTANCE as the only
 * instance.
 */
package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class AccountSummaryViewConstructor extends ForexReportViewConstructor<FxAccountSummaryReportData> {
    /**
     * Shared instance reached through this field, since the constructor is private; the class
     * keeps no per-report state, as every method builds new components from the report data passed
     * in.
     */
    protected static final AccountSummaryViewConstructor INSTANCE = new AccountSummaryViewConstructor();
    /**
     * Footnote shown under the equity table; its leading asterisk matches the " *" appended to the
     * unrealized profit/loss row label in that table.
     */
    public static final String EXPLANATION_LABEL = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.ExplanationLabel",
            "* Unrealized Profit/Loss may fluctuate prior to settlement due to currency conversion");

    /**
     * Localized captions for titles, column headers and row labels, each resolved once when the
     * class is initialized.
     */
    private static final String EQUITY_SUMMARY = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.EquitySummary",
            "Equity Summary");
    private static final String ACTIVITY_SUMMARY = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.ActivitySummary",
            "Activity Summary");
    private static final String CURRENCY_PAIR = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.CurrencyPair",
            "Currency Pair");
    private static final String SETTLED_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.SettledProfitLoss",
            "Settled Profit/Loss");
    private static final String UNREALIZED_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.UnrealizedProfitLoss",
            "Unrealized Profit/Loss");
    private static final String FLOATING_PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.FloatingProfitLoss",
            "Floating Profit/Loss");
    private static final String PROFIT_LOSS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.ProfitLoss",
            "Profit/Loss");
    private static final String TRANSACTION_DESCRIPTION = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.TransactionDescription",
            "Transaction Description");
    private static final String AMOUNT = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.Amount",
            "Amount");
    private static final String BEGINNING_CASH_BALANCE = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.BeginningCashBalance",
            "Beginning Cash Balance");
    private static final String DEPOSITS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.Deposits",
            "Deposits");
    private static final String WITHDRAWALS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.Withdrawals",
            "Withdrawals");
    private static final String ADJUSTMENTS = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.Adjustments",
            "Adjustments");
    private static final String FINANCING = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.Financing",
            "Financing");
    private static final String COMMISSIONS_FEES = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.CommissionsFees",
            "Commissions & Fees");
    private static final String ENDING_ACCOUNT_EQUITY = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.EndingAccountEquity",
            "Ending Account Equity");
    private static final String MARGIN_REQUIREMENT = LocalizerHook.getString_u("usermonitor.forex.reports.view.AccountSummaryViewConstructor.MarginRequirement",
            "Margin Requirement");

    /**
     * Layout constraint strings kept out of localization: CENTER_ALIGN is a column alignment value
     * for AC.align, while ALIGN_CENTER and ALIGN_RIGHT are per-component constraints passed to
     * add.
     */
    @NonNls
    private static final String CENTER_ALIGN = "center";

    @NonNls
    private static final String ALIGN_CENTER = "align center";

    @NonNls
    private static final String ALIGN_RIGHT = "align right";

    private AccountSummaryViewConstructor() { }

    /**
     * Fixed flags read through the base type: account information is shown and user information is
     * not, whatever the report data holds.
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
    public Component getMainData(FxAccountSummaryReportData reportData) {
        // One column with wrapAfter(1), so each added component takes its own row in add order;
        // the column fills the width and centers its contents.
        JPanel layoutHolder = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(1).fill(),
                new AC().fill().align(CENTER_ALIGN), new AC())), "AccountSummaryViewConstructor.1");
        JLabel equitySummaryLabel = getTitleLabel(EQUITY_SUMMARY);
        JPanel equitySummaryTable = buildEqutySummaryTable(reportData);
        JLabel plExplanationLabel = UIName.set(new JLabel(EXPLANATION_LABEL), "AccountSummaryViewConstructor.2");

        JLabel activitySummaryLabel = getTitleLabel(ACTIVITY_SUMMARY);
        Component activityTable = buildActivityTable(reportData);

        // Add order is the on-screen order: title, equity table, footnote, title, activity table;
        // the two titles also get an explicit center constraint.
        layoutHolder.add(equitySummaryLabel, ALIGN_CENTER);
        layoutHolder.add(equitySummaryTable);
        layoutHolder.add(plExplanationLabel);
        layoutHolder.add(activitySummaryLabel, ALIGN_CENTER);
        layoutHolder.add(activityTable);
        return layoutHolder;
    }

    /**
     * Builds a four-column grid: a header row, one row per spot transaction, and a closing totals
     * row. Profit/loss headers carry the account's forex currency from getAccountIdentity, so the
     * amounts below are read in that currency. With no transactions only the header and totals
     * rows appear, and the totals are the same report-level sums shown in the equity table.
     */
    private static Component buildActivityTable(FxAccountSummaryReportData reportData) {
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();
        // wrapAfter(4) turns every four added cells into one row, so the header, each transaction
        // and the totals must each add exactly four components or all later cells shift.
        JPanel activitiesTable = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(4).fill(),
                new AC().fill(), new AC())), "AccountSummaryViewConstructor.3");
        activitiesTable.setBorder(createBorder(activitiesTable));
        Component symbolHeaderLabel = getTableHeaderLabel(CURRENCY_PAIR);
        Component settledPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(SETTLED_PROFIT_LOSS, baseCurrency));
        Component unrealisedPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(UNREALIZED_PROFIT_LOSS,
                baseCurrency));
        Component floatingPlHeaderLabel = getTableHeaderLabel(getLabelWithCurrency(FLOATING_PROFIT_LOSS, baseCurrency));

        activitiesTable.add(symbolHeaderLabel);
        activitiesTable.add(settledPlHeaderLabel);
        activitiesTable.add(unrealisedPlHeaderLabel);
        activitiesTable.add(floatingPlHeaderLabel);

        // Rows follow the iteration order of getSpotTransactions.
        for (FxAccountSummaryReportData.SpotTransaction spotTransaction : reportData.getSpotTransactions()) {
            addTransactionRecordToTable(activitiesTable, spotTransaction);
        }

        // Totals row: the caption uses the semicolon variant of the currency label and is
        // right-aligned in its cell, beside the report-wide settled, unrealized and floating sums
        // taken from the report rather than summed here.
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
     * Appends one row of four cells in header order: instrument symbol, then settled, unrealized
     * and floating profit/loss as money strings; the local names reuse the header wording but hold
     * data cells.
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
     * Builds a two-column label/value grid of account totals under a description column and an
     * amount column tagged with the account's forex currency. All components are created first and
     * added afterwards, so the add sequence alone fixes the row order.
     */
    private static JPanel buildEqutySummaryTable(FxAccountSummaryReportData reportData) {
        Currency baseCurrency = reportData.getAccountIdentity().getForexCurrency();
        // wrapAfter(2): each pair of adds forms one row.
        JPanel equitySummaryTable = UIName.set(new JPanel(new MigLayout(new LC().wrapAfter(2).fill(),
                new AC().fill(), new AC())), "AccountSummaryViewConstructor.4");
        equitySummaryTable.setBorder(createBorder(equitySummaryTable));

        Component transactionDescriptionLabel = getTableHeaderLabel(TRANSACTION_DESCRIPTION);
        Component amountLabel = getTableHeaderLabel(getLabelWithCurrency(AMOUNT, baseCurrency));

        Component cashBalanceLabel = getTableLabel(BEGINNING_CASH_BALANCE);
        Component cashBalance = getTableLabel(getMoneyString(reportData.getBeginningCashBalance()));
        Component depositsLabel = getTableLabel(DEPOSITS);
        Component deposits = getTableLabel(getMoneyString(reportData.getDepositsSum()));
        Component withdrawalsLabel = getTableLabel(WITHDRAWALS);
        Component withdrawals = getTableLabel(getMoneyString(reportData.getWithdrawalsSum()));
        Component adjustmentsLabel = getTableLabel(ADJUSTMENTS);
        Component adjustments = getTableLabel(getMoneyString(reportData.getAdjustmentsSum()));
        Component financingLabel = getTableLabel(FINANCING);
        Component financing = getTableLabel(getMoneyString(reportData.getFinancingSum()));
        Component comissionsLabel = getTableLabel(COMMISSIONS_FEES);
        Component comissions = getTableLabel(getMoneyString(reportData.getComissionsSum()));
        Component settledPlLabel = getTableLabel(SETTLED_PROFIT_LOSS);
        Component settledPl = getTableLabel(getMoneyString(reportData.getSettledPLSum()));
        // The asterisk ties this row to the explanation label placed under this table by
        // getMainData.
        Component unrealizedPlLabel = getTableLabel(UNREALIZED_PROFIT_LOSS + " *");
        Component unrealizedPl = getTableLabel(getMoneyString(reportData.getUnrealizedPLSum()));
        Component fplLabel = getTableLabel(FLOATING_PROFIT_LOSS);
        Component fpl = getTableLabel(getMoneyString(reportData.getFPLSum()));
        // Kept as CustomLabel, the type getTableLabel returns, to set the bold font and right
        // alignment that set off the ending equity row; the other labels need only Component.
        CustomLabel endingEquityLabel = getTableLabel(ENDING_ACCOUNT_EQUITY);
        endingEquityLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        endingEquityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        Component endingEquity = getTableLabel(getMoneyString(reportData.getEndingEquity()));
        Component marginLabel = getTableLabel(MARGIN_REQUIREMENT);
        Component margin = getTableLabel(getMoneyString(reportData.getEndingMargin()));

        equitySummaryTable.add(transactionDescriptionLabel);
        equitySummaryTable.add(amountLabel);

        equitySummaryTable.add(cashBalanceLabel);
        equitySummaryTable.add(cashBalance);
        equitySummaryTable.add(depositsLabel);
        equitySummaryTable.add(deposits);
        equitySummaryTable.add(withdrawalsLabel);
        equitySummaryTable.add(withdrawals);
        // When isNgOmsAccount is true the adjustments row is left out; both cells are skipped
        // together so the label/value pairing of the later rows stays intact, although the
        // adjustment components are built either way.
        if (!reportData.getAccountIdentity().isNgOmsAccount()) {
            equitySummaryTable.add(adjustmentsLabel);
            equitySummaryTable.add(adjustments);
        }
        equitySummaryTable.add(financingLabel);
        equitySummaryTable.add(financing);
        equitySummaryTable.add(comissionsLabel);
        equitySummaryTable.add(comissions);
        equitySummaryTable.add(settledPlLabel);
        equitySummaryTable.add(settledPl);
        equitySummaryTable.add(unrealizedPlLabel);
        equitySummaryTable.add(unrealizedPl);
        equitySummaryTable.add(fplLabel);
        equitySummaryTable.add(fpl);
        // Ending equity and margin requirement close the table, after the profit/loss rows.
        equitySummaryTable.add(endingEquityLabel);
        equitySummaryTable.add(endingEquity);
        equitySummaryTable.add(marginLabel);
        equitySummaryTable.add(margin);
        return equitySummaryTable;
    }
}
