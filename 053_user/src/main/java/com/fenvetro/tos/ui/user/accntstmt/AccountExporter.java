/*
 * Static helpers that write account data to an Exporter through its begin/end table, header and
 * row calls. exportStatement writes the cash balance table itself and keeps running totals for its
 * summary row. The trade, order and combined-table exports build a caption and hand the model's
 * entities to EntityExporter.exportInterlacedTable. exportAccountSummary writes one or two
 * label/value tables, each row produced by an AccountDisplayingRule. Captions and column headers
 * are resolved once through LocalizerHook, each from a key paired with English text.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AccountExporter {
    private static final String CASH_BALANCE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.CashBalance", "Cash Balance");
    private static final String DATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Date", "DATE");
    private static final String TIME = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Time", "TIME");
    private static final String TYPE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Type", "TYPE");
    private static final String REF = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Ref", "REF #");
    private static final String DESCRIPTION = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Description", "DESCRIPTION");
    private static final String FEES = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Fees", "Misc Fees");
    private static final String COMMISSIONS = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Commissions", "Commissions & Fees");
    private static final String AMOUNT = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Amount", "AMOUNT");
    private static final String BALANCE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Balance", "BALANCE");
    private static final String TOTAL = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.Total", "TOTAL");

    private static final String FOREX_ACCOUNT_SUMMARY = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.ForexAccountSummary", "Forex Account Summary");
    private static final String ACCOUNT_SUMMARY = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.AccountSummary", "Account Summary");

    /**
     * %s is replaced with the symbol the history is filtered by.
     */
    private static final String ACCOUNT_TRADE_HISTORY_FILTERED = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.AccountTradeHistoryFiltered",
        "Account Trade History filtered by %s");

    private static final String ACCOUNT_TRADE_HISTORY = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.AccountTradeHistory", "Account Trade History");

    private static final String ACCOUNT_ORDER_HISTORY_FILTERED = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.AccountOrderHistoryFiltered",
        "Account Order History filtered by %s");

    private static final String ACCOUNT_ORDER_HISTORY = LocalizerHook.getString_u(
        "usermonitor.accntstmt.AccountExporter.AccountOrderHistory", "Account Order History");

    /**
     * Holds only static members and is not instantiated.
     */
    private AccountExporter() {
    }

    /**
     * Each row must add exactly as many cells as the nine header columns, in the same order. Zero
     * fee and amount values are written as empty cells, not as 0. st ends up holding the last
     * statement in iteration order, whose balance becomes the total balance; with an empty
     * collection no data rows are written, all totals stay zero, and every summary number cell is
     * empty.
     */
    public static void exportStatement(ContextDescriptor cd, Collection<Statement> statements,
        Exporter exporter) {
        Statement st = null;
        exporter.beginTable(TableStyle.NORMAL, CASH_BALANCE);
        exporter.beginHeader(HeaderStyle.NORMAL);
        exporter.addTextColumn(ColumnStyle.RIGHT, DATE, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.RIGHT, TIME, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.LEFT, TYPE, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.RIGHT, REF, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.LEFT, DESCRIPTION, ColumnHint.GREAT_EXPAND_HINT);
        exporter.addTextColumn(ColumnStyle.RIGHT, FEES, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.RIGHT, COMMISSIONS, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.RIGHT, AMOUNT, ColumnHint.LOW_HINT);
        exporter.addTextColumn(ColumnStyle.RIGHT, BALANCE, ColumnHint.LOW_HINT);
        exporter.endHeader();
        int row_number;
        // Running sums for the summary row; for example, amounts of 100 and -40 give a total of
        // 60.
        double systemFees = 0.;
        double fees = 0.;
        double amounts = 0.;
        CellStyle style;
        row_number = 0;
        for (Statement statement : statements) {
            st = statement;
            systemFees += st.getSystemFee();
            fees += st.getFee();
            amounts += st.getAmount();
            // Alternates the row shading by position, independent of content.
            style = getCellStyle(row_number);
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(style, CommonFormatters.formatDate(st.getTime()));
            exporter.addTextCell(style, CommonFormatters.formatTime(st.getTime()));
            exporter.addTextCell(style, st.getCode());
            // A null reference is written as an empty cell so the columns stay aligned.
            if (st.getReference() != null)
                exporter.addTextCell(style, st.getReference());
            else
                exporter.addEmptyCell(style);
            exporter.addTextCell(style, st.getDescription());
            if (st.getSystemFee() != 0.)
                exporter.addNumberCell(style, st.getSystemFee(), DoubleFormat.MONEY_SPECIAL);
            else
                exporter.addEmptyCell(style);
            if (st.getFee() != 0.)
                exporter.addNumberCell(style, st.getFee(), DoubleFormat.MONEY_SPECIAL);
            else
                exporter.addEmptyCell(style);
            if (st.getAmount() != 0.)
                exporter.addNumberCell(style, st.getAmount(), DoubleFormat.MONEY_SPECIAL);
            else
                exporter.addEmptyCell(style);
            // The balance is always written, even when it is zero, unlike the fee and amount
            // columns above.
            exporter.addNumberCell(style, st.getBalance(), DoubleFormat.MONEY_SPECIAL);
            exporter.endRow();
            row_number++;
        }
        // The four leading empty cells sit under DATE, TIME, TYPE and REF, so that TOTAL lands in
        // the DESCRIPTION column. Totals use MONEY, while the data rows use MONEY_SPECIAL.
        exporter.beginRow(RowStyle.SUMMARY);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addEmptyCell(CellStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, TOTAL);
        if (systemFees != 0.)
            exporter.addNumberCell(CellStyle.NORMAL, systemFees, DoubleFormat.MONEY);
        else
            exporter.addEmptyCell(CellStyle.NORMAL);
        if (fees != 0.)
            exporter.addNumberCell(CellStyle.NORMAL, fees, DoubleFormat.MONEY);
        else
            exporter.addEmptyCell(CellStyle.NORMAL);
        if (amounts != 0.)
            exporter.addNumberCell(CellStyle.NORMAL, amounts, DoubleFormat.MONEY);
        else
            exporter.addEmptyCell(CellStyle.NORMAL);
        // The balance column is not summed; it shows the balance of the last statement exported.
        if (st == null)
            exporter.addEmptyCell(CellStyle.NORMAL);
        else
            exporter.addNumberCell(CellStyle.NORMAL, st.getBalance(), DoubleFormat.MONEY);
        exporter.endRow();
        exporter.endTable();
    }

    /**
     * A null or empty symbol selects the unfiltered caption; "XYZ" gives "Account Trade History
     * filtered by XYZ" with the English text. The symbol only changes the caption: the rows are
     * whatever EntityExporter.getEntities returns for the model.
     */
    public static void exportTradeHistory(
        final String symbol, final TosNodeTableModel model, final Exporter exporter)
    {
        final boolean filtered = symbol != null && !symbol.isEmpty();
        final String caption = filtered ? String.format(ACCOUNT_TRADE_HISTORY_FILTERED, symbol) :
                ACCOUNT_TRADE_HISTORY;
        EntityExporter.exportInterlacedTable(
                model.getContextDescriptor(),
                caption,
                EntityExporter.getEntities(model, null),
                model.getColumnList(),
                exporter
        );
    }

    /**
     * Same shape as exportTradeHistory, with the order history captions.
     */
    public static void exportOrderHistory(
        final String symbol, final TosNodeTableModel model, final Exporter exporter)
    {
        final boolean filtered = symbol != null && !symbol.isEmpty();
        final String caption = filtered ? String.format(ACCOUNT_ORDER_HISTORY_FILTERED, symbol) :
                ACCOUNT_ORDER_HISTORY;
        EntityExporter.exportInterlacedTable(
                model.getContextDescriptor(),
                caption,
                EntityExporter.getEntities(model, null),
                model.getColumnList(),
                exporter
        );
    }

    /**
     * The summary model's entities are appended after the main ones, so they export as the last
     * rows. Only the main model's column list and context are used, and the list returned by
     * getEntities must accept addAll.
     */
    public static void exportTables(final String caption,
            final TosNodeTableModel main_table_model,
            final NodeTableModel summary_table_model,
            final Exporter exporter)
    {
        final List entities = EntityExporter.getEntities(main_table_model, null);
        entities.addAll(EntityExporter.getEntities(summary_table_model, null));
        EntityExporter.exportInterlacedTable(
                main_table_model.getContextDescriptor(),
                caption,
                entities,
                main_table_model.getColumnList(),
                exporter
        );
    }

    /**
     * The header is invisible and has two empty columns: labels on the left, values on the right.
     * Each rule becomes one row, with its value formatted against cd and account.
     */
    private static void exportSubAccountSummary(final String title,
            final List<AccountDisplayingRule> rules,
            final ContextDescriptor cd,
            final Account account,
            final Exporter exporter)
    {
        exporter.beginTable(TableStyle.NORMAL, title);
        exporter.beginHeader(HeaderStyle.INVISIBLE);
        exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        exporter.addEmptyColumn(ColumnStyle.RIGHT, ColumnHint.DEFAULT_HINT);
        exporter.endHeader();
        for (final AccountDisplayingRule rule : rules) {
            exporter.beginRow(RowStyle.NORMAL);
            exporter.addTextCell(CellStyle.NORMAL, rule.getLabel());
            exporter.addTextCell(CellStyle.NORMAL, rule.getFormattedValue(cd, account));
            exporter.endRow();
        }
        exporter.endTable();
    }

    /**
     * When the account has a forex account, the forex table is written first; the main account
     * summary is always written after it.
     */
    public static void exportAccountSummary(
        final ContextDescriptor cd, final Account account, final Exporter exporter)
    {
        if (account.hasForexAccount()) {
            exportSubAccountSummary(
                    FOREX_ACCOUNT_SUMMARY,
                    Arrays.asList(
                            AccountDisplayingRule.FX_CASH,
                            AccountDisplayingRule.FX_UPL,
                            AccountDisplayingRule.FX_FPL,
                            AccountDisplayingRule.FX_EQUITY,
                            AccountDisplayingRule.FX_MARGIN,
                            AccountDisplayingRule.FX_BP,
                            AccountDisplayingRule.FX_RISK_LEVEL,
                            AccountDisplayingRule.FX_YEAR_COMM),
                    cd,
                    account,
                    exporter
            );
        }
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException on the conditional add below.
        final List<AccountDisplayingRule> rules = new ArrayList<AccountDisplayingRule>(Arrays.asList(
                AccountDisplayingRule.NET_LIQ,
                AccountDisplayingRule.STOCK_BP,
                AccountDisplayingRule.OPTION_BP,
                AccountDisplayingRule.EQUITY_COMMISSIONS_FEES_YTD,
                AccountDisplayingRule.FUTURES_COMMISSIONS_YTD,
                AccountDisplayingRule.TOTAL_COMMISSIONS_FEES_YTD
        ));

        final TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        boolean isIntradayMarginingApplied = MarginingHelper.isIntradayFuturesMarginingApplied(account, marginingContext,
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
        // OVERNIGHT_FUTURES_BP is added as the last row only when intraday futures margining
        // applies and isTDAGreenAccount returns false.
        if (!account.isTDAGreenAccount() && isIntradayMarginingApplied) {
            rules.add(AccountDisplayingRule.OVERNIGHT_FUTURES_BP);
        }

        exportSubAccountSummary(ACCOUNT_SUMMARY, rules, cd, account, exporter);
    }

    /**
     * Even rows get NORMAL and odd rows get NORMAL_MARKED: row 0 is plain, row 1 is marked, row 2
     * is plain again.
     */
    private static CellStyle getCellStyle(int row_number) {
        final CellStyle style;
        if (row_number % 2 == 0)
            style = CellStyle.NORMAL;
        else
            style = CellStyle.NORMAL_MARKED;
        return style;
    }
}
