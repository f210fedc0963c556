/*
 * Defines the columns of the grouped position-statement table for balance rows: what each one
 * displays, how it sorts, exports, renders, edits and which action a click on it opens. At class
 * load the static block fills one shared map, keyed by internal column name, with one instance per
 * column code, instrument-column decorators and decorated full-quote columns. Every instance holds
 * a columnCode, and each overridden method switches on it. A CompositeBalanceEntity spans several
 * rows addressed by offset; resolveBalanceEntity and resolveInstrument map an offset to the
 * sub-entity and instrument. isValidBalanceEntity, cannotBeComposite and cannotBeTotals blank the
 * cells where a column does not apply to that kind of row.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.ccroller.EligiblePositionsPanel;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyCreateActionItem;
import com.fenvetro.tos.ui.user.centrals.ConversionRateUtil;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;
import com.fenvetro.tos.ui.user.columns.PriceColumnRenderer;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.ComboBoxLikeRenderer;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.IconTextTooltipRenderer;
import com.fenvetro.tos.ui.user.pstate.IconWithTextAndTooltip;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValue;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.pstate.PositionStatementEntity;
import com.fenvetro.tos.ui.user.pstate.VolatilityMode;
import com.fenvetro.tos.ui.user.pstate.VolatilityUtil;
import com.fenvetro.tos.ui.user.pstate.columns.decorators.PositionFullQuoteColumnDecorator;
import com.fenvetro.tos.ui.user.qsheet.OptionsDropDown;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnMap;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.AlertsIcon;
import com.fenvetro.tos.ui.user.util.CCRStrategyIcon;
import com.fenvetro.tos.ui.user.util.ExportHelper;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Position Statement columns.
 */
public class GroupingBalanceEntityColumn extends TosAbstractEntityColumn<BalanceEntity> {
    /**
     * Selects which branch of every switch in this class handles the column. It is set once in the
     * constructor from one of the code constants below.
     */
    public final int columnCode;

    /**
     * Column codes are plain ints that are matched only inside this class's switches. Each code
     * must stay unique, because two columns with the same code would display, sort and export
     * identically.
     */
    private static final int BALANCE_DESCRIPTION = 0;
    private static final int DAYS = 1;
    private static final int QTY = 2;
    private static final int TRADE_PRICE = 3;
    private static final int MARK_PRICE = 4;
    private static final int MARK_CHANGE = 5;
    private static final int PL_DAY = 6;
    private static final int PL_OPEN = 7;
    private static final int PL_PERCENT = 8;
    /**
     * Code 9 is still registered in the static block, as a non-comparable column with an empty
     * header. getValueAt returns "" for it and export writes an empty cell for it, so the code has
     * to remain in those switches.
     */
    @Deprecated
    private static final int FAKE = 9;
    private static final int DELTA = 10;
    private static final int GAMMA = 11;
    private static final int THETA = 12;
    private static final int VEGA = 13;
    private static final int PERCENT_CHANGE = 14;
    private static final int ACCOUNT_CODE = 15;
    private static final int ORDER_ID = 16;
    private static final int NET_CHANGE = 17;
    private static final int NET_SHARES = 18;
    private static final int STOCK_PRICE = 19;
    private static final int SPC = 20;
    private static final int EXP = 21;
    private static final int STRIKE = 22;
    private static final int OPTION_TYPE = 23;
    private static final int NET_LIQ = 24;
    public static final int ORDER_SIDE = 25;
    private static final int FX_FPL = 26;
    private static final int INSTRUMENT_TYPE = 27;
    public static final int ALERTS = 28;
    private static final int FX_UPL = 29;
    private static final int FX_IN_CONV_PL = 30;
    private static final int FX_SETTLED_PL = 31;
    private static final int FX_ROLL_PL = 32;
    private static final int FX_PL_OPEN = 33;
    private static final int ACCOUNT_NAME = 34;
    private static final int FX_COST_BASIS_PRICE = 35;
    private static final int ACCOUNT = 36;
    private static final int VOLATILITY = 37;
    protected static final int CCR_STRATEGY = 38;
    private static final int AUTOTRADE = 39;

    /**
     * NOTES is registered with ColumnCategory.BASIC and as non-comparable, so getComparableAt
     * falls through to setNA for it.
     */
    public static final int NOTES = 40;

    /**
     * Single registry shared by every column this class registers. The static block writes to it
     * and getColumns hands it out. Its declaration must come before the static block, because the
     * block's put calls run in textual order during class initialization.
     */
    private static final TosColumnMap<TosEntityColumn<? extends PositionStatementEntity>> COLUMN_MAP = new TosColumnMap<>(PositionFullQuoteColumnDecorator::getDecoratedName);

    /**
     * Display strings are looked up through LocalizerHook once, at class load. The second argument
     * is the text used when no translation is found. Each constant is passed to addColumn either
     * as the header, as the GUI name, or as both.
     */
    private static final String BALANCE_DESCRIPTION_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.BalanceDescriptionGuiName", "Balance Description");
    private static final String DAYS_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.DaysGuiName", "Days");
    private static final String TRADE_PRICE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.TradePriceGuiName", "Trade Price");
    private static final String MARK_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.MarkGuiName", "Mark");
    private static final String MARK_CHNG_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.MarkChngGuiName", "Mark Chng");
    private static final String P_L_DAY_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.PLDayGuiName", "P/L Day");
    private static final String P_L_OPEN_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.PLOpenGuiName", "P/L Open");
    /**
     * This is the short header "P/L %". The P/L Percent column uses it as its header and
     * P_L_PERCENT_GUI_NAME as its longer GUI name.
     */
    private static final String P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.PLGuiName", "P/L %");
    private static final String DELTA_GUI_NAME =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.DeltaGuiName", "Delta");
    private static final String GAMMA_GUI_NAME =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.GammaGuiName", "Gamma");
    private static final String P_L_PERCENT_GUI_NAME =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.PLPercentGuiName", "P/L Percent");
    private static final String THETA_GUI_NAME =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.ThetaGuiName", "Theta");
    private static final String VEGA_GUI_NAME =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.VegaGuiName", "Vega");
    /**
     * CHANGE_GUI_NAME and PERCENT_CHANGE_GUI_NAME default to the same text but use separate
     * localization keys. The PERCENT_CHANGE registration passes the first as the header and the
     * second as the GUI name.
     */
    private static final String CHANGE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.ChangeGuiName", "% Change");
    private static final String PERCENT_CHANGE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.PercentChangeGuiName", "% Change");
    private static final String ACCOUNT_GUI_NAME =
            LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.AccountGuiName", "Account");
    private static final String ACCOUNT_CODE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.AccountCodeGuiName", "Account Code");
    private static final String ACCOUNT_NAME_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.AccountNameGuiName", "Account Name");
    private static final String ORDER_ID_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.OrderIdGuiName", "Order ID");
    private static final String NET_CHANGE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.NetChangeGuiName", "Net Change");
    private static final String NET_SHARES_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.NetSharesGuiName", "Net Shares");
    private static final String STOCK_PRICE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.StockPriceGuiName", "Stock Price");
    private static final String SPC_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.SpcGuiName", "SPC");
    private static final String EXP_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.ExpGuiName", "Exp");
    private static final String EXPIRATION_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.ExpirationGuiName", "Expiration");
    private static final String STRIKE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.StrikeGuiName", "Strike");
    private static final String OPTION_TYPE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.OptionTypeGuiName", "Option Type");
    private static final String NET_LIQ_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.NetLiqGuiName", "Net Liq");
    private static final String FPL_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.FplGuiName", "FPL");
    private static final String TYPE_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.TypeGuiName", "Type");
    private static final String UNREALIZED_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.UnrealizedPLGuiName", "Unrealized P/L");
    private static final String IN_CONVERSION_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.InConversionPLGuiName", "In Conversion P/L");
    private static final String SETTLED_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.SettledPLGuiName", "Settled P/L");
    private static final String ROLLOVER_P_L_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.RolloverPLGuiName", "Rollover P/L");
    private static final String COST_BASIS_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.CostBasisGuiName", "Cost Basis");
    private static final String VOLATILITY_GUI_NAME =
        LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.VolatilityGuiName", "Volatility");
    /**
     * Localized replacement for Instrument.QUARTERLY inside the balance description text built in
     * getValueAt.
     */
    private static final String QTR = LocalizerHook.getString_u("usermonitor.pstate.grouping.GroupingBalanceEntityColumn.Qtr", "Qtr");

    /**
     * Internal, non-localized column names. The registry key is each column's getName(), so
     * renaming one of these changes the key under which that column is found.
     */
    @NonNls private static final String BALANCE_DESCRIPTION_COLUMN_NAME = "BALANCE_DESCRIPTION";
    @NonNls private static final String DAYS_COLUMN_NAME = "DAYS";
    @NonNls private static final String QTY_COLUMN_NAME = "QTY";
    @NonNls private static final String TRADE_PRICE_COLUMN_NAME = "TRADE_PRICE";
    @NonNls private static final String MARK_PRICE_COLUMN_NAME = "MARK_PRICE";
    @NonNls private static final String MARK_CHANGE_COLUMN_NAME = "MARK_CHANGE";
    @NonNls private static final String PL_DAY_COLUMN_NAME = "PL_DAY";
    @NonNls private static final String PL_OPEN_COLUMN_NAME = "PL_OPEN";
    @NonNls private static final String PL_PERCENT_COLUMN_NAME = "PL_PERCENT";
    @NonNls private static final String DELTA_COLUMN_NAME = "DELTA";
    @NonNls private static final String GAMMA_COLUMN_NAME = "GAMMA";
    @NonNls private static final String THETA_COLUMN_NAME = "THETA";
    @NonNls private static final String VEGA_COLUMN_NAME = "VEGA";
    @NonNls private static final String FAKE_COLUMN_NAME = "FAKE";
    @NonNls private static final String PERCENT_CHANGE_COLUMN_NAME = "PERCENT_CHANGE";
    @NonNls private static final String ACCOUNT_COLUMN_NAME = "ACCOUNT";
    @NonNls private static final String ACCOUNT_CODE_COLUMN_NAME = "ACCOUNT_CODE";
    @NonNls private static final String ACCOUNT_NAME_COLUMN_NAME = "ACCOUNT_NAME";
    @NonNls private static final String ORDER_ID_COLUMN_NAME = "ORDER_ID";
    @NonNls private static final String NET_CHANGE_COLUMN_NAME = "NET_CHANGE";
    @NonNls private static final String NET_SHARES_COLUMN_NAME = "NET_SHARES";
    @NonNls private static final String STOCK_PRICE_COLUMN_NAME = "STOCK_PRICE";
    @NonNls private static final String SPC_COLUMN_NAME = "SPC";
    @NonNls private static final String EXP_COLUMN_NAME = "EXP";
    @NonNls private static final String STRIKE_COLUMN_NAME = "STRIKE";
    @NonNls private static final String OPTION_TYPE_COLUMN_NAME = "OPTION_TYPE";
    @NonNls private static final String NET_LIQ_COLUMN_NAME = "NET_LIQ";
    @NonNls private static final String ORDER_SIDE_COLUMN_NAME = "ORDER_SIDE";
    @NonNls private static final String FX_FPL_COLUMN_NAME = "FX_FPL";
    @NonNls private static final String INSTRUMENT_TYPE_COLUMN_NAME = "INSTRUMENT_TYPE";
    @NonNls private static final String ALERTS_COLUMN_NAME = "ALERTS";
    @NonNls private static final String CCR_STRATEGY_COLUMN_NAME = "CCR_STRATEGY";
    @NonNls private static final String AUTOTRADE_COLUMN_NAME = "AUTOTRADE";
    /**
     * Prefix passed to every InstrumentDecorator in the static block. It keeps the wrapped
     * instrument columns separate from the columns defined directly here.
     */
    @NonNls private static final String INSTRUMENT_PREFIX = "I";
    @NonNls private static final String FX_UPL_COLUMN_NAME = "FX_UPL";
    @NonNls private static final String FX_IN_CONV_PL_COLUMN_NAME = "FX_IN_CONV_PL";
    @NonNls private static final String FX_SETTLED_PL_COLUMN_NAME = "FX_SETTLED_PL";
    @NonNls private static final String FX_ROLL_PL_COLUMN_NAME = "FX_ROLL_PL";
    @NonNls private static final String FX_PL_OPEN_COLUMN_NAME = "FX_PL_OPEN";
    @NonNls private static final String FX_COST_BASIS_PRICE_COLUMN_NAME = "FX_COST_BASIS_PRICE";
    @NonNls private static final String VOLATILITY_COLUMN_NAME = "VOLATILITY";

    static {
        // Registration order sets iteration order only if TosColumnMap preserves insertion order.
        // What this block does rely on is that everything above the full-quote loop is already in
        // the map when that loop checks for name collisions.
        addColumn(new ArrowColumn());
        // The balance description column has an empty header but still carries a GUI name, so it
        // can be identified outside the header itself.
        addColumn("", BALANCE_DESCRIPTION_GUI_NAME, BALANCE_DESCRIPTION_COLUMN_NAME, BALANCE_DESCRIPTION, true, SwingConstants.LEFT);
        addColumn(DAYS_GUI_NAME, DAYS_GUI_NAME, DAYS_COLUMN_NAME, DAYS, true, SwingConstants.RIGHT);
        addColumn(Labels.QTY, Labels.QTY, QTY_COLUMN_NAME, QTY, true, SwingConstants.RIGHT);
        addColumn(TRADE_PRICE_GUI_NAME, TRADE_PRICE_GUI_NAME, TRADE_PRICE_COLUMN_NAME, TRADE_PRICE, true, SwingConstants.RIGHT);
        addColumn(MARK_GUI_NAME, MARK_GUI_NAME, MARK_PRICE_COLUMN_NAME, MARK_PRICE, true, SwingConstants.RIGHT);
        addColumn(MARK_CHNG_GUI_NAME, MARK_CHNG_GUI_NAME, MARK_CHANGE_COLUMN_NAME, MARK_CHANGE, true, SwingConstants.RIGHT);
        addColumn(P_L_DAY_GUI_NAME, P_L_DAY_GUI_NAME, PL_DAY_COLUMN_NAME, PL_DAY, true, SwingConstants.RIGHT);
        addColumn(P_L_OPEN_GUI_NAME, P_L_OPEN_GUI_NAME, PL_OPEN_COLUMN_NAME, PL_OPEN, true, SwingConstants.RIGHT);
        // The header is "P/L %", while the GUI name is the longer "P/L Percent".
        addColumn(P_L_GUI_NAME, P_L_PERCENT_GUI_NAME, PL_PERCENT_COLUMN_NAME, PL_PERCENT, true, SwingConstants.RIGHT);
        addColumn(DELTA_GUI_NAME, DELTA_GUI_NAME, DELTA_COLUMN_NAME, ColumnCategory.QUOTE_OPTIONS, DELTA, true, SwingConstants.RIGHT);
        addColumn(GAMMA_GUI_NAME, GAMMA_GUI_NAME, GAMMA_COLUMN_NAME, ColumnCategory.QUOTE_OPTIONS, GAMMA, true, SwingConstants.RIGHT);
        addColumn(THETA_GUI_NAME, THETA_GUI_NAME, THETA_COLUMN_NAME, ColumnCategory.QUOTE_OPTIONS, THETA, true, SwingConstants.RIGHT);
        addColumn(VEGA_GUI_NAME, VEGA_GUI_NAME, VEGA_COLUMN_NAME, ColumnCategory.QUOTE_OPTIONS, VEGA, true, SwingConstants.RIGHT);
        // The deprecated code-9 column still takes a map slot. It has empty header and GUI names,
        // is not comparable, and is centered.
        addColumn("", "", FAKE_COLUMN_NAME, FAKE, false, SwingConstants.CENTER);
        addColumn(CHANGE_GUI_NAME, PERCENT_CHANGE_GUI_NAME, PERCENT_CHANGE_COLUMN_NAME, PERCENT_CHANGE, true, SwingConstants.RIGHT);
        addColumn(ACCOUNT_GUI_NAME, ACCOUNT_GUI_NAME, ACCOUNT_COLUMN_NAME, ACCOUNT, true, SwingConstants.RIGHT);
        addColumn(ACCOUNT_CODE_GUI_NAME, ACCOUNT_CODE_GUI_NAME, ACCOUNT_CODE_COLUMN_NAME, ACCOUNT_CODE, true, SwingConstants.RIGHT);
        addColumn(ACCOUNT_NAME_GUI_NAME, ACCOUNT_NAME_GUI_NAME, ACCOUNT_NAME_COLUMN_NAME, ACCOUNT_NAME, true, SwingConstants.RIGHT);
        addColumn(ORDER_ID_GUI_NAME, ORDER_ID_GUI_NAME, ORDER_ID_COLUMN_NAME, ORDER_ID, true, SwingConstants.RIGHT);
        addColumn(NET_CHANGE_GUI_NAME, NET_CHANGE_GUI_NAME, NET_CHANGE_COLUMN_NAME, NET_CHANGE, true, SwingConstants.RIGHT);
        addColumn(NET_SHARES_GUI_NAME, NET_SHARES_GUI_NAME, NET_SHARES_COLUMN_NAME, NET_SHARES, true, SwingConstants.RIGHT);
        addColumn(STOCK_PRICE_GUI_NAME, STOCK_PRICE_GUI_NAME, STOCK_PRICE_COLUMN_NAME, STOCK_PRICE, true, SwingConstants.RIGHT);
        addColumn(SPC_GUI_NAME, SPC_GUI_NAME, SPC_COLUMN_NAME, SPC, true, SwingConstants.RIGHT);
        addColumn(EXP_GUI_NAME, EXPIRATION_GUI_NAME, EXP_COLUMN_NAME, EXP, true, SwingConstants.RIGHT);
        addColumn(STRIKE_GUI_NAME, STRIKE_GUI_NAME, STRIKE_COLUMN_NAME, ColumnCategory.QUOTE_OPTIONS, STRIKE, true, SwingConstants.RIGHT);
        addColumn(OPTION_TYPE_GUI_NAME, OPTION_TYPE_GUI_NAME, OPTION_TYPE_COLUMN_NAME, OPTION_TYPE, true, SwingConstants.RIGHT);
        addColumn(NET_LIQ_GUI_NAME, NET_LIQ_GUI_NAME, NET_LIQ_COLUMN_NAME, NET_LIQ, true, SwingConstants.RIGHT);
        // ORDER_SIDE, ALERTS, CCR_STRATEGY and AUTOTRADE have empty header and GUI names. Their
        // cells hold icons from getValueAt, and isExportable excludes all four from export.
        addColumn("", "", ORDER_SIDE_COLUMN_NAME, ORDER_SIDE, true, SwingConstants.CENTER);
        addColumn(FPL_GUI_NAME, FPL_GUI_NAME, FX_FPL_COLUMN_NAME, FX_FPL, true, SwingConstants.RIGHT);
        addColumn(TYPE_GUI_NAME, TYPE_GUI_NAME, INSTRUMENT_TYPE_COLUMN_NAME, INSTRUMENT_TYPE, true, SwingConstants.LEFT);
        addColumn("", "", ALERTS_COLUMN_NAME, ALERTS, true, SwingConstants.CENTER);
        addColumn("", "", CCR_STRATEGY_COLUMN_NAME, CCR_STRATEGY, true, SwingConstants.CENTER);
        addColumn("", "", AUTOTRADE_COLUMN_NAME, AUTOTRADE, true, SwingConstants.CENTER);
        // The NOTES name is passed as a literal here rather than as one of the COLUMN_NAME
        // constants above.
        addColumn(UserNotesCommon.NOTES_COLUMN_GUI_NAME, UserNotesCommon.NOTES_COLUMN_GUI_NAME,
                "NOTES", ColumnCategory.BASIC, NOTES, false, SwingConstants.CENTER);
        // Wraps every column that InstrumentColumn registers, so that it reads the instrument of
        // the balance row, or of the sub-row at a given offset.
        for (InstrumentColumn instrumentColumn : InstrumentColumn.getColumns().values()) {
            addColumn(new InstrumentDecorator(instrumentColumn, INSTRUMENT_PREFIX));
        }
        // The forex P/L columns are registered after the instrument decorators. FX_PL_OPEN reuses
        // the "P/L Open" header text but keeps its own internal name, so it does not replace
        // PL_OPEN in the map.
        addColumn(UNREALIZED_P_L_GUI_NAME, UNREALIZED_P_L_GUI_NAME, FX_UPL_COLUMN_NAME, FX_UPL, true, SwingConstants.RIGHT);
        addColumn(IN_CONVERSION_P_L_GUI_NAME, IN_CONVERSION_P_L_GUI_NAME, FX_IN_CONV_PL_COLUMN_NAME,
            FX_IN_CONV_PL, true, SwingConstants.RIGHT);
        addColumn(SETTLED_P_L_GUI_NAME, SETTLED_P_L_GUI_NAME, FX_SETTLED_PL_COLUMN_NAME, FX_SETTLED_PL, true, SwingConstants.RIGHT);
        addColumn(ROLLOVER_P_L_GUI_NAME, ROLLOVER_P_L_GUI_NAME, FX_ROLL_PL_COLUMN_NAME, FX_ROLL_PL, true, SwingConstants.RIGHT);
        // This column shares P_L_OPEN_GUI_NAME with PL_OPEN. The two stay distinct because they
        // are keyed by FX_PL_OPEN_COLUMN_NAME and PL_OPEN_COLUMN_NAME.
        addColumn(P_L_OPEN_GUI_NAME, P_L_OPEN_GUI_NAME, FX_PL_OPEN_COLUMN_NAME, FX_PL_OPEN, true, SwingConstants.RIGHT);
        addColumn(COST_BASIS_GUI_NAME, COST_BASIS_GUI_NAME, FX_COST_BASIS_PRICE_COLUMN_NAME,
            FX_COST_BASIS_PRICE, true, SwingConstants.RIGHT);
        addColumn(VOLATILITY_GUI_NAME, VOLATILITY_GUI_NAME, VOLATILITY_COLUMN_NAME, VOLATILITY, true, SwingConstants.RIGHT);

        // decorated Full Quote columns for positions
        Collection<TosEntityColumn<FullQuoteEntity>> fullQuoteColumns = FullQuoteColumn.getColumns().values();
        // Full-quote column names are first converted to position-statement names. A full-quote
        // column is decorated and added only when that converted name is non-empty and not already
        // taken by a column registered above, so the columns defined here take precedence on a
        // clash.
        for (TosEntityColumn<FullQuoteEntity> column : fullQuoteColumns) {
            String columnName = GroupingPositionHeaderEntityColumn.convertFQtoPSColumnName(column.getName());
            // Without the containsKey check, put would overwrite a balance column of the same
            // name, because addDecoratedFullQuoteColumn puts unconditionally.
            if (COLUMN_MAP.containsKey(columnName) || columnName.isEmpty()) {
                continue;
            }
            addDecoratedFullQuoteColumn(column);
        }
    }

    /**
     * Shortcut for the common case; the delegating constructor fills in ColumnCategory.BASIC.
     */
    private static void addColumn(String header, String guiName, String name, int columnCode, boolean isComparable, int alignment) {
        addColumn(new GroupingBalanceEntityColumn(header, guiName, name, columnCode, isComparable, alignment));
    }

    private static void addColumn(String header, String guiName, String name, ColumnCategory category, int columnCode,
        boolean isComparable, int alignment)
    {
        addColumn(new GroupingBalanceEntityColumn(header, guiName, name, category, columnCode, isComparable, alignment));
    }

    /**
     * Registers under getName(). A second column with the same name replaces the first, and
     * nothing here prevents that.
     */
    private static void addColumn(TosEntityColumn<BalanceEntity> column) {
        COLUMN_MAP.put(column.getName(), column);
    }

    /**
     * Public and unguarded. A caller adding a full-quote column whose decorated name already
     * exists replaces the existing entry, unlike the collision-checked loop in the static block.
     */
    public static void addDecoratedFullQuoteColumn(TosEntityColumn<FullQuoteEntity> fullQuoteColumn) {
        PositionFullQuoteColumnDecorator positionColumn = PositionFullQuoteColumnDecorator.create(fullQuoteColumn);
        COLUMN_MAP.put(positionColumn.getName(), positionColumn);
    }

    /**
     * Returns the shared live registry itself, so whatever a caller does through this reference
     * affects every table that uses these columns.
     */
    public static TosColumnMap<TosEntityColumn<? extends PositionStatementEntity>> getColumns() {
        return COLUMN_MAP;
    }

    /**
     * Constructors are private, so new instances come only from the static block's addColumn
     * calls. That keeps the registry the only place columns are created.
     */
    private GroupingBalanceEntityColumn(String header, String guiName, String name, int columnCode, boolean isComparable, int alignment) {
        this(header, guiName, name, ColumnCategory.BASIC, columnCode, isComparable, alignment);
    }

    private GroupingBalanceEntityColumn(String header, String guiName, String name, ColumnCategory category,
        int columnCode, boolean isComparable, int alignment)
    {
        // Forwards all column metadata to the superclass. Only columnCode is kept in this class,
        // and the switches use it to pick behavior.
        super(header, guiName, name, category, true, alignment, isComparable, null);
        this.columnCode = columnCode;
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<BalanceEntity> table) {
        super.setupTableColumn(column, table);
        // Renderer and editor choice per column code runs after the superclass setup, so these
        // calls override whatever renderer super installed. Columns with no case here keep that
        // default.
        switch (columnCode) {
        case TRADE_PRICE: //"Trade Price" column
        case MARK_PRICE: //"Mark" column
        case MARK_CHANGE: //"Mark Chng" column
        case FX_COST_BASIS_PRICE: // "Cost Basis"
            // Price-like columns share one PriceColumnRenderer per alignment. Their getValueAt
            // branches return split formatted values (SplitFormattedValue or FormattedValue) for
            // it to draw.
            column.setCellRenderer(PriceColumnRenderer.getInstance(getAlignment()));
            break;
        case BALANCE_DESCRIPTION:
            column.setCellRenderer(BALANCE_DESCRIPTION_RENDERER);
            break;
        case DAYS:
            column.setCellRenderer(IconWithTextValueRenderer.INSTANCE);
            break;
        // The volatility column is the only editable column. isCellEditableAt limits editing to
        // option-eligible instruments, and this combo editor lists VolatilityMode.labelValues().
        case VOLATILITY: {
            column.setCellRenderer(VOLATILITY_RENDERER);
            // The combo is not editable, so the user can only pick an existing label. setValueAt
            // casts the chosen value to String and maps it back through
            // VolatilityMode.getModeByLabel.
            JComboBox<?> posEffectComponent = UIName.set(new JComboBox<>(VolatilityMode.labelValues()), "GroupingBalanceEntityColumn.4");
            posEffectComponent.setEditable(false);
            column.setCellEditor(new DefaultCellEditor(posEffectComponent));
            } break;
        case AUTOTRADE:
            column.setCellRenderer(AUTOTRADE_RENDERER);
            break;
        default:      // empty on purpose
            break;
        }
    }

    /**
     * Chooses the look per cell. An editable volatility cell is drawn like a combo box to show it
     * can be changed, and a read-only one is drawn as plain icon-and-text.
     */
    private static final TableCellRenderer VOLATILITY_RENDERER = new TableCellRenderer() {

        // Both delegates are built once and reused for every cell, as Swing renderers are. Each is
        // given its own UI name.
        TableCellRenderer comboBoxLikeDelegate = new ComboBoxLikeRenderer(UIName.set(new IconWithTextValueRenderer(), "GroupingBalanceEntityColumn.2"));

        IconWithTextValueRenderer iconWithTextDelegate = UIName.set(new IconWithTextValueRenderer(), "GroupingBalanceEntityColumn.3");

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            // Asks the table, not this column, whether the cell is editable. The answer therefore
            // follows isCellEditableAt: true only when the row's instrument is option-eligible.
            if (table.isCellEditable(row, column)) {
                return comboBoxLikeDelegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            } else {
                return iconWithTextDelegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }
    };

    /**
     * One shared instance keeps per-call state in isAutotrade. The flag always reflects the cell
     * most recently rendered, and tooltipVisible reads it right after that render.
     */
    private static final AutotradeRenderer AUTOTRADE_RENDERER = UIName.set(new AutotradeRenderer() {
        private boolean isAutotrade;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Cells with no autotrade icon hold null, which suppresses the tooltip for that cell.
            isAutotrade = value != null;
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        @Override
        protected boolean tooltipVisible() {
            return isAutotrade;
        }
    }, "GroupingBalanceEntityColumn.1");

    /**
     * The balance description cell may hold an IconWithTextAndTooltip for AM-settled instruments
     * or plain text otherwise, and this renderer is installed for both.
     */
    private static final TableCellRenderer BALANCE_DESCRIPTION_RENDERER = UIName.set(new IconTextTooltipRenderer(), "GroupingBalanceEntityColumn.5");

    @Override
    public Object getValueAt(ContextDescriptor cd, BalanceEntity entity, int offset) {
        // For sub-rows of a composite (offset > 0), these columns are answered with "" before the
        // entity is even resolved, so P/L percent, greeks and account or order identifiers appear
        // only on the row at offset 0.
        if (offset > 0) {
            switch (columnCode) {
            case PL_PERCENT:
            case DELTA:
            case GAMMA:
            case THETA:
            case VEGA:
            case ACCOUNT_CODE:
            case ORDER_ID:
            case ACCOUNT_NAME:
            case ACCOUNT:
                return "";
            default:
                break;
            }
        }

        // Entity and instrument are resolved before validation. For a sub-row at offset 2, be
        // becomes getEntity(2), and because that result is no longer composite, ins is taken from
        // it directly.
        final BalanceEntity be = resolveBalanceEntity(entity, offset);
        Instrument ins = resolveInstrument(be, offset);

        // A null return leaves the cell blank. This happens when the row has no position, or when
        // the column is excluded for totals or composite rows by cannotBeTotals or
        // cannotBeComposite.
        if (!isValidBalanceEntity(be)) {
            return null;
        }

        switch (columnCode) {
        case BALANCE_DESCRIPTION: {
            String text;
            // A composite row supplies its own description. Any other row builds one from its
            // instrument, with the namespace hidden, and replaces every Instrument.QUARTERLY token
            // with the localized "Qtr".
            if (be instanceof CompositeBalanceEntity) {
                text = ((CompositeBalanceEntity) be).getDescription();
            } else {
                String description = getBalanceDescription(ins, false);
                // An empty description, including the one returned for a null instrument, is
                // passed through untouched, so replace is only called on non-empty text.
                text = description.isEmpty() ? description : description.replace(Instrument.QUARTERLY, QTR);
            }
            // AM-settled instruments get an expiration icon plus a tooltip next to the text. Every
            // other case, including a null instrument, returns the plain string.
            return ins != null && ins.getSettlementType() == SettlementType.AM
                ? new IconWithTextAndTooltip(SeahorseIconsCache.getIcon(IconFontCharacter.EXPIRATION_AM), text, OptionsDropDown.AM_SETTLED)
                : text;
        }
        case DAYS: {
            // The days text comes from InstrumentUtil using the current trading-time clock. The
            // sort key in getComparableAt uses the raw expiration time instead.
            String days = InstrumentUtil.getDaysLeftAsString(ins, TradingTime::getMillis);
            // Show ITM warning icon near days if expiration warning present
            return be.isShowExpirationWarning() ? new IconWithTextValue(TosIconFactory.getItmWarningIcon(), days) : days;
        }
        case QTY:
            // The same balance is passed raw to getComparableAt, so the column sorts numerically
            // while displaying formatted text.
            return CommonFormatters.formatQuantity(be.getBalance());
        case TRADE_PRICE:
            return getPriceValue(cd, be.getOpenPrice(), be);
        case MARK_PRICE:
            return SplitFormattedValue.getSplitMark(cd, be.getMarketPrice(), ins);
        case MARK_CHANGE:
            return SplitFormattedValue.getSplitNetChange(cd, be.getMarketChange(), ins);
        case PL_DAY:
            return ExtCommonFormatters.convertAndFormatMoney(be.getPLDay(), cd, be);
        case PL_OPEN:
        case FX_FPL:
        case FX_PL_OPEN: {
            // Forex rows show the floating P/L from ForexPositionEntity, converted with an
            // adjusted rate. Other rows show getPLOpen computed under the display method stored in
            // the context, so a change of method changes the displayed value.
            if (ForexPositionEntity.isForex(be)) {
                return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getFloatingPL);
            } else {
                PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
                return ExtCommonFormatters.convertAndFormatMoney(be.getPLOpen(plDisplayMethod), cd, be);
            }
        }
        case PL_PERCENT: {
            // Uses the same PlDisplayMethod lookup as PL_OPEN, so the percentage and the open P/L
            // follow one setting.
            return CommonFormatters.formatPercentChange(be.getPLPercent(PlDisplayMethodHolder.getMethod(cd)));
        }
        // These codes never produce a balance value here and always render as an empty string.
        case PERCENT_CHANGE:
        case NET_CHANGE:
        case NET_SHARES:
        case STOCK_PRICE:
        case FAKE:
        case ACCOUNT_CODE:
        case ACCOUNT_NAME:
            return "";
        case DELTA:
            return formatGreeks(be.getDelta(), cd);
        case GAMMA:
            return formatGreeks(be.getGamma(), cd);
        case THETA:
            return formatGreeks(be.getTheta(), cd);
        case VEGA:
            return formatGreeks(be.getVega(), cd);
        // An order id of 0 displays as empty. Any other id is returned as a boxed long, not a
        // formatted string.
        case ORDER_ID: {
            long id = be.getOrderID();
            return id != 0 ? id : "";
        }
        case SPC:
            return ins != null ? ins.getSpcDvAdditionalUnderlyings() : "";
        case EXP: {
            // A null instrument is treated as expiration 0, so both cases show "". Unlike export,
            // display does not also blank aggregate rows.
            long expiration = ins != null ? ins.getRealExpiration() : 0;
            if (expiration == 0) {
                return "";
            } else {
                return ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(ins);
            }
        }
        case STRIKE: {
            // NaN marks a missing strike, and a null instrument is mapped to NaN so that a single
            // check blanks both cases.
            double strike = ins != null ? ins.getStrike() : Double.NaN;
            return !Double.isNaN(strike) ? InstrumentFormatters.formatStrike(strike, ins) : "";
        }
        case OPTION_TYPE: {
            // Only CALL and PUT print their character code. UNDEFINED, the value used for a null
            // instrument, and any other type show "".
            final OptionType type = ins != null ? ins.getOptionType() : OptionType.UNDEFINED;
            return type == OptionType.CALL || type == OptionType.PUT ? type.charCodeString() : "";
        }
        case NET_LIQ:
            return ExtCommonFormatters.convertAndFormatMoney(be.getNetLiq(), cd, be);
        case ORDER_SIDE: {
            // Rows with no working orders return null, so no icon is drawn.
            if (!be.hasWorkingOrders()) {
                return null;
            }
            final AccountKey balanceAccountKey = be.getAccount().getAccountKey();
            final AccountKey positionAccountKey = be.getPosition().getAccountKey();
            // An account id of -1 on the balance's account key means none is set, and the
            // position's account key is used instead. For example, a balance key with id -1 and a
            // position key with id 7 look up icons for account 7.
            final AccountKey accountKey = balanceAccountKey.getAccountId() == -1 ? positionAccountKey : balanceAccountKey;
            final PositionsSubgroup subgroup = be.getPositionsSubgroup();
            final List<Balance> balances = be.getBalances();
            return TradingIconsCentral.lookup(cd).getOrderSideIcon(accountKey, subgroup, balances);
        }
        case INSTRUMENT_TYPE:
            return be.getType();
        case ALERTS:
            return AlertsIcon.getAlertIcon(cd, ins);
        case FX_UPL:
            return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getUnrealizedPL);
        case FX_IN_CONV_PL:
            return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (Function<ForexPositionData, Double>) ForexPositionData::getInConversionPL);
        case FX_SETTLED_PL:
            return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (Function<ForexPositionData, Double>) ForexPositionData::getSettledPL);
        case FX_ROLL_PL:
            return ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getRolloverPL);
        case FX_COST_BASIS_PRICE:
            return getPriceValue(cd, be.getCostBasisPrice(), be);
        case ACCOUNT:
            return be.getVisualAccountCode(cd);
        case VOLATILITY : {
            final VolatilityMode mode = be.getVolatilityMode(cd);
            return VolatilityUtil.getVolatilityValue(cd, be, mode);
        }
        case CCR_STRATEGY:
            // The strategy icon appears only on the row at offset 0, never on sub-rows.
            return offset != 0 ? null : CCRStrategyIcon.getCCRStrategyIcon(cd, be.getPosition(), ins);
        case AUTOTRADE: {
            // Same fallback as ORDER_SIDE, but working on ids. A null account and an account id of
            // -1 both fall back to the position's account id.
            final int balanceAccountId = be.getAccount() == null ? -1 : be.getAccount().getAccountId();
            final int positionAccountId = be.getPosition().getAccountKey().getAccountId();
            final int accountId = balanceAccountId == -1 ? positionAccountId : balanceAccountId;
            final List<Balance> balances = be.getBalances();
            return TradingIconsCentral.lookup(cd).getAutotradeIcon(accountId, balances);
        }
        case NOTES: {
            // Checks the original entity and offset, not the resolved one, so a composite's
            // offset-0 header row shows no notes icon, while its sub-rows show one.
            if (isCompositeEntityHeader(entity, offset)) {
                return null;
            }
            final String symbol = be.getSymbol();
            final Set<UserNote> notes = UserNoteAgent.getNotesBySymbolForCurrentAccount(cd).get(symbol);
            // Notes are looked up by symbol for the current account. A missing or empty set shows
            // the add-notes icon instead of the notes icon.
            return notes != null && !notes.isEmpty() ? UserNotesCommon.NOTES_ICON : UserNotesCommon.ADD_NOTES;
        }
        default:
            // A code with no case here is a programming error, and the exception stops rendering
            // of that cell.
            throw new IllegalArgumentException("Invalid code for BalanceEntityColumn:" + columnCode);
        }
    }

    /**
     * Offset 0, or a non-composite entity, returns the entity itself. A
     * SelectedTotalsBalanceEntity is also kept as is at any offset, so totals rows are never split
     * into sub-entities.
     */
    protected static BalanceEntity resolveBalanceEntity(BalanceEntity be, int offset) {
        return be instanceof CompositeBalanceEntity && offset > 0 && !(be instanceof SelectedTotalsBalanceEntity)
            ? ((CompositeBalanceEntity)be).getEntity(offset) : be;
    }

    /**
     * Unlike resolveBalanceEntity, this has no SelectedTotalsBalanceEntity exclusion. Any
     * composite at offset > 0 asks be.getInstrument(offset).
     */
    protected static Instrument resolveInstrument(BalanceEntity be, int offset) {
        return be instanceof CompositeBalanceEntity && offset > 0 ? be.getInstrument(offset) : be.getInstrument();
    }

    /**
     * The order of the checks decides the outcome: a row without a position is always invalid, and
     * only then do the totals and composite exclusions apply. getValueAt turns false into null,
     * and export repeats the same checks to write an empty cell.
     */
    protected boolean isValidBalanceEntity(BalanceEntity be) {
        if (be.getPosition() == null) {
            return false;
        }
        if (be instanceof SelectedTotalsBalanceEntity && cannotBeTotals()) {
            return false;
        }
        if (be instanceof CompositeBalanceEntity && cannotBeComposite()) {
            return false;
        }
        return true;
    }

    /**
     * Offset 0 of a composite is its header row. The NOTES display and action use this to skip
     * that row.
     */
    private static boolean isCompositeEntityHeader(BalanceEntity be, int offset) {
        return be instanceof CompositeBalanceEntity && offset == 0;
    }

    @Override
    public boolean isCellEditableAt(BalanceEntity entity, int offset) {
        // Only VOLATILITY can be edited, and only when the entity's own instrument (offset is
        // ignored) is non-null and option-eligible. The volatility renderer queries this through
        // the table to pick its look.
        switch (columnCode) {
            case VOLATILITY:
                return entity.getInstrument() != null && entity.getInstrument().isOptionEligible();
        }
        return false;
    }

    /**
     * QTY, TRADE_PRICE, PL_OPEN and PL_PERCENT are hoverable. They also map to VIEW_TRADES in
     * getActionKey, which additionally covers FX_FPL and FX_PL_OPEN.
     */
    public boolean isHoverable() {
        switch (columnCode) {
            case QTY:
            case TRADE_PRICE:
            case PL_OPEN:
            case PL_PERCENT:
                return true;
        }
        return false;
    }

    /**
     * Writes are handled only for VOLATILITY, where the editor delivers a label that is turned
     * back into a VolatilityMode and stored on the entity. Other codes ignore the value.
     */
    public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
        final BalanceEntity be = (BalanceEntity) entity;
        switch (columnCode) {
            case VOLATILITY:
                be.setVolatilityMode(VolatilityMode.getModeByLabel((String) value));
                break;
        }
    }

    private static FormattedValue getPriceValue(ContextDescriptor cd, double value, BalanceEntity be) {
        // NaN means no price, and it maps to FormattedValue.EMPTY instead of a formatted number.
        // The instrument passed on comes from the entity given, which getValueAt has already
        // resolved.
        if (Double.isNaN(value)) {
            return FormattedValue.EMPTY;
        }
        return SplitFormattedValue.getSplitPrice(cd, value, be.getInstrument());
    }

    @Override
    public ComparableValue getComparableAt(BalanceEntity be, ComparableValue value) {
        // Sort keys always use the entity's own instrument, since this method takes no offset.
        Instrument ins = be.getInstrument();
        switch (columnCode) {
        case BALANCE_DESCRIPTION:
            return value.set(be.getType());
        case DAYS:
            // Days sort by expiration time, so the order matches the countdown shown. A missing
            // instrument sorts as N/A.
            return ins != null ? value.setTime(ins.getExpiration()) : value.setNA();
        case QTY:
            return value.set(be.getBalance());
        case TRADE_PRICE:
            return value.set(be.getOpenPrice());
        case MARK_PRICE:
            return be.getPosition() != null ? value.set(be.getMarketPrice()) : value.setNA();
        case MARK_CHANGE:
            return be.getPosition() != null ? value.set(be.getMarketChange()) : value.setNA();
        case PL_DAY:
            // P/L sort keys are converted to the display currency, as the displayed money is, so
            // the order follows the amounts the user sees rather than raw account-currency values.
            return value.set(ConversionRateUtil.convertToDisplayCurrency(be.getPLDay(), value, be));
        case PL_OPEN:
        case FX_FPL:
        case FX_PL_OPEN: {
            if (ForexPositionEntity.isForex(be)) {
                // Forex rows sort on floating P/L converted with the markup rate of the forex
                // position's account. This mirrors the adjusted-rate branch of getValueAt.
                return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(be.getForexPositionEntity().getFloatingPL(), value, be, be.getForexPositionEntity().getAccount()));
            } else {
                PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(value.getContextDescriptor());
                return value.set(ConversionRateUtil.convertToDisplayCurrency(be.getPLOpen(plDisplayMethod), value, be));
            }
        }
        case PL_PERCENT: {
            return value.set(be.getPLPercent(PlDisplayMethodHolder.getMethod(value.getContextDescriptor())));
        }
        case DELTA:
            return value.set(be.getDelta());
        case GAMMA:
            return value.set(be.getGamma());
        case THETA:
            return value.set(be.getTheta());
        case VEGA:
            return value.set(be.getVega());
        case SPC:
            return ins != null ? value.set(ins.getSPC()) : value.setNA();
        case EXP:
            return ins != null ? value.setTime(ins.getRealExpiration()) : value.setNA();
        case STRIKE:
            return ins != null ? value.set(ins.getStrike()) : value.setNA();
        case OPTION_TYPE:
            // Unlike the display, the sort key is the char code of any option type, including
            // types the cell shows as "".
            return ins != null ? value.set(ins.getOptionType().charCodeString()) : value.setNA();
        case NET_LIQ:
            return value.set(ConversionRateUtil.convertToDisplayCurrency(be.getNetLiq(), value, be));
        case INSTRUMENT_TYPE:
            return value.set(be.getType());
        case FX_UPL:
            return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(be.getForexPositionEntity().getUnrealizedPL(), value, be,
                be.getForexPositionEntity().getAccount()));
        case FX_IN_CONV_PL:
            return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(be.getForexPositionEntity().getInConversionPL(), value, be,
                be.getForexPositionEntity().getAccount()));
        case FX_SETTLED_PL:
            return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(be.getForexPositionEntity().getSettledPL(), value, be,
                be.getForexPositionEntity().getAccount()));
        case FX_ROLL_PL:
            return value.set(ConversionRateUtil.convertToDisplayCurrencyWithMarkupRate(be.getForexPositionEntity().getRolloverPL(), value, be,
                be.getForexPositionEntity().getAccount()));
        case FX_COST_BASIS_PRICE:
            return value.set(be.getCostBasisPrice());
        case VOLATILITY: {
            // The volatility mode is read from the context descriptor. Without one the mode cannot
            // be resolved, so the row sorts as N/A.
            ContextDescriptor cd = value.getContextDescriptor();
            if (cd == null) {
                return value.setNA();
            }
            final VolatilityMode mode = be.getVolatilityMode(cd);
            return value.set(VolatilityUtil.getDoubleVolatilityValue(cd, be, mode));
        }
        default:
            return value.setNA();
        }
    }


    @Override
    public boolean isExportable() {
        // The excluded columns hold icons or an editor, and export has no case for them, so its
        // default branch would throw. This list and export's switch must change together.
        switch (columnCode) {
            case ORDER_SIDE:
            case ALERTS:
            case VOLATILITY:
            case CCR_STRATEGY:
            case AUTOTRADE:
            case NOTES:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, BalanceEntity entity, int offset) {
        // Volatility cells always show the fixed VolatilityUtil tooltip. All other columns defer
        // to the superclass.
        switch (columnCode) {
            case VOLATILITY:
                return VolatilityUtil.TOOLTIP;
        }
        return super.getToolTipText(cd, entity, offset);
    }

    @Override
    public void export(ContextDescriptor cd, BalanceEntity be, int offset, Exporter exporter) {
        // With offset > 0 the entity is cast to CompositeBalanceEntity and replaced by its
        // sub-entity. The instrument is then read from that sub-entity, not through
        // resolveInstrument.
        if (offset > 0) {
            be = ((CompositeBalanceEntity)be).getEntity(offset);
        }
        final Instrument ins = be.getInstrument();

        // Every early exit writes exactly one empty text cell, which keeps the exported row
        // aligned with its column count.
        if (be.getPosition() == null) {
            exporter.addTextCell(CellStyle.NORMAL, "");
            return;
        }
        if (be instanceof SelectedTotalsBalanceEntity && cannotBeTotals()) {
            exporter.addTextCell(CellStyle.NORMAL, "");
            return;
        }
        if (be instanceof CompositeBalanceEntity  && cannotBeComposite()) {
            exporter.addTextCell(CellStyle.NORMAL, "");
            return;
        }

        switch (columnCode) {
        case BALANCE_DESCRIPTION:
            if (be instanceof CompositeBalanceEntity) {
                exporter.addTextCell(CellStyle.NORMAL, ((CompositeBalanceEntity)be).getDescription());
            } else {
                exporter.addTextCell(CellStyle.NORMAL, getBalanceDescription(ins, false));
            }
            break;
        case DAYS:
            // Exported days come from PricingParameters minus one, not from the display helper.
            // For example, if daysToExpiration returns 5, the cell contains "4". A null instrument
            // or an expiration of 0 gives "".
            final String days = (ins == null || ins.getExpiration() == 0)
                ? ""
                : Integer.toString(PricingParameters.daysToExpiration(ins.getExpiration(), TradingTime.getMillis()) - 1);
            exporter.addTextCell(CellStyle.NORMAL, days);
            break;
        case QTY:
            ExportHelper.exportQuantity(exporter, be.getBalance(), CellStyle.NORMAL, false);
            break;
        case TRADE_PRICE:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPrice(be.getOpenPrice(), be.getInstrument()));
            break;
        case MARK_PRICE:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatQuote(be.getMarketPrice(), be.getInstrument()));
            break;
        case MARK_CHANGE:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatNetChange(be.getMarketChange(), be.getInstrument()));
            break;
        case PL_DAY:
            exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatMoney(be.getPLDay(), cd, be));
            break;
        case PL_OPEN:
        case FX_FPL:
        case FX_PL_OPEN:
            if (ForexPositionEntity.isForex(be)) {
                exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                    (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getFloatingPL));
            } else {
                exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatMoney(be.getPLOpen(PlDisplayMethodHolder.getMethod(cd)), cd, be));
            }
            break;
        case PL_PERCENT:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercentChange(be.getPLPercent(PlDisplayMethodHolder.getMethod(cd))));
            break;
        case PERCENT_CHANGE:
        case NET_CHANGE:
        case NET_SHARES:
        case STOCK_PRICE:
        case FAKE:
            // These codes export a truly empty cell, while the validity exits above write an empty
            // text cell.
            exporter.addEmptyCell(CellStyle.NORMAL);
            break;
        case DELTA:
            exporter.addTextCell(CellStyle.NORMAL, formatGreeks(be.getDelta(), cd));
            break;
        case GAMMA:
            exporter.addTextCell(CellStyle.NORMAL, formatGreeks(be.getGamma(), cd));
            break;
        case THETA:
            exporter.addTextCell(CellStyle.NORMAL, formatGreeks(be.getTheta(), cd));
            break;
        case VEGA:
            exporter.addTextCell(CellStyle.NORMAL, formatGreeks(be.getVega(), cd));
            break;
        case ACCOUNT_CODE: {
            String accountCode = be.getVisualAccountCode(cd);
            // Account code and account name export only on the row at offset 0 with a non-null
            // value. Every other case gets an empty cell.
            if (offset == 0 && accountCode != null) {
                exporter.addTextCell(CellStyle.NORMAL, accountCode);
            } else {
                exporter.addEmptyCell(CellStyle.NORMAL);
            }
            break;
        }
        case ACCOUNT_NAME: {
            String accountName = be.getAccountName(cd);
            if (offset == 0 && accountName != null) {
                exporter.addTextCell(CellStyle.NORMAL, accountName);
            } else {
                exporter.addEmptyCell(CellStyle.NORMAL);
            }
            break;
        }
        case ACCOUNT:
            String accountCode = be.getVisualAccountCode(cd);
            if (offset == 0 && accountCode != null) {
                exporter.addTextCell(CellStyle.NORMAL, accountCode);
            } else {
                exporter.addEmptyCell(CellStyle.NORMAL);
            }
            break;
        case ORDER_ID:
            // Same rule as the display: an id of 0 exports as "". Otherwise the id is written as
            // its decimal text.
            long id = be.getOrderID();
            exporter.addTextCell(CellStyle.NORMAL, id != 0 ? String.valueOf(id) : "");
            break;
        case SPC:
            exporter.addTextCell(CellStyle.NORMAL, ins != null ? ins.getSpcDvAdditionalUnderlyings() : "");
            break;
        case EXP: {
            // Export blanks expiration both when it is 0 and when the entity is aggregate, which
            // is stricter than the getValueAt branch.
            long expiration = ins != null ? ins.getRealExpiration() : 0;
            // No expiration for aggregate rows
            String expirationFormatted = (expiration == 0 || be.isAggregate()) ? "" :
                ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(ins);
            exporter.addTextCell(CellStyle.NORMAL, expirationFormatted);
            break;
        }
        case STRIKE: {
            final double strike = ins != null ? ins.getStrike() : Double.NaN;
            exporter.addTextCell(CellStyle.NORMAL, !Double.isNaN(strike) ? InstrumentFormatters.formatStrike(strike, ins) : "");
            break;
        }
        case OPTION_TYPE:
            final OptionType type = ins != null ? ins.getOptionType() : OptionType.UNDEFINED;
            exporter.addTextCell(CellStyle.NORMAL, type == OptionType.CALL || type == OptionType.PUT ? type.charCodeString() : "");
            break;
        case NET_LIQ:
            exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatMoney(be.getNetLiq(), cd, be));
            break;
        case INSTRUMENT_TYPE:
            exporter.addTextCell(CellStyle.NORMAL, be.getType());
            break;
        case FX_UPL:
            exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getUnrealizedPL));
            break;
        case FX_IN_CONV_PL:
            exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (Function<ForexPositionData, Double>) ForexPositionData::getInConversionPL));
            break;
        case FX_SETTLED_PL:
            exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (Function<ForexPositionData, Double>) ForexPositionData::getSettledPL));
            break;
        case FX_ROLL_PL:
            exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatWithAdjustedRate(be.getForexPositionEntity(), cd, be,
                (BiFunction<ForexPositionData, CurrencyConverter, Double>) ForexPositionData::getRolloverPL));
            break;
        case FX_COST_BASIS_PRICE:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPrice(be.getCostBasisPrice(), be.getInstrument()));
            break;
        // Reached by the icon and volatility columns, which isExportable filters out, or by an
        // unregistered code.
        default:
            throw new IllegalArgumentException("Invalid code for BalanceEntityColumn:" + columnCode);
        }
    }

    @Nullable
    @Override
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<BalanceEntity> selected) {
        // Maps a clicked column to the action it opens. Trade-related columns open VIEW_TRADES;
        // ORDER_SIDE opens orders only for splitter index 0.
        switch (columnCode) {
            case QTY:
            case TRADE_PRICE:
            case PL_OPEN:
            case PL_PERCENT:
            case FX_FPL:
            case FX_PL_OPEN:
                return PositionActionItem.VIEW_TRADES;
            case ORDER_SIDE:
                return splitterIndex == 0 ? PositionActionItem.VIEW_ORDERS : null;
            case ALERTS:
                return PositionActionItem.VIEW_ALERTS;
            case CCR_STRATEGY:
                return PositionActionItem.VIEW_STRATEGIES;
            case NOTES:
                // Notes open only when something is selected and the first selected entity,
                // checked at the given offset, is not a composite header row.
                if (selected != null && !selected.isEmpty() && !isCompositeEntityHeader(selected.get(0), offset)) {
                    return SymbolActionItem.WATCHLIST_NOTES;
                }
                return null;
            default:
                // Any other column offers the rolling-strategy action for the first selected
                // entity, but only when an eligible-positions value is set in the context and the
                // selection is non-null and non-empty. Otherwise it returns null.
                return EligiblePositionsPanel.ELIGIBLE_POSITIONS_KEY.getValue(cd) != null && selected != null && !selected.isEmpty() ?
                    RollingStrategyCreateActionItem.getAvailableAction(cd, selected.get(0)) : null;
        }
    }

    @Override
    public int getEntityLength(BalanceEntity entity) {
        // Delegates to the entity. The offsets handled in getValueAt, export and the decorator are
        // positions within the rows this entity spans, with offset 0 its own row.
        return entity.getLength();
    }

    private static String formatGreeks(double value, ContextDescriptor cd) {
        // The number of decimal places comes from the user's GREEKS_DECIMAL_PLACES property in the
        // given context, so the display and export of greeks follow that setting.
        return CommonFormatters.formatGreeks(value, UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
    }

    @NotNull
    private static String getBalanceDescription(@Nullable Instrument instrument, boolean showDefaultNamespace) {
        // A null instrument yields "", never null, which the @NotNull contract and the isEmpty
        // check in getValueAt rely on.
        if (instrument == null) {
            return "";
        }
        // Both callers pass false, so descriptions are built with the namespace-hiding formatter.
        // The result is trimmed of surrounding whitespace.
        DataFormatters dataFormatters = showDefaultNamespace ? DataFormatters.LOCALIZED : DataFormatters.LOCALIZED_HIDE_NS;
        return dataFormatters.
            appendBalanceDescription(new StringBuilder(), instrument).
            toString().trim();
    }

    /** Columns that are meaningless in Summary row. */
    private boolean cannotBeComposite() {
        // A true result makes isValidBalanceEntity fail for composite rows, which blanks these
        // per-instrument columns.
        switch (columnCode) {
            case QTY:
            case DAYS:
            case STRIKE:
            case EXP:
            case OPTION_TYPE:
            case INSTRUMENT_TYPE:
            case SPC:
            case ORDER_SIDE:
            case VOLATILITY:
                return true;
        }
        return false;
    }

    /** Columns that are meaningless in Selected Totals rows. */
    private boolean cannotBeTotals() {
        // A true result blanks these columns on totals rows, in both getValueAt (null) and export
        // (an empty text cell).
        switch (columnCode) {
            case ACCOUNT_CODE:
            case ACCOUNT:
            case ACCOUNT_NAME:
            case ORDER_ID:
            case TRADE_PRICE:
            case MARK_PRICE:
            case MARK_CHANGE:
            case FX_COST_BASIS_PRICE:
            case VOLATILITY:
                return true;
        }
        return false;
    }

    /**
     * Adapts an instrument column to balance rows by handing it the instrument resolved for the
     * row and offset instead of the balance entity.
     */
    private static class InstrumentDecorator extends TosEntityColumnDecorator<BalanceEntity> {
        InstrumentDecorator(TosEntityColumn<Instrument> parent, String prefix) {
            super(parent, prefix);
        }

        @Override
        protected Object translateEntity(BalanceEntity entity, int offset) {
            // Uses resolveInstrument, so a composite's sub-row at offset > 0 yields that sub-row's
            // instrument.
            return resolveInstrument(entity, offset);
        }

        @Override
        public Object getValueAt(ContextDescriptor cd, BalanceEntity entity, int offset) {
            // When no instrument resolves, the cell is null and the wrapped column is never
            // called.
            return translateEntity(entity, offset) == null ? null : super.getValueAt(cd, entity, offset);
        }
    }
}
