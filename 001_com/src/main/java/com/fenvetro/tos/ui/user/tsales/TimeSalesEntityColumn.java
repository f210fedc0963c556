/*
 * Defines the six Time & Sales table columns as shared static instances, registered by name in a
 * map that getColumns exposes read-only. Each instance carries an integer code, and the switches
 * in getValueAt, getComparableAt and setupTableColumn use it to pick the entity field, its
 * formatting and its renderer. Price, bid and ask become split quotes formatted for the row's
 * instrument. The time column sorts through its own comparator on time, then sequence. Unselected
 * cells take a foreground color from the sign of the row's trend.
 */
package com.fenvetro.tos.ui.user.tsales;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.columns.StaticIconAndTextColumnHeaderRenderer;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.regsheet.PriceValueSchemeGetters;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TableColumnWithEditableHeader;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumnWithEditableHeader;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Market;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.util.Timing;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class TimeSalesEntityColumn extends TosAbstractEntityColumnWithEditableHeader<TimeSalesEntity, TimeSalesTable> {
    /**
     * Column codes stored in each instance; every switch below keys on them.
     */
    private static final int TIME = 1;
    private static final int PRICE = 2;
    private static final int SIZE = 3;
    private static final int EXCHANGE = 4;
    private static final int BID = 5;
    private static final int ASK = 6;
    /**
     * Filled by addColumn during the static block and keyed by the column's internal name, such as
     * "PRICE"; a repeated name would replace the earlier entry.
     */
    private static final Map<String, TimeSalesEntityColumn> COLUMN_MAP =
        new HashMap<String, TimeSalesEntityColumn>();

    public static final TimeSalesEntityColumn TIME_COLUMN;
    protected static final TimeSalesEntityColumn SIZE_COLUMN;
    /**
     * Shared comparators with no mutable state, handed out by getComparator for the time column so
     * that no new instance is made per sort.
     */
    private static final Comparator<TimeSalesEntity> ASC_COMPARATOR = new TimeSalesEntityComparator(true);
    private static final Comparator<TimeSalesEntity> DESC_COMPARATOR = new TimeSalesEntityComparator(false);

    /**
     * These headers must be declared above the static block: static initializers run in textual
     * order, so the headers are set before addColumn reads them.
     */
    public static final String EXCHANGE_HEADER = LocalizerHook.getString_u(
        "userbase.tsales.TimeSalesEntityColumn.ExchangeHeader", "X");

    public static final String TIME_SALES_HEADER = LocalizerHook.getString_u(
        "userbase.tsales.TimeSalesEntityColumn.TimeSalesHeader", "TS");

    private final int columnCode;

    static {
        // Only TIME and SIZE are kept in fields; the other columns are reachable only through
        // COLUMN_MAP. The exchange column is built non-comparable. The time column's header
        // renderer is attached last because it needs the finished column instance.
        TIME_COLUMN = addColumn(Labels.TIME, "TIME", TIME, SwingConstants.LEFT, true);
        addColumn(Labels.PRICE, "PRICE", PRICE, SwingConstants.RIGHT, true);
        SIZE_COLUMN = addColumn(TIME_SALES_HEADER, "SIZE",
            new SizeColumnEditableHeader(), SIZE, SwingConstants.RIGHT, true);
        addColumn(EXCHANGE_HEADER, "X", EXCHANGE, SwingConstants.RIGHT, false);
        addColumn(Market.BID, "BID", BID, SwingConstants.RIGHT, true);
        addColumn(Market.ASK, "ASK", ASK, SwingConstants.RIGHT, true);
        TIME_COLUMN.setColumnEditableHeader(new StaticIconAndTextColumnHeaderRenderer<>(
            TIME_COLUMN));
    }

    /**
     * Every column goes in the BASIC category, and an editable header is attached only when one is
     * passed.
     */
    public TimeSalesEntityColumn(String header, String name,
        TableColumnWithEditableHeader<TimeSalesTable> editableHeader, int columnCode, int alignment,
        boolean comparable)
    {
        super(header, name, ColumnCategory.BASIC, true, alignment, comparable, null);
        this.columnCode = columnCode;
        if (editableHeader != null)
            setColumnEditableHeader(editableHeader);
    }

    private static TimeSalesEntityColumn addColumn(String header, @NonNls String name, int columnCode,
        int alignment, boolean comparable)
    {
        return addColumn(header, name, null, columnCode, alignment, comparable);
    }

    private static TimeSalesEntityColumn addColumn(String header, @NonNls String name,
        TableColumnWithEditableHeader<TimeSalesTable> editableHeader, int columnCode, int alignment,
        boolean comparable)
    {
        TimeSalesEntityColumn column =
            new TimeSalesEntityColumn(header, name, editableHeader, columnCode, alignment, comparable);
        COLUMN_MAP.put(name, column);
        return column;
    }

    public static Map<String, TimeSalesEntityColumn> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<TimeSalesEntity> table) {
        super.setupTableColumn(column, table);
        // For the columns built here, this means TIME and SIZE both start at the size header's
        // minimum width.
        if (getColumnEditableHeader() != null)
            column.setPreferredWidth(SizeColumnEditableHeader.getMinWidth());
        // Only the three quote columns swap in the price renderer; the other codes keep the
        // renderer from the superclass setup.
        switch (columnCode) {
            case PRICE:
            case BID:
            case ASK:
                column.setCellRenderer(UIName.set(new PriceColumnRenderer(getAlignment()),
                    "TimeSalesEntityColumn.1"));
                break;
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, TimeSalesEntity entity, int offset) {
        Instrument instrument = InstrumentAgent.getInstrument(cd, entity.getSymbol());
        switch (columnCode) {
            case TIME:
                // Compares local calendar day ids, so a trade from today shows only its time and
                // an older trade shows its date.
                boolean today = Timing.LOCAL.today().day_id == Timing.LOCAL.getByTime(entity.getTime()).day_id;
                return today ? CommonFormatters.formatTime(entity.getTime()) : CommonFormatters.formatDate(
                    entity.getTime());
            case PRICE:
                return getQuote(cd, entity.getPrice(), instrument);
            case SIZE:
                return DoubleFormat.INTEGER_SEPARATORS.format(entity.getSize());
            case EXCHANGE:
                return entity.getExchange();
            case BID:
                return getQuote(cd, entity.getBid(), instrument);
            case ASK:
                return getQuote(cd, entity.getAsk(), instrument);
            default:
                // Reached only for a code outside 1..6, which none of the columns built here
                // carry.
                throw new IllegalArgumentException("Invalid column code: " + columnCode);
        }
    }

    private static FormattedValue getQuote(ContextDescriptor cd, double value, Instrument instrument) {
        return SplitFormattedValue.getSplitQuote(cd, value, instrument);
    }

    @Override
    public Comparator<TimeSalesEntity> getComparator(boolean is_ascending) {
        // getComparableAt gives the time column a constant 0.0, so ordering by time comes from
        // this branch and its time-then-sequence comparator.
        if (columnCode == TIME)
            return is_ascending ? ASC_COMPARATOR : DESC_COMPARATOR;
        return super.getComparator(is_ascending);
    }

    @Override
    public ComparableValue getComparableAt(TimeSalesEntity entity, ComparableValue value) {
        // Numeric sort keys for the sortable columns; EXCHANGE and any other code fall through to
        // the superclass.
        switch (columnCode) {
            case TIME:
                return value.set(0.0);
            case PRICE:
                return value.set(entity.getPrice());
            case SIZE:
                return value.set(entity.getSize());
            case BID:
                return value.set(entity.getBid());
            case ASK:
                return value.set(entity.getAsk());
            default:
                return super.getComparableAt(entity, value);
        }
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
        NodeTable<TimeSalesEntity> table, boolean isSelected, boolean hasFocus, int row, int column, Object value)
    {
        // Unselected cells are tinted by the sign of the row's trend: positive uses the up scheme,
        // negative the down scheme, and zero or NaN the neutral scheme, since both comparisons are
        // false for NaN. Selected cells keep the superclass colors.
        if (isSelected == false) {
            PriceValueSchemeGetters colorGetters = PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS;
            double trend = table.getEntity(row).getTrend();
            if (trend > 0)
                return colorGetters.getUpColorSchemeGetter();
            if (trend < 0)
                return colorGetters.getDownColorSchemeGetter();
            return colorGetters.getNeutralColorSchemeGetter();
        }
        return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
    }

    /**
     * Orders rows by trade time and breaks ties with the sequence number, so trades with the same
     * timestamp keep a fixed order; the descending variant negates the result. Example: equal
     * times with sequences 3 and 5 give -1 ascending and 1 descending.
     */
    private static class TimeSalesEntityComparator implements Comparator<TimeSalesEntity> {
        private final boolean acending;

        public TimeSalesEntityComparator(boolean acending) {
            this.acending = acending;
        }

        @Override
        public int compare(final TimeSalesEntity o1, final TimeSalesEntity o2) {
            int timeResult = Long.compare(o1.getTime(), o2.getTime());
            int result = timeResult != 0 ? timeResult : Integer.compare(o1.getSequence(), o2.getSequence());
            return acending ? result : -result;
        }
    }

}
