/*
 * Defines the columns of a position-balance table, one column object per Code constant, all built
 * once in a static registry that getColumns returns. For each row, getValueAt yields the displayed
 * value, getComparableAt the sort key and export a text cell, while setValueAt pushes edits of
 * analysis cells into the AnalysisModel found through the ContextDescriptor. setupTableColumn
 * installs per-code renderers and editors; isCellEditableAt, isHoverable, getActionKey and
 * getToolTipText decide how a cell can be used. Aggregate rows blank most per-instrument values,
 * and forex rows take their P/L from the forex position data with adjusted-rate conversion. A
 * nested decorator lets the instrument columns be evaluated against each row's instrument.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.columns.simulated.VolatilityAdjustmentRenderer;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.AggregatedEntityRenderingHelper;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValue;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.simeditor.SimulatedBalanceExplainMarginActionItem;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelCache;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.ui.user.util.ExportHelper;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.tda.InstrumentUtil;
import com.fenvetro.util.IntHashMap;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance is one column, and all of its behavior comes from switching on columnCode, so
 * adding a Code constant means adding cases to getValueAt and export, or those methods throw
 * IllegalArgumentException.
 */
public class BalanceEntityColumn extends TosAbstractEntityColumn<BalanceEntity> {
    /**
     * Tooltip returned by getToolTipText for the Draw column while the analysis model is in
     * multiplot mode.
     */
    private static final String SWITCH_TO_SINGLE_MODE =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.SwitchToSingleMode",
            "Switch to Single mode to activate this column");
    private static final String TYPE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Type", "Type");
    private static final String DAYS_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Days", "Days");
    private static final String SHARES_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Shares", "Shares");
    private static final String CONTRACTS_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Contracts", "Contracts");
    private static final String SPC_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Spc", "SPC");
    /**
     * The EXP column uses this short text as its header and EXPIRATION_COLUMN as its GUI name.
     */
    private static final String EXP_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Exp", "Exp");
    private static final String EXPIRATION_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Expiration", "Expiration");
    private static final String STRIKE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Strike", "Strike");
    private static final String OPTION_TYPE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.OptionType", "Option Type");
    private static final String TRADE_PRICE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.TradePrice", "Trade Price");
    private static final String MARK_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Mark", "Mark");
    private static final String CLOSE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.ClosePrice", "Close Price");
    private static final String MARK_VALUE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.MarkValue", "Mark Value");
    private static final String CLOSE_VALUE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.CloseValue", "Close Value");
    private static final String MARK_CHNG_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.MarkChng", "Mark Chng");
    private static final String PL_DAY_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.PLDay", "P/L Day");
    private static final String PL_OPEN_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.PLOpen", "P/L Open");
    /**
     * Short header for the PL_PERCENT column, whose GUI name is the longer PL_PERCENT_COLUMN text.
     */
    private static final String PL_PERCENT_SHORT_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.PlPercentShort", "P/L %");
    private static final String PL_PERCENT_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.PlPercent", "P/L Percent");
    private static final String DELTA_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Delta", "Delta");
    private static final String OPRA_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Opra", "Opra");
    private static final String SIDE_COLUMN = LocalizerHook.getString_u(
        "userbase.columns.BalanceEntityColumn.Side", "Side");

    // Analysis columns
    private static final String DRAW_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Draw", "Draw");
    private static final String VIEW_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.View", "View");
    private static final String VOL_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Vol", "Vol");
    private static final String VOL_ADJ =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.VolAdj", "Vol Adj");
    private static final String YIELD_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Yield", "Yield");
    private static final String FPL_COLUMN = LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Fpl", "FPL");
    private static final String UNREALIZED_PL_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.UnrealizedPL", "Unrealized P/L");
    private static final String IN_CONVERSION_PL =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.InConversionPl", "In Conversion P/L");
    private static final String SETTLED_PL =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.SettledPL", "Settled P/L");
    private static final String ROLLOVER_PL =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.RolloverPL", "Rollover P/L");
    /**
     * MARGIN_REQ is the header and MARGIN the GUI name of both SIMULATED_MARGIN_REQ and FX_MARGIN.
     */
    private static final String MARGIN_REQ =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.MarginReq", "Margin Req");
    private static final String MARGIN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.Margin", "Margin");
    private static final String PL_YEAR =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.PLYear", "P/L Year");

    private static final String ACCOUNT_CODE_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.AccountCode", "Account Code");
    private static final String ACCOUNT_NAME_COLUMN =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.AccountName", "Account Name");

    private static final String COST_BASIS =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.CostBasis", "Cost Basis");
    private static final String BP_EFFECT =
        LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.BPEffect", "BP Effect");

    /**
     * Values of the SIDE column: LONG for a positive balance, SHORT for a negative one.
     */
    private static final String LONG = LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.LONG", "LONG");
    private static final String SHORT = LocalizerHook.getString_u("userbase.columns.BalanceEntityColumn.SHORT", "SHORT");

    /**
     * String-keyed registry of every column, filled once in the static block and then wrapped
     * read-only.
     */
    private static final Map<String, TosEntityColumn<BalanceEntity>> COLUMN_MAP;

    static {
        // Starts from the standard columns that EntityColumnUtils injects; each later putAll
        // replaces any entry with an equal key, so the order of these putAll calls decides which
        // column wins on a collision.
        Map<String, TosEntityColumn<BalanceEntity>> map = EntityColumnUtils.injectStandard(new HashMap<>());
        // Constructor arguments are header, GUI name, code, comparable flag and horizontal
        // alignment; FAKE and VOL_ADJ_MODE pass 0, which is the value of SwingConstants.CENTER.
        map.putAll(EntityColumnUtils.toMap(
            new BalanceEntityColumn("", TYPE_COLUMN, Code.TYPE, true, SwingConstants.LEFT),
            new BalanceEntityColumn(DAYS_COLUMN, DAYS_COLUMN, Code.DAYS_LEFT, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(Labels.QTY, Labels.QTY, Code.QTY, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(SHARES_COLUMN, SHARES_COLUMN, Code.SHARES, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(CONTRACTS_COLUMN, CONTRACTS_COLUMN, Code.CONTRACTS, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(SPC_COLUMN, SPC_COLUMN, Code.SPC, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(EXP_COLUMN, EXPIRATION_COLUMN, Code.EXP, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(STRIKE_COLUMN, STRIKE_COLUMN, Code.STRIKE, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(OPTION_TYPE_COLUMN, OPTION_TYPE_COLUMN, Code.OPTION_TYPE, true,
                SwingConstants.RIGHT),
            new BalanceEntityColumn(TRADE_PRICE_COLUMN, TRADE_PRICE_COLUMN, Code.TRADE_PRICE, true,
                SwingConstants.RIGHT),
            new BalanceEntityColumn(MARK_COLUMN, MARK_COLUMN, Code.MARK_PRICE, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(CLOSE_COLUMN, CLOSE_COLUMN, Code.CLOSE_PRICE, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(MARK_VALUE_COLUMN, MARK_VALUE_COLUMN, Code.MARK_VALUE, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(CLOSE_VALUE_COLUMN, CLOSE_VALUE_COLUMN, Code.CLOSE_VALUE, true,
                SwingConstants.RIGHT),
            new BalanceEntityColumn(MARK_CHNG_COLUMN, MARK_CHNG_COLUMN, Code.MARK_CHANGE, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(Labels.DESCRIPTION, Labels.DESCRIPTION, Code.DESCRIPTION, true, SwingConstants.LEFT),
            new BalanceEntityColumn(PL_DAY_COLUMN, PL_DAY_COLUMN, Code.PL_DAY, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(PL_OPEN_COLUMN, PL_OPEN_COLUMN, Code.PL_OPEN, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(PL_PERCENT_SHORT_COLUMN, PL_PERCENT_COLUMN, Code.PL_PERCENT, true,
                SwingConstants.RIGHT),
            new BalanceEntityColumn(DELTA_COLUMN, DELTA_COLUMN, Code.DELTA, true, SwingConstants.RIGHT),

            new BalanceEntityColumn("", "", Code.FAKE, false, 0),
            new BalanceEntityColumn(Labels.SYMBOL, Labels.SYMBOL, Code.SYMBOL, false, SwingConstants.LEFT),
            new BalanceEntityColumn(OPRA_COLUMN, OPRA_COLUMN, Code.OPRA, false, SwingConstants.LEFT),
            new BalanceEntityColumn(SIDE_COLUMN, SIDE_COLUMN, Code.SIDE, false, SwingConstants.LEFT),

            // analysis columns
            new BalanceEntityColumn(VIEW_COLUMN, VIEW_COLUMN, Code.ANALYSIS_VIEW, false, SwingConstants.LEFT),
            new BalanceEntityColumn(DRAW_COLUMN, DRAW_COLUMN, Code.ANALYSIS_VIEW_DRAW, false, SwingConstants.LEFT),

            new BalanceEntityColumn("", "", Code.EMPTY_COLUMN, false, SwingConstants.LEFT),

            new BalanceEntityColumn(DELTA_COLUMN, DELTA_COLUMN, Code.SIM_DELTA, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(VOL_COLUMN, VOL_COLUMN, Code.SIM_VOL, false, SwingConstants.RIGHT),
            new BalanceEntityColumn(VOL_ADJ, VOL_ADJ, Code.VOL_ADJ, false, SwingConstants.RIGHT),
            new BalanceEntityColumn("", "", Code.VOL_ADJ_MODE, false, 0),
            new BalanceEntityColumn(YIELD_COLUMN, YIELD_COLUMN, Code.SIM_YIELD, false, SwingConstants.RIGHT),
            new BalanceEntityColumn(MARGIN_REQ, MARGIN, Code.SIMULATED_MARGIN_REQ, false, SwingConstants.RIGHT),
            new BalanceEntityColumn(BP_EFFECT, BP_EFFECT, Code.SIMULATED_BP_EFFECT, false, SwingConstants.RIGHT),

            // Forex
            new BalanceEntityColumn(FPL_COLUMN, FPL_COLUMN, Code.FX_FPL, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(UNREALIZED_PL_COLUMN, UNREALIZED_PL_COLUMN, Code.FX_UPL, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(IN_CONVERSION_PL, IN_CONVERSION_PL, Code.FX_IN_CONV_PL, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(SETTLED_PL, SETTLED_PL,   Code.FX_SETTLED_PL, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(ROLLOVER_PL, ROLLOVER_PL, Code.FX_ROLL_PL, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(PL_OPEN_COLUMN, PL_OPEN_COLUMN, Code.FX_PL_OPEN, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(MARGIN_REQ, MARGIN, Code.FX_MARGIN, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(PL_YEAR, PL_YEAR, Code.FX_PL_YEAR, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(COST_BASIS, COST_BASIS, Code.FX_COST_BASIS_PRICE, true, SwingConstants.RIGHT),

            // Account columns for convenience
            new BalanceEntityColumn(ACCOUNT_CODE_COLUMN, ACCOUNT_CODE_COLUMN, Code.ACCOUNT_CODE, true, SwingConstants.RIGHT),
            new BalanceEntityColumn(ACCOUNT_NAME_COLUMN, ACCOUNT_NAME_COLUMN, Code.ACCOUNT_NAME, true, SwingConstants.RIGHT)
        ));
        // Each instrument column is wrapped in InstrumentDecorator with prefix "I", so it reads
        // the row's instrument; these are added last and replace any earlier entry under the same
        // key.
        map.putAll(InstrumentColumn.getColumns()
            .values().stream()
            .map(i -> new InstrumentDecorator(i, "I"))
            .collect(EntityColumnUtils.toMapCollector()));
        // Read-only view shared by every caller of getColumns, so no caller can add or remove
        // columns at run time.
        COLUMN_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Single renderer instance shared by every ANALYSIS_VIEW column in every table; UIName.set
     * attaches a component name to it.
     */
    private static final SwitchableCheckBoxRenderer SWITCHABLE_CHECK_BOX_RENDERER =
        UIName.set(new SwitchableCheckBoxRenderer(), "BalanceEntityColumn.2");

    /**
     * Shared renderer for ANALYSIS_VIEW_DRAW; its preferred width also fixes the width of that
     * column in setupTableColumn.
     */
    private static final NumberedCellRenderer NUMBERED_CELL_RENDERER =
        UIName.set(new NumberedCellRenderer(), "BalanceEntityColumn.1");

    /**
     * DAYS_LEFT renderers cached by alignment value, so all DAYS_LEFT columns with the same
     * alignment reuse one renderer instance.
     */
    private static final IntHashMap<IconWithTextValueRenderer> DAYS_LEFT_RENDERER_BY_ALIGNMENT =
        new IntHashMap<>();

    /**
     * Returns the shared read-only registry built in the static block rather than a copy.
     */
    public static Map<String, TosEntityColumn<BalanceEntity>> getColumns() {
        return COLUMN_MAP;
    }

    /**
     * Each constant's name() is passed to the superclass as the column name, so renaming a
     * constant changes the identifier the column is registered and looked up under.
     */
    public enum Code {
        TYPE, DAYS_LEFT, QTY, SHARES, CONTRACTS, SPC, EXP, STRIKE, OPTION_TYPE,
        TRADE_PRICE, MARK_PRICE, CLOSE_PRICE, MARK_VALUE, CLOSE_VALUE, MARK_CHANGE, DESCRIPTION,
        PL_DAY, PL_OPEN, PL_PERCENT, DELTA, @Deprecated FAKE, SYMBOL, OPRA, SIDE, @Deprecated EMPTY_COLUMN,

        // used in analysis mode
        SIM_DELTA, SIM_VOL, VOL_ADJ, VOL_ADJ_MODE, SIM_YIELD, SIMULATED_MARGIN_REQ, SIMULATED_BP_EFFECT,
        // analysis specific
        ANALYSIS_VIEW, ANALYSIS_VIEW_DRAW,

        // fx specific
        FX_FPL, FX_UPL, FX_IN_CONV_PL, FX_SETTLED_PL, FX_ROLL_PL,
        FX_PL_OPEN, FX_MARGIN, FX_PL_YEAR, FX_COST_BASIS_PRICE,

        // Account columns for convenience of naming
        ACCOUNT_CODE, ACCOUNT_NAME

    }

    /**
     * Set once in the constructor; every switch in this class dispatches on it.
     */
    private final Code columnCode;

    /**
     * Protected so that columns are normally created through the static registry; the code's name
     * doubles as the column name and every column is put in ColumnCategory.BASIC.
     */
    protected BalanceEntityColumn(String header, String guiName, Code columnCode, boolean isComparable,
                                  int alignment)
    {
        super(header, guiName, columnCode.name(), ColumnCategory.BASIC, true, alignment, isComparable, null);
        this.columnCode = columnCode;
    }

    /**
     * Installs a renderer and editor chosen by column code; codes without a case leave both null,
     * so the table column keeps whatever renderer and editor it already had.
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<BalanceEntity> table) {
        TableCellRenderer cellRenderer = null;
        TableCellEditor cellEditor = null;
        switch (columnCode) {
            // computeIfAbsent builds the anonymous renderer only on the first request for a given
            // alignment and returns the cached one afterwards.
            case DAYS_LEFT:
                // Selection and focus highlighting is turned off for this renderer.
                cellRenderer = DAYS_LEFT_RENDERER_BY_ALIGNMENT.computeIfAbsent(
                    getAlignment(),
                    alignment -> new IconWithTextValueRenderer(alignment) {
                        @Override
                        public Component getTableCellRendererComponent(JTable table, Object value,
                                                                       boolean isSelected, boolean hasFocus, int row, int column)
                        {
                            return super.getTableCellRendererComponent(table, value, false, false, row, column);
                        }
                    });
                break;
            case OPTION_TYPE:
                // Sets a minimum width of 5 on the OPTION_TYPE column, which holds at most the
                // short character code from getValueAt.
                ColumnHelper.setMinWidth(column, 5);
                break;
            case ANALYSIS_VIEW:
                cellRenderer = SWITCHABLE_CHECK_BOX_RENDERER;
                // The renderer is shared, but each call builds a fresh checkbox editor; the
                // Boolean it produces is what setValueAt casts for ANALYSIS_VIEW.
                cellEditor = new DefaultCellEditor(UIName.set(new JCheckBox(), "BalanceEntityColumn.3"));
                ColumnHelper.fixColumnWidth(column, 19);
                break;
            case ANALYSIS_VIEW_DRAW:
                cellRenderer = NUMBERED_CELL_RENDERER;
                cellEditor = new NumberedCellEditor();

                // The draw column is fixed to the numbered renderer's preferred width so the whole
                // numbered cell fits without resizing.
                int w = NUMBERED_CELL_RENDERER.getPreferredWidth();
                ColumnHelper.fixColumnWidth(column, w);
                break;
            case EMPTY_COLUMN:
                ColumnHelper.fixColumnWidth(column, 10);
                break;
            case VOL_ADJ:
                cellRenderer = new VolatilityAdjustmentRenderer();
                // Spinner editor formatted with DoubleFormat.PERCENT_ADJUSTMENT; the number it
                // yields reaches setValueAt and is stored as PARAM_VOL_ADJUSTMENT for the row's
                // series.
                cellEditor = new UpDownTableCellSpinner<>(
                    new FormattedPriceUpDownModel(
                        0.001d, -999.99d, 999.99d, Double.NaN, DoubleFormat.PERCENT_ADJUSTMENT));
                break;
            case VOL_ADJ_MODE:
                // Shows the lock mode as an icon; the editor moves between the modes defined in
                // VOL_ADJ_MODE_TRANSITIONS, and setValueAt treats only OrderPriceMode.LOCKED as
                // fixed.
                cellRenderer = new SwitchableIconRenderer(OrderEntityColumnUtil.VOL_ADJ_MODE_2_ICON);
                cellEditor = new IconCellEditor<>(OrderEntityColumnUtil.VOL_ADJ_MODE_TRANSITIONS);
                break;
            case MARK_PRICE:
            case TRADE_PRICE:
            case FX_COST_BASIS_PRICE:
            case CLOSE_PRICE:
                // These four codes get a price renderer for the column's alignment because
                // getValueAt returns FormattedValue objects for them rather than plain strings.
                cellRenderer = PriceColumnRenderer.getInstance(getAlignment());
                break;
            case DELTA:
                // getValueAt may return an IconWithTextValue for DELTA when the row has working
                // orders, so the column needs a renderer for that value type.
                cellRenderer = IconWithTextValueRenderer.INSTANCE;
                break;
        }

        // Null checks keep the column's existing renderer or editor for codes that set neither.
        if (cellRenderer != null) {
            column.setCellRenderer(cellRenderer);
        }
        if (cellEditor != null) {
            column.setCellEditor(cellEditor);
        }
    }

    /**
     * Runs the base configuration first, then forces the TYPE column to the look-and-feel label
     * color, then lets AggregatedEntityRenderingHelper adjust aggregate rows; that helper runs
     * last, so its changes override both earlier steps.
     */
    @Override
    public void configureCellRenderer(ConfigurableRenderer component, NodeTable<BalanceEntity> table,
                                      Object entity, int offset, boolean isSelected, boolean hasFocus, boolean isEditable,
                                      Object value) {
        super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
        if (columnCode == Code.TYPE) {
            component.setForeground(UIManager.getColor("Label.foreground"));
        }
        AggregatedEntityRenderingHelper.tuneRendererIfNecessary(component, entity);
    }

    /**
     * Receives edits from the analysis editors installed in setupTableColumn; codes without a case
     * ignore the value.
     */
    @Override
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        BalanceEntity be = (BalanceEntity) entity;

        // The option series is resolved before the switch even for codes that do not use it; with
        // no series both seriesText and contractDetails stay null and are passed on as null to the
        // analysis model.
        ExpirationSeriesKey expirationSeriesKey = AnalysisModelCache.composeOptionSeries(be.getInstrument());
        String seriesText = expirationSeriesKey == null ? null : expirationSeriesKey.getSeriesText();
        String contractDetails = expirationSeriesKey != null ? be.getInstrument().getGUIDescription() : null;

        switch (columnCode) {
            case ANALYSIS_VIEW:
                // The value comes from the checkbox editor and must be a Boolean, otherwise this
                // cast throws.
                be.setSelected((Boolean) value);
                break;
            case ANALYSIS_VIEW_DRAW:
                // The incoming value is ignored; the row's draw selection is toggled instead.
                be.switchDrawSelected();
                break;
            case VOL_ADJ:
                // Stores the new adjustment in the context's AnalysisModel under the underlying
                // symbol and series; the value must be a Number or the cast throws.
                AnalysisModel.KEY.getValue(cd).setParameterValue(
                    be.getInstrument().getUnderlyingSymbol(),
                    seriesText,
                    contractDetails,
                    AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT,
                    ((Number) value).doubleValue()
                );
                break;
            case VOL_ADJ_MODE:
                // Any value other than LOCKED, including UNLOCKED or null, clears the fixed flag.
                boolean fixMode = (value == OrderPriceMode.LOCKED);
                AnalysisModel.KEY.getValue(cd).setParameterFixed(
                    be.getInstrument().getUnderlyingSymbol(),
                    seriesText,
                    contractDetails,
                    AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT,
                    fixMode
                );
                break;
        }
    }

    /**
     * These four codes are also among those for which getActionKey can return an action.
     */
    @Override
    public boolean isHoverable() {
        switch (columnCode) {
            case TRADE_PRICE:
            case QTY:
            case SIMULATED_BP_EFFECT:
            case SIMULATED_MARGIN_REQ:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the analysis columns can be edited: the two checkbox columns when the row allows
     * analysis editing, and the two volatility columns only for options.
     */
    @Override
    public boolean isCellEditableAt(BalanceEntity entity, int offset) {
        if (columnCode == Code.ANALYSIS_VIEW || columnCode == Code.ANALYSIS_VIEW_DRAW)
            return entity.isAnalysisModeEditable();

        // Assumes the row has an instrument; getValueAt's VOL_ADJ_MODE case uses the same isOption
        // test and returns null for non-options, so the editable cells are exactly those that show
        // a mode.
        if (columnCode == Code.VOL_ADJ || columnCode == Code.VOL_ADJ_MODE)
            return entity.getInstrument().isOption();

        return false;
    }

    /**
     * Returns the displayed value for one cell: mostly strings, but FormattedValue for prices,
     * IconWithTextValue for flagged days and delta, Boolean for the view checkbox and the draw
     * index for the draw column; every Code has a case, so the final throw is reached only by a
     * code added without one.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, BalanceEntity be, int offset) {
        Instrument ins = be.getInstrument();
        switch (columnCode) {
            case DAYS_LEFT:
                // Days left are computed from the current trading time; rows flagged for an
                // expiration warning wrap the text with the warning icon.
                String days = InstrumentUtil.getDaysLeftAsString(ins, TradingTime::getMillis);
                return be.isShowExpirationWarning() ? new IconWithTextValue(TosIconFactory.getItmWarningIcon(), days) : days;
            case OPTION_TYPE:
                // A missing instrument is treated as UNDEFINED, so only CALL or PUT instruments on
                // non-aggregate rows show a character code.
                OptionType type = ins != null ? ins.getOptionType() : OptionType.UNDEFINED;
                return (type == OptionType.CALL || type == OptionType.PUT) && !be.isAggregate() ?
                    type.charCodeString() : "";
            case ANALYSIS_VIEW:
                // Boxed Boolean so the shared checkbox renderer gets a value of the type its
                // editor also returns.
                return be.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            case ANALYSIS_VIEW_DRAW:
                return be.getDrawColorIndex();
            case EMPTY_COLUMN:
                return null;
            case VOL_ADJ:
                // Forex rows leave the volatility columns blank; others format the adjustment
                // stored in the analysis parameters for this offset.
                return isForexEntity(be) ? "" :
                    CommonFormatters.formatPercentChange(be.getAnalysisParameters(offset).getVolAdjustment());
            case VOL_ADJ_MODE:
                // Non-option rows return null, matching isCellEditableAt, which also blocks
                // editing of this cell for them.
                if (!be.getInstrument().isOption()) {
                    return null;
                }
                return be.getAnalysisParameters(offset).isVolAdjustmentFixed() ?
                    OrderPriceMode.LOCKED : OrderPriceMode.UNLOCKED;
            case MARK_PRICE:
            case CLOSE_PRICE:
                // MARK_PRICE and CLOSE_PRICE both go through getInstrumentPriceValue, which reads
                // Instrument.getPrice.
                return getInstrumentPriceValue(cd, be);
            case TRADE_PRICE:
                return getPriceValue(cd, be.getOpenPrice(), be);
            case FX_COST_BASIS_PRICE:
                return getPriceValue(cd, be.getCostBasisPrice(), be);
            case DELTA:
                String delta = CommonFormatters.formatGreeks(
                    be.getDelta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
                // Rows with working orders get the order warning icon next to the delta text;
                // splitter index 0 of this column also opens the orders view in getActionKey.
                return be.hasWorkingOrders() ?
                    new IconWithTextValue(TosIconFactory.getOrdWarningIcon(), delta) : delta;

            case QTY:
                // Subtotal rows show their balance unless it is hidden; other aggregate rows show
                // nothing. A subtotal with balance 300 and the hide flag off shows the formatted
                // 300.
                if (be.isSubtotal()) {
                    return be.isHideBalance() ? "" : CommonFormatters.formatQuantity(be.getBalance());
                } else {
                    return !be.isAggregate() ? CommonFormatters.formatQuantity(be.getBalance()) : "";
                }
            case SIMULATED_BP_EFFECT:
                // Shows "-" when no account is selected (account id -1), when the model is in
                // stress mode, or when the row is not selected for analysis.
                if (CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId() == -1 ||
                    AnalysisModel.KEY.getValue(cd).isStressMode()
                    || !be.isSelected())
                    return "-";
                // BP effect comes from the analysis model's default entity for this instrument and
                // balance; a NaN result is also shown as "-".
                double bpEffect = AnalysisModel.KEY.getValue(cd).getDefaultEntity().getBPEffect(ins, be.getBalance());
                return Double.isNaN(bpEffect) ? "-" : TradingFormatters.formatBP(bpEffect);
            case SIMULATED_MARGIN_REQ:
                if (CurrentAccountProperty.KEY.getAccountKey(cd).getAccountId() == -1 ||
                    AnalysisModel.KEY.getValue(cd).isStressMode() ||
                    !be.isSelected())
                    return "-";
                // Same path as the BP effect above, but using the default entity's margin for the
                // instrument and balance.
                double margin = AnalysisModel.KEY.getValue(cd).getDefaultEntity().getMargin(ins, be.getBalance());
                return Double.isNaN(margin) ? "-" : TradingFormatters.formatBP(margin);
            case TYPE:
                return !be.isAggregate() ? be.getType() : "";
            // SHARES and CONTRACTS show the same balance; they differ only in header.
            case SHARES: case CONTRACTS:
                return !be.isAggregate() ? CommonFormatters.formatQuantity(be.getBalance()) : "";
            case SPC:
                return ins != null && !be.isAggregate() ? ins.getSpcDvAdditionalUnderlyings() : "";
            case EXP:
                // A missing instrument is treated as expiration 0, which means no expiration and
                // shows blank, so the formatter is only called with a non-null instrument.
                long expiration = ins != null ? ins.getRealExpiration() : 0;
                if (expiration == 0) {
                    return "";
                } else {
                    return ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(ins);
                }
            case STRIKE:
                // NaN marks a missing strike, so instruments without a strike and aggregate rows
                // show blank.
                double strike = ins != null ? ins.getStrike() : Double.NaN;
                return !Double.isNaN(strike) && !be.isAggregate() ?
                    InstrumentFormatters.formatStrike(strike, ins) : "";
            case MARK_VALUE:
            case CLOSE_VALUE:
                return convertAndFormatMoneyRealtimeAndHistoric(be.getValue(), cd, be);
            case MARK_CHANGE:
                // Net change is the current price minus the yesterday price of the first balance,
                // e.g. 12.50 minus 12.00 gives 0.50; with no instrument or no balances NaN is
                // passed to the formatter.
                return !be.isAggregate() ? CommonFormatters.formatNetChange(ins != null && !be.getBalances().isEmpty() ?
                        ins.getPrice() - be.getBalances().get(0).getYesterdayPrice() : Double.NaN, ins) : "";
            case DESCRIPTION:
                // Non-aggregate rows show the description only for non-option instruments and
                // blank for options; aggregate rows show their aggregate description instead.
                return !be.isAggregate() ? ins != null && !ins.isOption() ? ins.getDescription() : "" : be.getAggregateDescription();
            case PL_DAY:
                return convertAndFormatMoneyRealtimeAndHistoric(be.getPLDay(), cd, be);
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:

                // Forex rows show floating P/L converted with the adjusted rate; other rows show
                // open P/L computed by the user's P/L display method and converted for realtime
                // and historic display.
                return ForexPositionEntity.isForex(be) ? ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getFloatingPL)
                    : convertAndFormatMoneyRealtimeAndHistoric(be.getPLOpen(PlDisplayMethodHolder.getMethod(cd)), cd, be);
            case FX_UPL:
                // Unrealized P/L is shown with the adjusted rate applied.
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getUnrealizedPL);
            case FX_IN_CONV_PL:
                // The casts pick which convertAndFormatWithAdjustedRate overload is used:
                // in-conversion and settled P/L are read without a currency converter, the other
                // forex getters take one.
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (Function<ForexPositionData, Double>) ForexPositionData::getInConversionPL);
            case FX_SETTLED_PL:
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (Function<ForexPositionData, Double>) ForexPositionData::getSettledPL);
            case FX_ROLL_PL:
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getRolloverPL);
            case FX_MARGIN:
                // Forex margin is converted like ordinary money values, not through the
                // adjusted-rate path used by the forex P/L columns.
                return convertAndFormatMoneyRealtimeAndHistoric(be.getForexPositionEntity().getMargin(), cd, be);
            case FX_PL_YEAR:
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getPLYear);
            case PL_PERCENT:
                return CommonFormatters.formatPercentChange(be.getPLPercent(PlDisplayMethodHolder.getMethod(cd)));
            case FAKE:
                return "";
            case SYMBOL:
                return ins != null && !be.isAggregate() ? ins.getSymbol() : "";
            case OPRA:
                // For options the symbol is shown without its first character; non-options and
                // aggregate rows are blank.
                return ins != null && !be.isAggregate() ? ins.isOption() ? ins.getSymbol().substring(1) : "" : "";
            case SIDE:
                // Side follows the balance sign: a balance of -5 gives SHORT, 5 gives LONG, 0 and
                // aggregate rows give blank.
                return !be.isAggregate() ? be.getBalance() > 0 ? LONG : be.getBalance() < 0 ? SHORT : "" : "";
            case SIM_DELTA:
                return isForexEntity(be) ? "" :
                    CommonFormatters.formatGreeks(
                        be.getSimulatedDelta(),
                        UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case SIM_VOL:
                return isForexEntity(be) ? "" :
                    CommonFormatters.formatVolatility(be.getSimulatedVolatility(cd));
            case SIM_YIELD:
                return isForexEntity(be) ? "" :
                        CommonFormatters.formatPercent(be.getSimulatedYield(cd));
            case ACCOUNT_CODE:
                return be.getVisualAccountCode(cd);
            case ACCOUNT_NAME:
                return be.getAccountName(cd);
        }
        // Reached only for a Code with no case in the switch above.
        throw new IllegalArgumentException("Invalid code for BalanceEntityColumn:" + columnCode);
    }

    /**
     * Formats a money amount using the row as conversion source and the row's own account.
     */
    private static String convertAndFormatMoneyRealtimeAndHistoric(double value, ContextDescriptor cd, BalanceEntity be)  {
        return ExtCommonFormatters.convertAndFormatMoneyRealtimeAndHistoric(value, cd, be, be.getAccount());
    }

    /**
     * Aggregate rows get the empty value; a missing instrument gives a NaN price, which is passed
     * on to the split quote formatter.
     */
    private static FormattedValue getInstrumentPriceValue(ContextDescriptor cd, BalanceEntity be) {
        if (be.isAggregate())
            return FormattedValue.EMPTY;

        Instrument inst = be.getInstrument();
        double value = inst != null ? inst.getPrice() : Double.NaN;
        return SplitFormattedValue.getSplitQuote(cd, value, inst);
    }

    /**
     * Formats a stored price such as the open or cost-basis price as a split price for the row's
     * instrument, blank for aggregates.
     */
    private static FormattedValue getPriceValue(ContextDescriptor cd, double value, BalanceEntity be) {
        if (be.isAggregate())
            return FormattedValue.EMPTY;

        return SplitFormattedValue.getSplitPrice(cd, value, be.getInstrument());
    }

    /**
     * Fills the supplied ComparableValue with the sort key for this cell and returns it; unlike
     * display, most keys are raw numbers and aggregate rows are not blanked, except for MARK_PRICE
     * and CLOSE_PRICE. Codes without a case sort as not available.
     */
    @Override
    public ComparableValue getComparableAt(BalanceEntity be, ComparableValue value) {
        Instrument ins = be.getInstrument();
        switch (columnCode) {
            case DAYS_LEFT:
                // Days left sort by the expiration time rather than by the formatted day count.
                return ins != null ? value.setTime(ins.getExpiration()) : value.setNA();
            case OPTION_TYPE:
                // Sorts by the character code of any option type, not only CALL and PUT as
                // displayed.
                return ins != null ? value.set(ins.getOptionType().charCodeString()) : value.setNA();
            case MARK_PRICE:
            case CLOSE_PRICE:
                return ins != null && !be.isAggregate() ? value.set(ins.getPrice()) : value.setNA();
            case TRADE_PRICE:
                return value.set(be.getOpenPrice());
            case FX_COST_BASIS_PRICE:
                return value.set(be.getCostBasisPrice());
            case DELTA:
                return value.set(be.getDelta());
            case QTY: case SHARES: case CONTRACTS:
                return value.set(be.getBalance());
            case TYPE:
                return value.set(be.getType());
            case SPC:
                return ins != null ? value.set(ins.getSPC()) : value.setNA();
            case EXP:
                return ins != null ? value.setTime(ins.getRealExpiration()) : value.setNA();
            case STRIKE:
                return ins != null ? value.set(ins.getStrike()) : value.setNA();
            case MARK_VALUE:
            case CLOSE_VALUE:
                // Sorts by the value converted to the display currency, so rows in different
                // currencies compare by converted amount.
                return value.set(convertToDisplayCurrencyRealtimeAndHistoric(be.getValue(), value, be));
            case MARK_CHANGE:
                // Uses the same difference as the display, but a missing instrument or empty
                // balance list sorts as not available.
                return ins != null && !be.getBalances().isEmpty() ? value.set(ins.getPrice() - be.getBalances().get(0).getYesterdayPrice()) : value.setNA();
            case DESCRIPTION:
                return value.set(ins != null ? ins.getDescription() : "");
            case PL_DAY:
                return value.set(convertToDisplayCurrencyRealtimeAndHistoric(be.getPLDay(), value, be));
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:
                // Forex rows sort by floating P/L converted with the markup rate and the forex
                // position's own account.
                if (ForexPositionEntity.isForex(be)) {
                    return value.set(ConversionRateUtil.
                        convertToDisplayCurrencyWithMarkupRate(
                            be.getForexPositionEntity().getFloatingPL(), value, be, be.getForexPositionEntity().getAccount()));
                } else {
                    // The P/L display method comes from the comparable value's context, the same
                    // source the display path reads from cd.
                    PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(value.getContextDescriptor());
                    return value.set(ConversionRateUtil.convertToDisplayCurrency(
                            be.getPLOpen(plDisplayMethod), value, be));
                }
            case FX_UPL:
                return value.set(ConversionRateUtil.
                    convertToDisplayCurrencyWithMarkupRate(
                        be.getForexPositionEntity().getUnrealizedPL(), value, be, be.getForexPositionEntity().getAccount()));
            case FX_IN_CONV_PL:
                return value.set(ConversionRateUtil.
                    convertToDisplayCurrencyWithMarkupRate(
                        be.getForexPositionEntity().getInConversionPL(), value, be, be.getForexPositionEntity().getAccount()));
            case FX_SETTLED_PL:
                return value.set(ConversionRateUtil.
                    convertToDisplayCurrencyWithMarkupRate(
                        be.getForexPositionEntity().getSettledPL(), value, be, be.getForexPositionEntity().getAccount()));
            case FX_ROLL_PL:
                return value.set(ConversionRateUtil.
                    convertToDisplayCurrencyWithMarkupRate(
                        be.getForexPositionEntity().getRolloverPL(), value, be, be.getForexPositionEntity().getAccount()));
            case FX_MARGIN:
                return value.set(convertToDisplayCurrencyRealtimeAndHistoric(
                    be.getForexPositionEntity().getMargin(), value, be));
            case FX_PL_YEAR:
                return value.set(ConversionRateUtil.
                    convertToDisplayCurrencyWithMarkupRate(
                        be.getForexPositionEntity().getPLYear(), value, be, be.getForexPositionEntity().getAccount()));
            case PL_PERCENT:
                return value.set(be.getPLPercent(PlDisplayMethodHolder.getMethod(value.getContextDescriptor())));
            case SIM_DELTA:
                return isForexEntity(be) ? value.setNA() : value.set(be.getSimulatedDelta());
            case ACCOUNT_CODE:
                return value.set(be.getVisualAccountCode(value.getContextDescriptor()));
            case ACCOUNT_NAME:
                return value.set(be.getAccountName(value.getContextDescriptor()));
        }
        // Codes without a sort case, such as SYMBOL, SIDE and the simulated columns, sort as not
        // available.
        return value.setNA();
    }

    /**
     * Converts using the context held by the comparable value together with the row's currency and
     * account.
     */
    private static double convertToDisplayCurrencyRealtimeAndHistoric(double value, ComparableValue cv, BalanceEntity be) {
        return ConversionRateUtil.convertToDisplayCurrencyRealtimeAndHistoric(value,
            cv.getContextDescriptor(), be.getCurrency(), be.getAccount());
    }

    /**
     * Excludes only the two analysis checkbox columns from export.
     */
    @Override
    public boolean isExportable() {
        if (columnCode == Code.ANALYSIS_VIEW)
            return false;
        return columnCode != Code.ANALYSIS_VIEW_DRAW;
    }

    /**
     * Writes one text cell per call; several cases differ from getValueAt, writing plain formatted
     * strings instead of FormattedValue or icon values and blanking some values for aggregate
     * rows.
     */
    @Override
    public void export(ContextDescriptor cd, BalanceEntity be, int offset, Exporter exporter) {
        Instrument ins = be.getInstrument();
        switch (columnCode) {
            case DAYS_LEFT:
                // Exports a day count from PricingParameters.daysToExpiration minus one, e.g. a
                // result of 5 exports "4"; no instrument, zero expiration or an aggregate row
                // exports blank.
                String days = ins != null && ins.getExpiration() != 0 && !be.isAggregate() ?
                        Integer.toString(PricingParameters.daysToExpiration(ins.getExpiration(), TradingTime.getMillis()) - 1)
                        : "";
                exporter.addTextCell(CellStyle.NORMAL, days);
                break;
            case OPTION_TYPE:
                // A missing instrument gives a null type, which matches neither CALL nor PUT, so
                // the cell is blank.
                OptionType type = ins != null ? ins.getOptionType() : null;
                exporter.addTextCell(CellStyle.NORMAL, (type == OptionType.CALL ||
                    type == OptionType.PUT) && !be.isAggregate() ? type.charCodeString() : "");
                break;
            case MARK_PRICE:
            case CLOSE_PRICE:
                // Export writes a plain formatted quote instead of the split value used on screen.
                exporter.addTextCell(CellStyle.NORMAL, !be.isAggregate() ? CommonFormatters.formatQuote(ins != null ? ins.getPrice() : Double.NaN, ins) : "");
                break;
            case TRADE_PRICE:
                exporter.addTextCell(CellStyle.NORMAL, !be.isAggregate() ? CommonFormatters.formatPrice(be.getOpenPrice(), be.getInstrument()) : "");
                break;
            case FX_COST_BASIS_PRICE:
                exporter.addTextCell(CellStyle.NORMAL, !be.isAggregate() ? CommonFormatters.formatPrice(be.getCostBasisPrice(), be.getInstrument()) : "");
                break;
            case DELTA:
                exporter.addTextCell(CellStyle.NORMAL,
                    CommonFormatters.formatGreeks(
                        be.getDelta(),
                        UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                break;
            case QTY: case SHARES: case CONTRACTS:
                // Non-aggregate rows are exported as quantities through ExportHelper; aggregate
                // rows get an empty text cell.
                if (!be.isAggregate())
                    ExportHelper.exportQuantity(exporter, be.getBalance(), CellStyle.NORMAL, false);
                else
                    exporter.addTextCell(CellStyle.NORMAL, "");
                break;
            case TYPE:
                exporter.addTextCell(CellStyle.NORMAL, !be.isAggregate() ? be.getType() : "");
                break;
            case SPC:
                exporter.addTextCell(CellStyle.NORMAL, ins != null && !be.isAggregate() ? ins.getSpcDvAdditionalUnderlyings() : "");
                break;
            case EXP:
                long expiration = ins != null ? ins.getRealExpiration() : 0;
                exporter.addTextCell(CellStyle.NORMAL,
                    expiration != 0 && !be.isAggregate() ?
                        ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(ins) : "");
                break;
            case STRIKE:
                double strike = ins != null ? ins.getStrike() : Double.NaN;
                exporter.addTextCell(CellStyle.NORMAL,
                    !Double.isNaN(strike) && !be.isAggregate() ? InstrumentFormatters.formatStrike(strike, ins) : "");
                break;
            case MARK_VALUE:
            case CLOSE_VALUE:
                exporter.addTextCell(CellStyle.NORMAL, convertAndFormatMoneyRealtimeAndHistoric(be.getValue(), cd, be));
                break;
            case MARK_CHANGE:
                exporter.addTextCell(CellStyle.NORMAL,
                    !be.isAggregate() ? CommonFormatters.formatNetChange(ins != null && !be.getBalances().isEmpty() ?
                        ins.getPrice() - be.getBalances().get(0).getYesterdayPrice() : Double.NaN, ins) : "");
                break;
            case DESCRIPTION:
                exporter.addTextCell(CellStyle.NORMAL,
                    !be.isAggregate() ? ins != null && ins.getDescription() != null ? ins.getDescription() : "" : be.getAggregateDescription());
                break;
            case PL_DAY:
                exporter.addTextCell(CellStyle.NORMAL, convertAndFormatMoneyRealtimeAndHistoric(be.getPLDay(), cd, be));
                break;
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:
                String value = ForexPositionEntity.isForex(be) ? ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>)ForexPositionData::getFloatingPL) :
                    convertAndFormatMoneyRealtimeAndHistoric(be.getPLOpen(PlDisplayMethodHolder.getMethod(cd)), cd, be);
                exporter.addTextCell(CellStyle.NORMAL, value);
                break;
            case FX_UPL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                        (BiFunction<ForexPositionData, CurrencyConverter, Double>)ForexPositionData::getUnrealizedPL));
                break;
            case FX_IN_CONV_PL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                        (Function<ForexPositionData, Double>)ForexPositionData::getInConversionPL));
                break;
            case FX_SETTLED_PL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                        (Function<ForexPositionData, Double>)ForexPositionData::getSettledPL));
                break;
            case FX_ROLL_PL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>)ForexPositionData::getRolloverPL));
                break;
            case FX_MARGIN:
                exporter.addTextCell(CellStyle.NORMAL, convertAndFormatMoneyRealtimeAndHistoric( be.getForexPositionEntity().getMargin(),
                    cd, be));
                break;
            case FX_PL_YEAR:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                        (BiFunction<ForexPositionData, CurrencyConverter, Double>)ForexPositionData::getPLYear));
                break;
            case PL_PERCENT:
                exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercentChange(be.getPLPercent(PlDisplayMethodHolder.getMethod(cd))));
                break;
            case FAKE:
                exporter.addTextCell(CellStyle.NORMAL, "");
                break;
            case SYMBOL:
                exporter.addTextCell(CellStyle.NORMAL, ins != null && !be.isAggregate() ? ins.getSymbol() : "");
                break;
            case OPRA:
                exporter.addTextCell(CellStyle.NORMAL, ins != null && !be.isAggregate() ? ins.isOption() ? ins.getSymbol().substring(1) : "" : "");
                break;
            case SIDE:
                exporter.addTextCell(CellStyle.NORMAL, !be.isAggregate() ? be.getBalance() > 0 ? LONG : be.getBalance() < 0 ? SHORT : "" : "");
                break;
            case SIM_DELTA:
                exporter.addTextCell(CellStyle.NORMAL,
                    isForexEntity(be) ? "" :
                        CommonFormatters.formatGreeks(
                            be.getSimulatedDelta(),
                            UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                break;
            case SIM_VOL:
                exporter.addTextCell(CellStyle.NORMAL, isForexEntity(be) ? "" : CommonFormatters.formatVolatility(be.getSimulatedVolatility(cd)));
                break;
            case SIM_YIELD:
            case VOL_ADJ:
            case SIMULATED_MARGIN_REQ:
            case SIMULATED_BP_EFFECT:
                // Reuses the displayed value; this relies on getValueAt returning a String for
                // these four codes, otherwise the cast throws.
                exporter.addTextCell(CellStyle.NORMAL, (String) getValueAt(cd, be, offset));
                break;
            case ACCOUNT_CODE:
                String accountCode = be.getVisualAccountCode(cd);
                // Only offset 0 writes the account code; other offsets or a null code write an
                // empty cell.
                if (offset == 0 && accountCode != null) {
                    exporter.addTextCell(CellStyle.NORMAL, accountCode);
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            case ACCOUNT_NAME:
                String accountName = be.getAccountName(cd);
                // Same rule as the account code: text only at offset 0 and when a name exists.
                if (offset == 0 && accountName != null) {
                    exporter.addTextCell(CellStyle.NORMAL, accountName);
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            default:
                // Codes without an export case, including the two analysis checkbox codes that
                // isExportable rejects, reach this throw.
                throw new IllegalArgumentException("Invalid code for BalanceEntityColumn:" + columnCode);
        }
    }

    /**
     * Maps a cell to an action: trade and P/L cells open the trades view, delta opens the orders
     * view on splitter index 0, and the simulated margin cells offer the margin explanation.
     */
    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<BalanceEntity> selected) {
        switch (columnCode) {
            case TRADE_PRICE:
            case QTY:
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:
            case PL_PERCENT:
                return PositionActionItem.VIEW_TRADES;
            case DELTA:
                return splitterIndex == 0 ? PositionActionItem.VIEW_ORDERS : null;
            case SIMULATED_BP_EFFECT:
            case SIMULATED_MARGIN_REQ:
                // Returns no action under the same account and stress-mode conditions that make
                // getValueAt show "-"; row selection is not checked here.
                return CurrentAccountProperty.KEY.getAccountId(cd) == -1 ||
                    AnalysisModel.KEY.getValue(cd).isStressMode() ? null :
                    SimulatedBalanceExplainMarginActionItem.EXPLAIN_MARGIN;
            default:
                return null;
        }
    }

    /**
     * Only the draw column overrides the tooltip; all other cases defer to the superclass.
     */
    @Override
    public String getToolTipText(ContextDescriptor cd, BalanceEntity entity, int offset) {
        switch (columnCode) {
            case ANALYSIS_VIEW_DRAW:
                // In multiplot mode the draw column gets the hint to switch to single mode instead
                // of the default tooltip.
                if (AnalysisModel.MULTIPLOT_KEY.getValue(cd))
                    return SWITCH_TO_SINGLE_MODE;
                break;
        }
        return super.getToolTipText(cd, entity, offset);
    }

    /**
     * Shorthand for ForexPositionEntity.isForex, used to blank analysis columns for forex rows.
     */
    private static boolean isForexEntity(BalanceEntity entity) {
        return ForexPositionEntity.isForex(entity);
    }

    /**
     * Adapts an instrument column to balance rows by evaluating it against the row's instrument;
     * for aggregate rows it shows the aggregate description only in the columns named OPRA or
     * OPTION_CODE, and blank elsewhere.
     */
    private static class InstrumentDecorator extends TosEntityColumnDecorator<BalanceEntity> {

        InstrumentDecorator(TosEntityColumn<Instrument> parent, @NonNls String prefix) {
            super(parent, prefix);
        }

        @Override
        public void export(ContextDescriptor cd, BalanceEntity entity, int offset, Exporter exporter) {
            if (!entity.isAggregate()) {
                super.export(cd, entity, offset, exporter);
                return;
            }

            // The parent column name is compared case-insensitively against the two names that
            // carry the aggregate description.
            String text = "OPRA".equalsIgnoreCase(parent.getName()) || "OPTION_CODE".equalsIgnoreCase(parent.getName()) ?
                entity.getAggregateDescription() : "";
            exporter.addTextCell(CellStyle.NORMAL, text);
        }

        @Override
        protected Object translateEntity(BalanceEntity entity, int offset) {
            // Supplies the row's instrument as the entity the wrapped instrument column reads.
            return entity.getInstrument();
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, BalanceEntity entity, int offset) {
            if (entity.isAggregate()) {
                return  "OPRA".equalsIgnoreCase(parent.getName()) || "OPTION_CODE".equalsIgnoreCase(parent.getName()) ?
                    entity.getAggregateDescription() : "";
            }

            // A row without an instrument yields null instead of calling the wrapped column.
            return translateEntity(entity, offset) == null ? null : super.getValueAt(cd, entity, offset);
        }

        @Override
        public void configureCellRenderer(ConfigurableRenderer component, NodeTable<BalanceEntity> table,
                                          Object entity, int offset, boolean isSelected, boolean hasFocus,
                                          boolean isEditable, Object value) {
            // Applies the same aggregate-row tuning as the outer column after the wrapped column's
            // own configuration.
            super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
            AggregatedEntityRenderingHelper.tuneRendererIfNecessary(component, entity);
        }
    }
}
