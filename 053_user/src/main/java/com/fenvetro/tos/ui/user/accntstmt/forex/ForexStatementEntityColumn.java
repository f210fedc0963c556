/*
 * Builds the fixed set of table columns for a forex statement table, one per Code value, and turns
 * each statement row into the text that column shows, exports or sorts by. Class initialization
 * creates every column once and registers it in a shared map that getColumns exposes read-only.
 * getValueAt is the single source of cell text: export reuses it, and for most columns zero or
 * absent values become the "--" placeholder. Summary columns also attach explain-balance actions,
 * and only the date column supports sorting.
 */
package com.fenvetro.tos.ui.user.accntstmt.forex;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.statement.ForexStatement;
import com.fenvetro.tos.data.forex.statement.FxStatementType;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.forex.viewbalances.FxExplainBalanceActionItem;
import com.fenvetro.tos.ui.user.forex.viewbalances.FxExplainDoiBalanceActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TosTimeUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public class ForexStatementEntityColumn extends TosAbstractEntityColumn<ForexStatementEntity> {

    /**
     * Placeholder cell text for zero or missing values; export writes it too, since export reuses
     * getValueAt.
     */
    private static final String EMPTY_FIELD = "--";

    /**
     * Registry of all columns keyed by getName(). It must stay declared above DATE_COLUMN: static
     * fields initialize in source order, and DATE_COLUMN's addColumn call writes into this map,
     * which would otherwise still be null and throw NullPointerException.
     */
    private static final Map<String, TosEntityColumn<ForexStatementEntity>> COLUMN_MAP =
        new HashMap<String, TosEntityColumn<ForexStatementEntity>>();

    /**
     * Column identities; each constant carries its header text, computed once when the enum class
     * loads, and EMPTY_COLUMN has a blank header.
     */
    public enum Code {
        DATE(Labels.DATE),
        TIME(Labels.TIME),
        TICKET_ID(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Ref", "Ref #")),
        AMOUNT(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Amount", "Amount")),
        AMOUNT_BASE(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.AmountBase","Amount(USD)")),
        RATE(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Rate", "Rate")),
        TYPE(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Type", "Type")),
        COMMISSION(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.CommissionsFees", "Commissions & Fees")),
        COMMISSIONS_YEAR(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.YTDCommissions", "YTD Commissions")),
        SUMMARY_CASH(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Cash", "Cash")),
        SUMMARY_UPL(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.UnrealizedPL", "Unrealized P/L")),
        SUMMARY_IN_CONVERSION(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.InConversion", "In Conversion")),
        SUMMARY_BALANCE(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Balance", "Balance")),
        SUMMARY_UNSETTLED(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Unsettled", "Unsettled")),
        CURRENCY(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.Currency", "Currency")),
        SETTLEMENT_DATE(LocalizerHook.getString_u("usermonitor.accntstmt.ForexStatementEntityColumn.Code.SettlementDate", "Settlement Date")),
        DESCRIPTION(Labels.DESCRIPTION),
        EMPTY_COLUMN("");

        private final String header;

        Code(String header) {
            this.header = header;
        }

        public String getHeader() {
            return header;
        }
    }

    /**
     * The date column is the only one created comparable and the only one kept in a public field;
     * the static block below registers the other seventeen codes, so each of the eighteen Code
     * values gets exactly one column.
     */
    public static final ForexStatementEntityColumn DATE_COLUMN = addColumn(Code.DATE, true, SwingConstants.LEFT);

    static {
        addColumn(Code.TIME, false, SwingConstants.LEFT);
        addColumn(Code.TICKET_ID, false, SwingConstants.LEFT);
        addColumn(Code.AMOUNT, false, SwingConstants.RIGHT);
        addColumn(Code.AMOUNT_BASE, false, SwingConstants.RIGHT);
        addColumn(Code.RATE, false, SwingConstants.CENTER);
        addColumn(Code.TYPE, false, SwingConstants.LEFT);
        addColumn(Code.COMMISSION, false, SwingConstants.RIGHT);
        addColumn(Code.COMMISSIONS_YEAR, false, SwingConstants.RIGHT);
        addColumn(Code.SUMMARY_CASH, false, SwingConstants.RIGHT);
        addColumn(Code.SUMMARY_UPL, false, SwingConstants.RIGHT);
        addColumn(Code.SUMMARY_IN_CONVERSION, false, SwingConstants.RIGHT);
        addColumn(Code.SUMMARY_BALANCE, false, SwingConstants.RIGHT);
        addColumn(Code.SUMMARY_UNSETTLED, false, SwingConstants.RIGHT);
        addColumn(Code.CURRENCY, false, SwingConstants.LEFT);
        addColumn(Code.SETTLEMENT_DATE, false, SwingConstants.CENTER);
        addColumn(Code.DESCRIPTION, false, SwingConstants.LEFT);
        addColumn(Code.EMPTY_COLUMN, false, SwingConstants.LEFT);

    }

    /**
     * Selects the branch taken by every per-cell method; fixed at construction.
     */
    private final Code columnCode;

    /**
     * Creates the column with the code's header as its header and GUI name and the enum constant's
     * name as the second superclass argument, then registers it in the shared map.
     */
    private static ForexStatementEntityColumn addColumn(Code code, boolean isComparable, int alignment) {
        ForexStatementEntityColumn column = new ForexStatementEntityColumn(code.getHeader(), code, isComparable, alignment);
        addColumn(column);
        return column;
    }

    private static void addColumn(TosEntityColumn<ForexStatementEntity> column) {
        // HashMap.put replaces any column already stored under the same name, so only the last one
        // added for a name is kept.
        COLUMN_MAP.put(column.getName(), column);
    }

    /**
     * Returns a read-only view of the shared map rather than a copy; since only class
     * initialization adds entries, the view is complete once the class has loaded.
     */
    public static Map<String, TosEntityColumn<ForexStatementEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    /**
     * Private, so the columns created during class initialization are the only instances.
     */
    private ForexStatementEntityColumn(String header, Code columnCode, boolean isComparable, int alignment) {
        super(header, columnCode.name(), ColumnCategory.BASIC, true, alignment, isComparable,
            null);
        this.columnCode = columnCode;
        setGuiName(header);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<ForexStatementEntity> table) {
        super.setupTableColumn(column, table);
        // Only the filler column gets a fixed width, taken from the preferred width of a label
        // that shows ForexCashBalancePanel's sizing text, so the width follows that text in the
        // label's font.
        if (columnCode == Code.EMPTY_COLUMN) {
            JLabel lblDummy = UIName.set(new JLabel(ForexCashBalancePanel.EMPTY_LABEL_PREFFERED_SIZE_TEXT),
                "ForexStatementEntityColumn.1");
            int width = lblDummy.getPreferredSize().width;
            ColumnHelper.fixColumnWidth(column, width);
        }
    }

    /**
     * Most branches return formatted strings, but TICKET_ID returns the raw ticket number when it
     * is non-zero, DESCRIPTION returns the description as stored, and EMPTY_COLUMN returns null.
     * DATE formats the entity's time, while TIME formats the statement's time.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, ForexStatementEntity entity, int offset) {
        ForexStatement statement = entity.getStatement();
        switch (columnCode) {
        case DATE:
            return CommonFormatters.formatDate(entity.getTime());
        case TIME:
            return CommonFormatters.formatTime(statement.getTime());
        case TICKET_ID:
            // A ticket id of 0 shows as "--"; any other id is returned as the number itself, not
            // as a formatted string.
            return (statement.getTicketId() == 0) ? EMPTY_FIELD : statement.getTicketId();
        case AMOUNT:
            return ForexStatement.isZero(statement.getAmount()) ? EMPTY_FIELD : InstrumentFormatters
                    .formatMoneySpecial(statement.getAmount());
        // Shows "--" when either the native amount or its converted value passes
        // ForexStatement.isZero, so a non-zero amount whose conversion comes out as zero is also
        // blanked; the converter is looked up from the context on each call.
        case AMOUNT_BASE:
            if (ForexStatement.isZero(statement.getAmount())
                    || ForexStatement
                            .isZero(statement.getAmountBase(CurrencyConverterProperty.getCurrencyConverter(cd)))) {
                return EMPTY_FIELD;
            }
            return InstrumentFormatters.formatMoney(statement.getAmountBase(CurrencyConverterProperty
                    .getCurrencyConverter(cd)));
        case RATE:
            // Only a rate of exactly 0 shows "--"; any other value, however small, is formatted as
            // a price.
            double rate = statement.getRate(CurrencyConverterProperty.getCurrencyConverter(cd));
            return (rate == 0) ? EMPTY_FIELD : InstrumentFormatters.formatPrice(rate);
        case COMMISSION:
            return ForexStatement.isZero(statement.getCommission()) ? EMPTY_FIELD : InstrumentFormatters
                    .formatMoney(statement.getCommission());
        case COMMISSIONS_YEAR:
            // From here through SUMMARY_UNSETTLED the value is always formatted, so a zero appears
            // as formatted money rather than "--".
            return InstrumentFormatters.formatMoney(statement.getCommissionsYear());
        case SUMMARY_CASH:
            return InstrumentFormatters.formatMoney(statement.getSummaryCash());
        case SUMMARY_UPL:
            return InstrumentFormatters.formatMoney(statement.getSummaryUpl());
        case SUMMARY_IN_CONVERSION:
            return InstrumentFormatters.formatMoney(statement.getSummaryInConversion());
        case SUMMARY_BALANCE:
            return InstrumentFormatters.formatMoney(statement.getSummaryBalance());
        case SUMMARY_UNSETTLED:
            return InstrumentFormatters.formatMoney(statement.getSummaryUnsettled());
        case CURRENCY:
            // A null currency shows "--"; otherwise the currency's code is shown.
            return (statement.getCurrency() == null) ? EMPTY_FIELD : statement.getCurrency().getCurrencyCode();
        case TYPE:
            return statement.getType().getName();
        case SETTLEMENT_DATE:
            // A settlement day id of 0 shows "--"; other ids go through the settlement-date
            // formatter.
            return statement.getSettlementDayId() == 0 ? EMPTY_FIELD : CommonFormatters
                    .formatSettlementDate(statement.getSettlementDayId());
        case DESCRIPTION:
            return statement.getDescription();
        case EMPTY_COLUMN:
            return null;
        default:
            // Unreachable while every Code has a case above; a Code value added without a case
            // fails here when its cell is rendered.
            throw new IllegalArgumentException("Invalid column");
        }
    }

    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
        @Nullable List<ForexStatementEntity> selectedObjects) {
        // Each of the five summary columns offers an explain-balance action, and only the balance
        // column can switch to the dividend-or-interest variant.
        switch (columnCode) {
        case SUMMARY_BALANCE:
            // Only the first selected row is checked: if it is DIVIDEND_OR_INTEREST the dedicated
            // action is returned, otherwise, including for a null or empty selection, control
            // falls through to the generic explain-balance action.
            if (selectedObjects != null && !selectedObjects.isEmpty()
                    && selectedObjects.get(0).getStatement().getType() == FxStatementType.DIVIDEND_OR_INTEREST) {
                return FxExplainDoiBalanceActionItem.EXPLAIN_BALANCE_DOI;
            }
            //$FALL-THROUGH$
        case SUMMARY_UPL:
        case SUMMARY_IN_CONVERSION:
        case SUMMARY_CASH:
        case SUMMARY_UNSETTLED:
            return FxExplainBalanceActionItem.EXPLAIN_BALANCE;
        default:
            return super.getActionKey(cd, splitterIndex, offset, selectedObjects);
        }

    }

    /**
     * Only DATE has a sort key, the statement's time cut to the start of its day in the JVM
     * default time zone, so rows from the same local day compare equal.
     */
    @Override
    public ComparableValue getComparableAt(ForexStatementEntity stmt, ComparableValue storage) {
        ForexStatement fxStatement = stmt.getStatement();
        switch (columnCode) {
        case DATE:
            return storage.setTime(TosTimeUtil.getStartOfTheDay(fxStatement.getTime(), TimeZone.getDefault()));
        }
        // Every other column throws, which matches only DATE being created comparable.
        throw new UnsupportedOperationException("No comparable available for column:" + getName());
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void export(ContextDescriptor cd, ForexStatementEntity forexStatementEntity, int offset, Exporter sheet) {
        // Exports the same text the table shows, so "--" placeholders appear in the exported sheet
        // as well.
        Object value = getValueAt(cd, forexStatementEntity, offset);
        // A null value, as the filler column gives, is written as an empty text cell instead of
        // being skipped.
        sheet.addTextCell(CellStyle.NORMAL, value != null ? value.toString() : "");
    }

}
