/*
 * Defines the columns of a full-book (Level II) quote table: exchange, bid, bid size, ask, ask
 * size and a shared arrow column, each registered by name in a static map when the class loads.
 * Every FullBookColumn carries a columnCode that one switch per method turns into its value, sort
 * key, coloring code, renderer, action key and export style. getValueAt looks up the FullQuote for
 * the row's symbol through FullQuoteCentral before formatting, and export reuses getValueAt and
 * picks a cell style from the row's tick coloring. getColumns exposes the registry as a read-only
 * view.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteInfo;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteColoringMode;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.dde.DDELinkExporter;
import com.fenvetro.tos.ui.user.util.text.Market;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class FullBookColumn extends TosAbstractEntityColumn<LevelIIQuoteInfo> {

    /**
     * Keyed by column name; a second addColumn with the same name replaces the earlier entry. It
     * must be declared above ARROW_COLUMN and the static block, because static fields initialise
     * in textual order and addColumn writes into it.
     */
    private static final Map<String, TosEntityColumn<LevelIIQuoteInfo>> COLUMN_MAP = new HashMap<>();

    /**
     * Codes only need to be distinct; every switch in this class dispatches on them.
     */
    private static final int FB_EXCHANGE = 2;
    private static final int FB_BID = 3;
    private static final int FB_BID_SIZE = 4;
    private static final int FB_ASK = 5;
    private static final int FB_ASK_SIZE = 6;

    //------------------------------------- identity columns ---------------------------------------------
    private final int columnCode;

    /**
     * Registered in the same map as the five numeric and exchange columns, but is an ArrowColumn,
     * not a FullBookColumn.
     */
    public static final ArrowColumn<LevelIIQuoteInfo> ARROW_COLUMN = addColumn(new ArrowColumn<>(false));

    //------------------------------------- compound columns ---------------------------------------------

    private static final String EXCHANGE_HEADER = LocalizerHook.getString_u("userbase.regsheet.FullBookColumn.ExchangeHeader", "Ex");
    private static final String EXCHANGE_GUI_NAME = LocalizerHook.getString_u("userbase.regsheet.FullBookColumn.ExchangeName", "Exchange");

    @NonNls public static final String BID = "BID";
    private static final String BID_SIZE_HEADER = LocalizerHook.getString_u("userbase.regsheet.FullBookColumn.BidSizeHeader", "BS");
    private static final String BID_SIZE_GUI_NAME = LocalizerHook.getString_u("userbase.regsheet.FullBookColumn.BidSizeName", "Bid Size");

    @NonNls public static final String ASK = "ASK";
    private static final String ASK_SIZE_HEADER = LocalizerHook.getString_u("userbase.regsheet.FullBookColumn.AskSizeHeader", "AS");
    private static final String ASK_SIZE_GUI_NAME = LocalizerHook.getString_u("userbase.regsheet.FullBookColumn.AskSizeName", "Ask Size");

    static {
        // All five columns are comparable and in QUOTE_BASIC; exchange is left aligned and the
        // numeric columns right aligned, which exportHeader turns into LEFT and RIGHT column
        // styles.
        addColumn(EXCHANGE_HEADER, EXCHANGE_GUI_NAME, "EXCHANGE", FB_EXCHANGE, SwingConstants.LEFT, true, ColumnCategory.QUOTE_BASIC);
        // Bid and ask use the Market constant for both header and GUI name, while the size and
        // exchange columns use localised strings.
        addColumn(Market.BID, Market.BID, "BID", FB_BID, SwingConstants.RIGHT, true, ColumnCategory.QUOTE_BASIC);
        addColumn(BID_SIZE_HEADER, BID_SIZE_GUI_NAME, "BID_SIZE", FB_BID_SIZE, SwingConstants.RIGHT, true, ColumnCategory.QUOTE_BASIC);
        addColumn(Market.ASK, Market.ASK, "ASK", FB_ASK, SwingConstants.RIGHT, true, ColumnCategory.QUOTE_BASIC);
        addColumn(ASK_SIZE_HEADER, ASK_SIZE_GUI_NAME, "ASK_SIZE", FB_ASK_SIZE, SwingConstants.RIGHT, true, ColumnCategory.QUOTE_BASIC);
    }

    // ========== Value and Comparable functions ==========

    @Override
    public Object getValueAt(ContextDescriptor cd, LevelIIQuoteInfo qi, int splitter_index) {
        // A null row renders as an empty cell.
        if (qi == null)
            return null;

        FullQuoteEntity fqe = null;
        if (qi instanceof FullQuoteEntity)
            fqe = (FullQuoteEntity) qi;

        // For a FullQuoteEntity with an anchor instrument, the anchor's symbol selects the
        // FullQuote, so prices are formatted by the anchor's quote rather than the row's own
        // symbol.
        String symbol;
        if (fqe != null && fqe.getAnchorInstrument() != null)
            symbol = fqe.getAnchorInstrument().getSymbol();
        else
            symbol = qi.getSymbol();

        FullQuoteCentral central = FullQuoteCentral.KEY.getValue(cd);
        // With no central in this context or no quote for the symbol, every column returns null,
        // including the exchange column, which does not otherwise use the quote.
        if (central == null)
            return null;

        FullQuote fullQuote = central.getFullQuote(symbol);
        if (fullQuote == null)
            return null;
        switch (columnCode) {
            case FB_EXCHANGE:
                return qi.getExchangeName();
            case FB_BID:
                // Bid and ask go through SplitFormattedValue with the looked-up quote;
                // isBidAskLast is true for both.
                return getQuoteValue(cd, fullQuote, qi.getBid(), true);
            case FB_ASK:
                return getQuoteValue(cd, fullQuote, qi.getAsk(), true);
            case FB_BID_SIZE:
                // NaN sizes show as NA_DOUBLE; any other size is formatted with the
                // integer-with-separators format.
                return Double.isNaN(qi.getBidSize()) ? FormattedValue.NA_DOUBLE :
                    FormattedValue.getDouble(qi.getBidSize(), DoubleFormat.INTEGER_SEPARATORS);
            case FB_ASK_SIZE:
                return Double.isNaN(qi.getAskSize()) ? FormattedValue.NA_DOUBLE :
                    FormattedValue.getDouble(qi.getAskSize(), DoubleFormat.INTEGER_SEPARATORS);
        }

        // Reached only for a code none of the cases above handles.
        return null;
    }

    private static FormattedValue getQuoteValue(ContextDescriptor cd, FullQuote fq, double value, boolean isBidAskLast) {
        return SplitFormattedValue.getSplitQuote(cd, value, fq, isBidAskLast);
    }

    @Override
    public ComparableValue getComparableAt(LevelIIQuoteInfo qi, ComparableValue value) {
        switch (columnCode) {
            case FB_EXCHANGE:
                return value.set(qi.getExchangeName());
            case FB_BID:
                return value.set(new FullQuoteColumn.PriceAndSize(true, qi.getBid(), qi.getBidSize()));
            case FB_BID_SIZE:
                return value.set(qi.getBidSize());
            case FB_ASK:
                return value.set(new FullQuoteColumn.PriceAndSize(false, qi.getAsk(), qi.getAskSize()));
            case FB_ASK_SIZE:
                return value.set(qi.getAskSize());
        }
        // Any other code sorts as not available.
        return value.setNA();
    }

    // ========== Export ==========

    @Override
    public void export(ContextDescriptor cd, LevelIIQuoteInfo qi, int splitter_index, Exporter exporter) {
        // A null row still produces a cell so the exported row keeps one cell per column.
        if (qi == null) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            return;
        }

        if (exporter instanceof DDELinkExporter && !isExportable()) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            return;
        }

        Object item = getValueAt(cd, qi, splitter_index);

        // Background coloring is decided here with forceTextColoringMode passed as false, since no
        // table is available during export.
        FullQuoteColoringMode coloringMode = FullQuoteColumn.getColoringMode(isColorTickByBackground(FullQuoteColumn.isColorTickByBackgroundEnabled(false)));
        TrendDirection coloring = qi.getColoring(getColoringCode(), coloringMode);
        // DOWN maps to DOWN, NEUTRAL to NORMAL, and every other direction, including UP, to UP.
        CellStyle style = (coloring == TrendDirection.DOWN) ? CellStyle.DOWN :
                (coloring == TrendDirection.NEUTRAL) ? CellStyle.NORMAL : CellStyle.UP;
        DDELinkExporter ddeExporter = exporter instanceof DDELinkExporter ? (DDELinkExporter) exporter : null;

        // Checks run in order: null gives an empty cell; a DDE exporter gets a link built from the
        // column name and the row's own symbol instead of the value; formatted values export
        // themselves; icons export as empty cells; anything else is written as its toString text.
        if (item == null)
            exporter.addEmptyCell(CellStyle.NORMAL);
        else if (exporter instanceof DDELinkExporter)
            ddeExporter.addLink(style, getName(), qi.getSymbol());
        else if (item instanceof FormattedValue)
            ((FormattedValue) item).exportTo(style, exporter);
        else if (item instanceof Icon)
            exporter.addEmptyCell(CellStyle.NORMAL);
        else {
            exporter.addTextCell(style, item.toString());
        }
    }


    @Override
    public void exportHeader(Exporter exporter) {
        // LEFT and CENTER alignments map to their column styles; any other alignment exports as
        // RIGHT.
        ColumnStyle style;
        if (getAlignment() == SwingConstants.LEFT)
            style = ColumnStyle.LEFT;
        else
            style = getAlignment() == SwingConstants.CENTER ? ColumnStyle.CENTER : ColumnStyle.RIGHT;
        exporter.addTextColumn(style, getHeaderValue().toString(), ColumnHint.DEFAULT_HINT);
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<LevelIIQuoteInfo> table) {
        // Every column gets a 20-pixel minimum width; only bid and ask get a PriceColumnRenderer,
        // each with its own UI name, and the rest keep the table's default renderer.
        column.setResizable(isResizable);
        column.setMinWidth(20);
        switch (columnCode) {
            case FB_BID: {
                PriceColumnRenderer bidRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "FullBookColumn.1");
                column.setCellRenderer(bidRenderer);
                break;
            }
            case FB_ASK: {
                PriceColumnRenderer askRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "FullBookColumn.2");
                column.setCellRenderer(askRenderer);
                break;
            }
        }
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(NodeTable<LevelIIQuoteInfo> table,
                                                                                       boolean isSelected, boolean hasFocus, int row, int column, Object value) {
        // Tick coloring applies only to unselected cells that are not both focused and editable;
        // otherwise the superclass scheme is used.
        if (!isSelected && (!hasFocus || !table.isCellEditable(row, column))) {
            LevelIIQuoteInfo qi = table.getEntity(row);
            FullQuoteColoring coloringCode = getColoringCode();
            TrendDirection coloring = qi.getColoring(coloringCode);
            boolean isBlinking = qi.isFieldBlinking(coloringCode);
            // Unlike export, this honours the table's forceTextColoringMode when choosing between
            // background and foreground getters.
            PriceValueSchemeGetters getters = isColorTickByBackground(
                    FullQuoteColumn.isColorTickByBackgroundEnabled(table.isForceTextColoringMode()))
                    ? PriceValueColoringUtil.BACKGROUND_PRICE_GETTERS : PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS;
            return PriceValueColoringUtil.getColor(getters, coloring, isBlinking);
        }
        return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
    }

    /**
     * The exchange column, and any other code, has no tick coloring.
     */
    private FullQuoteColoring getColoringCode() {
        switch (columnCode) {
            case FB_BID:
                return FullQuoteColoring.COLORING_BID;
            case FB_BID_SIZE:
                return FullQuoteColoring.COLORING_BID_SIZE;
            case FB_ASK:
                return FullQuoteColoring.COLORING_ASK;
            case FB_ASK_SIZE:
                return FullQuoteColoring.COLORING_ASK_SIZE;
            default:
                return FullQuoteColoring.COLORING_NONE;
        }
    }

    /**
     * Returns true only when background coloring is enabled and this is one of the four price or
     * size columns; the exchange column always colors by foreground.
     */
    public boolean isColorTickByBackground(boolean colorTickByBackgroundEnabled) {
        if (!colorTickByBackgroundEnabled)
            return false;
        switch (columnCode) {
            case FB_BID:
                return true;
            case FB_ASK:
                return true;
            case FB_BID_SIZE:
                return true;
            case FB_ASK_SIZE:
                return true;
            default:
                return false;
        }
    }

    @Override
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitter_index, int offset, @Nullable List<LevelIIQuoteInfo> selected) {
        // Only bid and ask cells trigger a symbol action; the remaining columns return null.
        switch (columnCode) {
            case FB_BID:
                return SymbolActionItem.BID;
            case FB_ASK:
                return SymbolActionItem.ASK;
            default:
                return null;
        }
    }

    // ===================== private stuff =====================

    private static FullBookColumn addColumn(String header, String gui_name, @NonNls String name, int column_code, int alignment, boolean is_comparable, ColumnCategory category) {
        return addColumn(new FullBookColumn(header, gui_name, name, column_code, alignment, is_comparable, category));
    }

    /**
     * Generic so ARROW_COLUMN keeps its ArrowColumn type when assigned from the return value.
     */
    private static <T extends TosEntityColumn<LevelIIQuoteInfo>> T addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    public static Map<String, TosEntityColumn<LevelIIQuoteInfo>> getColumns() {
        // A view over the live map, so later registrations show through it but callers cannot add
        // or remove entries.
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    private FullBookColumn(String header, String gui_name, String identity, int columnCode, int alignment, boolean is_comparable, ColumnCategory category) {
        // Columns built this way pass a null comparator to the superclass.
        this(header, gui_name, identity, columnCode, alignment, is_comparable, category, null);
    }

    private FullBookColumn(String header, String gui_name, String name, int columnCode, int alignment,
                           boolean is_comparable, ColumnCategory category, Comparator<LevelIIQuoteInfo> comparator) {
        // The GUI name is set separately after the superclass constructor, which receives only
        // header, name and category text.
        super(header, name, category, true, alignment, is_comparable, comparator);
        setGuiName(gui_name);
        this.columnCode = columnCode;
    }
}
