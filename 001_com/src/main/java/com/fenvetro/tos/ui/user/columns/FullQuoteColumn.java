/*
 * Defines the catalogue of columns a quote table can show for FullQuoteEntity rows, each a
 * FullQuoteColumn told apart by an integer column code. Class loading fills COLUMN_MAP, keyed by
 * internal name, with the fixed columns, nine send-to-group columns, 19 predefined custom quote
 * columns, instrument-decorated columns and the script and fundamental columns. init later adds
 * script columns as a PublicScriptAgent reports them. For each row, getValueAt switches on the
 * code to build a display value, getComparableAt builds a sort key, getRendererColorSchemeGetter
 * picks tick colors and export writes cells. Portfolio columns share getSeparate, which feeds
 * matching balances into a CalcMethod accumulator. rootCd, set by init, is read by
 * addCustomQuoteColumn and by the background-coloring check, so both see null until init runs.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ComplexityIconWithTooltipHeaderRenderer;
import com.fenvetro.nodetable.renderers.IconWithTooltipHeaderRenderer;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.ColumnComplexityCache;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.TSResult;
import com.fenvetro.tos.ui.controls.common.SymbolTextField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.SymbolInformation;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.borrow.BorrowInfoViewStrategy;
import com.fenvetro.tos.ui.user.borrow.BorrowLabel;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.PublicScriptListener;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteColoringMode;
import com.fenvetro.tos.ui.user.centrals.socialmetrics.SocialMetricsTrend;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalHistoryColumn;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalInfoColumn;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalProfileColumn;
import com.fenvetro.tos.ui.user.columns.renderer.FullSymbolColumnCellRenderer;
import com.fenvetro.tos.ui.user.columns.thinkscript.FakeThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.fullquote.SymbolColumnRenderer;
import com.fenvetro.tos.ui.user.fullquote.SymbolFormattedValue;
import com.fenvetro.tos.ui.user.midnight.MTSymbolNewsActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.openingtrades.BalanceAdjustmentEntity;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.IconTextTooltipRenderer;
import com.fenvetro.tos.ui.user.pstate.IconWithTextAndTooltip;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.regsheet.PriceValueSchemeGetters;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnComparator;
import com.fenvetro.tos.ui.user.tables.TosColumnMap;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.OrderSideIcon;
import com.fenvetro.tos.ui.user.util.PositionSideIcon;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.SocialMetricsFormatter;
import com.fenvetro.tos.ui.user.util.SymbolSendToActionItem;
import com.fenvetro.tos.ui.user.util.dde.DDELinkExporter;
import com.fenvetro.tos.ui.user.util.dde.FullQuoteColumnNameMapper;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Market;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.Exchanges;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Columns featuring the full quote from Full Quote table.
 */
public class FullQuoteColumn extends TosAbstractEntityColumn<FullQuoteEntity> {
    // todo: consider conversion into enum

    private static final int FQ_SYMBOL             = 2;

    /**
     * Column codes pick the branch taken by every per-column switch below (value, sort key,
     * renderer, coloring, export, actions). They only need to differ from each other and to stay
     * below CUSTOM_QUOTE_1, whose range is reserved for custom quotes.
     */
    private static final int FQ_LAST               = 3;
    private static final int FQ_LAST_EXCHANGE      = 4;
    private static final int FQ_LAST_SIZE          = 5;
    private static final int FQ_NET_CHANGE         = 7;
    private static final int FQ_BID                = 8;
    private static final int FQ_BID_EXCHANGE       = 9;
    private static final int FQ_BID_SIZE           = 10;
    private static final int FQ_ASK                = 11;
    private static final int FQ_ASK_EXCHANGE       = 12;
    private static final int FQ_ASK_SIZE           = 13;

    /**
     * Session statistics. getValueAt formats volume and open interest through formatValue, and the
     * price codes through getQuoteValue.
     */
    private static final int FQ_VOLUME             = 14;
    private static final int FQ_OPEN_INTEREST      = 15;
    private static final int FQ_OPEN               = 16;
    private static final int FQ_YESTERDAY_CLOSE    = 17;
    private static final int FQ_HIGH               = 18;
    private static final int FQ_LOW                = 19;
    private static final int FQ_52HIGH             = 20;
    private static final int FQ_52LOW              = 21;

    /**
     * Fundamental codes. Their values come straight from FullQuote getters, with a NaN check that
     * turns an absent value into an N/A placeholder.
     */
    private static final int FQ_YIELD              = 22;
    private static final int FQ_PE                 = 23;
    private static final int FQ_EPS                = 24;
    private static final int FQ_DIV_AMOUNT         = 25;
    private static final int FQ_DIV_FREQ           = 26;
    private static final int FQ_DIV_DATE           = 27;
    private static final int FQ_BETA               = 28;

    /**
     * Instrument-derived codes. These read the quote's Instrument, and each branch has its own
     * fallback for a quote that has no instrument.
     */
    private static final int FQ_SHARES             = 29;
    private static final int FQ_INSTRUMENT_ID      = 30;
    private static final int FQ_TYPE               = 31;
    private static final int FQ_OPTION_TYPE        = 32;
    private static final int FQ_EXPIRATION         = 33;
    private static final int FQ_STRIKE             = 34;
    private static final int FQ_CONTRACT_SIZE      = 35;
    private static final int FQ_DOLLAR_VALUE       = 36;
    private static final int FQ_OPRA               = 37;
    private static final int FQ_DESCRIPTION        = 38;
    private static final int FQ_IS_TRADED          = 39;

    /**
     * Option pricing codes. Their FullQuote getters take the OrderManagementSystem resolved from
     * the context, so the same quote can give different values in different contexts.
     */
    private static final int FQ_INTRINSIC          = 40;
    private static final int FQ_EXTRINSIC          = 41;
    private static final int FQ_THEO_PRICE         = 42;

    /**
     * The warning columns (position, order and active future) return icons, not text. export
     * writes icons as empty cells.
     */
    private static final int FQ_POS_WARNING        = 44;
    private static final int FQ_ORD_WARNING        = 45;
    private static final int FQ_PERCENT_CHANGE     = 46;
    private static final int FQ_BID_ASK_SIZE       = 47;

    /**
     * FQ_BALANCE backs POSITION_COLUMN. Its value is the entity's balance, not an account position
     * lookup.
     */
    private static final int FQ_BALANCE            = 48;
    private static final int FQ_MARK               = 49;
    private static final int FQ_EXCHANGE           = 50;
    private static final int FQ_DELTA              = 51;
    private static final int FQ_GAMMA              = 52;
    private static final int FQ_THETA              = 53;
    private static final int FQ_RHO                = 54;
    private static final int FQ_VEGA               = 55;
    private static final int FQ_VOLATILITY         = 56;

    /**
     * Codes 63 to 65 (AX, BX, LX) give a bare exchange character. getComparableAt has no sort key
     * for them, so they compare as N/A.
     */
    private static final int FQ_MARKET_CAP         = 57;
    private static final int FQ_COVERED_RETURN     = 59;
    private static final int FQ_PROB_ITM           = 60;
    private static final int FQ_PROB_OTM           = 61;
    private static final int FQ_PROB_OF_TOUCHING   = 62;
    private static final int FQ_AX                 = 63;
    private static final int FQ_BX                 = 64;
    private static final int FQ_LX                 = 65;
    private static final int FQ_VOLATILITY_INDEX   = 66;

    /**
     * Volatility comparison codes, formatted with FormattedValue.getVolatility. No NaN guard is
     * applied here.
     */
    private static final int FQ_FRONT_VOLATILITY   = 67;
    private static final int FQ_BACK_VOLATILITY    = 68;
    private static final int FQ_VOLATILITY_DIFFERENCE = 69;

    private static final int FQ_WEIGHTED_BACK_VOLATILITY = 70;
    /**
     * The nine send-to-group codes must stay consecutive. Several switches map a code to a group
     * index with (code - SEND_TO_GROUP_1) + 1, so SEND_TO_GROUP_3 (73) gives 73 - 71 + 1 = 3, the
     * same number passed to addSendToGroupColumn.
     */
    private static final int SEND_TO_GROUP_1 = 71;
    private static final int SEND_TO_GROUP_2 = 72;
    private static final int SEND_TO_GROUP_3 = 73;
    private static final int SEND_TO_GROUP_4 = 74;
    private static final int SEND_TO_GROUP_5 = 75;
    private static final int SEND_TO_GROUP_6 = 76;
    private static final int SEND_TO_GROUP_7 = 77;
    private static final int SEND_TO_GROUP_8 = 78;
    private static final int SEND_TO_GROUP_9 = 79;

    /**
     * Ratio and index codes, formatted with three decimals (DOUBLE3) and with no NaN check in
     * getValueAt.
     */
    private static final int FQ_PUT_CALL_RATIO     = 80;
    private static final int FQ_CALL_VOLUME_INDEX  = 81;
    private static final int FQ_PUT_VOLUME_INDEX   = 82;
    private static final int FQ_OPTION_VOLUME_INDEX = 83;
    private static final int FQ_ACTIVE_FUTURE_WARNING = 84;

    /**
     * ROR and ROC need a template order on the entity. tryAdjustTemplateOrder builds one before
     * either value is read.
     */
    private static final int FQ_VWAP               = 85;
    private static final int FQ_ROR                = 86;
    private static final int FQ_ROC                = 87;

    /**
     * Borrow codes resolve through the current account's clearing firm and a view strategy, not
     * through the quote.
     */
    private static final int FQ_BORROW_STATUS      = 88;
    private static final int FQ_MAX_COVERED_RETURN = 89;
    private static final int FQ_STRENGTH_VALUE     = 90;

    /**
     * Expected-move codes, all formatted with DoubleFormat.ABSOLUTE_QUANTITY.
     */
    private static final int FQ_FRONT_EXPECTED_MOVE      = 91;
    private static final int FQ_BACK_EXPECTED_MOVE       = 92;
    private static final int FQ_EXPECTED_MOVE_DIFFERENCE = 93;
    private static final int FQ_MARKET_MAKER_MOVE        = 94;

    private static final int FQ_QUOTE_TREND        = 95;
    private static final int FQ_MT_NEWS            = 96;
    private static final int FQ_FOREX_PAIR         = 97;

    /**
     * Codes 101 to 107 are the portfolio codes. Their values are summed from the current account's
     * balances through getSeparate and a CalcMethod, not read from the quote.
     */
    private static final int FQ_MARK_CHANGE          = 98;
    private static final int FQ_MARK_PERCENT_CHANGE  = 99;
    private static final int FQ_STOCK_BETA           = 100;
    private static final int POSITION_QTY            = 101;
    private static final int AVERAGE_TRADE_PRICE     = 102;
    private static final int POSITION_NET_LIQ        = 103;
    private static final int P_L_OPEN                = 104;
    private static final int P_L_DAY                 = 105;
    private static final int P_L_YTD                 = 106;
    private static final int P_L_PERCENT             = 107;
    private static final int FQ_NOTES                = 108;
    private static final int FQ_EXPIRATION_DAY       = 109;
    private static final int FQ_PERCENT_IN_THE_MONEY = 110;
    private static final int FQ_PERCENT_OUT_THE_MONEY = 111;
    private static final int FQ_MARK_PERCENT_UNDERLYING = 112;
    private static final int FQ_EPR_LOWER = 113;
    private static final int FQ_EPR_UPPER = 114;
    private static final int FQ_INITIAL_MARGIN = 115;
    /**
     * Social metric codes read fqe.getSocialMetrics(). They are colored by trend, not by quote
     * ticks, because their columns carry ColumnCategory.SOCIAL_METRICS.
     */
    private static final int FQ_SM_HOUR_TO_WEEK_RATIO = 116;
    private static final int FQ_SM_DAY_TO_WEEK_RATIO = 117;
    private static final int FQ_SM_DAY_TO_EIGHT_WEEKS_RATIO = 118;
    private static final int FQ_SM_WEEK_TO_EIGHT_WEEKS_RATIO = 119;
    private static final int FQ_SM_AVERAGE_MENTIONS_PER_HOUR = 120;
    private static final int FQ_SM_LAST_HOUR_MENTIONS = 121;
    private static final int FQ_SM_LAST_DAY_MENTIONS = 122;
    private static final int FQ_BORROW_RATE = 123;
    /**
     * Cost codes share getCostDetails. FQ_COST gives the per-unit cost and FQ_TOTAL_COST gives
     * that cost times the summed open quantity.
     */
    private static final int FQ_COST = 124;
    private static final int FQ_TOTAL_COST = 125;

    /**
     * Base of the custom quote code range. A key with index i gets code 126 + i, and isCustomQuote
     * accepts 126 through 225, so index 5 gives code 131.
     */
    private static final int CUSTOM_QUOTE_1 = 126;

    /**
     * Minimum width applied to every column in setupTableColumn and used as the width of the empty
     * filler column.
     */
    private static final int MIN_COLUMN_WIDTH = 20;

    /**
     * Returned when skipCalculate suppresses a value, and by every portfolio getter when
     * getSeparate throws.
     */
    private static final String DASH = "-";

    /**
     * Registry of every column, keyed by internal name. It must be declared before any static
     * addColumn call, because static initializers run in text order and an earlier call would meet
     * a null map. A later put under the same name replaces the earlier column.
     */
    private static final TosColumnMap<TosEntityColumn<FullQuoteEntity>> COLUMN_MAP = new TosColumnMap<TosEntityColumn<FullQuoteEntity>>();

    /**
     * Assigned only in the static block from COLUMN_MAP.get("FastBeta"). It stays null if no
     * column with that name was put into the map by then.
     */
    public static final TosEntityColumn<FullQuoteEntity> FAST_BETA_COLUMN;

    /**
     * One renderer instance shared by every strength-meter column in every table.
     */
    private final static StrengthColumnRenderer STRENGTH_COLUMN_RENDERER =
            UIName.set(new StrengthColumnRenderer(), "FullQuoteColumn.10");

    /**
     * Shared cell renderer for the MT news column. Each cell value is the single icon from
     * getMTNewsIcon.
     */
    private final static TableCellRenderer MT_NEWS_COLUMN_RENDERER = UIName.set(new
            IconTextTooltipRenderer(), "FullQuoteColumn.15");

    /**
     * Tooltip text attached to the shared MT news icon.
     */
    private static final String MT_NEWS_CLICK_FOR_STORY = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MTNewsClickForStory",
                    "Click for story");

    /**
     * Internal names of custom quote keys whose index is above 18, collected by
     * addCustomQuoteColumn. The TreeSet keeps them unique and sorted, so repeated registration of
     * one key lists it once.
     */
    private static final SortedSet<String> notPredefinedCustomQuoteColumns = new TreeSet<String>();

    /**
     * Registered under its own name before the string constants below are set. This is fine
     * because the ArrowColumn constructor receives only a boolean from this class.
     */
    public static final ArrowColumn<FullQuoteEntity> ARROW_COLUMN = addColumn(new ArrowColumn<>(false));

    /**
     * Each LocalizerHook lookup runs once at class load, with a key and an English fallback. These
     * four letters are what FQ_DIV_FREQ shows for frequencies 1, 2, 4 and 12.
     */
    private static final String ANNUAL_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AnnualShort", "A");
    private static final String SEMIANNUAL_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SemiAnnualShort", "S");
    private static final String QUATERLY_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.QuaterlyShort", "Q");
    private static final String MONTHLY_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MonthlyShort", "M");
    /**
     * Format pattern for send-to-group GUI names: %1$d takes the group number and %2$s takes that
     * group's name from SymbolProperty.GROUPS.
     */
    private static final String SEND_TO_GROUP = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SendToGroupPattern", "Send to [%1$d] %2$s");
    /**
     * Column header strings must be declared above the column constants that use them. A column
     * field moved above its string would be built with a null header, because static fields
     * initialize in text order.
     */
    private static final String BETA = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Beta", "Beta");
    private static final String MARK = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Mark", "Mark");
    private static final String INTRINSIC = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Intrinsic", "Intrinsic");
    private static final String EXTRINSIC = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Extrinsic", "Extrinsic");
    private static final String THEO_PRICE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.TheoPrice", "Theo Price");
    private static final String LAST = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Last", "Last");
    private static final String LAST_X = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.LastX", "Last X");
    private static final String LAST_SIZE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.LastSize", "Last Size");
    private static final String NET_CHNG = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.NetChng", "Net Chng");
    private static final String NET_CHANGE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.NetChange", "Net Change");
    private static final String BID_X = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.BidX", "Bid X");
    /**
     * Short form used as the header. The long BID_SIZE is passed as the GUI name, and the same
     * short/long split applies to the other pairs below.
     */
    private static final String BID_SIZE_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.BidSizeShort", "BS");
    private static final String BID_SIZE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.BidSize", "Bid Size");
    private static final String ASK_X = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AskX", "Ask X");
    private static final String ASK_SIZE_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AskSizeShort", "AS");
    private static final String ASK_SIZE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AskSize", "Ask Size");
    private static final String VOLUME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Volume", "Volume");
    private static final String OPEN_INT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.OpenInterestShort", "Open.Int");
    private static final String OPEN_INTEREST = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.OpenInterest", "Open Interest");
    private static final String YESTERDAY_CLOSE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.YesterdayClose", "Yesterday Close");
    private static final String HIGH_52 = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.High52", "52High");
    private static final String HIGH_52_WEEK = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.High52Week", "52 week High");
    private static final String LOW_52 = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Low52", "52Low");
    private static final String LOW_52_WEEK = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Low52Week", "52 week Low");
    private static final String YIELD = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Yield", "Yield");
    private static final String PE_COL = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PE", "PE");
    private static final String EARN_PER_SHARE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.EarnPerShare", "EPS");
    private static final String DIV_AMOUNT_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.DivAmountShort", "Div");
    private static final String DIV_AMOUNT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.DivAmount", "Div. Amount");
    private static final String DIV_FREQ = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.DivFreq", "Div.Freq");
    private static final String DIV_FREQUENCY = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.DivFrequency", "Div. Frequency");
    private static final String EX_DIV_DATE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ExDivDate", "Ex Div.Date");
    private static final String COV_RETURN = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.CovReturn", "Cov Return");
    private static final String COVERED_RETURN = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.CoveredReturn", "Covered Return");
    private static final String MAX_COV_RETURN = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MaxCovReturn", "Max Cov Return");
    private static final String MAX_COVERED_RETURN = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MaxCoveredReturn", "Max Covered Return");
    private static final String PROB_ITM = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ProbItm", "Prob.ITM");
    private static final String PROBABILITY_ITM = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ProbabilityItm", "Probability ITM");
    private static final String PROB_OTM = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ProbOtm", "Prob.OTM");
    private static final String PROBABILITY_OTM = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ProbabilityOtm", "Probability OTM");
    private static final String PROB_TOUCH = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ProbTouch", "Prob.Touch");
    private static final String PROBABILITY_OF_TOUCHING = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ProbabilityOfTouching", "Probability of Touching");
    private static final String SHARES = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Shares", "Shares");
    private static final String MARKET_CAP = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarketCap", "Market Cap");
    private static final String MARKET_CAP_MILLIONS = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarketCapMillions", "Market Cap, $M");
    private static final String PERCENT_CHANGE_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PercentChangeShort", "%Change");
    private static final String PERCENT_CHANGE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PercentChange", "% Change");
    private static final String MARK_CHANGE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarkChange", "Mark Change");
    private static final String MARK_PERCENT_CHANGE_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarkPercentChangeShort", "Mark %Change");
    private static final String MARK_PERCENT_CHANGE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarkPercentChange", "Mark % Change");
    private static final String SIZE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Size", "Size");
    private static final String SIZE_BID_X_ASK = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SizeBidXAsk", "Size (Bid x Ask)");
    private static final String EXPIRATION_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ExpirationShort", "Exp");
    private static final String EXPIRATION = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Expiration", "Expiration");
    private static final String STRIKE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Strike", "Strike");
    private static final String DELTA = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Delta", "Delta");
    private static final String GAMMA = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Gamma", "Gamma");
    private static final String THETA = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Theta", "Theta");
    private static final String RHO = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Rho", "Rho");
    private static final String VEGA = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Vega", "Vega");
    private static final String IMPL_VOL = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ImplVol", "Impl Vol");
    private static final String VOL_INDEX = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.VolIndex", "Vol Index");
    private static final String FRONT_VOL = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.FrontVol", "Front Vol");
    private static final String BACK_VOL = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.BackVol", "Back Vol");
    private static final String VOL_DIFF = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.VolDiff", "Vol Diff");
    private static final String WEIGHTED_BACK_VOL = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.WeightedBackVol", "Weighted Back Vol");
    private static final String FRONT_EXPECTED_MOVE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.FrontExpectedMove", "Front Expected Move");
    private static final String BACK_EXPECTED_MOVE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.BackExpectedMove", "Back Expected Move");
    private static final String EXPECTED_MOVE_DIFF = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ExpectedMoveDiff", "Expected Move Diff");
    private static final String MARKET_MAKER_MOVE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarketMakerMove", "Market Maker Move");
    private static final String NOTES = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Notes", "Notes");
    private static final String PUT_CALL_RATIO_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PutCallRatioShort", "P/C Ratio");
    private static final String PUT_CALL_RATIO = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PutCallRatio", "Put/Call Ratio");
    private static final String CALL_SIZZLE_INDEX = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.CallSizzleIndex", "Call Sizzle Index");
    private static final String PUT_SIZZLE_INDEX = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PutSizzleIndex", "Put Sizzle Index");
    private static final String SIZZLE_INDEX = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SizzleIndex", "Sizzle Index");
    private static final String RETURN_ON_RISK_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ReturnOnRiskShort", "ROR");
    private static final String RETURN_ON_RISK = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ReturnOnRisk", "Return on Risk");
    private static final String RETURN_ON_CAPITAL_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ReturnOnCapitalShort", "ROC");
    private static final String RETURN_ON_CAPITAL = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ReturnOnCapital", "Return on Capital");
    private static final String HTB_TO_ETB = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.HtbToEtb", "HTB/ETB");
    /**
     * Used as both header and GUI name of HTB_RATE_COLUMN, whose text comes from the borrow view
     * strategy.
     */
    private static final String HTB_RATE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.HtbRate", "Short Sale Borrowing Rate(%)");
    private static final String QUOTE_TREND = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.QuoteTrend", "Quote Trend");
    private static final String MIDNIGHT_TRADER_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MidnightTraderShort", "MT");
    private static final String MIDNIGHT_TRADER_NEWS = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MidnightTraderNews", "Midnight Trader News");
    private static final String FX_PAIR = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.FxPair", "FX Pair");
    /**
     * Public so other code can show the same name. It is also the tooltip of
     * STRENGTH_HEADER_RENDERER.
     */
    public static final String STRENGTH_METER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.StrengthMeter", "Strength Meter");
    private static final String AVG_PRICE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AvgPrice", "Avg Price");
    private static final String AVERAGE_TRADE_PRICE_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AverageTradePrice", "Average Trade Price");
    private static final String POS_QTY = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PosQty", "Pos Qty");
    private static final String POSITION_QTY_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PositionQtyName", "Position QTY");
    private static final String NET_LIQ = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.NetLiq", "Net Liq");
    private static final String POSITION_NET_LIQ_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PositionNetLiq", "Position Net Liq");
    private static final String PL_OPEN = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PlOpen", "P/L Open");
    private static final String PL_DAY = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PLDay", "P/L Day");
    private static final String PL_YEAR = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PLYear", "P/L Year");
    private static final String PL_PERCENT_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PLPercentShort", "P/L %");
    private static final String PL_PERCENT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PlPercent", "P/L Percent");
    private static final String PERCENT_IN_THE_MONEY = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PercentInTheMoney", "% In The Money");
    private static final String PERCENT_OUT_OF_THE_MONEY = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PercentOutOfTheMoney", "% Out Of The Money");
    private static final String MARK_OF_UNDERLYING_VALUE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.MarkOfUnderlyingValue", "Mark % of underlying value");
    private static final String EPR_LOWER_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.EPRLower", "EPR Lower");
    private static final String EPR_UPPER_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.EPRUpper", "EPR Upper");
    private static final String INITIAL_MARGIN_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.InitialMargin", "Initial Margin");
    /**
     * The three borrow labels returned by getBorrowStatus. HARD_TO_BORROW is also compared against
     * the cell value in getRendererColorSchemeGetter to pick the down color.
     */
    private static final String NOT_BORROW_STATUS = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.NotBorrowStatus", "NTB");
    private static final String HARD_TO_BORROW = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.HardToBorrow", "HTB");
    private static final String EASY_TO_BORROW = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.EasyToBorrow", "ETB");
    /**
     * Headers and link names for the two cells that each price-with-exchange column produces in
     * exportHeader and export.
     */
    private static final String LAST_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.LastHeader", "LAST");
    private static final String LX_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Lx", "LX");
    private static final String BX_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Bx", "BX");
    private static final String AX_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Ax", "AX");
    private static final String BID_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.BidHeader", "BID");
    private static final String ASK_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.AskHeader", "ASK");
    private static final String POSITION_WARNING = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.PositionWarning", "Position Warning");
    private static final String ORDER_WARNING = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.OrderWarning", "Order Warning");
    private static final String ACTIVE_FUTURE_WARINIG = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ActiveFutureWarinig", "Active Future Warinig");
    private static final String POSITION = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Position", "Position");
    private static final String EXCHANGE = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Exchange", "Exchange");
    private static final String EXCHANGE_SHORT = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.ExchangeShort", "Ex");
    private static final String COST = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.Cost", "Cost");
    private static final String TOTAL_COST = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.TotalCost", "Total Cost");
    /**
     * Social metric columns each have a short header and a longer GUI name, passed in that order
     * to addColumn.
     */
    private static final String SM_HOUR_TO_WEEK_RATIO_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMHourToWeekRatioHeader", "1h/168h Social Activity Ratio");
    private static final String SM_HOUR_TO_WEEK_RATIO_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMHourToWeekRatioName", "Social Activity Ratio (last/avg hour)");
    private static final String SM_DAY_TO_WEEK_RATIO_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMDayToWeekRatioHeader", "24h/168h Social Activity Ratio");
    private static final String SM_DAY_TO_WEEK_RATIO_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMDayToWeekRatioName", "Social Activity Ratio (avg hour day/week)");
    private static final String SM_DAY_TO_EIGHT_WEEKS_RATIO_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMDayToEightWeeksRatioHeader", "24h/56d Social Activity Ratio");
    private static final String SM_DAY_TO_EIGHT_WEEKS_RATIO_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMDayToEightWeeksRatioName", "Social Activity Ratio (last/avg day)");
    private static final String SM_WEEK_TO_EIGHT_WEEKS_RATIO_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMWeekToEightWeeksRatioHeader", "168h/56d Social Activity Ratio");
    private static final String SM_WEEK_TO_EIGHT_WEEKS_RATIO_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMWeekToEightWeeksRatioName", "Social Activity Ratio (last/avg week)");
    private static final String SM_AVERAGE_MENTIONS_PER_HOUR_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMAverageMentionsPerHourHeader", "168h_mavg Mentions Count");
    private static final String SM_AVERAGE_MENTIONS_PER_HOUR_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMAverageMentionsPerHourName", "Social Mentions Count (avg hour)");
    private static final String SM_LAST_HOUR_MENTIONS_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMLastHourMentionsHeader", "1h_count Mentions Count");
    private static final String SM_LAST_HOUR_MENTIONS_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMLastHourMentionsName", "Social Mentions Count (last hour)");
    private static final String SM_LAST_DAY_MENTIONS_HEADER = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMLastDayMentionsHeader", "1d_count Mentions Count");
    private static final String SM_LAST_DAY_MENTIONS_NAME = LocalizerHook
            .getString_u("userbase.columns.FullQuoteColumn.SMLastDayMentionsName", "Social Mentions Count (last day)");

    /**
     * Stores the complexity under this column's name in a shared cache, so any two columns with
     * the same name share one entry.
     */
    public void setColumnComplexity(ComplexityType type) {
        ColumnComplexityCache.cacheColumnComplexity(getName(), type);
    }

    /**
     * Read through a method reference by the custom-quote header renderer, and by getToolTipText
     * to decide on the complexity message.
     */
    public ComplexityType getColumnComplexity() {
        return ColumnComplexityCache.getColumnComplexity(getName());
    }

    /**
     * Context captured by init. It stays null during class initialization, so the predefined
     * custom quote columns built in the static block always take the key's default GUI name.
     */
    private static ContextDescriptor rootCd;

    /**
     * Must be called once a root context exists, and after class loading, because it writes into
     * the map that the static block filled. It stores cd, adds the fake script columns, then
     * attaches a PublicScriptAgent so that custom-column scripts become columns. Each acceptor
     * passed here is told about every script column created afterwards.
     */
    public static void init(ContextDescriptor cd, DecoratedFullQuoteColumnAcceptor... decoratedAcceptors) {
        rootCd = cd;

        // The fake entries can later be replaced by publicScriptsChanged, which puts every script
        // unconditionally. publicScriptUpdated skips any name already in the map, including these.
        COLUMN_MAP.putAll(FakeThinkscriptEntityColumn.getFakeThinkscriptColumn(cd));

        PublicScriptAgent publicScriptAgent = new PublicScriptAgent(cd, PublicScript.ScriptType.CUSTOM_COLUMN);
        publicScriptAgent.setListener(new PublicScriptListener() {
            @Override
            public void publicScriptUpdated(PublicScript publicScript) {
                // Only a name not yet in the map produces a column. An update to a known script
                // keeps the existing column object and does not notify the acceptors again.
                if (!COLUMN_MAP.containsKey(publicScript.getName())) {
                    addScriptColumn(publicScript.getName());
                }
            }

            @Override
            public void publicScriptsChanged(Map<String, PublicScript> publicScripts) {
                // A bulk change re-creates a column for every script, replacing any entry of the
                // same name and notifying the acceptors once per script, unchanged scripts
                // included.
                for (PublicScript script : publicScripts.values()) {
                    addScriptColumn(script.getName());
                }
            }

            private void addScriptColumn(String name) {
                // Built against the cd captured by init, not against whatever context is current
                // when the callback fires.
                TosEntityColumn<FullQuoteEntity> column = ThinkscriptEntityColumn.getThinkscriptColumn(cd, name);
                COLUMN_MAP.put(name, column);
                // With no acceptors passed to init, only the map is updated.
                for (DecoratedFullQuoteColumnAcceptor acceptor : decoratedAcceptors) {
                    acceptor.addDecoratedFullQuoteColumn(column);
                }
            }
        });
    }

    /**
     * Public internal names that match the identity strings passed to the matching addColumn calls
     * below, so callers can look these columns up in getColumns.
     */
    @NonNls
    public static final String MARK_COLUMN_NAME        = "MARK";
    @NonNls
    public static final String AVERAGE_TRADE_PRICE_COLUMN_NAME   = "AV_TRADE_PRICE";
    @NonNls
    public static final String POSITION_QTY_COLUMN_NAME          = "POSITION_QTY";
    @NonNls
    public static final String POSITION_NET_LIQ_COLUMN_NAME          = "POSITION_N_L";
    @NonNls
    public static final String PL_OPEN_COLUMN_NAME          = "P_L_OPEN";
    @NonNls
    public static final String PL_DAY_COLUMN_NAME          = "P_L_DAY";
    @NonNls
    public static final String PL_YEAR_COLUMN_NAME          = "P_L_YTD";
    @NonNls
    public static final String PL_PERCENT_COLUMN_NAME          = "P_L_PERCENT";
    @NonNls
    public static final String COST_COLUMN_NAME                = "COST";
    @NonNls
    public static final String TOTAL_COST_COLUMN_NAME          = "TOTAL_COST";

    /**
     * Shares the BETA header with BETA_COLUMN. setupTableColumn wraps its header in a
     * FastBetaHeaderRenderer that uses the non-fast icon.
     */
    public static final TosEntityColumn<FullQuoteEntity> STOCK_BETA_COLUMN = addColumn(BETA, BETA, "STOCK_BETA",
            FQ_STOCK_BETA, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    /**
     * Arguments in order: short header, GUI name, internal name (the map key), column code,
     * alignment, comparable flag, category. Every addColumn call below follows the same shape.
     */
    public static final FullQuoteColumn SYMBOL_COLUMN = addColumn(Labels.SYMBOL,
            Labels.SYMBOL, /*full_quote_instance*/ "SYMBOL", FQ_SYMBOL, JLabel.LEFT, true, ColumnCategory.QUOTE_BASIC);
    public static final FullQuoteColumn MARK_COLUMN = addColumn(MARK, MARK, MARK_COLUMN_NAME, FQ_MARK,
            JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn INTRINSIC_COLUMN = addColumn(INTRINSIC, INTRINSIC,
            /*full_quote_instance*/ "INTRINSIC", FQ_INTRINSIC, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn EXTRINSIC_COLUMN = addColumn(EXTRINSIC, EXTRINSIC,
            /*full_quote_instance*/ "EXTRINSIC", FQ_EXTRINSIC, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn THEO_PRICE_COLUMN = addColumn(THEO_PRICE, THEO_PRICE,
            /*full_quote_instance*/ "THEO_PRICE", FQ_THEO_PRICE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    /**
     * LAST, BID and ASK pass isBidAskLast = true to getQuoteValue. OPEN, CLOSE, HIGH and LOW use
     * the overload that passes false.
     */
    public static final FullQuoteColumn LAST_COLUMN = addColumn(LAST, LAST,
            /*full_quote_instance*/ "LAST", FQ_LAST, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * Shows price and exchange together through PriceXColumnRenderer and exports as two cells,
     * LAST and LX. BIDX and ASKX work the same way.
     */
    public static final FullQuoteColumn LASTX_COLUMN = addColumn(LAST_X, LAST_X,
            /*full_quote_instance*/ "LASTX", FQ_LAST_EXCHANGE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn LAST_SIZE_COLUMN = addColumn(LAST_SIZE, LAST_SIZE,
            /*full_quote_instance*/ "LAST_SIZE", FQ_LAST_SIZE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn NET_CHANGE_COLUMN = addColumn(NET_CHNG, NET_CHANGE,
            /*full_quote_instance*/ "NET_CHANGE", FQ_NET_CHANGE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn BID_COLUMN =
            addColumn(Market.BID, Market.BID, /*full_quote_instance*/ "BID", FQ_BID, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn BIDX_COLUMN = addColumn(BID_X, BID_X,
            /*full_quote_instance*/ "BIDX", FQ_BID_EXCHANGE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * Header is the short BS and GUI name the long Bid Size. It sorts on the raw size, while
     * BID_COLUMN sorts on price with size as tiebreak.
     */
    public static final FullQuoteColumn BID_SIZE_COLUMN = addColumn(BID_SIZE_SHORT, BID_SIZE,
            /*full_quote_instance*/ "BID_SIZE", FQ_BID_SIZE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn ASK_COLUMN =
            addColumn(Market.ASK, Market.ASK, /*full_quote_instance*/ "ASK", FQ_ASK, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn ASKX_COLUMN = addColumn(ASK_X, ASK_X,
            /*full_quote_instance*/ "ASKX", FQ_ASK_EXCHANGE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn ASK_SIZE_COLUMN = addColumn(ASK_SIZE_SHORT, ASK_SIZE,
            /*full_quote_instance*/ "ASK_SIZE", FQ_ASK_SIZE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn VOLUME_COLUMN = addColumn(VOLUME, VOLUME,
            /*full_quote_instance*/ "VOLUME", FQ_VOLUME, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn OPEN_INTEREST_COLUMN = addColumn(OPEN_INT, OPEN_INTEREST,
            /*full_quote_instance*/ "OPEN_INT", FQ_OPEN_INTEREST, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn OPEN_COLUMN = addColumn(Market.OPEN, Market.OPEN,
            /*full_quote_instance*/ "OPEN", FQ_OPEN, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * The short header reads Close and the GUI name reads Yesterday Close. The value comes from
     * fq.getYesterdayClose.
     */
    public static final FullQuoteColumn CLOSE_COLUMN = addColumn(Market.CLOSE, YESTERDAY_CLOSE,
            /*full_quote_instance*/ "CLOSE", FQ_YESTERDAY_CLOSE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn HIGH_COLUMN = addColumn(Market.HIGH, Market.HIGH,
            /*full_quote_instance*/ "HIGH", FQ_HIGH, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn LOW_COLUMN = addColumn(Market.LOW, Market.LOW, /*full_quote_instance*/ "LOW",
            FQ_LOW, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn _52HIGH_COLUMN = addColumn(HIGH_52, HIGH_52_WEEK, /*full_quote_instance*/ "52HIGH",
            FQ_52HIGH, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn _52LOW_COLUMN = addColumn(LOW_52, LOW_52_WEEK, /*full_quote_instance*/ "52LOW",
            FQ_52LOW, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn YIELD_COLUMN = addColumn(YIELD, YIELD, /*full_quote_instance*/ "YIELD",
            FQ_YIELD, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    public static final FullQuoteColumn PE_COLUMN = addColumn(PE_COL, PE_COL, /*full_quote_instance*/ "PE",
            FQ_PE, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    public static final FullQuoteColumn EPS_COLUMN = addColumn(EARN_PER_SHARE, EARN_PER_SHARE,
            /*full_quote_instance*/ "NAME", FQ_EPS, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn DIV_COLUMN = addColumn(DIV_AMOUNT_SHORT, DIV_AMOUNT,
            /*full_quote_instance*/ "DIV", FQ_DIV_AMOUNT, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    public static final FullQuoteColumn DIV_FREQ_COLUMN = addColumn(DIV_FREQ, DIV_FREQUENCY,
            /*full_quote_instance*/ "DIV_FREQ", FQ_DIV_FREQ, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    public static final FullQuoteColumn EX_DIV_DATE_COLUMN = addColumn(EX_DIV_DATE, EX_DIV_DATE,
            /*full_quote_instance*/ "EX_DIV_DATE", FQ_DIV_DATE, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    public static final FullQuoteColumn BETA_COLUMN = addColumn(BETA, BETA,
            /*full_quote_instance*/ "BETA", FQ_BETA, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn COVERED_RETURN_COLUMN = addColumn(COV_RETURN, COVERED_RETURN,
            /*full_quote_instance*/ "COVERED_RETURN", FQ_COVERED_RETURN, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn MAX_COVERED_RETURN_COLUMN = addColumn(MAX_COV_RETURN, MAX_COVERED_RETURN,
            /*full_quote_instance*/ "MAX_COVERED_RETURN", FQ_MAX_COVERED_RETURN, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn PROB_OF_EXPIRING_COLUMN = addColumn(PROB_ITM, PROBABILITY_ITM,
            /*full_quote_instance*/ "PROB_OF_EXPIRING", FQ_PROB_ITM, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn PROB_OTM_COLUMN = addColumn(PROB_OTM, PROBABILITY_OTM,
            /*full_quote_instance*/ "PROB_OTM", FQ_PROB_OTM, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn PROB_OF_TOUCHING_COLUMN = addColumn(PROB_TOUCH, PROBABILITY_OF_TOUCHING,
            /*full_quote_instance*/ "PROB_OF_TOUCHING", FQ_PROB_OF_TOUCHING, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    /**
     * Icon-only column with an empty header and no comparable flag. Its cell is the position-side
     * icon from TradingIconsCentral.
     */
    public static final FullQuoteColumn POS_WARNING_COLUMN = addColumn("", POSITION_WARNING,
            /*full_quote_instance*/ "POS_WARNING", FQ_POS_WARNING, JLabel.RIGHT, false, ColumnCategory.BASIC);

    public static final FullQuoteColumn ORD_WARNING_COLUMN = addColumn("", ORDER_WARNING,
            /*full_quote_instance*/ "ORD_WARNING", FQ_ORD_WARNING, JLabel.LEFT, false, ColumnCategory.BASIC);

    /**
     * Shows the active-warning icon only when the entity is an active future, and blank otherwise.
     */
    public static final FullQuoteColumn ACT_WARNING_COLUMN = addColumn("", ACTIVE_FUTURE_WARINIG,
            /*full_quote_instance*/ "ACT_WARNING", FQ_ACTIVE_FUTURE_WARNING, JLabel.LEFT, true, ColumnCategory.BASIC);

    /**
     * Backed by FQ_BALANCE. A zero balance shows as a blank cell, not 0.
     */
    public static final FullQuoteColumn POSITION_COLUMN = addColumn(POSITION, POSITION,
            /*full_quote_instance*/ "POSITION", FQ_BALANCE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn EXCHANGE_COLUMN = addColumn(EXCHANGE_SHORT, EXCHANGE,
            /*full_quote_instance*/ "EXCHANGE", FQ_EXCHANGE, JLabel.LEFT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn AX_COLUMN = addColumn(AX_HEADER, AX_HEADER, /*full_quote_instance*/ "AX",
            FQ_AX, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn BX_COLUMN = addColumn(BX_HEADER, BX_HEADER, /*full_quote_instance*/ "BX",
            FQ_BX, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn LX_COLUMN = addColumn(LX_HEADER, LX_HEADER, /*full_quote_instance*/ "LX",
            FQ_LX, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn DESCRIPTION_COLUMN = addColumn(Labels.DESCRIPTION, Labels.DESCRIPTION,
            /*full_quote_instance*/ "DESCRIPTION", FQ_DESCRIPTION, JLabel.LEFT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn SHARES_COLUMN = addColumn(SHARES, SHARES,
            /*full_quote_instance*/ "SHARES", FQ_SHARES, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * Header Market Cap, GUI name with millions. The raw value is formatted with
     * DoubleFormat.MARKET_CAP.
     */
    public static final FullQuoteColumn MARKET_CAP_COLUMN = addColumn(MARKET_CAP, MARKET_CAP_MILLIONS,
            /*full_quote_instance*/ "MARKET_CAP", FQ_MARKET_CAP, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn PERCENT_CHANGE_COLUMN = addColumn(PERCENT_CHANGE_SHORT, PERCENT_CHANGE,
            /*full_quote_instance*/ "PERCENT_CHANGE", FQ_PERCENT_CHANGE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn MARK_CHANGE_COLUMN = addColumn(MARK_CHANGE, MARK_CHANGE,
            /*full_quote_instance*/ "MARK_CHANGE", FQ_MARK_CHANGE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn MARK_PERCENT_CHANGE_COLUMN = addColumn(MARK_PERCENT_CHANGE_SHORT,
            MARK_PERCENT_CHANGE, /*full_quote_instance*/ "MARK_PERCENT_CHANGE", FQ_MARK_PERCENT_CHANGE, JLabel.RIGHT,
            true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn BA_SIZE_COLUMN = addColumn(SIZE, SIZE_BID_X_ASK,
            /*full_quote_instance*/ "BA_SIZE", FQ_BID_ASK_SIZE, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * EXPIRATION and EXPIRATION_DAY share header and GUI name. The first shows listed months for
     * futures and the option root for future options; the second shows the expiration-day style
     * for both and never the root.
     */
    public static final FullQuoteColumn EXPIRATION_COLUMN = addColumn(EXPIRATION_SHORT, EXPIRATION,
            /*full_quote_instance*/ "EXPIRATION", FQ_EXPIRATION, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn EXPIRATION_DAY_COLUMN = addColumn(EXPIRATION_SHORT, EXPIRATION,
            /*full_quote_instance*/ "EXPIRATION_DAY", FQ_EXPIRATION_DAY, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn STRIKE_COLUMN = addColumn(STRIKE, STRIKE,
            /*full_quote_instance*/ "STRIKE", FQ_STRIKE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn DELTA_COLUMN = addColumn(DELTA, DELTA,
            /*full_quote_instance*/ "DELTA", FQ_DELTA, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn GAMMA_COLUMN = addColumn(GAMMA, GAMMA,
            /*full_quote_instance*/ "GAMMA", FQ_GAMMA, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn THETA_COLUMN = addColumn(THETA, THETA,
            /*full_quote_instance*/ "THETA", FQ_THETA, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn RHO_COLUMN = addColumn(RHO, RHO,
            /*full_quote_instance*/ "RHO", FQ_RHO, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn VEGA_COLUMN = addColumn(VEGA, VEGA,
            /*full_quote_instance*/ "VEGA", FQ_VEGA, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn VOLATILITY_COLUMN = addColumn(IMPL_VOL, IMPL_VOL,
            /*full_quote_instance*/ "IMPL_VOL", FQ_VOLATILITY, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn VOL_INDEX_COLUMN = addColumn(VOL_INDEX, VOL_INDEX,
            /*full_quote_instance*/ "VOL_INDEX", FQ_VOLATILITY_INDEX, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn FRONT_VOLATILITY_COLUMN = addColumn(FRONT_VOL, FRONT_VOL,
            /*full_quote_instance*/ "FRONT_VOL", FQ_FRONT_VOLATILITY, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn BACK_VOLATILITY_COLUMN = addColumn(BACK_VOL, BACK_VOL,
            /*full_quote_instance*/ "BACK_VOL", FQ_BACK_VOLATILITY, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn VOLATILITY_DIFFERENCE_COLUMN = addColumn(VOL_DIFF, VOL_DIFF,
            /*full_quote_instance*/ "VOL_DIFF", FQ_VOLATILITY_DIFFERENCE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn WEIGHTED_BACK_VOL_COLUMN = addColumn(WEIGHTED_BACK_VOL, WEIGHTED_BACK_VOL,
            /*full_quote_instance*/ "WEIGHTED_BACK_VOL", FQ_WEIGHTED_BACK_VOLATILITY, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn FRONT_EX_MOVE_COLUMN = addColumn(FRONT_EXPECTED_MOVE, FRONT_EXPECTED_MOVE,
        /*full_quote_instance*/ "FRONT_EX_MOVE", FQ_FRONT_EXPECTED_MOVE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn BACK_EX_MOVE_COLUMN = addColumn(BACK_EXPECTED_MOVE, BACK_EXPECTED_MOVE,
            /*full_quote_instance*/ "BACK_EX_MOVE", FQ_BACK_EXPECTED_MOVE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn EX_MOVE_DIFF_COLUMN = addColumn(EXPECTED_MOVE_DIFF, EXPECTED_MOVE_DIFF,
        /*full_quote_instance*/ "EX_MOVE_DIFF", FQ_EXPECTED_MOVE_DIFFERENCE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn MRKT_MKR_MOVE_COLUMN = addColumn(MARKET_MAKER_MOVE, MARKET_MAKER_MOVE,
            /*full_quote_instance*/ "MRKT_MKR_MOVE", FQ_MARKET_MAKER_MOVE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    /**
     * Centered, not comparable, not exportable and hoverable. Its width is fixed from the font
     * size in setupTableColumn.
     */
    public static final FullQuoteColumn NOTES_COLUMN = addColumn(NOTES, UserNotesCommon.NOTES_COLUMN_GUI_NAME,
            /*full_quote_instance*/ "NOTES", FQ_NOTES, JLabel.CENTER, false, ColumnCategory.BASIC);

    public static final FullQuoteColumn PUT_CALL_RATIO_COLUMN = addColumn(PUT_CALL_RATIO_SHORT, PUT_CALL_RATIO,
            /*full_quote_instance*/ "PUT_CALL_RATIO", FQ_PUT_CALL_RATIO, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn CALL_VOLUME_INDEX_COLUMN = addColumn(CALL_SIZZLE_INDEX, CALL_SIZZLE_INDEX,
            /*full_quote_instance*/ "CALL_VOLUME_INDEX", FQ_CALL_VOLUME_INDEX, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn PUT_VOLUME_INDEX_COLUMN = addColumn(PUT_SIZZLE_INDEX, PUT_SIZZLE_INDEX,
            /*full_quote_instance*/ "PUT_VOLUME_INDEX", FQ_PUT_VOLUME_INDEX, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn OPTION_VOLUME_INDEX_COLUMN = addColumn(SIZZLE_INDEX, SIZZLE_INDEX,
            /*full_quote_instance*/ "OPTION_VOLUME_INDEX", FQ_OPTION_VOLUME_INDEX, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn ROR_COLUMN = addColumn(RETURN_ON_RISK_SHORT, RETURN_ON_RISK,
        /*full_quote_instance*/ "ROR", FQ_ROR, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    public static final FullQuoteColumn ROC_COLUMN = addColumn(RETURN_ON_CAPITAL_SHORT, RETURN_ON_CAPITAL,
            /*full_quote_instance*/ "ROC", FQ_ROC, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONS);

    /**
     * Text column with values NTB, HTB, ETB or empty. Hard-to-borrow cells get the down color in
     * getRendererColorSchemeGetter.
     */
    public static final FullQuoteColumn HTB_ETB_COLUMN = addColumn(HTB_TO_ETB, HTB_TO_ETB,
            /*full_quote_instance*/ "HTB_ETB", FQ_BORROW_STATUS, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    public static final FullQuoteColumn HTB_RATE_COLUMN = addColumn(HTB_RATE, HTB_RATE,
            /*full_quote_instance*/ "HTB_RATE", FQ_BORROW_RATE, JLabel.RIGHT, true, ColumnCategory.QUOTE_FUNDAMENTAL);

    /**
     * Not comparable. Its text comes from SymbolInformation through the entity's tick value
     * calculator, or N/A.
     */
    public static final FullQuoteColumn INITIAL_MARGIN_COLUMN = addColumn(INITIAL_MARGIN_NAME, INITIAL_MARGIN_NAME,
            /*full_quote_instance*/ "INITIAL_MARGIN", FQ_INITIAL_MARGIN, JLabel.RIGHT, false, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn COST_COLUMN = addColumn(COST, COST,
            /*full_quote_instance*/ "COST", FQ_COST, JLabel.RIGHT, true, ColumnCategory.BASIC);

    public static final FullQuoteColumn TOTAL_COST_COLUMN = addColumn(TOTAL_COST, TOTAL_COST,
            /*full_quote_instance*/ "TOTAL_COST", FQ_TOTAL_COST, JLabel.RIGHT, true, ColumnCategory.BASIC);

    /**
     * Each call checks the group id against SymbolProperty.GROUPS. GROUPS must hold at least ten
     * entries, or the call for group 9 throws and class initialization fails.
     */
    public static final FullQuoteColumn GROUP_1_COLUMN = addSendToGroupColumn(1, SEND_TO_GROUP_1);
    public static final FullQuoteColumn GROUP_2_COLUMN = addSendToGroupColumn(2, SEND_TO_GROUP_2);
    public static final FullQuoteColumn GROUP_3_COLUMN = addSendToGroupColumn(3, SEND_TO_GROUP_3);
    public static final FullQuoteColumn GROUP_4_COLUMN = addSendToGroupColumn(4, SEND_TO_GROUP_4);
    public static final FullQuoteColumn GROUP_5_COLUMN = addSendToGroupColumn(5, SEND_TO_GROUP_5);
    public static final FullQuoteColumn GROUP_6_COLUMN = addSendToGroupColumn(6, SEND_TO_GROUP_6);
    public static final FullQuoteColumn GROUP_7_COLUMN = addSendToGroupColumn(7, SEND_TO_GROUP_7);
    public static final FullQuoteColumn GROUP_8_COLUMN = addSendToGroupColumn(8, SEND_TO_GROUP_8);
    public static final FullQuoteColumn GROUP_9_COLUMN = addSendToGroupColumn(9, SEND_TO_GROUP_9);

    /**
     * Empty header text. The icon header renderer supplies the visual header and STRENGTH_METER as
     * its tooltip.
     */
    public static final FullQuoteColumn STRENGTH_METER_COLUMN = addColumn("", STRENGTH_METER,
        /*full_quote_instance*/ "STRENGTH_METER", FQ_STRENGTH_VALUE, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn QUOTE_TREND_COLUMN = addColumn(QUOTE_TREND, QUOTE_TREND,
            /*full_quote_instance*/ "QUOTE_TREND", FQ_QUOTE_TREND, JLabel.RIGHT, true, ColumnCategory.QUOTE_OPTIONABLE);

    /**
     * Fixed at a maximum width of 20 and not resizable. Clicking maps to the news action in
     * getActionKey.
     */
    public static final FullQuoteColumn MT_NEWS_COLUMN = addColumn(MIDNIGHT_TRADER_SHORT, MIDNIGHT_TRADER_NEWS,
            /*full_quote_instance*/ "MT_NEWS", FQ_MT_NEWS, JLabel.CENTER, true, ColumnCategory.QUOTE_OPTIONABLE);

    public static final FullQuoteColumn FX_PAIR_COLUMN = addColumn(FX_PAIR, FX_PAIR,
        /*full_quote_instance*/ "FX_PAIR", FQ_FOREX_PAIR, JLabel.LEFT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * Portfolio columns compute their values from account positions. The internal names match the
     * public *_COLUMN_NAME constants above.
     */
    public static final FullQuoteColumn PORTFOLIO_AV_TRADE_PRICE_COLUMN = addColumn(AVG_PRICE,
        AVERAGE_TRADE_PRICE_NAME, /*full_quote_instance*/ "AV_TRADE_PRICE", AVERAGE_TRADE_PRICE, JLabel.RIGHT,
        true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PORTFOLIO_PQTY_COLUMN = addColumn(POS_QTY, POSITION_QTY_NAME,
            /*full_quote_instance*/ "POSITION_QTY", POSITION_QTY, JLabel.RIGHT, true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PORTFOLIO_POS_NET_LIQ_COLUMN = addColumn(NET_LIQ, POSITION_NET_LIQ_NAME,
            /*full_quote_instance*/ "POSITION_N_L", POSITION_NET_LIQ, JLabel.RIGHT, true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PORTFOLIO_P_L_OPEN_COLUMN = addColumn(PL_OPEN, PL_OPEN,
            /*full_quote_instance*/ "P_L_OPEN", P_L_OPEN, JLabel.RIGHT, true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PORTFOLIO_P_L_DAY_COLUMN = addColumn(PL_DAY, PL_DAY,
            /*full_quote_instance*/ "P_L_DAY", P_L_DAY, JLabel.RIGHT, true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PORTFOLIO_P_L_YTD_COLUMN = addColumn(PL_YEAR, PL_YEAR,
            /*full_quote_instance*/ "P_L_YTD", P_L_YTD, JLabel.RIGHT, true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PORTFOLIO_P_L_PERCENT_COLUMN = addColumn(PL_PERCENT_SHORT, PL_PERCENT,
        /*full_quote_instance*/ "P_L_PERCENT", P_L_PERCENT, JLabel.RIGHT, true, ColumnCategory.PORTFOLIO);

    public static final FullQuoteColumn PERCENT_IN_THE_COLUMN = addColumn(PERCENT_IN_THE_MONEY, PERCENT_IN_THE_MONEY,
            /*full_quote_instance*/ "PERCENT_IN_THE_COLUMN", FQ_PERCENT_IN_THE_MONEY, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn PERCENT_OUT_THE_MONEY =  addColumn(PERCENT_OUT_OF_THE_MONEY, PERCENT_OUT_OF_THE_MONEY,
            /*full_quote_instance*/ "PERCENT_OUT_THE_MONEY", FQ_PERCENT_OUT_THE_MONEY, JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn MARK_PERCENT_UNDERLYING = addColumn(MARK_OF_UNDERLYING_VALUE,
            MARK_OF_UNDERLYING_VALUE, /*full_quote_instance*/ "MARK_PERCENT_UNDERLYING", FQ_MARK_PERCENT_UNDERLYING,
            JLabel.RIGHT, true, ColumnCategory.QUOTE_BASIC);

    /**
     * Internal name contains a space, unlike the underscore names above, so lookups in getColumns
     * must use "EPR Lower" exactly.
     */
    public static final FullQuoteColumn EPR_LOWER = addColumn(EPR_LOWER_NAME, EPR_LOWER_NAME, "EPR Lower", FQ_EPR_LOWER,
            JLabel.CENTER, true, ColumnCategory.QUOTE_BASIC);

    public static final FullQuoteColumn EPR_UPPER = addColumn(EPR_UPPER_NAME, EPR_UPPER_NAME, "EPR Upper", FQ_EPR_UPPER,
            JLabel.CENTER, true, ColumnCategory.QUOTE_BASIC);

    /**
     * SOCIAL_METRICS is the category isSocialMetric tests, which routes these columns to
     * trend-based coloring.
     */
    public static final FullQuoteColumn SM_HOUR_TO_WEEK_RATIO = addColumn(SM_HOUR_TO_WEEK_RATIO_HEADER,
            SM_HOUR_TO_WEEK_RATIO_NAME, /*full_quote_instance*/ "SM_HOUR_TO_WEEK_RATIO", FQ_SM_HOUR_TO_WEEK_RATIO,
            JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    public static final FullQuoteColumn SM_DAY_TO_WEEK_RATIO = addColumn(SM_DAY_TO_WEEK_RATIO_HEADER,
            SM_DAY_TO_WEEK_RATIO_NAME, /*full_quote_instance*/ "SM_DAY_TO_WEEK_RATIO", FQ_SM_DAY_TO_WEEK_RATIO,
            JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    public static final FullQuoteColumn SM_DAY_TO_EIGHT_WEEKS_RATIO = addColumn(SM_DAY_TO_EIGHT_WEEKS_RATIO_HEADER,
            SM_DAY_TO_EIGHT_WEEKS_RATIO_NAME, /*full_quote_instance*/ "SM_DAY_TO_EIGHT_WEEKS_RATIO",
            FQ_SM_DAY_TO_EIGHT_WEEKS_RATIO, JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    public static final FullQuoteColumn SM_WEEK_TO_EIGHT_WEEKS_RATIO = addColumn(SM_WEEK_TO_EIGHT_WEEKS_RATIO_HEADER,
            SM_WEEK_TO_EIGHT_WEEKS_RATIO_NAME, /*full_quote_instance*/ "SM_WEEK_TO_EIGHT_WEEKS_RATIO",
            FQ_SM_WEEK_TO_EIGHT_WEEKS_RATIO, JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    public static final FullQuoteColumn SM_AVERAGE_MENTIONS_PER_HOUR = addColumn(SM_AVERAGE_MENTIONS_PER_HOUR_HEADER,
            SM_AVERAGE_MENTIONS_PER_HOUR_NAME, /*full_quote_instance*/ "SM_AVERAGE_MENTIONS_PER_HOUR",
            FQ_SM_AVERAGE_MENTIONS_PER_HOUR, JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    public static final FullQuoteColumn SM_LAST_HOUR_MENTIONS = addColumn(SM_LAST_HOUR_MENTIONS_HEADER,
            SM_LAST_HOUR_MENTIONS_NAME, /*full_quote_instance*/ "SM_LAST_HOUR_MENTIONS", FQ_SM_LAST_HOUR_MENTIONS,
            JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    public static final FullQuoteColumn SM_LAST_DAY_MENTIONS = addColumn(SM_LAST_DAY_MENTIONS_HEADER,
            SM_LAST_DAY_MENTIONS_NAME, /*full_quote_instance*/ "SM_LAST_DAY_MENTIONS", FQ_SM_LAST_DAY_MENTIONS,
            JLabel.RIGHT, true, ColumnCategory.SOCIAL_METRICS);

    /**
     * Declared after the columns because it is read only in setupTableColumn, which runs when
     * tables are built, well after class initialization.
     */
    private static final IconWithTooltipHeaderRenderer STRENGTH_HEADER_RENDERER =
            UIName.set(new IconWithTooltipHeaderRenderer(TosIconFactory.getTrentBullIcon(), STRENGTH_METER),
            "FullQuoteColumn.11");

    static {
        // Filler column whose width is MIN_COLUMN_WIDTH.
        addColumn(EntityColumnUtils.createEmptyColumn(MIN_COLUMN_WIDTH));
        addColumn(new ShowPatternsColumn());
        // predefined custom quote columns
        for (int i = 0; i < 19; i++) {
            addCustomQuoteColumn(new CustomQuoteKey(i));
        }
        // Each instrument column is wrapped so it can take FullQuoteEntity rows, and registered
        // under the decorator's name.
        for (InstrumentColumn ic : InstrumentColumn.getColumns().values()) {
            TosEntityColumn<FullQuoteEntity> column = new FullQuoteInstrumentDecorator(ic);
            addColumn(column);
        }
        // Bulk additions run after the fixed columns, so any same-named entry from these maps
        // replaces a column registered earlier.
        COLUMN_MAP.putAll(ThinkscriptEntityColumn.getThinkscriptColumns());
        COLUMN_MAP.putAll(FundamentalInfoColumn.getInfoFundamentalColumns());
        COLUMN_MAP.putAll(FundamentalHistoryColumn.getHistoryFundamentalColumns());
        COLUMN_MAP.putAll(FundamentalProfileColumn.getProfileFundamentalColumns());

        // Read only after every bulk put, so a FastBeta column from any of the maps above is
        // found.
        FAST_BETA_COLUMN = COLUMN_MAP.get("FastBeta");
    }

    /**
     * Returns a fresh list copy in the set's sorted order, so callers cannot change the set.
     */
    public static List<String> getUsedNotPredefinedCustomColumns() {
        return new ArrayList<String>(notPredefinedCustomQuoteColumns);
    }

    // custom quote columns occupy 100 codes starting at CUSTOM_QUOTE_1
    private static boolean isCustomQuote(int column_code) {
        // Range check on the code: 126 and 225 are custom quotes, while 125 (FQ_TOTAL_COST) and
        // 226 are not.
        return column_code >= CUSTOM_QUOTE_1 && column_code < CUSTOM_QUOTE_1 + 100;
    }

    /**
     * Creates and registers a custom quote column for the key. Its name is the configured quote's
     * name when a root context and its quote data exist, and the key's GUI name otherwise. Both
     * sort comparators are set on the new column. Calling it again for the same key replaces the
     * map entry.
     */
    public static FullQuoteColumn addCustomQuoteColumn(CustomQuoteKey key) {
        String name = key.getGuiName();
        if (rootCd != null && CustomQuotesCentral.KEY.getValue(rootCd) != null) {
            // The configured quote is looked up by the key's index. A null result keeps the
            // default GUI name.
            CustomQuote theQuote = CustomQuotesCentral.KEY.getValue(rootCd).get(key.getIndex());
            if (theQuote != null) {
                name = theQuote.getName();
            }
        }
        // Only indexes above the 0 to 18 predefined range count as not predefined.
        if (key.getIndex() > 18) {
            notPredefinedCustomQuoteColumns.add(key.getInternalName());
        }
        // The index must stay below 100 for the code to fall inside isCustomQuote's range. Index
        // 18 gives 126 + 18 = 144.
        int code = CUSTOM_QUOTE_1 + key.getIndex();
        FullQuoteColumn column = addColumn(name, name, key.getInternalName(), code, JLabel.RIGHT, true,
                ColumnCategory.CUSTOM);
        // Two comparators over this column, one built with true and one with false, replacing any
        // comparator given to the constructor.
        column.setComparators(new TosColumnComparator<FullQuoteEntity>(column, true),
                new TosColumnComparator<FullQuoteEntity>(column, false));
        return column;
    }

    /**
     * Builds a FullQuoteColumn and registers it under its internal name in a single expression, so
     * field initializers can keep the result.
     */
    private static FullQuoteColumn addColumn(String header, String gui_name,
        @NonNls String name, int column_code, int alignment, boolean is_comparable, ColumnCategory category) {
        return addColumn(new FullQuoteColumn(header, gui_name, name, column_code, alignment, is_comparable, category));
    }

    /**
     * Builds the send-to-group column for group groupId. Its header is the digit, its GUI name
     * comes from SEND_TO_GROUP and the group's name, and its internal name is "GROUP" plus the id.
     * It is centered, not comparable and in the ACTION category.
     */
    private static FullQuoteColumn addSendToGroupColumn(int groupId, int columnCode) {
        // Index 0 of GROUPS is never used for a column, so valid ids run from 1 to GROUPS.length -
        // 1.
        if (groupId < 1 || groupId >= SymbolProperty.GROUPS.length) {
            throw new IllegalArgumentException("Invalid groupId: " + groupId);
        }
        return addColumn(String.valueOf(groupId), String.format(SEND_TO_GROUP, groupId, SymbolProperty.GROUPS[groupId].getName()),
                "GROUP" + groupId, columnCode, JLabel.CENTER, false, ColumnCategory.ACTION);
    }

    /**
     * Keeps the column's own type T, so callers such as ARROW_COLUMN keep their declared type
     * after registration.
     */
    private static <T extends TosEntityColumn<FullQuoteEntity>> T addColumn(T column) {
        COLUMN_MAP.put(column.getName(), column);
        return column;
    }

    /**
     * Returns the live map, not a copy. Columns added later by init or addCustomQuoteColumn appear
     * in it.
     */
    public static Map<String, TosEntityColumn<FullQuoteEntity>> getColumns() {
        return COLUMN_MAP;
    }

    /**
     * Fixed at construction. Every behaviour switch in this class dispatches on it.
     */
    private final int columnCode;

    /**
     * Private. Instances come only from the static addColumn helpers, so every FullQuoteColumn is
     * registered in COLUMN_MAP.
     */
    private FullQuoteColumn(String header, String gui_name, String identity, int columnCode,
        int alignment, boolean is_comparable, ColumnCategory category) {
        this(header, gui_name, identity, columnCode, alignment, is_comparable, category, null);
    }

    /**
     * The header and internal name go to the superclass, and the GUI name is set separately
     * because it often differs from the header.
     */
    private FullQuoteColumn(String header, String gui_name, String name, int columnCode,
        int alignment, boolean is_comparable, ColumnCategory category, Comparator<FullQuoteEntity> comparator) {
        super(header, name, category, true, alignment, is_comparable, comparator);
        setGuiName(gui_name);
        this.columnCode = columnCode;
    }

    /**
     * Created on first use and then shared by every symbol and FX pair column.
     */
    private static TableCellRenderer symbolRenderer;
    private static TableCellRenderer getSymbolRenderer() {
        if (symbolRenderer == null) {
            SymbolColumnRenderer renderer = UIName.set(new SymbolColumnRenderer(), "FullQuoteColumn.12");
            // Symbol cells take their reference-label color from the stale foreground scheme.
            renderer.setSymbolRefLabelColorSchemeGetter(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getStaleColorSchemeGetter());
            symbolRenderer = renderer;
        }
        return symbolRenderer;
    }

    private static IconWithTextAndTooltip mtNewsIcon;

    /**
     * Created on first use. Every MT news cell returns this same icon instance.
     */
    private static IconWithTextAndTooltip getMTNewsIcon() {
        if (mtNewsIcon == null) {
            mtNewsIcon = new IconWithTextAndTooltip(new SeahorseCharacterIcon(IconFontCharacter.NEWS), null,
                    MT_NEWS_CLICK_FOR_STORY);
        }
        return mtNewsIcon;
    }

    /**
     * Matches the "FastBeta" name that the static block uses to look up FAST_BETA_COLUMN.
     */
    private boolean isFastBetaColumn() {
        return getName().equals("FastBeta");
    }

    /**
     * Configures a Swing TableColumn for this column. It always sets resizability and minimum
     * width, then installs the header renderer, cell renderer, editor and width for this column's
     * code. The fast beta header is set without returning, so the code switch still runs; custom
     * quotes return right after their header renderer.
     */
    public void setupTableColumn(TableColumn column, NodeTable<FullQuoteEntity> table) {
        // Applied first so that cases below, such as send-to-group and MT news, can override it.
        column.setResizable(isResizable);
        column.setMinWidth(MIN_COLUMN_WIDTH);
        if (isFastBetaColumn()) {
            column.setHeaderRenderer(new FastBetaHeaderRenderer(getBetaColumnRendererWithIcon(true)));
        }
        if (isCustomQuote(columnCode)) {
            // The header reads complexity through getColumnComplexity on each use, so a later
            // setColumnComplexity call shows without rebuilding the column.
            column.setHeaderRenderer(new ComplexityIconWithTooltipHeaderRenderer(getGuiName(),
                    this::getColumnComplexity));
            return;
        }
        switch (columnCode) {
            // Symbol and FX pair columns are the only editable ones (see isCellEditableAt). They
            // get the shared symbol renderer and an in-place editor.
            case FQ_SYMBOL: case FQ_FOREX_PAIR:
                column.setCellRenderer(getSymbolRenderer());
                // special editor for symbol column

                JTextField tf = UIName.set(new SymbolTextField(true) {
                    // Selecting all text after each setText means typing replaces the whole symbol
                    // instead of appending to it.
                    @Override
                    public void setText(String text) {
                        super.setText(text);
                        selectAll();
                    }
                }, "FullQuoteColumn.14");
                // Also selects all when the field gains focus, which covers entry without a new
                // setText call.
                tf.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent fe) {
                        ((JTextComponent) fe.getComponent()).selectAll();
                    }
                });
                // No border, so the editor fits inside the cell.
                tf.setBorder(null);
                DefaultCellEditor fqEditor = new DefaultCellEditor(tf);
                // Editing starts on one click. DefaultCellEditor built on a text field otherwise
                // needs two.
                fqEditor.setClickCountToStart(1);
                column.setCellEditor(fqEditor);
                break;

            case FQ_LAST_EXCHANGE: case FQ_BID_EXCHANGE: case FQ_ASK_EXCHANGE:
                column.setCellRenderer(UIName.set(new PriceXColumnRenderer(getAlignment()), "FullQuoteColumn.9"));
                // The current preferred width becomes the minimum, so the price and exchange text
                // is not squeezed below it.
                int width = column.getPreferredWidth();
                ColumnHelper.setMinWidth(column, width);
                break;

            case FQ_ORD_WARNING:
                NodeTableCellRenderer ordCellRenderer =  UIName.set(
                    new NodeTableCellRenderer(OrderSideIcon.BUY_SELL_ICON.getIcon()), "FullQuoteColumn.5");
                // The width is fixed to the icon renderer's preferred width, so the icon exactly
                // fills the column.
                int iWidth = ordCellRenderer.getPreferredSize().width;
                ColumnHelper.fixColumnWidth(column, iWidth);
                column.setCellRenderer(ordCellRenderer);
                break;

            case FQ_POS_WARNING:
                NodeTableCellRenderer posCellRenderer = UIName.set(
                    new NodeTableCellRenderer(PositionSideIcon.BUY_ICON.createIcon()), "FullQuoteColumn.8");
                int pWidth = posCellRenderer.getPreferredSize().width;
                ColumnHelper.fixColumnWidth(column, pWidth);
                column.setCellRenderer(posCellRenderer);
                break;

            // Plain price columns share one renderer type, with a fresh instance each time a table
            // column is set up.
            case FQ_LAST: case FQ_NET_CHANGE: case FQ_OPEN: case FQ_YESTERDAY_CLOSE: case FQ_HIGH: case FQ_LOW:
            case FQ_52HIGH: case FQ_52LOW: case FQ_MARK: case FQ_COST: case FQ_TOTAL_COST:
            case FQ_MARK_CHANGE:
                column.setCellRenderer(UIName.set(new PriceColumnRenderer(getAlignment()), "FullQuoteColumn.3"));
                break;

            // Bid and ask get separate renderer instances with their own UI names. Their price
            // formatting is the same as the shared case above.
            case FQ_BID:
                PriceColumnRenderer bidRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "FullQuoteColumn.1");
                column.setCellRenderer(bidRenderer);
                break;
            case FQ_ASK:
                PriceColumnRenderer askRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "FullQuoteColumn.2");
                column.setCellRenderer(askRenderer);
                break;

            case FQ_EXPIRATION:
                column.setCellRenderer(UIName.set(new FullSymbolColumnCellRenderer(this), "FullQuoteColumn.4"));
                break;

            case SEND_TO_GROUP_1: case SEND_TO_GROUP_2: case SEND_TO_GROUP_3: case SEND_TO_GROUP_4: case SEND_TO_GROUP_5:
            case SEND_TO_GROUP_6: case SEND_TO_GROUP_7: case SEND_TO_GROUP_8: case SEND_TO_GROUP_9:
                // Width is the group's icon width plus 3 pixels, so a 16-pixel icon gives 19. The
                // same index formula as elsewhere maps the code to its group.
                int w = SymbolProperty.GROUPS[(columnCode - SEND_TO_GROUP_1) + 1].getIcon().getIconWidth() + 3;
                ColumnHelper.fixColumnWidth(column, w);
                column.setResizable(false);
                break;

            case FQ_ACTIVE_FUTURE_WARNING:
                NodeTableCellRenderer actCellRenderer = UIName.set(
                    new NodeTableCellRenderer(TosIconFactory.getActiveWarningIcon()), "FullQuoteColumn.13");
                int aWidth = actCellRenderer.getPreferredSize().width;
                ColumnHelper.fixColumnWidth(column, aWidth);
                column.setCellRenderer(actCellRenderer);
                break;

            case FQ_STRENGTH_VALUE:
                column.setHeaderRenderer(STRENGTH_HEADER_RENDERER);
                column.setCellRenderer(STRENGTH_COLUMN_RENDERER);
                break;

            case FQ_QUOTE_TREND:
                column.setCellRenderer(UIName.set(new QuoteTrendRenderer(), "FullQuoteColumn.6"));
                break;

            case FQ_MT_NEWS:
                column.setCellRenderer(MT_NEWS_COLUMN_RENDERER);
                column.setResizable(false);
                // 20 equals MIN_COLUMN_WIDTH, so with resizing off the column stays at exactly 20.
                column.setMaxWidth(20);
                break;

            case FQ_NOTES:
                // LAFUtil converts a size of 2.0 in font units to pixels for the table's current
                // look and feel, so the notes column scales with the font.
                int noteWidth = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(table), 2.0f);
                ColumnHelper.fixColumnWidth(column, noteWidth);
                break;
            case FQ_STOCK_BETA:
                column.setHeaderRenderer(new FastBetaHeaderRenderer(getBetaColumnRendererWithIcon(false)));
                break;
        }
    }

    /**
     * Builds a BETA header with the fast or standard beta icon. The text sits to the left of the
     * icon.
     */
    private static IconWithTooltipHeaderRenderer getBetaColumnRendererWithIcon(boolean isFastBeta) {
        Icon icon = TosIconFactory.getFastBetaIcon(isFastBeta);
        IconWithTooltipHeaderRenderer renderer = UIName.set(new IconWithTooltipHeaderRenderer(BETA, icon), "FullQuoteColumn.7");
        renderer.setHorizontalTextPosition(JLabel.LEFT);
        return renderer;
    }

    /**
     * Returns the display value for one row. It returns null for a missing or empty entity and
     * DASH when skipCalculate applies. Custom quotes resolve through the script calculator before
     * the switch, and any code without a case here throws. Most branches turn NaN into an N/A
     * placeholder.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, @Nullable FullQuoteEntity fqe, int offset) {
        if (fqe == null || fqe.isEmpty()) { return null; }
        FullQuote fq = fqe.getFullQuote();
        if (skipCalculate(cd, columnCode, fq)) {
            return DASH;
        }
        Instrument instrument = fq.getInstrument();
        Instrument anchorInstrument = fqe.getAnchorInstrument();
        final String productSymbol = fq.getSymbol();
        // For product instruments the portfolio and cost columns look up the referenced contract's
        // symbol; otherwise they use the quote's own symbol.
        String symbol = instrument != null && instrument.isProduct() ?
                instrument.getRefSymbol() : productSymbol;
        // Money columns fall back to USD when the quote has no instrument.
        Currency currency = instrument != null ? instrument.getCurrency() : Currency.USD;
        OrderManagementSystem oms = Utils.getOms(cd);

        if (isCustomQuote(columnCode)) {
            // The limit-exceeded and loading placeholders come from ScriptCalculatorCentral here.
            // getComparableAt passes NaN for both so sorting sees numbers.
            return getCustomQuoteValue(cd, fq, ScriptCalculatorCentral.CUSTOM_EXPRESSION_SUBSCRIPTION_LIMIT_EXCEEDED,
                    ScriptCalculatorCentral.CUSTOM_EXPRESSION_LOADING);
        }

        switch (columnCode) {
            case FQ_SYMBOL: case FQ_FOREX_PAIR: {
                String formattedRefSymbol = "";
                String refSymbol;
                // Builds the reference suffix. With product "XY" (namespace dropped), ref "XYZ5"
                // starts with it and gives "[Z5]", while ref "QQ" gives "(QQ)".
                if (instrument != null && (refSymbol = instrument.getRefSymbol()) != null) {
                    String productSymbolWithoutNamespace = SymbolUtil.dropNamespace(productSymbol);
                    boolean include = refSymbol.startsWith(productSymbolWithoutNamespace);
                    String referenceSuffix = include ? refSymbol.substring(productSymbolWithoutNamespace.length()) : refSymbol;
                    formattedRefSymbol = String.format(include ? "[%s]" : "(%s)", referenceSuffix);
                }
                return new SymbolFormattedValue(
                        FutureUtil.dropDefaultNamespace(productSymbol),
                        formattedRefSymbol,
                        fqe.isActiveFuture());
            }
            case FQ_LAST:
                return getQuoteValue(cd, fq, fq.getLast(), true);
            case FQ_LAST_EXCHANGE:
                // A NaN last price gives the NA_PRICEX placeholder. Otherwise PriceX pairs the
                // price with its exchange, and export later splits it into two cells.
                return Double.isNaN(fq.getLast()) ? PriceX.NA_PRICEX : PriceX.getValue(cd, fq.getLast(), fq.getLastExchange(), fq, true);
            case FQ_LAST_SIZE:
                // The size is truncated by an int cast, so 150.7 shows as 150. A value above
                // Integer.MAX_VALUE becomes Integer.MAX_VALUE by Java's cast rules.
                return Double.isNaN(fq.getLastSize()) ? FormattedValue.NA_DOUBLE : FormattedValue.getInt((int)fq.getLastSize(), DoubleFormat.INTEGER_SEPARATORS);

            case FQ_NET_CHANGE:
                // Net change is split-formatted against the quote, like the mark change column.
                return SplitFormattedValue.getSplitNetChange(cd, fq.getNetChange(), fq);

            case FQ_BID:
                return getQuoteValue(cd, fq, fq.getBid(), true);
            case FQ_BID_EXCHANGE:
                return Double.isNaN(fq.getBid()) ? PriceX.NA_PRICEX : PriceX.getValue(cd, fq.getBid(), fq.getBidExchange(), fq, true);
            case FQ_BID_SIZE:
                return Double.isNaN(fq.getBidSize()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getBidSize(), DoubleFormat.INTEGER_SEPARATORS);
            case FQ_ASK:
                return getQuoteValue(cd, fq, fq.getAsk(), true);
            case FQ_ASK_EXCHANGE:
                return Double.isNaN(fq.getAsk()) ? PriceX.NA_PRICEX : PriceX.getValue(cd, fq.getAsk(), fq.getAskExchange(), fq, true);
            case FQ_ASK_SIZE:
                return Double.isNaN(fq.getAskSize()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getAskSize(), DoubleFormat.INTEGER_SEPARATORS);

            case FQ_VOLUME:
                // Volume and open interest go through formatValue, which picks the format from
                // this column's code.
                return formatValue(cd, fq.getVolume());
            case FQ_OPEN_INTEREST:
                return formatValue(cd, fq.getOpenInterest());
            case FQ_OPEN:
                return getQuoteValue(cd, fq, fq.getOpen());
            case FQ_YESTERDAY_CLOSE:
                return getQuoteValue(cd, fq, fq.getYesterdayClose());
            case FQ_HIGH:
                return getQuoteValue(cd, fq, fq.getHigh());
            case FQ_LOW:
                return getQuoteValue(cd, fq, fq.getLow());
            case FQ_52HIGH:
                return getQuoteValue(cd, fq, fq.getHistoricalHigh());
            case FQ_52LOW:
                return getQuoteValue(cd, fq, fq.getHistoricalLow());

            case FQ_YIELD:
                return Double.isNaN(fq.getYield()) ? FormattedValue.NA_DOUBLE : FormattedValue.getPercent(fq.getYield());
            case FQ_PE:
                return Double.isNaN(fq.getPriceEarningsRatio()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getPriceEarningsRatio(), DoubleFormat.DOUBLE4);
            case FQ_EPS:
                return Double.isNaN(fq.getEarningsPerShare()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getEarningsPerShare(), DoubleFormat.DOUBLE4);
            case FQ_DIV_AMOUNT:
                return Double.isNaN(fq.getDividendsAmount()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getDividendsAmount(), DoubleFormat.DOUBLE4);
            case FQ_DIV_FREQ:
                int div_freq = fq.getDivFreq();
                // Maps the payment frequency to a label: -1 gives N/A, 0 gives "--", 1/2/4/12 give
                // the A/S/Q/M letters, and any other count shows as its number, so 3 shows "3".
                // The raw integer is kept as the value.
                switch (div_freq) {
                    case -1: return FormattedValue.getValue(div_freq, Numeric.N_A);
                    case  0: return FormattedValue.getValue(div_freq, "--");
                    case  1: return FormattedValue.getValue(div_freq, ANNUAL_SHORT);
                    case  2: return FormattedValue.getValue(div_freq, SEMIANNUAL_SHORT);
                    case  4: return FormattedValue.getValue(div_freq, QUATERLY_SHORT);
                    case 12: return FormattedValue.getValue(div_freq, MONTHLY_SHORT);
                    default: return FormattedValue.getValue(div_freq, Integer.toString(div_freq));
                }
            case FQ_DIV_DATE:
                // The date is stored as a double and cast to long before being formatted with the
                // dividend date style.
                return Double.isNaN(fq.getDivDate()) ? FormattedValue.NA_DATE : FormattedValue.getDate((long) fq.getDivDate(), DateStyle.DATE_DIVIDEND);
            case FQ_BETA:
                return Double.isNaN(fq.getBeta()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getBeta(), DoubleFormat.DOUBLE4);

            case FQ_SHARES:
                return (Double.isNaN(fq.getShares())) ? FormattedValue.NA_DOUBLE : FormattedValue.getLong((long)fq.getShares(), DoubleFormat.INTEGER_SEPARATORS);
            case FQ_INSTRUMENT_ID:
                return instrument == null ? FormattedValue.NA_DOUBLE : FormattedValue.getInt(instrument.getInstrumentId(), DoubleFormat.INTEGER_PLAIN);
            case FQ_TYPE:
                return instrument == null ? FormattedValue.NA_ENUMERABLE : FormattedValue.getEnumerable(instrument.getType());
            case FQ_OPTION_TYPE:
                return instrument == null ? FormattedValue.NA_ENUMERABLE : FormattedValue.getEnumerable(instrument.getOptionType());
            case FQ_EXPIRATION:
                return getGuiExpirationValue(fq, instrument);
            case FQ_STRIKE:
                // The composite strike is returned unchanged, and its own toString or renderer
                // decides the text.
                return fq.getCompositeStrike();
            case FQ_CONTRACT_SIZE:
                return instrument == null ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(instrument.getSPC(), DoubleFormat.SPC);
            case FQ_DOLLAR_VALUE:
                return instrument == null ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(instrument.getDV(), DoubleFormat.DV);
            case FQ_OPRA:
                // N/A unless the instrument is an option. Otherwise the first character of the
                // symbol is dropped, so "XABC" shows "ABC".
                return instrument == null || !instrument.isOption() ? Numeric.N_A  : instrument.getSymbol().substring(1);
            case FQ_DESCRIPTION:
                return instrument == null ? Numeric.N_A : instrument.getLocalizedGUIDescription();

            case FQ_IS_TRADED:
                return instrument == null ? FormattedValue.NA_ENUMERABLE : FormattedValue.getEnumerable(instrument.getStatus());

            case FQ_INTRINSIC:
                // Intrinsic, extrinsic and theo price use split quote formatting here, not the
                // formatValue cases that also list these codes.
                return  getQuoteValue(cd, fq, fq.getIntrinsic(oms));
            case FQ_EXTRINSIC:
                return getQuoteValue(cd, fq, fq.getExtrinsic(oms));
            case FQ_THEO_PRICE:
                return getQuoteValue(cd, fq, fqe.getTheoPrice(oms));
            case FQ_POS_WARNING: {
                // Falls back to the entity's anchor instrument when the quote has none.
                return TradingIconsCentral.lookup(cd)
                        .getPositionSideIcon(cd, instrument != null ? instrument : anchorInstrument);
            }
            case FQ_ORD_WARNING: {
                return TradingIconsCentral.lookup(cd)
                        .getOrderSideIcon(cd, instrument != null ? instrument : anchorInstrument);
            }
            case FQ_PERCENT_CHANGE:
                return Double.isNaN(fq.getPercentChange()) ? FormattedValue.NA_DOUBLE : FormattedValue.getPercentChange(fq.getPercentChange());
            case FQ_BALANCE:
                // A NaN balance gives N/A and zero gives null, a blank cell. Anything else uses
                // quantity format with up to 4 decimals, so 2.5 stays 2.5.
                return Double.isNaN(fqe.getBalance()) ? FormattedValue.NA_DOUBLE :
                     fqe.getBalance() == 0 ? null :
                                         FormattedValue.getDouble(fqe.getBalance(), DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP);
            case FQ_MARK:
                return getMarkValue(cd, fq, fq.getMark(oms));
            case FQ_EXCHANGE:
                return getExchangeName(fq, fqe);
            case FQ_BID_ASK_SIZE:
                // Only the bid size is checked for NaN. When it is present both sizes go to
                // getBidAskSize.
                return Double.isNaN(fq.getBidSize()) ? FormattedValue.NA_BID_ASK :
                                  FormattedValue.getBidAskSize(fq.getBidSize(), fq.getAskSize());

            case FQ_DELTA:
                // The greeks go through formatValue, which applies the user's
                // GREEKS_DECIMAL_PLACES setting.
                return formatValue(cd, fq.getGreeks(oms).getDelta());
            case FQ_GAMMA:
                return formatValue(cd, fq.getGreeks(oms).getGamma());
            case FQ_THETA:
                return formatValue(cd, fq.getGreeks(oms).getTheta());
            case FQ_RHO:
                return formatValue(cd, fq.getGreeks(oms).getRho());
            case FQ_VEGA:
                return formatValue(cd, fq.getGreeks(oms).getVega());
            case FQ_VOLATILITY:
                return formatValue(cd, fq.getVolatility(oms));
            case FQ_MARKET_CAP:
                // TODO: Might convert it into LongValue
                return Double.isNaN(fq.getMarketCap()) ? FormattedValue.NA_DOUBLE :
                                   FormattedValue.getDouble(fq.getMarketCap(), DoubleFormat.MARKET_CAP);
            case FQ_COVERED_RETURN:
                return formatValue(cd, fq.getCoveredReturn(oms));

            case FQ_PROB_ITM:
                return formatValue(cd, fq.getProbabilityITM(oms));
            case FQ_PROB_OTM:
                return formatValue(cd, fq.getProbabilityOTM(oms));
            case FQ_PROB_OF_TOUCHING:
                return formatValue(cd, fq.getProbabilityTouching(oms));
            case FQ_AX: {
                // A NaN price gives a single space. Otherwise the exchange code becomes a
                // one-character string.
                return String.valueOf(Double.isNaN(fq.getAsk()) ? ' ' : fq.getAskExchange());
            }
            case FQ_BX: {
                return String.valueOf(Double.isNaN(fq.getBid()) ? ' ' : fq.getBidExchange());
            }
            case FQ_LX: {
                return String.valueOf(Double.isNaN(fq.getLast()) ? ' ' : fq.getLastExchange());
            }
            case FQ_VOLATILITY_INDEX:
                return FormattedValue.getVolatility(fq.getVolatilityIndex());
            case FQ_FRONT_VOLATILITY:
                return FormattedValue.getVolatility(fq.getFrontVolatility());
            case FQ_BACK_VOLATILITY:
                return FormattedValue.getVolatility(fq.getBackVolatility());
            case FQ_VOLATILITY_DIFFERENCE:
                return FormattedValue.getVolatility(fq.getVolatilityDifference());
            case FQ_WEIGHTED_BACK_VOLATILITY:
                return FormattedValue.getVolatility(fq.getWeightedBackVolatility());

            case SEND_TO_GROUP_1: case SEND_TO_GROUP_2: case SEND_TO_GROUP_3:
            case SEND_TO_GROUP_4: case SEND_TO_GROUP_5: case SEND_TO_GROUP_6:
            case SEND_TO_GROUP_7: case SEND_TO_GROUP_8: case SEND_TO_GROUP_9:
                // Shows the group's icon only for rows that have a symbol, using the same
                // code-to-index formula as setupTableColumn.
                return fqe.getSymbol() == null ? null : SymbolProperty.GROUPS[(columnCode - SEND_TO_GROUP_1) + 1].getIcon();

            case FQ_PUT_CALL_RATIO:
                return FormattedValue.getDouble(fq.getPutCallRatio(), DoubleFormat.DOUBLE3);
            case FQ_CALL_VOLUME_INDEX:
                return FormattedValue.getDouble(fq.getCallOptionVolumeIndex(), DoubleFormat.DOUBLE3);
            case FQ_PUT_VOLUME_INDEX:
                return FormattedValue.getDouble(fq.getPutOptionVolumeIndex(), DoubleFormat.DOUBLE3);
            case FQ_OPTION_VOLUME_INDEX:
                return FormattedValue.getDouble(fq.getOptionVolumeIndex(), DoubleFormat.DOUBLE3);
            case FQ_ACTIVE_FUTURE_WARNING:
                // Icon only for active futures. Null leaves the cell blank.
                return fqe.isActiveFuture() ? TosIconFactory.getActiveWarningIcon() : null;
            case FQ_VWAP:
                return Double.isNaN(fq.getVwap()) ? FormattedValue.NA_PRICE :
                                   FormattedValue.getDouble(fq.getVwap(), DoubleFormat.DOUBLE3);
            case FQ_ROR: {
                // Makes sure the entity has a template order before ROR is read from it.
                tryAdjustTemplateOrder(cd, fqe);
                double ror = fqe.getROR(oms);
                return formatValue(cd, ror);
            }
            case FQ_ROC: {
                tryAdjustTemplateOrder(cd, fqe);
                double roc = fqe.getROC(oms);
                return formatValue(cd, roc);
            }
            case FQ_BORROW_STATUS:
                return getBorrowStatus(cd, instrument);
            case FQ_BORROW_RATE:
                return getBorrowRate(cd, instrument);
            case FQ_MAX_COVERED_RETURN:
                return formatValue(cd, fq.getMaxCoveredReturn(oms));
            case FQ_STRENGTH_VALUE:
                // Returns the entity's strength object as is. STRENGTH_COLUMN_RENDERER draws it
                // and export prints its toString.
                return fqe.getStrength();
            case FQ_FRONT_EXPECTED_MOVE:
                return FormattedValue.getDouble(fq.getFrontExpectedMove(), DoubleFormat.ABSOLUTE_QUANTITY);
            case FQ_BACK_EXPECTED_MOVE:
                return FormattedValue.getDouble(fq.getBackExpectedMove(), DoubleFormat.ABSOLUTE_QUANTITY);
            case FQ_EXPECTED_MOVE_DIFFERENCE:
                return FormattedValue.getDouble(fq.getExpectedMoveDifference(), DoubleFormat.ABSOLUTE_QUANTITY);
            case FQ_MARKET_MAKER_MOVE:
                return FormattedValue.getDouble(fq.getMarketMakerMove(), DoubleFormat.ABSOLUTE_QUANTITY);
            case FQ_QUOTE_TREND:
                return fq.getQuoteTrend();
            case FQ_MT_NEWS:
                return getMTNewsIcon();
            case FQ_MARK_PERCENT_CHANGE:
                return Double.isNaN(fq.getMarkPercentChange(oms)) ? FormattedValue.NA_DOUBLE :
                        FormattedValue.getPercentChange(fq.getMarkPercentChange(oms));
            case FQ_MARK_CHANGE:
                return SplitFormattedValue.getSplitNetChange(cd, fq.getMarkChange(oms), fq);
            case FQ_STOCK_BETA:
                return Double.isNaN(fq.getBeta()) ? FormattedValue.NA_DOUBLE : FormattedValue.getDouble(fq.getBeta(), DoubleFormat.DOUBLE4);
            case POSITION_QTY:
                // Portfolio values use symbol, which is the reference symbol for product
                // instruments. Each getter turns any failure into DASH.
                return getPositionQTY(cd, symbol);
            case AVERAGE_TRADE_PRICE:
                return getAverageTradePrice(cd, symbol, currency);
            case POSITION_NET_LIQ:
                return getPositionNetLiq(cd, symbol, currency);
            case P_L_OPEN:
                return getPLOpen(cd, symbol, currency);
            case P_L_DAY:
                return getPLDay(cd, symbol, currency);
            case P_L_YTD:
                return getPLYear(cd, symbol, currency);
            case P_L_PERCENT:
                return getPLPercent(cd, symbol);
            case FQ_EXPIRATION_DAY:
                return getExpirationDayValue(fq, instrument);
            case FQ_PERCENT_IN_THE_MONEY:
                return formatValue(cd, fq.getPercentInTheMoney(oms));
            case FQ_PERCENT_OUT_THE_MONEY:
                return formatValue(cd, fq.getPercentOutOfTheMoney(oms));
            case FQ_MARK_PERCENT_UNDERLYING:
                return formatValue(cd, fq.getMarkPercentUnderlying(oms));
            case FQ_EPR_LOWER:
                // EPR bounds are shown as a percent change text with no NaN check here.
                return CommonFormatters.formatPercentChange(fqe.getLower());
            case FQ_EPR_UPPER:
                return CommonFormatters.formatPercentChange(fqe.getUpper());
            case FQ_INITIAL_MARGIN:
                // N/A when the entity has no tick value calculator or when the margin string is
                // empty. Otherwise the margin comes from SymbolInformation for a quantity of 1.0.
                return Optional.ofNullable(fqe.getTickValueCalculator())
                        .map(calculator -> SymbolInformation.getValues(cd, fq.getSymbol(), fq, calculator, 1.0))
                        .map(SymbolInformation::getMarginValueStr)
                        .filter(s -> !s.isEmpty())
                        .orElse(Numeric.N_A);
            case FQ_SM_HOUR_TO_WEEK_RATIO:
                // Social metrics read the current value object. Trend data is used only by
                // getSocialMetricColoring.
                return SocialMetricsFormatter.formatDouble(fqe.getSocialMetrics().getValue().getHourToWeekRatio());
            case FQ_SM_DAY_TO_WEEK_RATIO:
                return SocialMetricsFormatter.formatDouble(fqe.getSocialMetrics().getValue().getDayToWeekRatio());
            case FQ_SM_DAY_TO_EIGHT_WEEKS_RATIO:
                return SocialMetricsFormatter.formatDouble(fqe.getSocialMetrics().getValue().getDayToEightWeeksRatio());
            case FQ_SM_WEEK_TO_EIGHT_WEEKS_RATIO:
                return SocialMetricsFormatter.formatDouble(fqe.getSocialMetrics().getValue().getWeekToEightWeeksRatio());
            case FQ_SM_AVERAGE_MENTIONS_PER_HOUR:
                return SocialMetricsFormatter.formatDouble(fqe.getSocialMetrics().getValue().getAverageMentionsPerHour());
            case FQ_SM_LAST_HOUR_MENTIONS:
                return SocialMetricsFormatter.formatInt(fqe.getSocialMetrics().getValue().getLastHourMentions());
            case FQ_SM_LAST_DAY_MENTIONS:
                return SocialMetricsFormatter.formatInt(fqe.getSocialMetrics().getValue().getLastDayMentions());
            case FQ_COST:
            case FQ_TOTAL_COST:
                return getCostDetails(cd, symbol, columnCode);
        }
        // Reached by any column code that has no case in this switch.
        throw new IllegalArgumentException("Unknown column: " + columnCode);
    }

    /**
     * Looks up the instrument by symbol and skips money-market balances. It sums the amounts of
     * all open adjustments and derives the per-unit cost from an entity built on the first
     * adjustment found. FQ_COST returns that cost rounded to the instrument's price increments;
     * otherwise the result is cost times total quantity, rounded to two places. For example, cost
     * 12.5 with adjustments of 10 and 5 gives 12.5 × 15 = 187.5.
     */
    private static FormattedValue getCostDetails(ContextDescriptor cd, String symbol, int costColumnCode) {
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        if (instrument == null) {
            return FormattedValue.NA_DOUBLE;
        }
        List<Balance> balancesByInstrument = CDUtil.getBalancesByInstrument(cd, instrument);
        double totalQuantity = 0.0D;
        BalanceAdjustmentEntity costCalculationEntity = null;
        for (Balance balance : balancesByInstrument) {
            if (balance.getInstrument().isMoneyMarket()) {
                continue;
            }
            double avgPrice = balance.getOpenPrice();
            for (BalanceAdjustment adj : balance.getOpenAdjustments()) {
                // Only the first open adjustment creates the pricing entity, with its balance's
                // open price. Later adjustments and balances only add quantity.
                if (costCalculationEntity == null) {
                    costCalculationEntity = new BalanceAdjustmentEntity(balance, adj, avgPrice,
                            AbstractInstrumentPricing.DEFAULT);
                }
                totalQuantity += adj.getAmount();
            }
        }
        // No open adjustments on any non-money-market balance means there is no cost to show.
        if (costCalculationEntity == null) {
            return FormattedValue.NA_DOUBLE;
        }
        double cost = costCalculationEntity.getAvgGainskeeperPrice();
        if (costColumnCode == FullQuoteColumn.FQ_COST) {
            return SplitFormattedValue.getSplitPrice(cd, PriceIncrementsUtil.roundPrice(cost, instrument), instrument);
        }
        double totalCost = cost * totalQuantity;
        return SplitFormattedValue.getSplitPrice(cd, formatTotalCost(totalCost), instrument);
    }

    /**
     * Rounds to two decimals with TosMath.round and returns a double, not text. It is
     * package-private, so code in this package can apply the same rounding.
     */
    static double formatTotalCost(double totalCost) {
        return TosMath.round(totalCost, 2);
    }

    /**
     * True only in historical ThinkBack mode, for option quotes whose symbol is not the context's
     * current SymbolProperty symbol. For those rows, custom quotes and the listed live-session
     * fields show DASH.
     */
    private static boolean skipCalculate(ContextDescriptor cd, int columnCode, @NotNull FullQuote fq) {
        boolean retVal = false;
        if (ThinkBackState.isHistorical(cd) && fq.getInstrument() != null && fq.getInstrument().isOption() &&
                !SymbolProperty.KEY.getValue(cd).equals(fq.getInstrument().getSymbol())) {
            // Custom quote codes lie outside every case label below, so this test and the switch
            // never conflict.
            if (isCustomQuote(columnCode)) {
                retVal = true;
            }
            switch (columnCode) {
                case FQ_LAST_SIZE:
                case FQ_BID_SIZE:
                case FQ_ASK_SIZE:
                case FQ_OPEN:
                case FQ_NET_CHANGE:
                case FQ_HIGH:
                case FQ_LOW:
                case FQ_PERCENT_CHANGE:
                case FQ_BID_ASK_SIZE:
                case FQ_BALANCE:
                case FQ_ROR:
                case FQ_ROC:
                    retVal = true;
                    break;
            }
        }
        return retVal;
    }

    /**
     * Grid display: listed month for futures and spreads, the option root for future options, and
     * the expiration style otherwise.
     */
    private static Object getGuiExpirationValue(FullQuote fq, Instrument instrument) {
        return getExpirationValue(fq, instrument, DateStyle.DATE_LISTED_MONTH, DateStyle.DATE_EXPIRATION, true);
    }

    /**
     * Day-style text for every instrument kind, with no option-root substitution.
     */
    private static Object getExpirationDayValue(FullQuote fq, Instrument instrument) {
        return getExpirationValue(fq, instrument, DateStyle.DATE_EXPIRATION_DAY, DateStyle.DATE_EXPIRATION_DAY, false);
    }

    /**
     * A futures spread needs exactly two legs, each with an instrument, and shows both listed
     * months joined by '/' as a plain String. A missing instrument gives NA_DATE. Futures show
     * their listed month, future options may show their root, and everything else shows the real
     * expiration.
     */
    private static Object getExpirationValue(FullQuote fq, Instrument instrument, DateStyle style,
        DateStyle instrExpStyle, boolean showRootForFutureOption) {
        if (fq.isFuturesSpread()) {
            if (fq.getFullQuotes().length != 2 || fq.getFullQuotes()[0].getInstrument() == null ||
                fq.getFullQuotes()[1].getInstrument() == null) {
                return FormattedValue.NA_DATE;
            }
            long listedTime1 = FuturesListedMonthExtractor.getListedMonth(fq.getFullQuotes()[0].getInstrument());
            long listedTime2 = FuturesListedMonthExtractor.getListedMonth(fq.getFullQuotes()[1].getInstrument());
            // The result is a String, not a FormattedValue, so it is exported and sorted as text.
            return FormattedValue.getDate(listedTime1, style).toString() + '/' + FormattedValue.getDate(
                listedTime2, style).toString();
        }
        if (instrument == null) {
            return FormattedValue.NA_DATE;
        }
        if (instrument.isFuture()) {
            long listedTime = FuturesListedMonthExtractor.getListedMonth(instrument);
            return FormattedValue.getDate(listedTime, style);
        }
        if (instrument.isFutureOption() && showRootForFutureOption) {
            // The option root is shown without the default namespace.
            String optionRoot = FutureUtil.dropDefaultNamespace(instrument, instrument.getOptionRoot());
            return FormattedValue.getValue(optionRoot);
        }
        return FormattedValue.getDate(instrument.getRealExpiration(), instrExpStyle);
    }

    /**
     * Collects the current account's matching balances for one symbol and feeds each to method. It
     * throws when there is no account or no position. A missing instrument also fails at getType,
     * and the callers' catch of Exception covers that too. Positions for non-stock, non-forex
     * instruments are found under the underlying symbol, but only balances whose type and symbol
     * match the original symbol are counted.
     */
    private static double getSeparate(ContextDescriptor cd, String symbol, CalcMethod method) throws Exception {
        String originalSymbol = symbol;
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            throw new Exception("Account is null");
        }
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        InstrumentType typeBySymbol = instrument.getType();
        if (typeBySymbol != InstrumentType.STOCK &&  typeBySymbol != InstrumentType.FOREX) {
            symbol = instrument.getUnderlyingSymbol();
        }
        // Forex positions live under AccountSystem.GFT and all others under AccountSystem.TOS.
        Position position = account.getPosition(instrument.isForex() ? AccountSystem.GFT : AccountSystem.TOS, symbol);
        if (position == null) {
            throw new Exception("Position is null");
        }
        ForexPositionEntity forexPositionEntity = ForexPositionEntity.getInstance(account,
                    CurrencyConverterProperty.getCurrencyConverter(cd), Collections.singletonList(position), position);
        List<Balance> balances;
        // An account id of -1 takes balances from the account by instrument. Any other account
        // takes every balance of the found position.
        if (account.getAccountId() == -1) {
            balances = account.getBalancesByInstrument(instrument);
        } else {
            balances = position.getAllBalances();
        }
        int loopCounter = 0;
        for (Balance balance : balances) {
            if (balance.getInstrument().getType() == typeBySymbol &&
                    balance.getInstrument().getSymbol().equalsIgnoreCase(originalSymbol)) {
                method.calculate(position, balance, forexPositionEntity);
                loopCounter++;
            }
        }
        // The count of matched balances goes to finalCalculation, which AverageTradePriceMethod
        // uses as its divisor.
        return method.finalCalculation(loopCounter, position);
    }

    /**
     * Each portfolio getter builds a fresh CalcMethod, since the methods hold running totals. Any
     * exception gives DASH.
     */
    private static String getAverageTradePrice(ContextDescriptor cd, String symbol, Currency currency)  {
        try {
            return ExtCommonFormatters.convertAndFormatMoney(getSeparate(cd, symbol, new AverageTradePriceMethod()),
                    cd, currency);
        } catch (Exception ignored) {}
        return DASH;
    }

    private static String getPLPercent(ContextDescriptor cd, String symbol)  {
        try {
            // The P/L display method is read from the context on each call, so a setting change
            // shows on the next repaint.
            PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
            return CommonFormatters.formatPercent(getSeparate(cd, symbol, new PLPercentMethod(plDisplayMethod)));
        } catch (Exception ignored) {}
        return DASH;
    }

    private static String getPLYear(ContextDescriptor cd, String symbol, Currency currency)  {
        try {
            return ExtCommonFormatters.convertAndFormatMoney(getSeparate(cd, symbol, new PLYearMethod()), cd, currency);
        } catch (Exception ignored) {}
        return DASH;
    }

    private static String getPLDay(ContextDescriptor cd, String symbol, Currency currency)  {
        try {
            return ExtCommonFormatters.convertAndFormatMoney(getSeparate(cd, symbol, new PLDayMethod()), cd, currency);
        } catch (Exception ignored) {}
        return DASH;
    }

    private static String getPLOpen(ContextDescriptor cd, String symbol, Currency currency)  {
        try {
            PlDisplayMethod plDisplayMethod = PlDisplayMethodHolder.getMethod(cd);
            return ExtCommonFormatters.convertAndFormatMoney(getSeparate(cd, symbol,
                    new PLOpenMethod(plDisplayMethod)), cd, currency);
        } catch (Exception ignored) {}
        return DASH;
    }

    private static String getPositionNetLiq(ContextDescriptor cd, String symbol, Currency currency)  {
        try {
            return ExtCommonFormatters.convertAndFormatMoney(getSeparate(cd, symbol, new PosNetLiqMethod()), cd,
                    currency);
        } catch (Exception ignored) {}
        return DASH;
    }

    /**
     * Quantity formatting without currency conversion, unlike the money getters.
     */
    private static String getPositionQTY(ContextDescriptor cd, String symbol)  {
        try {
            return CommonFormatters.formatQuantity(getSeparate(cd, symbol, new PosQtyMethod()));
        } catch (Exception ignored) {}
        return DASH;
    }

    private static FormattedValue getQuoteValue(ContextDescriptor cd, FullQuote fq, double value) {
        return getQuoteValue(cd, fq, value, false);
    }

    /**
     * isBidAskLast tells SplitFormattedValue whether the value is a bid, ask or last price.
     */
    private static FormattedValue getQuoteValue(ContextDescriptor cd, FullQuote fq, double value,
        boolean isBidAskLast) {
        return SplitFormattedValue.getSplitQuote(cd, value, fq, isBidAskLast);
    }

    private static FormattedValue getMarkValue(ContextDescriptor cd, FullQuote fq, double value) {
        return SplitFormattedValue.getSplitMark(cd, value, fq);
    }

    /**
     * Passes a null format group and instrument. FQ_MARK and the other cases that read them then
     * use Instrument.getFormat(null, null).
     */
    private Object formatValue(ContextDescriptor cd, double value) {
        return formatValue(cd, value, null, null);
    }

    /**
     * Formats a raw double the way this column's code requires. It is public so other code can
     * match this column's formatting. Codes without a shared format throw, so it must only be
     * called for the codes listed.
     */
    public Object formatValue(ContextDescriptor cd, double value,
            DoubleFormatGroup group, Instrument instrument) {
        switch (columnCode) {
            case FQ_VOLUME:
                return Double.isNaN(value) ? FormattedValue.NA_DOUBLE :
                                   FormattedValue.getDouble(value, DoubleFormat.FRACTIONAL_SEPARATORS);
            case FQ_OPEN_INTEREST:
                return Double.isNaN(value) ? FormattedValue.NA_DOUBLE :
                                   FormattedValue.getInt((int)value, DoubleFormat.INTEGER_SEPARATORS);
            case FQ_DELTA:
            case FQ_GAMMA:
            case FQ_THETA:
            case FQ_RHO:
            case FQ_VEGA:
                return Double.isNaN(value) ? FormattedValue.NA_PRICE :
                                   CommonFormatters.formatGreeks(value, UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
            case FQ_VOLATILITY:
                return Double.isNaN(value) ? FormattedValue.NA_DOUBLE :
                                   FormattedValue.getVolatility(value);

            case FQ_COVERED_RETURN:
            case FQ_MAX_COVERED_RETURN:
            case FQ_PROB_ITM:
            case FQ_PROB_OTM:
            case FQ_PROB_OF_TOUCHING:
            case FQ_PERCENT_IN_THE_MONEY:
            case FQ_PERCENT_OUT_THE_MONEY:
            case FQ_MARK_PERCENT_UNDERLYING:
                return Double.isNaN(value) ? FormattedValue.NA_DOUBLE :
                                   FormattedValue.getPercent(value);
            case FQ_THEO_PRICE:
                // No NaN guard here. FormattedValue.getQuote receives NaN as is.
                return FormattedValue.getQuote(value, instrument);
            case FQ_INTRINSIC:
            case FQ_EXTRINSIC:
            case FQ_MARK:
                return Double.isNaN(value) ? FormattedValue.NA_PRICE :
                                   FormattedValue.getDouble(value, Instrument.getFormat(group, instrument));
            case FQ_ROR:
            case FQ_ROC:
                // ROR and ROC values are formatted with DoubleFormat.PERCENT.
                return Double.isNaN(value) ? FormattedValue.NA_DOUBLE :
                                   FormattedValue.getDouble(value, DoubleFormat.PERCENT);
            default:
                // FQ_LAST, for example, lands here, because its values go through getQuoteValue
                // instead.
                throw new IllegalArgumentException("Column has not unified double format: " + columnCode);
        }
    }

    /**
     * Null means no instrument, and export writes an empty cell for it. The firm comes from the
     * current account and picks the view strategy.
     */
    private static String getBorrowStatus(ContextDescriptor cd, Instrument instrument) {
        if (instrument == null) {
            return null;
        }
        Account currentAccount = AccountAgent.getCurrentAccount(cd);
        ClearingFirm firm = BorrowCentral.wrapDefault(currentAccount);
        BorrowInfoViewStrategy viewStrategy = BorrowInfoViewStrategy.getViewStrategy(cd, firm);
        // The supplier defers the borrow lookup until the strategy asks for it.
        Supplier<BorrowInfo> borrowInfoSupplier = () -> BorrowAgent.getBorrowInfo(cd, firm, instrument.getSymbol());
        BorrowLabel label = viewStrategy.getBorrowLabel(instrument, borrowInfoSupplier);
        switch (label) {
            case EMPTY:
                return "";
            case NOT_BORROW:
                return NOT_BORROW_STATUS;
            case HARD:
                return HARD_TO_BORROW;
            case EASY:
                return EASY_TO_BORROW;
            default:
                return Numeric.N_A;
        }
    }

    /**
     * Unlike getBorrowStatus, there is no null check. The returned text comes wholly from the
     * strategy.
     */
    private static String getBorrowRate(ContextDescriptor cd, Instrument instrument) {
        Account account = AccountAgent.getCurrentAccount(cd);
        ClearingFirm firm = BorrowCentral.wrapDefault(account);
        BorrowInfoViewStrategy viewStrategy = BorrowInfoViewStrategy.getViewStrategy(cd, firm);
        Supplier<BorrowInfo> borrowInfoSupplier = () -> BorrowAgent.getBorrowInfo(cd, firm, instrument.getSymbol());
        return viewStrategy.getBorrowRate(instrument, borrowInfoSupplier);
    }

     /**
      * Returns the script result for this column and the quote's symbol. When
      * SymbolValidator.COMPOSITE returns a non-null result, or no ScriptCalculatorCentral exists,
      * the value is NaN. Otherwise the calculator returns a value or one of the two placeholders.
      * A Double result is snapped to the quote's price increment by UiUtils.roundBy.
      */
     private Comparable<?> getCustomQuoteValue(ContextDescriptor cd, FullQuote fq, Comparable<?> customExpressionSubscriptionLimitExceeded,
                                               Comparable<?> loading) {
        if (cd == null) {
            throw new NullPointerException("cd");
        }
        if (SymbolValidator.COMPOSITE.verifySymbol(fq.getSymbol()) != null) {
            return Double.NaN;
        }

        ScriptCalculatorCentral scc = ScriptCalculatorCentral.lookup(cd);
        if (scc == null) {
            return Double.NaN;
        }

        Comparable<?> value = scc.getValueOrMessage(ThinkScriptColumnsHelper.getSubscriptionString(cd,
                        this, fq.getSymbol()), customExpressionSubscriptionLimitExceeded, loading);

        if (value instanceof Double) {
            value = UiUtils.roundBy((Double) value, fq.getPriceIncrement());
        }
        return value;
    }

    private static String getExchangeName(FullQuote fq, FullQuoteEntity node) {
        // special logic for MMID column
        if (node != null && node.isLevelIIQuote()) {
            // Level II rows show their MMID, not an exchange name.
            return node.getMMID();
        }
        String name = Exchanges.getExchangeName(fq.getSymbol(), SymbolUtil.getExchange(fq.getSymbol()));
        // "BEST" becomes blank for Level II bid and ask rows and "COMPOSITE" for all other rows.
        // Any other exchange name passes through unchanged.
        return name.equals("BEST") ?
            node != null && (node.isLevelIIBid() || node.isLevelIIAsk()) ? "" : "COMPOSITE" : name;
    }

    /**
     * Only symbol and FX pair cells can be edited. setupTableColumn gives them their text editor.
     */
    public boolean isCellEditableAt(FullQuoteEntity entity, int offset) {
        switch (columnCode) {
            case FQ_SYMBOL: case FQ_FOREX_PAIR: return true;
        }
        return false;
    }

    /**
     * Fills value with this column's sort key. The key is the raw number or object, not the
     * formatted text. A missing or empty node, an unhandled code and the AX/BX/LX columns all give
     * N/A, so unlike getValueAt this method never throws for an unknown code.
     */
    public ComparableValue getComparableAt(FullQuoteEntity node, ComparableValue value) {
        if (node == null || node.isEmpty()) { return value.setNA(); }
        FullQuote fq = node.getFullQuote();
        ContextDescriptor cd = value.getContextDescriptor();
        String symbol = fq.getSymbol();
        OrderManagementSystem oms = Utils.getOms(cd);
        Instrument instrument = fq.getInstrument();

        if (isCustomQuote(columnCode)) {
            // NaN stands in for both placeholders, so loading or over-limit cells sort as numbers.
            return value.set(getCustomQuoteValue(cd, fq, Double.NaN, Double.NaN));
        }

        switch (columnCode) {
            case FQ_SYMBOL: case FQ_FOREX_PAIR:
                return value.set(symbol);
            case FQ_LAST: case FQ_LAST_EXCHANGE:
                return value.set(fq.getLast());
            case FQ_LAST_SIZE:
                return value.set(fq.getLastSize());
            case FQ_NET_CHANGE:
                return value.set(fq.getNetChange());
            case FQ_BID:
                // Bids sort by price, then by size in the same direction. PriceAndSize built with
                // false makes asks sort by size in reverse.
                return value.set(new PriceAndSize(true, fq.getBid(), fq.getBidSize()));
            case FQ_BID_EXCHANGE:
                return value.set(fq.getBid());
            case FQ_BID_SIZE:
                return value.set(fq.getBidSize());
            case FQ_ASK:
                return value.set(new PriceAndSize(false, fq.getAsk(), fq.getAskSize()));
            case FQ_ASK_EXCHANGE:
                return value.set(fq.getAsk());
            case FQ_ASK_SIZE:
                return value.set(fq.getAskSize());
            case FQ_VOLUME:
                return value.set(fq.getVolume());
            case FQ_OPEN_INTEREST:
                return value.set(fq.getOpenInterest());
            case FQ_OPEN:
                return value.set(fq.getOpen());
            case FQ_YESTERDAY_CLOSE:
                return value.set(fq.getYesterdayClose());
            case FQ_HIGH:
                return value.set(fq.getHigh());
            case FQ_LOW:
                return value.set(fq.getLow());
            case FQ_52HIGH:
                return value.set(fq.getHistoricalHigh());
            case FQ_52LOW:
                return value.set(fq.getHistoricalLow());
            case FQ_YIELD:
                return value.set(fq.getYield());
            case FQ_PE:
                return value.set(fq.getPriceEarningsRatio());
            case FQ_EPS:
                return value.set(fq.getEarningsPerShare());
            case FQ_DIV_AMOUNT:
                return value.set(fq.getDividendsAmount());
            case FQ_DIV_FREQ:
                // -1 means no frequency and sorts as N/A. Other frequencies sort by their count.
                return fq.getDivFreq() == -1 ? value.setNA() : value.set(fq.getDivFreq());
            case FQ_DIV_DATE:
                return value.set(fq.getDivDate());
            case FQ_BETA:
                return value.set(fq.getBeta());
            case FQ_SHARES:
                return value.set(fq.getShares());
            case FQ_INSTRUMENT_ID:
                return instrument == null ? value.setNA() : value.set(instrument.getInstrumentId());
            case FQ_TYPE:
                return instrument == null ? value.setNA() : value.set(instrument.getType());
            case FQ_OPTION_TYPE:
                return instrument == null ? value.setNA() : value.set(instrument.getOptionType());
            case FQ_EXPIRATION: {
                if (fq.isFuturesSpread()) {
                    if (fq.getFullQuotes().length != 2 || fq.getFullQuotes()[0].getInstrument() == null ||
                            fq.getFullQuotes()[1].getInstrument() == null) {
                        return value.setNA();
                    }
                    // Futures spreads sort by the second leg's real expiration.
                    Instrument instForSorting = fq.getFullQuotes()[1].getInstrument();
                    return value.set(instForSorting.getRealExpiration());
                }
                return instrument == null ? value.setNA() : value.set(instrument.getRealExpiration());
            }
            case FQ_STRIKE:
                return value.set(fq.getCompositeStrike());
            case FQ_CONTRACT_SIZE:
                return instrument == null ? value.setNA() : value.set(instrument.getSPC());
            case FQ_DOLLAR_VALUE:
                return instrument == null ? value.setNA() : value.set(instrument.getDV());
            case FQ_OPRA:
                return instrument == null || !instrument.isOption() ? value.setNA() : value.set(instrument.getSymbol().substring(1));
            case FQ_DESCRIPTION:
                return instrument == null ? value.setNA() : value.set(instrument.getLocalizedGUIDescription());
            case FQ_IS_TRADED:
                // The enumerable wrapper, not the raw status, is the sort key.
                return instrument == null ? value.setNA() :
                        value.set(FormattedValue.getEnumerable(instrument.getStatus()));

            case FQ_INTRINSIC:
                return  value.set(fq.getIntrinsic(oms));
            case FQ_EXTRINSIC:
                return  value.set(fq.getExtrinsic(oms));
            case FQ_THEO_PRICE:
                return  value.set(node.getTheoPrice(oms));
            case FQ_PERCENT_CHANGE:
                return value.set(fq.getPercentChange());
            case FQ_BALANCE:
                return value.set(node.getBalance());
            case FQ_BID_ASK_SIZE:
                return value.set(fq.getBidSize());
            case FQ_MARK:
                return value.set(fq.getMark(oms));
            case FQ_EXCHANGE:
                return value.set(getExchangeName(fq, node));
            case FQ_DELTA:
                return value.set(fq.getGreeks(oms).getDelta());
            case FQ_GAMMA:
                return value.set(fq.getGreeks(oms).getGamma());
            case FQ_THETA:
                return value.set(fq.getGreeks(oms).getTheta());
            case FQ_RHO:
                return value.set(fq.getGreeks(oms).getRho());
            case FQ_VEGA:
                return value.set(fq.getGreeks(oms).getVega());
            case FQ_VOLATILITY:
                return value.set(fq.getVolatility(oms));
            case FQ_MARKET_CAP:
                return value.set(fq.getMarketCap());
            case FQ_COVERED_RETURN:
                return value.set(fq.getCoveredReturn(oms));
            case FQ_PROB_ITM:
                return value.set(fq.getProbabilityITM(oms));
            case FQ_PROB_OTM:
                return value.set(fq.getProbabilityOTM(oms));
            case FQ_PROB_OF_TOUCHING:
                return value.set(fq.getProbabilityTouching(oms));
            case FQ_AX: case FQ_BX: case FQ_LX:
                // No sort key is built for exchange letters, so these fall through to N/A at the
                // end.
                break;
            case FQ_VOLATILITY_INDEX:
                return value.set(fq.getVolatilityIndex());
            case FQ_FRONT_VOLATILITY:
                return value.set(fq.getFrontVolatility());
            case FQ_BACK_VOLATILITY:
                return value.set(fq.getBackVolatility());
            case FQ_VOLATILITY_DIFFERENCE:
                return value.set(fq.getVolatilityDifference());
            case FQ_WEIGHTED_BACK_VOLATILITY:
                return value.set(fq.getWeightedBackVolatility());

            case FQ_PUT_CALL_RATIO:
                return value.set(fq.getPutCallRatio());
            case FQ_CALL_VOLUME_INDEX:
                return value.set(fq.getCallOptionVolumeIndex());
            case FQ_PUT_VOLUME_INDEX:
                return value.set(fq.getPutOptionVolumeIndex());
            case FQ_OPTION_VOLUME_INDEX:
                return value.set(fq.getOptionVolumeIndex());

            case FQ_ROR: {
                // Builds the template order if needed, exactly as getValueAt does, before reading
                // ROR.
                tryAdjustTemplateOrder(cd, node);
                double ror = node == null ? Double.NaN : node.getROR(oms);
                return value.set(ror);
            }
            case FQ_ROC: {
                tryAdjustTemplateOrder(cd, node);
                double roc = node == null ? Double.NaN : node.getROC(oms);
                return value.set(roc);
            }

            case FQ_BORROW_STATUS:
                return value.set(getBorrowStatus(cd, instrument));
            case FQ_MAX_COVERED_RETURN:
                return value.set(fq.getMaxCoveredReturn(oms));
            case FQ_STRENGTH_VALUE:
                // Sorting uses the double behind the strength object shown in the cell.
                return value.set(node.getStrengthDoubleValue());
            case FQ_FRONT_EXPECTED_MOVE:
                return value.set(fq.getFrontExpectedMove());
            case FQ_BACK_EXPECTED_MOVE:
                return value.set(fq.getBackExpectedMove());
            case FQ_EXPECTED_MOVE_DIFFERENCE:
                return value.set(fq.getExpectedMoveDifference());
            case FQ_MARKET_MAKER_MOVE:
                return value.set(fq.getMarketMakerMove());
            case FQ_MT_NEWS:
                // News cells all show the same icon, so they sort by the entity's ordinal.
                return value.set(node.getOrdinal());
            case FQ_MARK_PERCENT_CHANGE:
                return value.set(fq.getMarkPercentChange(oms));
            case FQ_MARK_CHANGE:
                return value.set(fq.getMarkChange(oms));
            case FQ_STOCK_BETA:
                return value.set(fq.getBeta());
            case POSITION_QTY:
                // Each portfolio column sorts on the raw total from getSeparate. A failure sorts
                // as N/A instead of DASH.
                return getPortfolioComparable(value, cd, symbol, new PosQtyMethod());
            case AVERAGE_TRADE_PRICE:
                return getPortfolioComparable(value, cd, symbol, new AverageTradePriceMethod());
            case POSITION_NET_LIQ:
                return getPortfolioComparable(value, cd, symbol, new PosNetLiqMethod());
            case P_L_OPEN:
                return getPortfolioComparable(value, cd, symbol, new PLOpenMethod(PlDisplayMethodHolder.getMethod(cd)));
            case P_L_DAY:
                return getPortfolioComparable(value, cd, symbol, new PLDayMethod());
            case P_L_YTD:
                return getPortfolioComparable(value, cd, symbol, new PLYearMethod());
            case P_L_PERCENT:
                return getPortfolioComparable(value, cd, symbol, new PLPercentMethod(PlDisplayMethodHolder.getMethod(cd)));
            case FQ_PERCENT_IN_THE_MONEY:
                return value.set(fq.getPercentInTheMoney(oms));
            case FQ_PERCENT_OUT_THE_MONEY:
                return value.set(fq.getPercentOutOfTheMoney(oms));
            case FQ_MARK_PERCENT_UNDERLYING:
                return value.set(fq.getMarkPercentUnderlying(oms));
            case FQ_EPR_LOWER:
                return value.set(node.getLower());
            case FQ_EPR_UPPER:
                return value.set(node.getUpper());
            case FQ_SM_HOUR_TO_WEEK_RATIO:
                return value.set(node.getSocialMetrics().getValue().getHourToWeekRatio());
            case FQ_SM_DAY_TO_WEEK_RATIO:
                return value.set(node.getSocialMetrics().getValue().getDayToWeekRatio());
            case FQ_SM_DAY_TO_EIGHT_WEEKS_RATIO:
                return value.set(node.getSocialMetrics().getValue().getDayToEightWeeksRatio());
            case FQ_SM_WEEK_TO_EIGHT_WEEKS_RATIO:
                return value.set(node.getSocialMetrics().getValue().getWeekToEightWeeksRatio());
            case FQ_SM_AVERAGE_MENTIONS_PER_HOUR:
                return value.set(node.getSocialMetrics().getValue().getAverageMentionsPerHour());
            case FQ_SM_LAST_HOUR_MENTIONS:
                return value.set(node.getSocialMetrics().getValue().getLastHourMentions());
            case FQ_SM_LAST_DAY_MENTIONS:
                return value.set(node.getSocialMetrics().getValue().getLastDayMentions());
            case FQ_COST:
            case FQ_TOTAL_COST:
                // The sort key is the FormattedValue from getCostDetails, so ordering depends on
                // its compareTo.
                return value.set(getCostDetails(cd, symbol, columnCode));
        }

        return value.setNA();
    }

    /**
     * Runs getSeparate for a sort key. Any exception leaves the value as N/A.
     */
    private static ComparableValue getPortfolioComparable(ComparableValue value, ContextDescriptor cd, String symbol, CalcMethod method) {
        try {
            return value.set(getSeparate(cd, symbol, method));
        } catch (Exception ignored) {}
        return value.setNA();
    }

    /**
     * Special color scheme usage.
     */
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(NodeTable<FullQuoteEntity> table, boolean isSelected, boolean hasFocus, int row, int column, Object value) {
        // Custom quotes take script colors over the base scheme. For other columns, unselected
        // cells that are not being edited get data-driven colors: borrow status by label, social
        // metrics by trend, and everything else by quote tick coloring. Balance, strike and both
        // expiration columns always keep the default scheme.
        if (isCustomQuote(columnCode)) {
            ResourceGetter<? extends ComponentColorScheme> baseScheme = super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
            return getColorSchemeForScriptColumn(baseScheme, table, isSelected, row, column);
        }
        // Coloring is skipped when the cell is selected, or when it has focus and can be edited.
        if (!isSelected && (!hasFocus || !table.isCellEditable(row, column)) &&
                columnCode != FQ_BALANCE &&
                columnCode != FQ_STRIKE &&
                columnCode != FQ_EXPIRATION_DAY &&
                columnCode != FQ_EXPIRATION) {
            if (columnCode == FQ_BORROW_STATUS) {
                // Only the HTB label turns red. NTB, ETB, empty and N/A use the neutral color.
                return HARD_TO_BORROW.equals(value) ? PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getDownColorSchemeGetter() :
                        PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getNeutralColorSchemeGetter();
            } else {
                // Rows must supply FullQuoteEntity objects through FullQuoteEntitySupplier,
                // otherwise this cast throws. The table's row offset picks the entity within the
                // row.
                FullQuoteEntitySupplier entitySupplier = ((FullQuoteEntitySupplier) table.getEntity(row));
                FullQuoteEntity entity = entitySupplier.getFullQuoteEntity(table.getOffset(row));
                if (entity == null) {
                    return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
                }
                if (isSocialMetric(this)) {
                    return PriceValueColoringUtil.getColor(PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS,
                            getSocialMetricColoring(entity), false);
                }
                FullQuote fullQuote = entity.getFullQuote();
                FullQuoteColoring coloringCode = getColoringCode();
                // A table that forces text coloring never gets background tick coloring.
                boolean colorTickByBackgroundEnabled = isColorTickByBackgroundEnabled(table.isForceTextColoringMode());
                TrendDirection coloring = fullQuote.getColoring(coloringCode, getColoringMode(isColorTickByBackground
                        (colorTickByBackgroundEnabled)));
                // Blinking is read for the same coloring field that the trend was computed from.
                boolean isBlinking = fullQuote.isFieldBlinking(coloringCode);
                PriceValueSchemeGetters getters = isColorTickByBackground(colorTickByBackgroundEnabled) ?
                        PriceValueColoringUtil.BACKGROUND_PRICE_GETTERS : PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS;
                // Stale or snapshot quotes use stale colors only in bid, ask and size columns.
                // Last and mark keep tick coloring.
                if (fullQuote.isSnapshotOrStaleQuote() && useStaleColors()) {
                    return getters.getStaleColorSchemeGetter();
                }
                return PriceValueColoringUtil.getColor(getters, coloring, isBlinking);
            }
        }
        return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
    }

    /**
     * Bid, ask and their size and exchange columns, plus the combined bid-ask size column.
     */
    private boolean useStaleColors() {
        return columnCode == FQ_BID || columnCode == FQ_BID_EXCHANGE || columnCode == FQ_BID_SIZE ||
                columnCode == FQ_ASK || columnCode == FQ_BID_ASK_SIZE || columnCode == FQ_ASK_EXCHANGE ||
                columnCode == FQ_ASK_SIZE;
    }

    /**
     * Background coloring applies only when the table does not force text mode and the root
     * context's COLOR_WATCHLIST_TICKS property equals "Background". The reversed equals call also
     * handles a null property.
     */
    public static boolean isColorTickByBackgroundEnabled(boolean forceTextColoringModeForComponent) {
        if (forceTextColoringModeForComponent) {
            return false;
        }
        return "Background".equals(UserProperties.get(rootCd, UserProperty.COLOR_WATCHLIST_TICKS));
    }

    /**
     * Both the column's support and the global setting are needed, so Volume, for example, is
     * always text-colored.
     */
    private boolean isColorTickByBackground(boolean colorTickByBackgroundEnabled) {
        return isBackgroundColoringSupportedByColumn() && colorTickByBackgroundEnabled;
    }

    /**
     * Background mode uses LOOSE_HIGHLIGHTING_ON_EQUALS and text mode uses CLASSIC.
     */
    public static FullQuoteColoringMode getColoringMode(boolean colorTickByBackground) {
        return colorTickByBackground ? FullQuoteColoringMode.LOOSE_HIGHLIGHTING_ON_EQUALS
                : FullQuoteColoringMode.CLASSIC;
    }

    /**
     * Ten price and size codes can show tick colors as a background. All others stay text-colored.
     */
    private boolean isBackgroundColoringSupportedByColumn() {
        switch (columnCode) {
            case FullQuoteColumn.FQ_LAST:
            case FullQuoteColumn.FQ_LAST_EXCHANGE:
            case FullQuoteColumn.FQ_NET_CHANGE:
            case FullQuoteColumn.FQ_BID:
            case FullQuoteColumn.FQ_BID_EXCHANGE:
            case FullQuoteColumn.FQ_BID_SIZE:
            case FullQuoteColumn.FQ_ASK:
            case FullQuoteColumn.FQ_ASK_EXCHANGE:
            case FullQuoteColumn.FQ_ASK_SIZE:
            case FullQuoteColumn.FQ_MARK:
                return true;
        }
        return false;
    }

    /**
     * Maps this column to the quote field whose tick direction colors it. Symbol and mark change
     * follow net change, both percent columns share percent change, and unlisted codes get
     * COLORING_NONE.
     */
    private FullQuoteColoring getColoringCode() {
        switch (columnCode) {
            case FQ_SYMBOL:
            case FQ_FOREX_PAIR:
                return FullQuoteColoring.COLORING_NET_CHANGE;
            case FQ_LAST_EXCHANGE:
            case FQ_LAST:
                return FullQuoteColoring.COLORING_LAST;
            case FQ_NET_CHANGE:
                return FullQuoteColoring.COLORING_NET_CHANGE;
            case FQ_BID:
            case FQ_BID_EXCHANGE:
                return FullQuoteColoring.COLORING_BID;
            case FQ_BID_SIZE:
                return FullQuoteColoring.COLORING_BID_SIZE;
            case FQ_ASK:
            case FQ_ASK_EXCHANGE:
                return FullQuoteColoring.COLORING_ASK;
            case FQ_ASK_SIZE:
                return FullQuoteColoring.COLORING_ASK_SIZE;
            case FQ_MARK: return FullQuoteColoring.COLORING_MARK;
            case FQ_PERCENT_CHANGE:
            case FQ_MARK_PERCENT_CHANGE:
                return FullQuoteColoring.COLORING_PERCENT_CHANGE;
            case FQ_MARK_CHANGE:
                return FullQuoteColoring.COLORING_NET_CHANGE;
        }
        return FullQuoteColoring.COLORING_NONE;
    }

    /**
     * Wraps the base scheme with the script result's colors for this cell. Selection, a missing
     * calculator, a missing entity or no subscription string keep the base scheme. The colors are
     * resolved lazily, each time the scheme's getters are read.
     */
    private static ResourceGetter<? extends ComponentColorScheme> getColorSchemeForScriptColumn(ResourceGetter<? extends ComponentColorScheme> baseScheme,
                                  NodeTable<? extends FullQuoteEntitySupplier> table, boolean isSelected, int row, int column) {
        if (isSelected) {
            return baseScheme;
        }
        ContextDescriptor cd = ((CdNodeTable) table).getContextDescriptor();
        ScriptCalculatorCentral scc = ScriptCalculatorCentral.lookup(cd);
        if (scc == null) {
            return baseScheme;
        }
        // Converts the view index to the model index, since the user may reorder columns. A column
        // dragged from position 0 to 3 has view index 3 but model index 0.
        int fixedIndex = table.getColumnModel().getColumn(column).getModelIndex();
        EntityColumn<?> entityColumn = table.getColumnList().get(fixedIndex);
        FullQuoteEntity entity = table.getEntity(row).getFullQuoteEntity(table.getOffset(row));
        if (entity == null) {
            return baseScheme;
        }
        String symbol = entity.getFullQuote().getSymbol();
        String symbolAndExpression = ThinkScriptColumnsHelper.getSubscriptionString(cd, entityColumn, symbol);
        if (symbolAndExpression == null) {
            return baseScheme;
        }
        // The result is fetched once when the getter is built, and the color lambdas below read it
        // later.
        TSResult result = scc.getResult(symbolAndExpression);
        // palette indexes -101 (background) and -100 (foreground) fall back to the base scheme colors
        return new SingleResourceGetter<ComponentColorScheme>(laf -> new ComponentColorSchemeImpl(
                () -> {
                    if (result.getBackground().getIndex() != -101) {
                        return ThinkscriptEntityColumn.toColor(result.getBackground());
                    }
                    return LAFUtil.resolve(laf, baseScheme).getBackgroundColor();
                }, () -> {
                    if (result.getForeground().getIndex() != -100) {
                        return ThinkscriptEntityColumn.toColor(result.getForeground());
                    }
                    return LAFUtil.resolve(laf, baseScheme).getForegroundColor();
                }
        ));
    }

    // exporters
    public boolean isExportable() {
        // Everything except notes goes to the exporter.
        switch (columnCode) {
            case FQ_NOTES:
                return false;
            default:
                return true;
        }
    }

    /**
     * Writes header text for this column. Each price-with-exchange column writes two headers,
     * which must match the two cells export writes for the same codes.
     */
    public void exportHeader(Exporter exporter) {
        ColumnStyle style;
        // Swing alignment maps to export style, and anything other than left or center is exported
        // as right.
        if (getAlignment() == JLabel.LEFT) {
            style = ColumnStyle.LEFT;
        } else if (getAlignment() == JLabel.CENTER) {
            style = ColumnStyle.CENTER;
        } else {
            style = ColumnStyle.RIGHT;
        }
        switch (columnCode) {
            case FQ_LAST_EXCHANGE:
                exporter.addTextColumn(style, LAST_HEADER, ColumnHint.DEFAULT_HINT);
                exporter.addTextColumn(style, LX_HEADER, ColumnHint.DEFAULT_HINT);
                break;
            case FQ_BID_EXCHANGE:
                exporter.addTextColumn(style, BID_HEADER, ColumnHint.DEFAULT_HINT);
                exporter.addTextColumn(style, BX_HEADER, ColumnHint.DEFAULT_HINT);
                break;
            case FQ_ASK_EXCHANGE:
                exporter.addTextColumn(style, ASK_HEADER, ColumnHint.DEFAULT_HINT);
                exporter.addTextColumn(style, AX_HEADER, ColumnHint.DEFAULT_HINT);
                break;
            default:
                exporter.addTextColumn(style, getHeaderValue().toString(), ColumnHint.DEFAULT_HINT);
                break;
        }
    }

    /**
     * Writes this column's cells for one row. Missing rows, and rows that DDELinkExporter cannot
     * link, get one empty cell, or two for the price-with-exchange columns, to stay aligned with
     * exportHeader. Otherwise the cell style follows the quote's tick direction, and the cell
     * holds a link for DDELinkExporter or the formatted value for other exporters.
     */
    public void export(ContextDescriptor cd, FullQuoteEntity node, int offset, Exporter exporter) {
        if (node == null || node.isEmpty()) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            if (columnCode == FQ_LAST_EXCHANGE || columnCode == FQ_BID_EXCHANGE || columnCode == FQ_ASK_EXCHANGE) {
                exporter.addEmptyCell(CellStyle.NORMAL);
            }
            return;
        }
        if (exporter instanceof DDELinkExporter &&
                (!FullQuoteColumnNameMapper.isColumnExportable(this) || node.isLevelIIQuote())) {
            exporter.addEmptyCell(CellStyle.NORMAL);
            if (columnCode == FQ_LAST_EXCHANGE || columnCode == FQ_BID_EXCHANGE || columnCode == FQ_ASK_EXCHANGE) {
                exporter.addEmptyCell(CellStyle.NORMAL);
            }
            return;
        }
        Object item = getValueAt(cd, node, offset);
        PriceX pricex = null;
        if (item instanceof PriceX) {
            pricex = (PriceX) item;
        }
        final FullQuote fullQuote = node.getFullQuote();
        final Instrument instrument = fullQuote.getInstrument();
        // Export uses the global coloring setting with forced text mode off, regardless of the
        // source table's mode.
        FullQuoteColoringMode coloringMode = getColoringMode(isColorTickByBackground
                (isColorTickByBackgroundEnabled(false)));
        TrendDirection coloring = fullQuote.getColoring(getColoringCode(), coloringMode);
        // DOWN maps to the down style and NEUTRAL to normal. Any other direction, including UP, is
        // exported with the up style.
        CellStyle style = coloring == TrendDirection.DOWN ? CellStyle.DOWN :
                          coloring == TrendDirection.NEUTRAL ? CellStyle.NORMAL :
                          CellStyle.UP;
        DDELinkExporter ddeExporter = exporter instanceof DDELinkExporter ? (DDELinkExporter) exporter : null;

        switch (columnCode) {
            case FQ_SYMBOL: case FQ_FOREX_PAIR: {
                String productSymbol = fullQuote.getSymbol();
                String symbolWithoutDefaultNamespace = FutureUtil.dropDefaultNamespace(productSymbol);
                // The reference symbol also has its default namespace dropped, and the suffix is
                // appended to the symbol as plain text, with the same bracket rule as getValueAt.
                String refSymbol = instrument != null ?
                        FutureUtil.dropDefaultNamespace(instrument.getRefSymbol()) : null;
                if (refSymbol != null) {
                    String productSymbolWithoutNamespace = SymbolUtil.dropNamespace(productSymbol);
                    boolean include = refSymbol.startsWith(productSymbolWithoutNamespace);
                    String referenceSuffix = include ? refSymbol.substring(productSymbolWithoutNamespace.length()) : refSymbol;
                    exporter.addTextCell(style, symbolWithoutDefaultNamespace +
                         String.format(include ? "[%s]" : "(%s)", referenceSuffix));
                } else {
                    exporter.addTextCell(style, symbolWithoutDefaultNamespace);
                }
                break;
            }
            case FQ_LAST_EXCHANGE: case FQ_BID_EXCHANGE: case FQ_ASK_EXCHANGE:
                // A non-PriceX value, such as the NA_PRICEX case, still needs two cells.
                if (pricex == null) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                    exporter.addEmptyCell(CellStyle.NORMAL);
                    break;
                }
                if (exporter instanceof DDELinkExporter) {
                    if (columnCode == FQ_LAST_EXCHANGE) {
                        ddeExporter.addLink(style, LAST_HEADER, node.getSymbol());
                        ddeExporter.addLink(style, LX_HEADER, node.getSymbol());
                    } else if (columnCode == FQ_BID_EXCHANGE) {
                        ddeExporter.addLink(style, BID_HEADER, node.getSymbol());
                        ddeExporter.addLink(style, BX_HEADER, node.getSymbol());
                    } else if (columnCode == FQ_ASK_EXCHANGE) {
                        ddeExporter.addLink(style, ASK_HEADER, node.getSymbol());
                        ddeExporter.addLink(style, AX_HEADER, node.getSymbol());
                    } else {
                        // The three case labels above make this branch unreachable.
                        throw new IllegalStateException("Non-processed code");
                    }
                } else {
                    pricex.exportTo(style, exporter);
                }
                break;
            case FQ_DIV_FREQ:
                // An unknown frequency exports as empty rather than the N/A text the cell shows.
                if (fullQuote.getDivFreq() == -1) {
                    exporter.addEmptyCell(style);
                } else {
                    exporter.addTextCell(style, item.toString());
                }
                break;
            case FQ_BORROW_STATUS:
                // Recomputed here rather than taken from item. A null status gives an empty cell,
                // and the method returns directly, skipping the trailing break.
                final String borrowStatus = getBorrowStatus(cd, instrument);
                if (borrowStatus != null) {
                    exporter.addTextCell(style, borrowStatus);
                } else {
                    exporter.addEmptyCell(style);
                }
                return;
            case FQ_STRENGTH_VALUE:
                if (exporter instanceof DDELinkExporter) {
                    // Linked by the fixed name STRENGTH_METER, not by getName().
                    ddeExporter.addLink(style, "STRENGTH_METER", node.getSymbol());
                } else {
                    exporter.addTextCell(style, node.getStrength().toString());
                }
                return;
            default:
                // A null value exports as an empty normal cell. DDELinkExporter gets a link named
                // after the column, FormattedValue exports itself, icons become empty cells, and
                // any other object is exported as its text.
                if (item == null) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                } else if (exporter instanceof DDELinkExporter) {
                    ddeExporter.addLink(style, getName(), node.getSymbol());
                } else if (item instanceof FormattedValue) {
                    ((FormattedValue) item).exportTo(style, exporter);
                } else if (item instanceof Icon) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                } else {
                    exporter.addTextCell(style, item.toString());
                }
                break;
        }
    }

    /**
     * Strength cells show the entity's own tooltip. Custom quote cells marked COMPLEX show the
     * script complexity message instead of the default tooltip.
     */
    public String getToolTipText(ContextDescriptor cd, FullQuoteEntity entity, int offset) {
        if (columnCode == FQ_STRENGTH_VALUE) {
            return entity.getStrengthTooltip();
        } else if (!isCustomQuote(columnCode)) {
            return super.getToolTipText(cd, entity, offset);
        }
        return getColumnComplexity() == ComplexityType.COMPLEX ?
                ComplexityIconWithTooltipHeaderRenderer.setScriptComplexityMessage(getGuiName()) :
                super.getToolTipText(cd, entity, offset);
    }

    /**
     * Maps a click on this column to an action. For price-with-exchange columns, splitterIndex 0
     * (the price part) gives the price action and any other part opens Level II. Send-to-group
     * codes index SymbolSendToActionItem.KEYS with the same formula as elsewhere. Other codes give
     * null.
     */
    @Nullable
    public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<FullQuoteEntity> selected) {
        switch (columnCode) {
            case FullQuoteColumn.FQ_LAST: return SymbolActionItem.LAST;
            case FullQuoteColumn.FQ_BID: return SymbolActionItem.BID;
            case FullQuoteColumn.FQ_ASK: return SymbolActionItem.ASK;
            case FullQuoteColumn.FQ_LAST_EXCHANGE:
                return splitterIndex == 0 ? SymbolActionItem.LAST : SymbolActionItem.LEVEL_II;
            case FullQuoteColumn.FQ_BID_EXCHANGE:
                return splitterIndex == 0 ? SymbolActionItem.BID : SymbolActionItem.LEVEL_II;
            case FullQuoteColumn.FQ_ASK_EXCHANGE:
                return splitterIndex == 0 ? SymbolActionItem.ASK : SymbolActionItem.LEVEL_II;
            case FullQuoteColumn.FQ_MARK: return SymbolActionItem.MARK;
            case FullQuoteColumn.FQ_DELTA: return SymbolActionItem.DELTA;
            case FullQuoteColumn.FQ_VOLATILITY: return SymbolActionItem.IMPLVOL;

            case FullQuoteColumn.FQ_POS_WARNING: return PositionActionItem.VIEW_TRADES;
            case FullQuoteColumn.FQ_ORD_WARNING: return PositionActionItem.VIEW_ORDERS;
            case FullQuoteColumn.FQ_MT_NEWS: return MTSymbolNewsActionItem.SHOW_MIDNIGHT_NEWS;
            case SEND_TO_GROUP_1: case SEND_TO_GROUP_2: case SEND_TO_GROUP_3:
            case SEND_TO_GROUP_4: case SEND_TO_GROUP_5: case SEND_TO_GROUP_6:
            case SEND_TO_GROUP_7: case SEND_TO_GROUP_8: case SEND_TO_GROUP_9:
                    return SymbolSendToActionItem.KEYS[(columnCode - SEND_TO_GROUP_1) + 1];
            case FullQuoteColumn.FQ_NOTES: return SymbolActionItem.WATCHLIST_NOTES;
        }
        return null;
    }

    // hoverable

    public boolean isHoverable() {
        // Bid, ask, their exchange variants and notes react to hover.
        switch (columnCode) {
            case FQ_BID: case FQ_BID_EXCHANGE: // todo: not for bid size
            case FQ_ASK: case FQ_ASK_EXCHANGE: // todo: not for ask size
            case FQ_NOTES:
                return true;
        }
        return false;
    }

    /**
     * Only the last-exchange and net change headers react to hover.
     */
    public boolean isHeaderHoverable() {
        switch (columnCode) {
            case FQ_LAST_EXCHANGE :
            case FQ_NET_CHANGE :
                return true;
        }
        return false;
    }

    /**
     * Codes whose values are ratios or percentages. Delta is included.
     */
    public boolean isPercent() {
        switch (columnCode) {
            case FQ_PERCENT_CHANGE:
            case FQ_MARK_PERCENT_CHANGE:
            case FQ_ROR:
            case FQ_ROC:
            case FQ_DELTA:
            case FQ_VOLATILITY:
            case FQ_COVERED_RETURN:
            case FQ_MAX_COVERED_RETURN:
            case FQ_PROB_ITM:
            case FQ_PROB_OTM:
            case FQ_PROB_OF_TOUCHING:
                return true;
        }
        return false;
    }

    /**
     * Volume and open interest are the only scatter columns.
     */
    public boolean isScatter() {
        switch (columnCode) {
            case FQ_VOLUME:
            case FQ_OPEN_INTEREST:
                return true;
        }
        return false;
    }

    /**
     * Looks up the column formula by the column's name, so any EntityColumn works, not just
     * FullQuoteColumn.
     */
    public static String getColumnFormula(ContextDescriptor cd, EntityColumn<?> column, ChartAggregationPeriod period) {
        return FullQuoteBetaAgent.getColumnFormula(cd, column.getName(), period);
    }

    /**
     * Sets a template order on the entity once, when it has none, the quote is not composite and
     * an instrument exists. The order uses the instrument type's spread and the legs from
     * SymbolAlertActionItem. Later calls see the stored order and return at once.
     */
    private static void tryAdjustTemplateOrder(ContextDescriptor cd, FullQuoteEntity fqe) {
        if (fqe == null || fqe.getTemplateOrder() != null) {
            return;
        }
        FullQuote fq = fqe.getFullQuote();
        if (!fq.isComposite()) {
            Instrument instrument = fq.getInstrument();
            if (instrument != null) {
                Spread spread = Spread.forInstrumentType(instrument.getType());
                List<OrderLeg> orderLegs = SymbolAlertActionItem.getLegs(cd, fqe);
                OrderData templateOrder = OrderDataNodeFactory.createOrder(spread, orderLegs);
                fqe.setTemplateOrder(templateOrder);
            }
        }
    }

    /**
     * Category test, so any column in SOCIAL_METRICS counts, including columns not built by this
     * class.
     */
    public static boolean isSocialMetric(TosEntityColumn<FullQuoteEntity> column) {
        return column.getColumnCategory() == ColumnCategory.SOCIAL_METRICS;
    }

    /**
     * Sort key that compares price first and breaks ties by size. With the flag true, equal prices
     * sort by size ascending, so bids of 10.00 x 5 and 10.00 x 8 order 5 then 8. With false the
     * tie order flips, so the ask of size 8 comes first. Double.compare places NaN after every
     * number.
     */
    public static class PriceAndSize implements Comparable<PriceAndSize> {
        private final boolean sortPriceAndSizeInSameDirection;
        private final double price;
        private final double size;

        public PriceAndSize(boolean sortPriceAndSizeInSameDirection, double price, double size) {
            this.sortPriceAndSizeInSameDirection = sortPriceAndSizeInSameDirection;
            this.price = price;
            this.size = size;
        }

        public int compareTo(PriceAndSize o) {
            int priceCompare = Double.compare(this.price, o.price);
            if (priceCompare != 0) {
                return priceCompare;
            }
            if (sortPriceAndSizeInSameDirection) {
                return Double.compare(this.size, o.size);
            } else {
                return Double.compare(o.size, this.size);
            }
        }
    }

    /**
     * Picks the trend field that matches this social metric column. It throws for other codes, and
     * is only called after isSocialMetric(this) passes.
     */
    private TrendDirection getSocialMetricColoring(FullQuoteEntity fqe) {
        SocialMetricsTrend trend = fqe.getSocialMetrics().getTrend();
        switch (columnCode) {
            case FQ_SM_HOUR_TO_WEEK_RATIO:
                return trend.getHourToWeekRatioTrend();
            case FQ_SM_DAY_TO_WEEK_RATIO:
                return trend.getDayToWeekRatioTrend();
            case FQ_SM_DAY_TO_EIGHT_WEEKS_RATIO:
                return trend.getDayToEightWeeksRatioTrend();
            case FQ_SM_WEEK_TO_EIGHT_WEEKS_RATIO:
                return trend.getWeekToEightWeeksRatioTrend();
            case FQ_SM_AVERAGE_MENTIONS_PER_HOUR:
                return trend.getAverageMentionsPerHourTrend();
            case FQ_SM_LAST_HOUR_MENTIONS:
                return trend.getLastHourMentionsTrend();
            case FQ_SM_LAST_DAY_MENTIONS:
                return trend.getLastDayMentionsTrend();
        }
        throw new IllegalArgumentException("Unknown column: " + columnCode);
    }

    /**
     * Accumulator protocol for getSeparate: calculate runs once per matching balance, then
     * finalCalculation runs once with the match count. Implementations keep running totals, so
     * each lookup needs a new instance.
     */
    private interface CalcMethod {
        void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity);

        double finalCalculation(int loopCounter, Position position);
    }

    /**
     * Plain mean of the matched balances' open prices, not weighted by quantity. Open prices 10
     * and 20 give 15 whatever the sizes.
     */
    private static class AverageTradePriceMethod implements CalcMethod {

        private double avgPrice;

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            avgPrice += balance.getOpenPrice();
        }

        @Override
        public double finalCalculation(int loopCounter, Position position) {
            // No matched balance gives 0 instead of dividing by zero.
            return loopCounter == 0 ? 0.0D : avgPrice / loopCounter;
        }
    }

    /**
     * Percent P/L is the sum of (value - open cost) divided by the sum of absolute open costs.
     * Value 110 at cost 100 and value 45 at cost 50 give 5 / 150 ≈ 0.0333, which getPLPercent
     * formats as a percent.
     */
    private static class PLPercentMethod implements CalcMethod {
        private double plOpen;
        private double absOpenCost;
        private final PlDisplayMethod plDisplayMethod;

        private PLPercentMethod(PlDisplayMethod plDisplayMethod) {
            this.plDisplayMethod = plDisplayMethod;
        }

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            double openCost = balance.getOpenCost(plDisplayMethod);
            plOpen += balance.getValue() - openCost;
            absOpenCost += Math.abs(openCost);
        }

        @Override
        public double finalCalculation(int loopCounter, Position position) {
            // A zero gain or zero cost basis gives 0, which avoids 0/0 and division by zero.
            return plOpen == 0.0 || absOpenCost == 0.0 ? 0.0 : plOpen / absOpenCost;
        }
    }

    private static class PLYearMethod implements CalcMethod {

        private double plYear;

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            // This takes the position-level year P/L once, however many balances match: forex
            // through the forex entity, others from the position.
            plYear = position.isForex() ? forexPositionEntity.getPLYear(InstrumentPricing.DEFAULT) :
                    position.getPLYear();
        }

        /**
         * Returns 0 when no balance matched, because calculate never ran.
         */
        @Override
        public double finalCalculation(int loopCounter, Position position) {
            return plYear;
        }
    }

    /**
     * Sums each matched balance's day P/L at default pricing.
     */
    private static class PLDayMethod implements CalcMethod {

        private double plDay;

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            plDay += balance.getPLDay(InstrumentPricing.DEFAULT);
        }

        @Override
        public double finalCalculation(int loopCounter, Position position) {
            return plDay;
        }
    }

    /**
     * Non-forex positions sum each balance's open P/L under the chosen display method. Forex
     * positions add the forex entity's open P/L.
     */
    private static class PLOpenMethod implements CalcMethod {

        private final PlDisplayMethod plDisplayMethod;
        private double plOpen;

        private PLOpenMethod(PlDisplayMethod plDisplayMethod) {
            this.plDisplayMethod = plDisplayMethod;
        }

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            plOpen += position.isForex() ? forexPositionEntity.getPLOpen(InstrumentPricing.DEFAULT) :
                    balance.getPLOpen(plDisplayMethod);
        }

        @Override
        public double finalCalculation(int loopCounter, Position position) {
            return plOpen;
        }
    }

    /**
     * Sums the net liquidation value of every matched balance.
     */
    private static class PosNetLiqMethod implements CalcMethod {
        private double netLiq;

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            netLiq += balance.getNetLiq();
        }

        @Override
        public double finalCalculation(int loopCounter, Position position) {
            return netLiq;
        }
    }

    /**
     * Sums the balance quantity of every matched balance.
     */
    private static class PosQtyMethod implements CalcMethod {
        private double qty;

        @Override
        public void calculate(Position position, Balance balance, ForexPositionEntity forexPositionEntity) {
            qty += balance.getBalance();
        }

        @Override
        public double finalCalculation(int loopCounter, Position position) {
            return qty;
        }
    }

    /**
     * Header renderer that picks its delegate each time a header is painted: the wrapped icon
     * renderer when the table is a BaseQuoteTable showing fast beta as beta with an icon, and the
     * table header's default renderer otherwise. A change to that table setting therefore shows on
     * the next repaint.
     */
    private static class FastBetaHeaderRenderer implements TableCellRenderer {

        private final TableCellRenderer fastBetaHeaderRenderer;

        public FastBetaHeaderRenderer(TableCellRenderer fastBetaHeaderRenderer) {
            this.fastBetaHeaderRenderer = fastBetaHeaderRenderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            TableCellRenderer renderer = table instanceof BaseQuoteTable &&
                    ((BaseQuoteTable) table).isFastBetaShownAsBetaWithIcon() ? fastBetaHeaderRenderer :
                    table.getTableHeader().getDefaultRenderer();
            return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
