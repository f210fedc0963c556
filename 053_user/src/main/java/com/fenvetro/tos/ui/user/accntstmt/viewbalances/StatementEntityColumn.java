/*
 * Defines the columns of an account-statement table whose rows are StatementNode objects, and
 * turns each row's Statement into display text, sort keys, export cells and per-column actions. A
 * static block builds one instance per column into a shared map keyed by column name, and
 * getColumns exposes that map read-only. Each instance carries a Code that every per-row method
 * switches on, so two columns sharing a Code behave alike. Fee, commission and amount print "--"
 * for zero values, and complementary statements print "*" or "--" in place of a trade date or
 * balance.
 */
package com.fenvetro.tos.ui.user.accntstmt.viewbalances;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.CashBalanceExplainActionItem;
import com.fenvetro.tos.ui.user.accntstmt.FeesBreakdownActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TosTimeUtil;

import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class StatementEntityColumn extends TosAbstractEntityColumn<StatementNode> {
    private static final String EMPTY_FIELD = "--";
    /**
     * Filled only by the static block below; a column registered under a name already in the map
     * would replace the earlier one.
     */
    private static final Map<String, TosEntityColumn<StatementNode>> COLUMN_MAP =
            new HashMap<String, TosEntityColumn<StatementNode>>();

    /**
     * The template strings are never displayed; setupTableColumn measures their width in FONT to
     * size a column, so wider sample text gives a wider column.
     */
    public static final String TRADE_DATE_TEMPLATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.TradeDateTemplate",
        "99/99/99_"); //$NON-NLS-1$
    public static final String TIME_TEMPLATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.TimeTemplate",
        "99:99 MM");
    public static final String TYPE_TEMPLATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.TypeTemplate",
        "MMMM");
    public static final String REFERENCE_TEMPLATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.ReferenceTemplate",
        "MMMMMMMM");
    private static final String BALNCE_TEMPLATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.BalanceTemplate",
        "($9,999,999.99)");

    private static final Font FONT = MetalLookAndFeel.getUserTextFont();

    /**
     * Selects the branch in every switch of this class; several columns may share one value.
     */
    private final Code columnCode;

    public static final StatementEntityColumn TRADE_DATE_COLUMN;

    public enum Code {
        DATE,
        TIME,
        EXEC_DATE,
        TRADE_DATE,
        TYPE,
        REFERENCE,
        DESCRIPTION,
        FEE,
        COMMISSION,
        AMOUNT,
        BALANCE,
    }

    public static final String TYPE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.Type", "Type");
    public static final String REF = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.Ref", "Ref #");
    public static final String MISC_FEES = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.MiscFees", "Misc Fees");
    public static final String COMMISSIONS_FEES = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.CommissionsFees", "Commissions & Fees");
    public static final String AMOUNT = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.Amount", "Amount");
    public static final String BALANCE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.Balance", "Balance");
    public static final String EXEC_DATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.ExecDate", "Exec Date");
    public static final String TRADE_DATE = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.TradeDate", "Trade Date");
    public static final String EXEC_TIME = LocalizerHook.getString_u(
        "usermonitor.accntstmt.viewbalances.StatementEntityColumn.ExecTime", "Exec Time");

    static {
        addColumn(Labels.DATE, StatementEntityColumn.Code.DATE, true, SwingConstants.LEFT);
        addColumn(Labels.TIME, StatementEntityColumn.Code.TIME, true, SwingConstants.LEFT);
        addColumn(TYPE, StatementEntityColumn.Code.TYPE, true, SwingConstants.LEFT);
        addColumn(REF, StatementEntityColumn.Code.REFERENCE, true, SwingConstants.LEFT);
        addColumn(Labels.DESCRIPTION, StatementEntityColumn.Code.DESCRIPTION, true, SwingConstants.LEFT);
        addColumn(MISC_FEES, StatementEntityColumn.Code.FEE, true, SwingConstants.RIGHT);
        addColumn(COMMISSIONS_FEES, StatementEntityColumn.Code.COMMISSION, true, SwingConstants.RIGHT);
        addColumn(AMOUNT, StatementEntityColumn.Code.AMOUNT, true, SwingConstants.RIGHT);
        addColumn(BALANCE, StatementEntityColumn.Code.BALANCE, true, SwingConstants.RIGHT);
        addColumn(EXEC_DATE, StatementEntityColumn.Code.EXEC_DATE, true, SwingConstants.LEFT);
        // The TRADE_DATE column is also held in a public constant, so it can be reached without a
        // map lookup.
        TRADE_DATE_COLUMN = addColumn(TRADE_DATE, StatementEntityColumn.Code.TRADE_DATE, true, SwingConstants.LEFT);
        // Registered under the name "EXEC_TIME" but with Code.TIME, so it shows, sizes and exports
        // exactly like the TIME column; only its header and map key differ.
        addColumn(EXEC_TIME, "EXEC_TIME", StatementEntityColumn.Code.TIME, true, SwingConstants.LEFT);

    }

    private static StatementEntityColumn addColumn(String header, Code columnCode, boolean isComparable,
                                                   int alignment)
    {
        // Uses the enum constant's name as the map key, e.g. Code.BALANCE is stored under
        // "BALANCE".
        return addColumn(header, columnCode.name(), columnCode, isComparable, alignment);
    }

    private static StatementEntityColumn addColumn(String header, String name, Code columnCode, boolean isComparable,
                                                   int alignment)
    {
        StatementEntityColumn column = new StatementEntityColumn(header, name, columnCode, isComparable, alignment);
        addColumn(column);
        return column;
    }

    private static void addColumn(TosEntityColumn<StatementNode> column) {
        COLUMN_MAP.put(column.getName(), column);
    }

    public static Map<String, TosEntityColumn<StatementNode>> getColumns() {
        // Returns a read-only view over the live map, not a copy, so callers cannot add or remove
        // columns through it.
        return Collections.unmodifiableMap(COLUMN_MAP);
    }


    private StatementEntityColumn(String header, String name, Code columnCode, boolean isComparable, int alignment) {
        super(header, name, ColumnCategory.BASIC, true, alignment, isComparable, null);
        this.columnCode = columnCode;
        // The header is also set as the GUI name.
        setGuiName(header);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<StatementNode> table) {
        // The base setup runs first, so the preferred width set below overrides any width it
        // chose.
        super.setupTableColumn(column, table);
        String template = null;
        // DESCRIPTION has no case, so its template stays null and it keeps the width left by the
        // base setup.
        switch (columnCode) {
            case DATE:
            case EXEC_DATE:
            case TRADE_DATE:
                template = TRADE_DATE_TEMPLATE;
                break;
            case TIME:
                template = TIME_TEMPLATE;
                break;
            case TYPE:
                template = TYPE_TEMPLATE;
                break;
            case REFERENCE:
                 template = REFERENCE_TEMPLATE;
                 break;
            case FEE:
            case COMMISSION:
            case AMOUNT:
            case BALANCE:
                template = BALNCE_TEMPLATE;
                break;
        }
        if (null != template) {
            // Width is the pixel length of the template in the Metal look and feel's user text
            // font, measured through the table's font metrics; e.g. all four money columns get the
            // width of "($9,999,999.99)" in that font.
            int width = table.getFontMetrics(FONT).stringWidth(template);
            column.setPreferredWidth(width);
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, StatementNode entity, int offset) {
        Statement stmt = entity.getStatement();
        Currency bc = entity.getCurrency();
        switch (columnCode) {
            case DATE:
            case EXEC_DATE:
                // DATE and EXEC_DATE both format the statement time, so they show the same text.
                return CommonFormatters.formatDate(stmt.getTime());
            case TRADE_DATE:
                // A complementary statement shows "*" instead of a trade date; getComparableAt
                // gives it -1 as its sort key.
                return stmt.isComplementary() ? "*" : CommonFormatters.formatDate(stmt.getTradeDate());
            case TIME:
                return CommonFormatters.formatTime(stmt.getTime());
            case TYPE:
                return stmt.getCode();
            case REFERENCE:
                // A null reference is shown as "--".
                return stmt.getReference() == null ? EMPTY_FIELD : stmt.getReference();
            case FEE:
                // FEE reads getSystemFee while COMMISSION reads getFee; exactly 0 shows "--", and
                // any other value, negatives included, goes through formatMoneySpecial in the
                // row's currency.
                return (stmt.getSystemFee() == 0)? EMPTY_FIELD : ExtCommonFormatters.formatMoneySpecial(stmt.getSystemFee(),bc);
            case COMMISSION:
                return (stmt.getFee() == 0) ? EMPTY_FIELD : ExtCommonFormatters.formatMoneySpecial(stmt.getFee(),bc);
            case AMOUNT:
                return (stmt.getAmount() == 0) ? EMPTY_FIELD : ExtCommonFormatters.formatMoneySpecial(stmt.getAmount(),bc);
            case BALANCE:
                // A complementary statement shows "--" for its balance even when the balance is
                // non-zero, while a zero balance on a normal statement is still formatted.
                return stmt.isComplementary() ? EMPTY_FIELD : ExtCommonFormatters.formatMoneySpecial(stmt.getBalance(),bc);
            case DESCRIPTION:
                return stmt.getDescription();
            // Reached only for a Code with no case above; every current Code has one.
            default:
                throw new IllegalArgumentException("Invalid column");
        }
    }

    @Override
    public ComparableValue getComparableAt(StatementNode entity, ComparableValue value) {
        Statement stmt = entity.getStatement();
        // Only the three date columns supply sort keys; any other column throws here.
        switch (columnCode) {
            case DATE:
            case EXEC_DATE:
                  // Truncating to the start of the day in the JVM default time zone makes rows
                  // from the same day compare equal, whatever their times.
                  return value.setTime(TosTimeUtil.getStartOfTheDay(stmt.getTime(), TimeZone.getDefault()));
            case TRADE_DATE:
                // -1 sorts complementary statements below any trade date held as a non-negative
                // timestamp, so they gather at one end.
                return value.setTime(stmt.isComplementary() ? -1 :  stmt.getTradeDate());
            default:
                throw new UnsupportedOperationException("No comparable available for column:" + this.getName());
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
            @Nullable List<StatementNode> selected)
    {
        // FEE opens the fees breakdown and BALANCE the balance explanation; every other column,
        // COMMISSION included, has no action and gets null.
        switch (columnCode) {
            case FEE:
                return FeesBreakdownActionItem.FEES_BREAKDOWN;
            case BALANCE:
                return CashBalanceExplainActionItem.EXPLAIN_BALANCE;
        }
        return null;
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void export(ContextDescriptor cd, StatementNode statement, int offset, Exporter exporter) {
        // Exports the same text getValueAt shows, so the "--" and "*" placeholders appear in
        // exports too; a null value becomes an empty cell.
        Object value = getValueAt(cd, statement, offset);
        exporter.addTextCell(CellStyle.NORMAL, value != null ? value.toString() : "");
    }
}
