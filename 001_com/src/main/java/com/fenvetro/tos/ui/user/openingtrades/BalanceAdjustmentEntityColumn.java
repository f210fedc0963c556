/*
 * Builds the columns of a table of balance adjustments: a static registry, filled once at class
 * load, maps each column name either to a column of this class or to a wrapped instrument column.
 * Each column of this class behaves according to its numeric code, and that code drives its
 * display value, sort value, renderer, width and notes action. A multi adjustment entity spans
 * several rows, one per contained adjustment, and the row offset picks which one a row shows; rows
 * after the first leave most columns blank. Multi entries get a buy or sell background colour, and
 * an adjustment that is a fake underlying entity shows nothing for quantity, trade time, average
 * price and P/L Open.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.pstate.TransferNotesActionItem;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

class BalanceAdjustmentEntityColumn
    extends TosAbstractEntityColumn<BalanceAdjustmentEntity>
{
    /**
     * Selects the branch taken in every switch below; the static block registers codes 1 to 11,
     * and a code that no case matches makes getValueAt and getComparableAt throw.
     */
    private final int columnCode;

    /**
     * Keyed by internal column name and filled only during static initialization; a later put with
     * the same name replaces the earlier column, and HashMap gives no iteration order.
     */
    private static final Map<String, TosEntityColumn<BalanceAdjustmentEntity>> COLUMN_MAP =
            new HashMap<String, TosEntityColumn<BalanceAdjustmentEntity>>();

    /**
     * Headers are looked up from the localizer with the English text as the default, once at class
     * load.
     */
    private static final String TRADE_TIME_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.TradeTimeColumnHeader",
            "Trade Time");
    private static final String AVG_PRICE_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.AvgPriceColumnHeader",
            "Avg Price");
    private static final String MARK_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.MarkColumnHeader",
            "Mark");
    private static final String SIM_PRICE_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.SimPriceColumnHeader",
            "Sim Price");
    private static final String STRESSED_VOLATILITY_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.StressedVolatilityColumnHeader",
            "Vol Stress");
    private static final String P_L_OPEN_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.PLOpenColumnHeader",
            "P/L Open");
    private static final String TYPE_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.TypeColumnHeader",
            "Type");
    private static final String COST_COLUMN_HEADER =
        LocalizerHook.getString_u("userbase.openingtrades.BalanceAdjustmentEntityColumn.CostColumnHeader", "Cost");

    static {
        // Arguments are header, GUI name, internal name, column code, comparable flag and
        // alignment; the code, not the order of registration, decides how the column behaves.
        addColumn(TRADE_TIME_COLUMN_HEADER, TRADE_TIME_COLUMN_HEADER,
            "TIME", 1 /* columnCode, not tabNumber */, true, SwingConstants.CENTER);
        addColumn(Labels.QTY, Labels.QTY,
            "QTY", 2, true, SwingConstants.RIGHT);
        addColumn(Labels.PRICE, Labels.PRICE,
            "PRICE", 3, true, SwingConstants.RIGHT);
        addColumn(AVG_PRICE_COLUMN_HEADER, AVG_PRICE_COLUMN_HEADER,
            "AVG_PRICE", 4, true, SwingConstants.RIGHT);
        addColumn(MARK_COLUMN_HEADER, MARK_COLUMN_HEADER,
            "MARK_PRICE", 5, true, SwingConstants.RIGHT);
        addColumn(SIM_PRICE_COLUMN_HEADER, SIM_PRICE_COLUMN_HEADER,
            "SIM_PRICE", 6, true, SwingConstants.RIGHT);
        addColumn(STRESSED_VOLATILITY_COLUMN_HEADER, STRESSED_VOLATILITY_COLUMN_HEADER,
            "STRESSED_VOLATILITY", 7, true, SwingConstants.RIGHT);
        addColumn(P_L_OPEN_COLUMN_HEADER, P_L_OPEN_COLUMN_HEADER,
            "PL_OPEN", 8, true, SwingConstants.RIGHT);
        // Registered as not comparable, and getComparableAt has no case for code 9.
        addColumn("", UserNotesCommon.NOTES_COLUMN_GUI_NAME,  // no header (will show notes icon)
            "NOTES", 9 /* columnCode, not tabNumber */, false, SwingConstants.LEFT);
        addColumn(TYPE_COLUMN_HEADER, TYPE_COLUMN_HEADER, "TYPE", 10, false, SwingConstants.LEFT);
        addColumn(COST_COLUMN_HEADER, COST_COLUMN_HEADER,
            "COST", 11, true, SwingConstants.RIGHT);

        // Each shared instrument column is wrapped so that it reads the instrument of the
        // adjustment shown in the row, with "I" passed to the decorator as prefix.
        for (InstrumentColumn instrumentColumn : InstrumentColumn.getColumns().values()) {
            addColumn(new InstrumentDecorator(instrumentColumn, "I"));
        }
    }

    /**
     * Creates a coded column of this class and stores it under its internal name.
     */
    private static void addColumn(String header, String guiName, @NonNls String name, int columnCode,
        boolean isComparable, int alignment)
    {
        COLUMN_MAP.put(name, new BalanceAdjustmentEntityColumn(
            header, guiName, name, columnCode, isComparable, alignment));
    }

    /**
     * Stores an already built column, such as an instrument decorator, under the name it reports.
     */
    private static void addColumn(TosEntityColumn<BalanceAdjustmentEntity> column) {
        COLUMN_MAP.put(column.getName(), column);
    }

    /**
     * Private, so columns of this class come only from the static registry; every column goes in
     * the BASIC category.
     */
    private BalanceAdjustmentEntityColumn(String header, String guiName, String name, int columnCode,
        boolean isComparable, int alignment)
    {
        super(header, name, ColumnCategory.BASIC, false, alignment, isComparable, null);
        this.columnCode = columnCode;
        setGuiName(guiName);
    }

    /**
     * Returns a read-only view of the shared map, not a copy.
     */
    public static Map<String, TosEntityColumn<BalanceAdjustmentEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    /**
     * Number of rows one entity takes in the table: an aggregate takes one row per contained
     * adjustment, and that row index comes back as the offset used to pick the adjustment; other
     * entities keep the base length.
     */
    @Override
    public int getEntityLength(BalanceAdjustmentEntity entity) {
        if (entity instanceof MultiBalanceAdjustmentEntity)
            return ((MultiBalanceAdjustmentEntity) entity).getBalanceAdjustmentsCount();
        else
            return super.getEntityLength(entity);
    }

    /**
     * Works in four stages: blank continuation rows, nulls for aggregated price and notes, nulls
     * for fake underlying fields, then the value for the code. Example: an aggregate of three
     * adjustments at offset 2 in the Qty column (code 2) passes the first stage, takes the third
     * adjustment and formats its quantity.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, BalanceAdjustmentEntity adj, int offset) {
        // Only the first row of an entity shows these values; Qty (2) and Type (10) still appear
        // on every row.
        if (offset > 0) {
            switch (columnCode) {
                case 3:      // Price
                case 4:      // Avg Price
                case 5:      // Mark
                case 6:      // Sim Price
                case 7:      // Stressed Volatility
                case 8:      // P/L Open
                case 9:      // Notes
                case 1:      // Trade Time
                case 11:     // Cost
                    return "";
                default:
                    break;
            }
        }
        if (adj instanceof MultiBalanceAdjustmentEntity) {
            switch (columnCode) {
                case 3:      // Price
                case 9:      // Notes
                    // for aggregated entries return nulls in price and notes
                    return null;
                default:
            }
            // For all other codes the row's own adjustment replaces the aggregate, so every field
            // below is read from it.
            adj = ((MultiBalanceAdjustmentEntity) adj).getBalanceAdjustment(offset);
        }
        // Tested after the swap above, so it applies to whatever adjustment the row now holds.
        if (adj instanceof FakeUnderlyingAdjustmentEntity) {
            switch (columnCode) {
                case 4:      // Avg Price
                case 8:      // P/L Open
                case 1:      // Trade Time
                case 2:      // Qty
                    return null;
            }
        }
        // Used by the price columns to split and round according to the instrument.
        Instrument instrument = adj.getInstrument();
        switch (columnCode) {
            case 1:
                return CommonFormatters.formatDateTime(adj.getTime());
            case 2:
                return CommonFormatters.formatQuantity(adj.getQuantity());
            case 3:  // Price
                return getPriceValue(cd, adj.getTradePrice(), instrument);
            case 4: // Avg Price
                return getRoundedPriceValue(cd, adj.getAvgPrice(), instrument);
            case 5: // Mark Price
                return getQuoteValue(cd, adj.getMarkPrice(), instrument);
            case 6: // Simulated Price
                return getQuoteValue(cd, adj.getSimPrice(), instrument);
            case 7: // Simulated Volatility
                return CommonFormatters.formatVolatility(adj.getSimulatedVolatility());
            case 8: // P/L Open
                return ExtCommonFormatters.convertAndFormatMoney(
                    adj.getPLOpen(PlDisplayMethodHolder.getMethod(cd)), cd, adj);
            case 9:
                // A note id of 0 means the adjustment has no note, so no icon is shown.
                return adj.getUserNoteId() != 0 ? UserNotesCommon.NOTES_ICON : null;
            case 10:
                return adj.getType();
            case 11: // cost
                return getRoundedPriceValue(cd, adj.getAvgGainskeeperPrice(), instrument);
        }
        // Reached for any code that no case here matches.
        throw new IllegalArgumentException("Invalid column code:" + columnCode);
    }

    private static FormattedValue getQuoteValue(ContextDescriptor cd, double value, Instrument inst) {
        return SplitFormattedValue.getSplitQuote(cd, value, inst);
    }

    private static FormattedValue getPriceValue(ContextDescriptor cd, double value, Instrument inst) {
        return SplitFormattedValue.getSplitPrice(cd, value, inst);
    }

    /**
     * Rounds to the instrument's price increment before formatting; average price and cost go
     * through this, while trade price is shown without rounding.
     */
    private static FormattedValue getRoundedPriceValue(ContextDescriptor cd, double value, Instrument inst) {
        return getPriceValue(cd, PriceIncrementsUtil.roundPrice(value, inst), inst);
    }


    /**
     * The base setup runs first, so the buy or sell background set afterwards is the last one
     * applied.
     */
    @Override
    public void configureCellRenderer(ConfigurableRenderer component,
                                      NodeTable<BalanceAdjustmentEntity> table, Object entity, int offset,
                                      boolean isSelected, boolean hasFocus, boolean isEditable, Object value)
    {
        super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
        decorateMultiBalanceAdjustment(component, entity);
    }

    /**
     * Only aggregates are tinted; the colours come from UIManager keys, which give null if the
     * look and feel does not define them.
     */
    private static void decorateMultiBalanceAdjustment(ConfigurableRenderer component, Object entity) {
        if (entity instanceof MultiBalanceAdjustmentEntity) {
            boolean isBuy = ((MultiBalanceAdjustmentEntity) entity).isBuy();
            component.setBackground(UIManager.getColor(isBuy ? "Order.BuyBackground" : "Order.SellBackground"));
        }
    }

    /**
     * Sorts on raw values rather than formatted text, and unlike getValueAt it uses the passed
     * entity as is, without offsets or aggregate lookup. P/L Open is converted to the display
     * currency before comparing; the notes code 9 has no case and throws.
     */
    @Override
    public ComparableValue getComparableAt(BalanceAdjustmentEntity adj, ComparableValue value) {
        switch (columnCode) {
            case 1:
                return value.setTime(adj.getTime());
            case 2:
                return value.set(adj.getQuantity());
            case 3:
                return value.set(adj.getTradePrice());
            case 4:
                return value.set(adj.getAvgPrice());
            case 5:
                return value.set(adj.getMarkPrice());
            case 6:
                return value.set(adj.getSimPrice());
            case 7:
                return value.set(adj.getSimulatedVolatility());
            case 8:
                PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(value.getContextDescriptor());
                return value.set(ConversionRateUtil.convertToDisplayCurrency(adj.getPLOpen(plDisplayMethod), value, adj));
            case 10:
                return value.set(adj.getType());
            case 11:
                return value.set(adj.getAvgGainskeeperPrice());
        }
        throw new IllegalArgumentException("Invalid column code:" + columnCode);
    }

    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
                                  @Nullable List<BalanceAdjustmentEntity> selected)
    {
        // Only the notes column with a non-empty selection takes this path, and only the first
        // selected entity is checked.
        if (columnCode == 9 && selected != null && !selected.isEmpty()) {
            // without an existing note, permission is required to add one
            BalanceAdjustmentEntity balance = selected.get(0);
            if (balance.getUserNoteId() == 0 && !TransferNotesActionItem.hasPermission(cd, balance))
                return null;
            return TransferNotesActionItem.NOTES;
        }

        // Every other column, or an empty selection, falls back to the base action.
        return super.getActionKey(cd, splitterIndex, offset, selected);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<BalanceAdjustmentEntity> table) {
        @NonNls String template = null;
        switch (columnCode) {
            case 1:
                // The column is fixed to the pixel width of this sample date-time string in FONT,
                // plus 3.
                template = "00.00.00 00:00:00:W"; // date-time
                break;
            case 3:  // Price
            case 4: // Avg Price
            case 5: // Mark
            case 6: // Sim Price
            case 11: // Cost
                // All price-like columns share one renderer that keeps this column's alignment.
                column.setCellRenderer(UIName.set(new PriceColumnRenderer(getAlignment()),
                                                  "BalanceAdjustmentEntityColumn.1"));
                break;
            case 9:
                // The notes column is fixed to the width of two font-size units in the table's
                // current look and feel, enough for the icon.
                int width = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(table), 2f);
                ColumnHelper.fixColumnWidth(column, width);
                break;
        }
        if (template != null) {
            int width = table.getFontMetrics(FONT).stringWidth(template) + 3;
            ColumnHelper.fixColumnWidth(column, width);
        }

        // Base setup runs after the widths and renderers above are set.
        super.setupTableColumn(column, table);
    }

    /**
     * Lets a shared instrument column show the instrument of a balance adjustment, tinted like the
     * other columns.
     */
    private static class InstrumentDecorator extends TosEntityColumnDecorator<BalanceAdjustmentEntity> {
        InstrumentDecorator(TosEntityColumn<Instrument> parent, @NonNls String prefix) {
            super(parent, prefix);
        }

        @Override
        protected Object translateEntity(BalanceAdjustmentEntity adj, int offset) {
            if (adj instanceof MultiBalanceAdjustmentEntity)
                adj = ((MultiBalanceAdjustmentEntity) adj).getBalanceAdjustment(offset);
            return adj.getInstrument();
        }

        @Override
        public void configureCellRenderer(ConfigurableRenderer component,
                 NodeTable<BalanceAdjustmentEntity> balanceAdjustmentEntityNodeTable, Object entity, int offset,
                 boolean isSelected, boolean hasFocus, boolean is_editable, Object value) {
            super.configureCellRenderer(component, balanceAdjustmentEntityNodeTable,
                entity, offset, isSelected, hasFocus, is_editable, value);
            decorateMultiBalanceAdjustment(component, entity);
        }
    }

    /**
     * User text font of the Metal look and feel, read only to measure the date-time template when
     * columns are set up.
     */
    private static final Font FONT = MetalLookAndFeel.getUserTextFont();
}
