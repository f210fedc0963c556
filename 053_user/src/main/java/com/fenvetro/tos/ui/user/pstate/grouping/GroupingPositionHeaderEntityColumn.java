/*
 * Defines the columns of the grouped position table, whose rows are PositionHeaderEntity objects,
 * and builds one name-keyed column registry while the class loads. Each instance is tied to one
 * Code constant and one weight, and the per-cell methods branch on that code. getValueAt gives the
 * displayed value, getComparableAt the sort key and export the exported text. setupTableColumn,
 * isCellEditableAt, setValueAt and getActionKey give Swing rendering, editing and click actions.
 * Static setup runs in textual order: the greeks and P/L column classes load first, then the
 * column lists, then the registry is filled with standard columns, these columns and any full
 * quote column whose converted name is still free. Many branches blank the value for aggregate
 * rows, rows not of symbol type, or rows for which isSingleBalance() is false.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;
import com.fenvetro.tos.ui.user.columns.PriceSwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.ComboBoxLikeRenderer;
import com.fenvetro.tos.ui.user.pstate.GreeksEntityColumn;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValue;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.pstate.PHEIconRenderer;
import com.fenvetro.tos.ui.user.pstate.PLEntityColumn;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.PositionStatementColumnHelper;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.pstate.VolatilityMode;
import com.fenvetro.tos.ui.user.pstate.VolatilityUtil;
import com.fenvetro.tos.ui.user.pstate.columns.decorators.PositionFullQuoteColumnDecorator;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnMap;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.ExportHelper;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * One column of the grouped position table, bound to a single Code. Both constructors are private,
 * so the only instances are the ones built in POSITION_COLUMNS, and each cell method below
 * branches on the code instead of being overridden per column.
 */
public class GroupingPositionHeaderEntityColumn extends TosAbstractEntityColumn<PositionHeaderEntity> {
    /**
     * Written to only by the STOCK_PRICE cell editor, when the text being edited cannot be parsed
     * as a double.
     */
    private static final Logging log = Logging.getLogging(GroupingPositionHeaderEntityColumn.class);
    /**
     * Header and GUI texts come from LocalizerHook while this class is being initialised, with an
     * English text passed alongside each key; since the fields are static final, the text obtained
     * at that moment stays for the life of the class.
     */
    private static final String INSTRUMENT_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.InstrumentGuiName",
            "Instrument");
    private static final String DAYS_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.DaysGuiName",
            "Days");
    private static final String MARK_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.MarkGuiName",
            "Mark");
    private static final String MRK_CHNG_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.MrkChngGuiName",
            "Mrk Chng");
    private static final String TRADE_PRICE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.TradePriceGuiName",
            "Trade Price");
    private static final String STOCK_PRICE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.StockPriceGuiName",
            "Stock Price");
    private static final String CLOSE_VALUE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.CloseValueGuiName",
            "Close Value");
    private static final String CLOSE_PRICE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.ClosePriceGuiName",
            "Close");
    private static final String MARK_VALUE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.MarkValueGuiName",
            "Mark Value");
    private static final String NET_CHANGE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.NetChangeGuiName",
            "Net Change");
    /**
     * Header text of PERCENT_CHANGE; PERCENT_CHANGE_GUI_NAME below is its GUI name, and the two
     * use separate keys with the same English text.
     */
    private static final String CHANGE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.ChangeGuiName",
            "% Change");
    private static final String PERCENT_CHANGE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.PercentChangeGuiName",
            "% Change");
    private static final String NET_SHARES_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.NetSharesGuiName",
            "Net Shares");
    /**
     * Header text of MARGIN, whose GUI name is the shorter MARGIN_GUI_NAME that follows.
     */
    private static final String MARGIN_REQ_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.MarginReqGuiName",
            "Margin Req");
    private static final String MARGIN_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.MarginGuiName",
            "Margin");
    private static final String BP_EFFECT_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.BpEffectGuiName",
            "BP Effect");
    private static final String ACCOUNT_CODE_GUI_NAME =
        LocalizerHook
            .getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.AccountCodeGuiName",
                "Account Code");
    private static final String ACCOUNT_NAME_GUI_NAME =
        LocalizerHook
            .getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.AccountNameGuiName",
                "Account Name");
    private static final String ORDER_ID_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.OrderIdGuiName",
            "Order ID");
    private static final String SPC_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.SpcGuiName",
            "SPC");
    /**
     * Header text of EXP; EXPIRATION_GUI_NAME below supplies its GUI name.
     */
    private static final String EXP_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.ExpGuiName",
            "Exp");
    private static final String EXPIRATION_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.ExpirationGuiName",
            "Expiration");
    private static final String STRIKE_GUI_NAME =
        LocalizerHook
            .getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.StrikeGuiName", "Strike");
    private static final String OPTION_TYPE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.OptionTypeGuiName",
            "Option Type");
    private static final String NET_LIQ_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.NetLiqGuiName",
            "Net Liq");
    private static final String TYPE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.TypeGuiName",
            "Type");
    private static final String FPL_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.FplGuiName",
            "FPL");
    private static final String UNREALIZED_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.UnrealizedPLGuiName",
            "Unrealized P/L");
    private static final String IN_CONVERSION_P_L_GUI_NAME = LocalizerHook
        .getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.InConversionPLGuiName",
            "In Conversion P/L");
    private static final String SETTLED_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.SettledPLGuiName",
            "Settled P/L");
    private static final String ROLLOVER_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.RolloverPLGuiName",
            "Rollover P/L");
    private static final String P_L_OPEN_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.PLOpenGuiName",
            "P/L Open");
    private static final String COST_BASIS_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.CostBasisGuiName",
            "Cost Basis");
    private static final String VOLATILITY_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingPositionHeaderEntityColumn.VolatilityGuiName",
            "Volatility");
    /**
     * Internal column names: the keys under which columns are stored in COLUMN_MAP and the targets
     * of FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP. As compile-time constants they are inlined where
     * used, so Code can read them at any point of initialisation, unlike the localized texts
     * above.
     */
    @NonNls
    private static final String LABEL_COLUMN_NAME = "LABEL";
    @NonNls
    private static final String DAYS_COLUMN_NAME = "DAYS";
    @NonNls
    private static final String QTY_COLUMN_NAME = "QTY";
    @NonNls
    private static final String MARK_PRICE_COLUMN_NAME = "MARK_PRICE";
    @NonNls
    private static final String MARK_CHANGE_COLUMN_NAME = "MARK_CHANGE";
    @NonNls
    private static final String TRADE_PRICE_COLUMN_NAME = "TRADE_PRICE";
    @NonNls
    private static final String STOCK_PRICE_COLUMN_NAME = "STOCK_PRICE";
    @NonNls
    private static final String CLOSE_VALUE_COLUMN_NAME = "CLOSE_VALUE";
    @NonNls
    private static final String CLOSE_PRICE_COLUMN_NAME = "CLOSE_PRICE";
    @NonNls
    private static final String MARK_VALUE_COLUMN_NAME = "MARK_VALUE";
    @NonNls
    private static final String NET_CHANGE_COLUMN_NAME = "NET_CHANGE";
    @NonNls
    private static final String PERCENT_CHANGE_COLUMN_NAME = "PERCENT_CHANGE";
    @NonNls
    private static final String NET_SHARES_COLUMN_NAME = "NET_SHARES";
    @NonNls
    private static final String MARGIN_COLUMN_NAME = "MARGIN";
    @NonNls
    private static final String BP_EFFECT_COLUMN_NAME = "BP_EFFECT";
    @NonNls
    private static final String EXPORT_SYMBOL_COLUMN_NAME = "EXPORT_SYMBOL";
    @NonNls
    private static final String SYMBOL_COLUMN_NAME = "SYMBOL";
    @NonNls
    private static final String ACCOUNT_CODE_COLUMN_NAME = "ACCOUNT_CODE";
    @NonNls
    private static final String ACCOUNT_NAME_COLUMN_NAME = "ACCOUNT_NAME";
    @NonNls
    private static final String ORDER_ID_COLUMN_NAME = "ORDER_ID";
    @NonNls
    private static final String SPC_COLUMN_NAME = "SPC";
    @NonNls
    private static final String EXP_COLUMN_NAME = "EXP";
    @NonNls
    private static final String STRIKE_COLUMN_NAME = "STRIKE";
    @NonNls
    private static final String OPTION_TYPE_COLUMN_NAME = "OPTION_TYPE";
    @NonNls
    private static final String NET_LIQ_COLUMN_NAME = "NET_LIQ";
    @NonNls
    private static final String INSTRUMENT_TYPE_COLUMN_NAME = "INSTRUMENT_TYPE";
    @NonNls
    private static final String FX_FPL_COLUMN_NAME = "FX_FPL";
    @NonNls
    private static final String FX_UPL_COLUMN_NAME = "FX_UPL";
    @NonNls
    private static final String FX_IN_CONV_PL_COLUMN_NAME = "FX_IN_CONV_PL";
    @NonNls
    private static final String FX_SETTLED_PL_COLUMN_NAME = "FX_SETTLED_PL";
    @NonNls
    private static final String FX_ROLL_PL_COLUMN_NAME = "FX_ROLL_PL";
    @NonNls
    private static final String FX_PL_OPEN_COLUMN_NAME = "FX_PL_OPEN";
    @NonNls
    private static final String FX_COST_BASIS_PRICE_COLUMN_NAME = "FX_COST_BASIS_PRICE";
    @NonNls
    private static final String VOLATILITY_COLUMN_NAME = "VOLATILITY";
    /**
     * Suffix of the warning logged when the STOCK_PRICE editor gets text that is not a number,
     * giving a message such as "abc is not double".
     */
    @NonNls
    private static final String IS_NOT_DOUBLE = " is not double";
    /**
     * Weight given by the three-argument constructor; getWeight returns it for each
     * POSITION_COLUMNS entry built without an explicit weight, e.g. MARK_PRICE.
     */
    private static final double DEFAULT_WEIGHT = 1.0;

    static {
        // initialize the greeks and P/L column classes first
        GreeksEntityColumn.getColumns();
        PLEntityColumn.getColumns();
    }

    /**
     * Built once here and put into COLUMN_MAP by the static block below, ahead of POSITION_COLUMNS
     * and the full quote columns; getStandardColumns hands it out only as a read-only view.
     */
    private static final List<TosEntityColumn<PositionStatementEntity>> STANDARD_COLUMNS =
        EntityColumnUtils.createStandardColumns();
    /**
     * Holds exactly one column for each Code constant, each with its comparable flag, horizontal
     * alignment and weight. LABEL, MARGIN, BP_EFFECT, EXPORT_SYMBOL and SYMBOL store a weight of
     * -1, the same value getWeight returns for a name that is not a column of this class. Code's
     * constants read the localized texts above, which are ordinary static fields assigned in
     * textual order, so those fields need to stay declared before this list.
     */
    private static final List<GroupingPositionHeaderEntityColumn> POSITION_COLUMNS = Arrays.asList(
        new GroupingPositionHeaderEntityColumn(Code.LABEL, false, SwingConstants.LEFT, -1),
        new GroupingPositionHeaderEntityColumn(Code.DAYS, true, SwingConstants.RIGHT, 0.75),
        new GroupingPositionHeaderEntityColumn(Code.QTY, true, SwingConstants.RIGHT, 0.70),
        new GroupingPositionHeaderEntityColumn(Code.MARK_PRICE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.MARK_CHANGE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.STOCK_PRICE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.TRADE_PRICE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.MARK_VALUE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.CLOSE_VALUE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.CLOSE_PRICE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.NET_CHANGE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.PERCENT_CHANGE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.NET_SHARES, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.DELTA, true, SwingConstants.RIGHT, 0.85),
        new GroupingPositionHeaderEntityColumn(Code.GAMMA, true, SwingConstants.RIGHT, 0.85),
        new GroupingPositionHeaderEntityColumn(Code.THETA, true, SwingConstants.RIGHT, 0.85),
        new GroupingPositionHeaderEntityColumn(Code.VEGA, true, SwingConstants.RIGHT, 0.85),
        new GroupingPositionHeaderEntityColumn(Code.PL_OPEN, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.PL_PERCENT, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.PL_DAY, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.PL_YEAR, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.MARGIN, true, SwingConstants.RIGHT, -1),
        new GroupingPositionHeaderEntityColumn(Code.BP_EFFECT, true, SwingConstants.RIGHT, -1),
        new GroupingPositionHeaderEntityColumn(Code.EXPORT_SYMBOL, true, SwingConstants.LEFT, -1),
        new GroupingPositionHeaderEntityColumn(Code.SYMBOL, true, SwingConstants.LEFT, -1),
        new GroupingPositionHeaderEntityColumn(Code.ACCOUNT_CODE, false, SwingConstants.RIGHT, 1.25),
        new GroupingPositionHeaderEntityColumn(Code.ACCOUNT_NAME, false, SwingConstants.RIGHT, 1.25),
        new GroupingPositionHeaderEntityColumn(Code.ORDER_ID, false, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.SPC, true, SwingConstants.RIGHT, 0.6),
        new GroupingPositionHeaderEntityColumn(Code.EXP, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.STRIKE, true, SwingConstants.RIGHT, 0.65),
        new GroupingPositionHeaderEntityColumn(Code.OPTION_TYPE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.NET_LIQ, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.INSTRUMENT_TYPE, true, SwingConstants.LEFT, 0.6),
        new GroupingPositionHeaderEntityColumn(Code.NOTES, false, SwingConstants.CENTER, 0.5),
        new GroupingPositionHeaderEntityColumn(Code.FX_FPL, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.FX_UPL, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.FX_IN_CONV_PL, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.FX_SETTLED_PL, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.FX_ROLL_PL, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.FX_PL_OPEN, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.FX_COST_BASIS_PRICE, true, SwingConstants.RIGHT),
        new GroupingPositionHeaderEntityColumn(Code.VOLATILITY, true, SwingConstants.RIGHT)
    );
    /**
     * Maps full quote column names to the names used here where the two differ; it is filled once
     * by the static block below and read afterwards only through convertFQtoPSColumnName.
     */
    private static final Map<String, String> FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP = new HashMap<>();

    static {
        // With these entries a full quote column named "MARK" converts to "MARK_PRICE", the name
        // of the MARK_PRICE position column, so the filling block finds that name taken and adds
        // no decorated copy. A target that matched no registered column would instead let the full
        // quote column through as an extra decorated entry.
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("MARK", MARK_PRICE_COLUMN_NAME);
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("AV_TRADE_PRICE", TRADE_PRICE_COLUMN_NAME);
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("POSITION_N_L", NET_LIQ_COLUMN_NAME);
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("POSITION_QTY", QTY_COLUMN_NAME);
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("P_L_OPEN", "PL_OPEN");
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("P_L_DAY", "PL_DAY");
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("P_L_YTD", "PL_YEAR");
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put("P_L_PERCENT", "PL_PERCENT");
        // Keyed by the close column's own name instead of a literal, so the entry follows that
        // column's name.
        FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.put(FullQuoteColumn.CLOSE_COLUMN.getName(), CLOSE_PRICE_COLUMN_NAME);
    }

    /**
     * Converts a full quote column name to the name of the matching column here;
     * names without a mapping are returned unchanged.
     * Full quote column names are taken from {@link FullQuoteColumn#getColumns()}.
     *
     * The conversion is used when searching for {@link GroupingPositionHeaderEntityColumn GroupingPositionHeaderEntityColumn}
     * in {@link #COLUMN_MAP} by a fq-name
     */
    public static String convertFQtoPSColumnName(String fqColumnName) {
        // HashMap.get returns null both for an unmapped name and for a null argument, so a null
        // name also comes back as null.
        String mappedName = FQ_TO_PS_COLUMN_NAME_CONVERSION_MAP.get(fqColumnName);
        return mappedName != null ? mappedName : fqColumnName;
    }

    /**
     * Registry of every column a position table can look up by name, shared by all callers:
     * getColumns returns this instance rather than a copy, and addDecoratedFullQuoteColumn can add
     * to it at any time. It is declared after the lists and the conversion map that the filling
     * block reads, which matters because static initialisers run in textual order.
     */
    private static final TosColumnMap<TosEntityColumn<? extends PositionStatementEntity>> COLUMN_MAP =
        new TosColumnMap<>(PositionFullQuoteColumnDecorator::getDecoratedName);

    /**
     * Wraps a full quote column for position rows and registers it under the wrapper's own name.
     * No check for an existing entry is made here; the filling block below performs its own check
     * before calling this method.
     */
    public static void addDecoratedFullQuoteColumn(TosEntityColumn<FullQuoteEntity> fullQuoteColumn) {
        PositionFullQuoteColumnDecorator positionColumn = PositionFullQuoteColumnDecorator.create(fullQuoteColumn);

        COLUMN_MAP.put(positionColumn.getName(), positionColumn);
    }

    static {
        // Fills COLUMN_MAP in a fixed order: standard columns, then this class's columns, then the
        // full quote columns whose names are still free.
        for (TosEntityColumn<PositionStatementEntity> c : STANDARD_COLUMNS) {
            COLUMN_MAP.put(c.getName(), c);
        }
        for (GroupingPositionHeaderEntityColumn c : POSITION_COLUMNS) {
            COLUMN_MAP.put(c.getName(), c);
        }
        Collection<TosEntityColumn<FullQuoteEntity>> fullQuoteColumns =
            FullQuoteColumn.getColumns().values();
        // A full quote column is added only when its converted name is non-empty and not yet a
        // key; a column named "MARK" converts to "MARK_PRICE", already registered from
        // POSITION_COLUMNS, and is skipped. The test uses the converted name, while the entry is
        // stored under the decorator's name.
        for (TosEntityColumn<FullQuoteEntity> column : fullQuoteColumns) {
            String columnName = convertFQtoPSColumnName(column.getName());
            if (!COLUMN_MAP.containsKey(columnName) && !columnName.isEmpty()) {
                addDecoratedFullQuoteColumn(column);
            }
        }
    }

    /**
     * Read-only view over the shared list; a caller that tries to modify it gets
     * UnsupportedOperationException.
     */
    public static List<TosEntityColumn<PositionStatementEntity>> getStandardColumns() {
        return Collections.unmodifiableList(STANDARD_COLUMNS);
    }

    /**
     * Read-only view; the list behind it is already fixed-size, and the view also rejects set.
     */
    public static List<GroupingPositionHeaderEntityColumn> getPositionColumns() {
        return Collections.unmodifiableList(POSITION_COLUMNS);
    }

    /**
     * Returns the live registry, not a copy, so entries added later through
     * addDecoratedFullQuoteColumn are visible to callers holding this reference.
     */
    @SuppressWarnings("unchecked")
    public static TosColumnMap<TosEntityColumn<? extends PositionStatementEntity>> getColumns() {
        return COLUMN_MAP;
    }

    /**
     * Looks the name up in COLUMN_MAP and reports a weight only for columns of this class: "DAYS"
     * gives 0.75 and "MARK_PRICE" gives 1.0, while a standard column, a decorated full quote
     * column or an unknown name gives -1, the same value stored for LABEL.
     */
    public static double getWeight(String name) {
        GroupingPositionHeaderEntityColumn column = getColumnByName(name);
        return column == null ? -1 : column.weight;
    }

    /**
     * The instanceof test also covers a missing key, since instanceof is false for null.
     */
    private static GroupingPositionHeaderEntityColumn getColumnByName(String name) {
        TosEntityColumn<?> column = COLUMN_MAP.get(name);
        return column instanceof GroupingPositionHeaderEntityColumn ? (GroupingPositionHeaderEntityColumn) column :
            null;
    }

    /**
     * Per-column description of header text, GUI name, internal name and category, read by the
     * column constructor. Plain constants default to ColumnCategory.BASIC; greek constants take
     * their texts from GreeksEntityColumn.Code with QUOTE_OPTIONS, and P/L constants take theirs
     * from PLEntityColumn.Code with BASIC, so changing one of those source codes changes the
     * matching column here too.
     */
    public enum Code {
        /**
         * LABEL and EXPORT_SYMBOL pass an empty string as GUI name.
         */
        LABEL(INSTRUMENT_GUI_NAME, "", LABEL_COLUMN_NAME),
        DAYS(DAYS_GUI_NAME, DAYS_GUI_NAME, DAYS_COLUMN_NAME),
        QTY(Labels.QTY, Labels.QTY, QTY_COLUMN_NAME),
        MARK_PRICE(MARK_GUI_NAME, MARK_GUI_NAME, MARK_PRICE_COLUMN_NAME),
        MARK_CHANGE(MRK_CHNG_GUI_NAME, MRK_CHNG_GUI_NAME, MARK_CHANGE_COLUMN_NAME),
        TRADE_PRICE(TRADE_PRICE_GUI_NAME, TRADE_PRICE_GUI_NAME, TRADE_PRICE_COLUMN_NAME),
        STOCK_PRICE(STOCK_PRICE_GUI_NAME, STOCK_PRICE_GUI_NAME, STOCK_PRICE_COLUMN_NAME),
        CLOSE_VALUE(CLOSE_VALUE_GUI_NAME, CLOSE_VALUE_GUI_NAME, CLOSE_VALUE_COLUMN_NAME),
        CLOSE_PRICE(CLOSE_PRICE_GUI_NAME, CLOSE_PRICE_GUI_NAME, CLOSE_PRICE_COLUMN_NAME),
        MARK_VALUE(MARK_VALUE_GUI_NAME, MARK_VALUE_GUI_NAME, MARK_VALUE_COLUMN_NAME),
        NET_CHANGE(NET_CHANGE_GUI_NAME, NET_CHANGE_GUI_NAME, NET_CHANGE_COLUMN_NAME),
        PERCENT_CHANGE(CHANGE_GUI_NAME, PERCENT_CHANGE_GUI_NAME, PERCENT_CHANGE_COLUMN_NAME),
        NET_SHARES(NET_SHARES_GUI_NAME, NET_SHARES_GUI_NAME, NET_SHARES_COLUMN_NAME),
        DELTA(GreeksEntityColumn.Code.DELTA),
        GAMMA(GreeksEntityColumn.Code.GAMMA),
        THETA(GreeksEntityColumn.Code.THETA),
        VEGA(GreeksEntityColumn.Code.VEGA),
        PL_OPEN(PLEntityColumn.Code.PL_OPEN),
        PL_PERCENT(PLEntityColumn.Code.PL_PERCENT),
        PL_DAY(PLEntityColumn.Code.PL_DAY),
        PL_YEAR(PLEntityColumn.Code.PL_YEAR),
        MARGIN(MARGIN_REQ_GUI_NAME, MARGIN_GUI_NAME, MARGIN_COLUMN_NAME),
        BP_EFFECT(BP_EFFECT_GUI_NAME, BP_EFFECT_GUI_NAME, BP_EFFECT_COLUMN_NAME),
        EXPORT_SYMBOL(Labels.SYMBOL, "", EXPORT_SYMBOL_COLUMN_NAME),
        SYMBOL(Labels.SYMBOL, Labels.SYMBOL, SYMBOL_COLUMN_NAME),
        ACCOUNT_CODE(ACCOUNT_CODE_GUI_NAME, ACCOUNT_CODE_GUI_NAME, ACCOUNT_CODE_COLUMN_NAME),
        ACCOUNT_NAME(ACCOUNT_NAME_GUI_NAME, ACCOUNT_NAME_GUI_NAME, ACCOUNT_NAME_COLUMN_NAME),
        ORDER_ID(ORDER_ID_GUI_NAME, ORDER_ID_GUI_NAME, ORDER_ID_COLUMN_NAME),
        SPC(SPC_GUI_NAME, SPC_GUI_NAME, SPC_COLUMN_NAME),
        EXP(EXP_GUI_NAME, EXPIRATION_GUI_NAME, EXP_COLUMN_NAME),
        /**
         * STRIKE is the one plain constant that passes ColumnCategory.QUOTE_OPTIONS explicitly;
         * the greek constants get that category through their own constructor.
         */
        STRIKE(STRIKE_GUI_NAME, STRIKE_GUI_NAME, STRIKE_COLUMN_NAME, ColumnCategory.QUOTE_OPTIONS),
        OPTION_TYPE(OPTION_TYPE_GUI_NAME, OPTION_TYPE_GUI_NAME, OPTION_TYPE_COLUMN_NAME),
        NET_LIQ(NET_LIQ_GUI_NAME, NET_LIQ_GUI_NAME, NET_LIQ_COLUMN_NAME),
        INSTRUMENT_TYPE(TYPE_GUI_NAME, TYPE_GUI_NAME, INSTRUMENT_TYPE_COLUMN_NAME),
        NOTES(UserNotesCommon.NOTES_COLUMN_GUI_NAME, UserNotesCommon.NOTES_COLUMN_GUI_NAME, "NOTES"),
        FX_FPL(FPL_GUI_NAME, FPL_GUI_NAME, FX_FPL_COLUMN_NAME),
        FX_UPL(UNREALIZED_P_L_GUI_NAME, UNREALIZED_P_L_GUI_NAME, FX_UPL_COLUMN_NAME),
        FX_IN_CONV_PL(IN_CONVERSION_P_L_GUI_NAME, IN_CONVERSION_P_L_GUI_NAME, FX_IN_CONV_PL_COLUMN_NAME),
        FX_SETTLED_PL(SETTLED_P_L_GUI_NAME, SETTLED_P_L_GUI_NAME, FX_SETTLED_PL_COLUMN_NAME),
        FX_ROLL_PL(ROLLOVER_P_L_GUI_NAME, ROLLOVER_P_L_GUI_NAME, FX_ROLL_PL_COLUMN_NAME),
        FX_PL_OPEN(P_L_OPEN_GUI_NAME, P_L_OPEN_GUI_NAME, FX_PL_OPEN_COLUMN_NAME),
        FX_COST_BASIS_PRICE(COST_BASIS_GUI_NAME, COST_BASIS_GUI_NAME, FX_COST_BASIS_PRICE_COLUMN_NAME),
        VOLATILITY(VOLATILITY_GUI_NAME, VOLATILITY_GUI_NAME, VOLATILITY_COLUMN_NAME);

        /**
         * Passed unchanged by the column constructor to the superclass as header, GUI name, name
         * and category.
         */
        public String header;
        public String guiName;
        public String name;
        public ColumnCategory category;

        Code(String header, String guiName, String name, ColumnCategory category) {
            this.header = header;
            this.guiName = guiName;
            this.name = name;
            this.category = category;
        }

        Code(String header, String guiName, String name) {
            this(header, guiName, name, ColumnCategory.BASIC);
        }

        /**
         * Takes the greek code's header, GUI name and name, and sets the category to
         * QUOTE_OPTIONS.
         */
        Code(GreeksEntityColumn.Code code) {
            this(code.header, code.guiName, code.name, ColumnCategory.QUOTE_OPTIONS);
        }

        /**
         * Takes the P/L code's header, GUI name and name and goes through the three-argument
         * constructor, so the category is BASIC.
         */
        Code(PLEntityColumn.Code code) {
            this(code.header, code.guiName, code.name);
        }
    }

    // renders cells as neither selected nor focused
    private static final ConfigurableRenderer NOT_SELECTABLE_RENDERER = (ConfigurableRenderer) UIName.set(new
        ConfigurableRenderer() {
            // Installed for DAYS and INSTRUMENT_TYPE in setupTableColumn; this one static instance
            // serves every table that sets up those columns.
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean
                hasFocus, int row, int column) {
                return super
                    .getTableCellRendererComponent(table, value, false, false, row, column);
            }
        }, "GroupingPositionHeaderEntityColumn.2");

    /**
     * Wraps IconWithTextValueRenderer.INSTANCE; this one static instance is installed on every
     * VOLATILITY column.
     */
    private static final ComboBoxLikeRenderer VOLATILITY_RENDERER = new ComboBoxLikeRenderer(
        IconWithTextValueRenderer.INSTANCE
    );

    /**
     * Selects the branch taken in each per-cell method.
     */
    private final Code columnCode;
    /**
     * Read only by getWeight; -1 for the columns built with that value.
     */
    private final double weight;

    /**
     * Uses DEFAULT_WEIGHT, so for example the MARK_PRICE column gets a weight of 1.0.
     */
    private GroupingPositionHeaderEntityColumn(Code columnCode, boolean isComparable, int alignment) {
        this(columnCode, isComparable, alignment, DEFAULT_WEIGHT);
    }

    /**
     * The code supplies header, GUI name, name and category to the superclass; the true and null
     * arguments are the same for every column of this class.
     */
    private GroupingPositionHeaderEntityColumn(Code columnCode, boolean isComparable, int alignment, double weight) {
        super(columnCode.header, columnCode.guiName, columnCode.name, columnCode.category, true, alignment,
            isComparable, null);
        this.columnCode = columnCode;
        this.weight = weight;
    }

    /**
     * After the superclass setup, installs a renderer chosen by code and, for STOCK_PRICE and
     * VOLATILITY only, an editor; codes with no case leave renderer and editor as the superclass
     * call left them. STOCK_PRICE and VOLATILITY get a new editor object on every call.
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<PositionHeaderEntity> table) {
        super.setupTableColumn(column, table);

        // Held as Object because the branches produce unrelated types; they are cast to the Swing
        // interfaces only at the end, so each branch must store a TableCellRenderer or
        // TableCellEditor or that cast throws ClassCastException.
        Object renderer = null;
        Object editor = null;

        switch (columnCode) {
            case STOCK_PRICE:
                renderer = PriceSwitchableUpDownRenderer.DEFAULT_RENDERER;
                // An up/down price control starting from NaN, overridden so that the cell text is
                // turned into a Double before the control receives it.
                final PriceUpDownControl<Number> udc = (PriceUpDownControl<Number>) UIName.set(
                    new PriceUpDownControl<Number>((AbstractUpDownSpinnerModel) new PriceUpDownModel(Double.NaN)) {
                        @Override
                        public Component getTableCellEditorComponent(JTable table, Object value,
                                                                     boolean isSelected, int row, int column) {
                            // Value might be not-number
                            Double dvalue;
                            // Parses the cell text: "12.5" becomes 12.5, while "" throws
                            // NumberFormatException and is replaced by NaN with a logged warning,
                            // so the editor component is still returned.
                            try {
                                dvalue = Double.valueOf((String) value);
                            } catch (NumberFormatException e) {
                                dvalue = Double.NaN;
                                log.warn(value + GroupingPositionHeaderEntityColumn.IS_NOT_DOUBLE, e);
                            }
                            return super
                                .getTableCellEditorComponent(table, dvalue, isSelected, row, column);
                        }
                    }, "GroupingPositionHeaderEntityColumn.1");
                // Gives the control an empty border, so no border is drawn around it inside the
                // cell.
                udc.setBorder(BorderFactory.createEmptyBorder());
                editor = udc;
                break;
            case MARGIN:
            case BP_EFFECT:
                renderer = IconWithTextValueRenderer.INSTANCE;
                break;
            case LABEL:
                renderer = PHEIconRenderer.DEFAULT;
                break;
            case DAYS:
            case INSTRUMENT_TYPE:
                renderer = NOT_SELECTABLE_RENDERER;
                break;
            case NET_SHARES:
                renderer = IconWithTextValueRenderer.INSTANCE;
                break;
            case MARK_PRICE:
            case MARK_CHANGE:
            case TRADE_PRICE:
            case CLOSE_PRICE:
            case FX_COST_BASIS_PRICE:
                // The renderer is requested with this column's alignment, which is
                // SwingConstants.RIGHT for every code in this group.
                renderer = PriceColumnRenderer.getInstance(this.getAlignment());
                break;
            case VOLATILITY:
                renderer = VOLATILITY_RENDERER;
                // Offers the labels from VolatilityMode.labelValues(); the box is not editable, so
                // only a listed label can be chosen, and setValueAt turns that label back into a
                // VolatilityMode.
                JComboBox<?> posEffectComponent =
                    (JComboBox<?>) UIName.set(new JComboBox<>(VolatilityMode.labelValues()),
                        "GroupingPositionHeaderEntityColumn.3");
                posEffectComponent.setEditable(false);
                editor = new DefaultCellEditor(posEffectComponent);
                break;
        }
        // Null means the code had no case above, so the superclass choice stays in place.
        if (renderer != null) {
            column.setCellRenderer((TableCellRenderer) renderer);
        }
        if (editor != null) {
            column.setCellEditor((TableCellEditor) editor);
        }
    }

    /**
     * VOLATILITY cells report editable for every row, including subtotal and non-symbol rows where
     * getValueAt returns null; other codes defer to the superclass.
     */
    @Override
    public boolean isCellEditableAt(PositionHeaderEntity entity, int offset) {
        switch (columnCode) {
            case VOLATILITY:
                return true;
            default:
                return super.isCellEditableAt(entity, offset);
        }
    }

    /**
     * Returns true for six codes, each of which also has an action in getActionKey; every other
     * code returns false.
     */
    public boolean isHoverable() {
        switch (columnCode) {
            case MARGIN:
            case BP_EFFECT:
            case PL_OPEN:
            case PL_PERCENT:
            case QTY:
            case NOTES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only VOLATILITY stores anything: the value is the label chosen in the combo box editor,
     * turned back into a VolatilityMode on the entity. The entity is cast to
     * PositionHeaderEntityImpl before the switch, so for any code it must be of that type or a
     * ClassCastException follows.
     */
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        final PositionHeaderEntityImpl phe = (PositionHeaderEntityImpl) entity;
        switch (columnCode) {
            case VOLATILITY:
                phe.setVolatilityMode(VolatilityMode.getModeByLabel((String) value));
                break;
        }
    }

    /**
     * VOLATILITY has a fixed tooltip from VolatilityUtil for every row; other codes use the
     * superclass text.
     */
    @Override
    public String getToolTipText(ContextDescriptor cd, PositionHeaderEntity entity, int offset) {
        if (columnCode == Code.VOLATILITY) {
            return VolatilityUtil.TOOLTIP;
        } else {
            return super.getToolTipText(cd, entity, offset);
        }
    }

    /**
     * Returns what a cell shows: text, formatted or split values, an IconWithTextValue, the entity
     * itself for LABEL, or null. Rows that are aggregates, not of symbol type or not single
     * balances get an empty string for many codes. Every current Code has a case, so the exception
     * after the switch is reached only if a constant is added without one.
     */
    @Override
    public Object getValueAt(final ContextDescriptor cd, PositionHeaderEntity phe, final int offset) {
        // Fetched once up front for the quote and change formatters that take the instrument.
        final Instrument inst = phe.getUnderlyingInstrument();
        switch (columnCode) {
            case STOCK_PRICE:
                // Shown only for non-aggregate rows of symbol type; other rows get an empty
                // string.
                return phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe.isAggregate()
                    ? SplitFormattedValue.getSplitQuote(cd, phe.getStockPrice(), inst)
                    : "";
            // Margin and BP effect texts come with an icon here, while export uses the
            // plain-string variants.
            case MARGIN:
                return PositionStatementColumnHelper.getMarginAsStringWithIcon(cd, phe);
            case BP_EFFECT:
                return PositionStatementColumnHelper.getBPEffectAsStringWithIcon(cd, phe);
            case LABEL:
                // The row itself is returned so that PHEIconRenderer, installed for LABEL in
                // setupTableColumn, receives the whole entity.
                return phe;
            case DAYS:
            case INSTRUMENT_TYPE:
            case EXPORT_SYMBOL:
            case ORDER_ID:
            case SPC:
            case EXP:
            case STRIKE:
            case OPTION_TYPE:
                // These codes show an empty string on every row; DAYS and INSTRUMENT_TYPE also
                // pass through NOT_SELECTABLE_RENDERER.
                return "";
            case NET_SHARES:
                // Shows the delta, not a share count, formatted like DELTA with the user's greeks
                // decimal places, and adds a warning icon when the row has working orders;
                // getComparableAt sorts this column by delta as well.
                return new IconWithTextValue(
                    phe.hasWorkingOrders() ? TosIconFactory.getOrdWarningIcon() : null,
                    CommonFormatters.formatGreeks(
                        phe.getDelta(),
                        UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)
                    )
                );
            case MARK_PRICE:
                // getPriceValue blanks rows for which isSingleBalance() is false, giving
                // FormattedValue.EMPTY.
                return getPriceValue(cd, phe.getMarkPrice(), phe);
            case MARK_CHANGE:
                return phe.isSingleBalance()
                    ? SplitFormattedValue.getSplitNetChange(cd, phe.getMarkChange(), inst)
                    : "";
            case TRADE_PRICE:
                return getPriceValue(cd, phe.getTradePrice(), phe);
            case CLOSE_PRICE:
                return phe.isSingleBalance()
                    ? SplitFormattedValue.getSplitQuote(cd, phe.getClosePrice(), inst)
                    : "";
            case FX_COST_BASIS_PRICE:
                return getPriceValue(cd, phe.getCostBasisPrice(), phe);
            case VOLATILITY:
                // Volatility is computed only for non-subtotal, non-aggregate rows of symbol type;
                // other rows return null.
                if (!phe.isSubtotal() && phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe.isAggregate()) {
                    VolatilityMode mode = phe.getVolatilityMode(cd);
                    return VolatilityUtil.getVolatilityValue(cd, phe, mode);
                } else {
                    return null;
                }
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:
                // Forex rows show the floating P/L of their forex position converted at the
                // adjusted rate; other rows show P/L open computed with the user's PlDisplayMethod
                // and converted as money. The cast tells the compiler which form of
                // convertAndFormatWithAdjustedRate is meant, since this class passes it both
                // BiFunction and Function extractors.
                if (phe.isForex()) {
                    return ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                        (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getFloatingPL);
                } else {
                    PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
                    return ExtCommonFormatters.convertAndFormatMoney(phe.getPLOpen(plDisplayMethod), cd, phe);
                }
            case PL_PERCENT:
                // Uses the same PlDisplayMethod lookup as PL_OPEN, so both columns follow one
                // setting.
                return CommonFormatters.formatPercentChange(phe.getPLPercent(PlDisplayMethodHolder.getMethod(cd)));
            case QTY:
                // Quantity only where isSingleBalance() is true; other rows get an empty string.
                return phe.isSingleBalance() ? CommonFormatters.formatQuantity(phe.getQuantity()) : "";
            case NOTES:
                // Notes are shown only for symbol rows; other rows get null.
                if (phe.getType() != PositionHeaderEntity.Type.TYPE_SYMBOL) {
                    return null;
                }
                final String symbol = phe.getSymbol();
                // Looks up the current account's notes by this row's symbol: a non-empty set shows
                // NOTES_ICON, while a missing or empty set shows ADD_NOTES.
                Set<UserNote> notes = UserNoteAgent.getNotesBySymbolForCurrentAccount(cd).get(symbol);
                return notes != null && !notes.isEmpty() ? UserNotesCommon.NOTES_ICON : UserNotesCommon.ADD_NOTES;
            case DELTA:
                // Each greek is formatted with the decimal places from the user's
                // GREEKS_DECIMAL_PLACES property.
                return CommonFormatters
                    .formatGreeks(phe.getDelta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case GAMMA:
                return CommonFormatters
                    .formatGreeks(phe.getGamma(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case THETA:
                return CommonFormatters
                    .formatGreeks(phe.getTheta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case VEGA:
                return CommonFormatters
                    .formatGreeks(phe.getVega(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case MARK_VALUE:
            case CLOSE_VALUE:
                // Both codes display phe.getValue() converted as money, and only for symbol rows.
                return phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL
                    ? ExtCommonFormatters.convertAndFormatMoney(phe.getValue(), cd, phe)
                    : "";
            case NET_CHANGE:
                // Net and percent change are blank on aggregate and non-symbol rows.
                return phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe.isAggregate()
                    ? CommonFormatters.formatNetChange(phe.getNetChange(), inst)
                    : "";
            case PERCENT_CHANGE:
                return phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe.isAggregate()
                    ? CommonFormatters.formatPercentChange(phe.getPercentChange())
                    : "";
            case FX_UPL:
                // Each forex P/L column passes its own extractor to
                // convertAndFormatWithAdjustedRate; FX_UPL and FX_ROLL_PL take the currency
                // converter as a second argument, while FX_IN_CONV_PL and FX_SETTLED_PL read the
                // value alone.
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getUnrealizedPL);
            case FX_IN_CONV_PL:
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (Function<ForexPositionData, Double>) ForexPositionData::getInConversionPL);
            case FX_SETTLED_PL:
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (Function<ForexPositionData, Double>) ForexPositionData::getSettledPL);
            case FX_ROLL_PL:
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getRolloverPL);
            case PL_DAY:
                // Day P/L goes through convertAndFormatMoney for every row.
                return ExtCommonFormatters.convertAndFormatMoney(phe.getPLDay(), cd, phe);
            case PL_YEAR:
                // Year P/L has a forex branch like PL_OPEN; the non-forex value is read through
                // the context descriptor.
                if (phe.isForex()) {
                    return ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                        (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getPLYear);
                } else {
                    return ExtCommonFormatters.convertAndFormatMoney(phe.getPLYear(cd), cd, phe);
                }
            case NET_LIQ:
                return ExtCommonFormatters.convertAndFormatMoney(phe.getNetLiq(), cd, phe);
            case ACCOUNT_CODE:
                // Account code and name are looked up through the context descriptor.
                return phe.getVisualAccountCode(cd);
            case ACCOUNT_NAME:
                return phe.getAccountName(cd);
            case SYMBOL:
                // Aggregate rows show no symbol; other rows show the symbol after
                // FutureUtil.dropDefaultNamespace, given the underlying instrument.
                return phe.isAggregate() ? "" : FutureUtil.dropDefaultNamespace(phe.getUnderlyingInstrument(), phe.getSymbol());
        }
        throw new IllegalArgumentException("Invalid code for ExecutionEntityColumn:" + columnCode);
    }

    /**
     * Shared by MARK_PRICE, TRADE_PRICE and FX_COST_BASIS_PRICE: rows for which isSingleBalance()
     * is false get FormattedValue.EMPTY, others a split price formatted for the underlying
     * instrument.
     */
    @SuppressWarnings("deprecation")
    private static FormattedValue getPriceValue(ContextDescriptor cd, double value, PositionHeaderEntity phe) {
        if (!phe.isSingleBalance()) {
            return FormattedValue.EMPTY;
        }
        return SplitFormattedValue.getSplitPrice(cd, value, phe.getUnderlyingInstrument());
    }

    /**
     * Fills the ComparableValue with a raw sort key instead of display text, converting money
     * values into the display currency first so rows compare on one scale. Unlike getValueAt, most
     * keys are set even where the cell is blank, e.g. MARK_PRICE sorts by mark price on rows for
     * which isSingleBalance() is false. CLOSE_PRICE, ACCOUNT_CODE, ACCOUNT_NAME, ORDER_ID, SPC,
     * EXP, STRIKE, OPTION_TYPE, INSTRUMENT_TYPE and NOTES have no case and fall through to setNA.
     */
    @Override
    public ComparableValue getComparableAt(PositionHeaderEntity phe, ComparableValue value) {
        // May be null; margin, BP effect, volatility and the non-forex PL_YEAR key depend on it
        // and become NA without it.
        ContextDescriptor cd = value.getContextDescriptor();
        switch (columnCode) {
            case STOCK_PRICE:
                return value.set(phe.getStockPrice());
            case MARGIN:
                return cd == null ? value.setNA() : value.set(phe.getMargin(cd));
            case BP_EFFECT:
                return cd == null ? value.setNA() : value.set(phe.getBPEffect(cd));
            // Sort Label column by whether or not the expiration warning icon is displayed
            case LABEL:
                return value.set(phe.isShowExpirationWarning());
            case DAYS:
            case EXPORT_SYMBOL:
                return value.setNA();
            case NET_SHARES: // Since we want to display delta in this column -> set delta as comparable value
            case DELTA:
                return value.set(phe.getDelta());
            case MARK_PRICE:
                return value.set(phe.getMarkPrice());
            case MARK_CHANGE:
                return value.set(phe.getMarkChange());
            case TRADE_PRICE:
                return value.set(phe.getTradePrice());
            case FX_COST_BASIS_PRICE:
                return value.set(phe.getCostBasisPrice());
            case VOLATILITY:
                // Same row rules as getValueAt plus a null context check, using the numeric form
                // of the volatility.
                if (cd != null && !phe.isSubtotal() && phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL &&
                    !phe.isAggregate()) {
                    VolatilityMode mode = phe.getVolatilityMode(cd);
                    return value.set(VolatilityUtil.getDoubleVolatilityValue(cd, phe, mode));
                } else {
                    return value.setNA();
                }
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:
                if (phe.isForex()) {
                    // Forex rows convert the floating P/L with the markup rate and the forex
                    // position's account; other rows convert P/L open computed with the user's
                    // PlDisplayMethod.
                    return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                        phe.getForexPositionEntity().getFloatingPL(),
                        value,
                        phe,
                        phe.getForexPositionEntity().getAccount()
                    ));
                } else {
                    PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
                    return value.set(
                        ConversionRateUtil.convertToDisplayCurrency(phe.getPLOpen(plDisplayMethod), value, phe));
                }
            case PL_PERCENT:
                return value.set(phe.getPLPercent(PlDisplayMethodHolder.getMethod(cd)));
            case QTY:
                return value.set(phe.getQuantity());
            case GAMMA:
                return value.set(phe.getGamma());
            case THETA:
                return value.set(phe.getTheta());
            case VEGA:
                return value.set(phe.getVega());
            case MARK_VALUE:
            case CLOSE_VALUE:
                // Both codes sort by the same converted phe.getValue().
                return value.set(ConversionRateUtil.convertToDisplayCurrency(phe.getValue(), value, phe));
            case NET_CHANGE:
                return value.set(phe.getNetChange());
            case PERCENT_CHANGE:
                return value.set(phe.getPercentChange());
            case FX_UPL:
                // Each forex P/L key is converted with the markup rate and the forex position's
                // account.
                return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                    phe.getForexPositionEntity().getUnrealizedPL(), value, phe,
                    phe.getForexPositionEntity().getAccount()));
            case FX_IN_CONV_PL:
                return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                    phe.getForexPositionEntity().getInConversionPL(),
                    value,
                    phe,
                    phe.getForexPositionEntity().getAccount()
                ));
            case FX_SETTLED_PL:
                return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                    phe.getForexPositionEntity().getSettledPL(),
                    value,
                    phe,
                    phe.getForexPositionEntity().getAccount()
                ));
            case FX_ROLL_PL:
                return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                    phe.getForexPositionEntity().getRolloverPL(),
                    value,
                    phe,
                    phe.getForexPositionEntity().getAccount()
                ));
            case PL_DAY:
                return value.set(ConversionRateUtil.convertToDisplayCurrency(phe.getPLDay(), value, phe));
            case PL_YEAR:
                if (phe.isForex()) {
                    return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(
                        phe.getForexPositionEntity().getPLYear(),
                        value,
                        phe,
                        phe.getForexPositionEntity().getAccount()
                    ));
                } else {
                    // Non-forex year P/L is read through the context descriptor, so a null one
                    // yields NA.
                    return cd == null
                        ? value.setNA()
                        : value.set(ConversionRateUtil.convertToDisplayCurrency(phe.getPLYear(cd), value, phe));
                }
            case NET_LIQ:
                return value.set(ConversionRateUtil.convertToDisplayCurrency(phe.getNetLiq(), value, phe));
            case SYMBOL:
                // Sorts by the raw symbol, not the namespace-trimmed text shown in the cell.
                return value.set(phe.getSymbol());
        }
        // Reached by each code that has no case above.
        return value.setNA();
    }

    /**
     * LABEL, VOLATILITY and NOTES are left out of exports; every other code is exportable.
     */
    @Override
    public boolean isExportable() {
        switch (columnCode) {
            case LABEL:
            case VOLATILITY:
            case NOTES:
                return false;
            default:
                return true;
        }
    }

    /**
     * Adds exactly one cell per call on every path, so every exported row gets one cell for this
     * column. Text uses plain formatters instead of the split or icon values shown on screen. DAYS
     * and CLOSE_PRICE have no case and export an empty cell.
     */
    @Override
    public void export(ContextDescriptor cd, PositionHeaderEntity phe, int offset, Exporter exporter) {
        switch (columnCode) {
            case STOCK_PRICE:
                // Same row rule as getValueAt, but exported as a plain quote string.
                exporter.addTextCell(
                    CellStyle.NORMAL,
                    phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe.isAggregate()
                        ? CommonFormatters.formatQuote(phe.getStockPrice(), phe.getUnderlyingInstrument())
                        : ""
                );
                return;
            case MARGIN:
                exporter.addTextCell(CellStyle.NORMAL, PositionStatementColumnHelper.getMarginAsString(cd, phe));
                return;
            case BP_EFFECT:
                exporter.addTextCell(CellStyle.NORMAL, PositionStatementColumnHelper.getBPEffectAsString(cd, phe));
                return;
            case INSTRUMENT_TYPE:
            case ORDER_ID:
            case SPC:
            case EXP:
            case STRIKE:
            case OPTION_TYPE:
                // These codes export an empty cell, matching the empty string they show on screen.
                exporter.addEmptyCell(CellStyle.NORMAL);
                return;
            case NET_SHARES:
            // NET_SHARES exports the delta, as it does on screen.
            case DELTA:
                exporter.addTextCell(CellStyle.NORMAL, CommonFormatters
                    .formatGreeks(phe.getDelta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                return;
            case MARK_PRICE:
                // Each price column exports text only where isSingleBalance() is true and an empty
                // cell otherwise.
                if (phe.isSingleBalance()) {
                    exporter.addTextCell(CellStyle.NORMAL,
                        CommonFormatters.formatPrice(phe.getMarkPrice(), phe.getUnderlyingInstrument()));
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            case MARK_CHANGE:
                if (phe.isSingleBalance()) {
                    exporter.addTextCell(CellStyle.NORMAL,
                        CommonFormatters.formatNetChange(phe.getMarkChange(), phe.getUnderlyingInstrument()));
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            case TRADE_PRICE:
                if (phe.isSingleBalance()) {
                    exporter.addTextCell(CellStyle.NORMAL,
                        CommonFormatters.formatPrice(phe.getTradePrice(), phe.getUnderlyingInstrument()));
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            case FX_COST_BASIS_PRICE:
                if (phe.isSingleBalance()) {
                    exporter.addTextCell(CellStyle.NORMAL,
                        CommonFormatters.formatPrice(phe.getCostBasisPrice(), phe.getUnderlyingInstrument()));
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            case PL_OPEN:
            case FX_PL_OPEN:
            case FX_FPL:
                // Same forex and PlDisplayMethod choice as getValueAt, written as text.
                String value = phe.isForex()
                    ? ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getFloatingPL)
                    : ExtCommonFormatters
                        .convertAndFormatMoney(phe.getPLOpen(PlDisplayMethodHolder.getMethod(cd)), cd, phe);
                exporter.addTextCell(CellStyle.NORMAL, value);
                return;
            case PL_PERCENT:
                exporter.addTextCell(
                    CellStyle.NORMAL,
                    CommonFormatters.formatPercentChange(phe.getPLPercent(PlDisplayMethodHolder.getMethod(cd)))
                );
                return;
            case QTY:
                if (phe.isSingleBalance()) {
                    // Quantity goes through ExportHelper instead of a plain text cell.
                    ExportHelper.exportQuantity(exporter, phe.getQuantity(), CellStyle.NORMAL, false);
                } else {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                }
                return;
            case GAMMA:
                exporter.addTextCell(CellStyle.NORMAL, CommonFormatters
                    .formatGreeks(phe.getGamma(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                return;
            case THETA:
                exporter.addTextCell(CellStyle.NORMAL, CommonFormatters
                    .formatGreeks(phe.getTheta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                return;
            case VEGA:
                exporter.addTextCell(CellStyle.NORMAL, CommonFormatters
                    .formatGreeks(phe.getVega(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)));
                return;
            case MARK_VALUE:
            case CLOSE_VALUE:
                exporter.addTextCell(CellStyle.NORMAL,
                    phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL
                        ? ExtCommonFormatters.convertAndFormatMoney(phe.getValue(), cd, phe)
                        : ""
                );
                return;
            case NET_CHANGE:
                exporter.addTextCell(CellStyle.NORMAL, phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe
                        .isAggregate()
                    ? CommonFormatters.formatNetChange(phe.getNetChange(), phe.getUnderlyingInstrument())
                    : "");
                return;
            case PERCENT_CHANGE:
                exporter.addTextCell(CellStyle.NORMAL, phe.getType() == PositionHeaderEntity.Type.TYPE_SYMBOL && !phe
                        .isAggregate()
                    ? CommonFormatters.formatPercentChange(phe.getPercentChange())
                    : "");
                return;
            case FX_UPL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getUnrealizedPL));
                return;
            case FX_IN_CONV_PL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (Function<ForexPositionData, Double>) ForexPositionData::getInConversionPL));
                return;
            case FX_SETTLED_PL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (Function<ForexPositionData, Double>) ForexPositionData::getSettledPL));
                return;
            case FX_ROLL_PL:
                exporter.addTextCell(CellStyle.NORMAL,
                    ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getRolloverPL));
                return;
            case PL_DAY:
                exporter
                    .addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatMoney(phe.getPLDay(), cd, phe));
                return;
            case PL_YEAR:
                // Same forex branch and context-descriptor lookup as the PL_YEAR case of
                // getValueAt.
                String plYear = phe.isForex()
                    ? ExtCommonFormatters.convertAndFormatWithAdjustedRate(phe.getForexPositionEntity(), cd, phe,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getPLYear)
                    : ExtCommonFormatters.convertAndFormatMoney(phe.getPLYear(cd), cd, phe);
                exporter.addTextCell(
                    CellStyle.NORMAL,
                    plYear
                );
                return;
            case EXPORT_SYMBOL:
                // EXPORT_SYMBOL shows an empty string on screen but exports the row's label.
                exporter.addTextCell(CellStyle.NORMAL, phe.getLabel());
                return;
            case NET_LIQ:
                exporter
                    .addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatMoney(phe.getNetLiq(), cd, phe));
                return;
            case ACCOUNT_CODE:
                String accountCode = phe.getVisualAccountCode(cd);
                // Account code is written only at offset 0 and when not null; offset 1, or a null
                // code, exports an empty cell.
                if (offset != 0 || accountCode == null) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                } else {
                    exporter.addTextCell(CellStyle.NORMAL, accountCode);
                }
                return;
            case ACCOUNT_NAME:
                String accountName = phe.getAccountName(cd);
                // Same offset and null rule as ACCOUNT_CODE.
                if (offset != 0 || accountName == null) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                } else {
                    exporter.addTextCell(CellStyle.NORMAL, accountName);
                }
                return;
            case SYMBOL:
                String symbol;
                // Same symbol rule as getValueAt.
                if (phe.isAggregate()) {
                    symbol = "";
                } else {
                    symbol = FutureUtil.dropDefaultNamespace(phe.getUnderlyingInstrument(), phe.getSymbol());
                }
                exporter.addTextCell(CellStyle.NORMAL, symbol);
                return;
        }

        // DAYS, CLOSE_PRICE and the non-exportable codes end here with an empty cell.
        exporter.addEmptyCell(CellStyle.NORMAL);
    }

    /**
     * Picks the action for a click in this column. MARGIN and BP_EFFECT both explain margin,
     * NET_SHARES opens orders only when splitterIndex is 0, and TRADE_PRICE, the P/L open columns,
     * PL_PERCENT and QTY view trades. NOTES opens watchlist notes only when the first selected row
     * is of symbol type; other codes, and NOTES with a null or empty selection, get null.
     */
    @Override
    public @Nullable ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
                                            @Nullable List<PositionHeaderEntity> selected) {
        switch (columnCode) {
            case MARGIN:
                return PositionActionItem.EXPLAIN_MARGIN;
            case BP_EFFECT:
                return PositionActionItem.EXPLAIN_MARGIN;
            case NET_SHARES:
                return splitterIndex == 0 ? PositionActionItem.VIEW_ORDERS : null;
            case TRADE_PRICE:
            case PL_OPEN:
            case PL_PERCENT:
            case QTY:
            case FX_PL_OPEN:
            case FX_FPL:
                return PositionActionItem.VIEW_TRADES;
            case NOTES:
                return selected != null && !selected.isEmpty() &&
                    selected.get(0).getType() == PositionHeaderEntity.Type.TYPE_SYMBOL
                    ? SymbolActionItem.WATCHLIST_NOTES
                    : null;
        }
        return null;
    }
}
