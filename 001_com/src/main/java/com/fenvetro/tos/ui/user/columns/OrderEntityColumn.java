/*
 * Builds the catalog of columns for order tables and decides, for each column, how an order's cell
 * is read, drawn, edited, sorted, exported and given a tooltip. A static initializer creates one
 * OrderEntityColumn per OrderColumnCode, wraps the instrument and full-quote columns as
 * decorators, and puts every column into a shared map keyed by name, which getColumns and
 * getColumn read. Each per-cell method switches on the column's code. An order can span several
 * rows (see getEntityLength), so every method receives an offset that picks a leg or a price-rule
 * row. Pixel widths live in static fields that lookAndFeelUpdated computes from the font size, and
 * setupTableColumn reads them afterwards.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.BasicTableRenderer;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderExternalState;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.enums.UiOrderHelper;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.NarrowRightArrowIcon;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.AnalysisAdjustedVolatilityCalculator;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.AccountActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.helper.OrderBookEntityColumnHelper;
import com.fenvetro.tos.ui.user.columns.order.AccComparator;
import com.fenvetro.tos.ui.user.columns.order.OffsetValueRenderer;
import com.fenvetro.tos.ui.user.columns.order.OrderColumnCode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.columns.order.OrderPriceRenderer;
import com.fenvetro.tos.ui.user.columns.order.OrderStatusComparator;
import com.fenvetro.tos.ui.user.columns.order.TosOrderEditingHelper;
import com.fenvetro.tos.ui.user.columns.renderer.FullSymbolColumnCellRenderer;
import com.fenvetro.tos.ui.user.columns.simulated.VolatilityAdjustmentOrderEditor;
import com.fenvetro.tos.ui.user.columns.simulated.VolatilityAdjustmentOrderRenderer;
import com.fenvetro.tos.ui.user.ieditor.OrderEditingModelHelper;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.oeditor.OrderNotesActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValue;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateHelper;
import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.simeditor.SimulatedBalanceExplainMarginActionItem;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalyseMode;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelCache;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumnWithEditableHeader;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.ExportHelper;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderPriceField;
import com.fenvetro.tos.util.OrderPriceLinkField;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One order-table column, identified by its OrderColumnCode. Within this class, instances are made
 * through the addColumn helpers, so each is registered in COLUMN_MAP as soon as it exists. The
 * generic parameters tie the column to OrderData rows and to tables that support editable headers.
 */
public class OrderEntityColumn extends TosAbstractEntityColumnWithEditableHeader<OrderData, TosNodeTableWithEditableHeader<OrderData>>
{
	/**
	 * One renderer per column instance. setupTableColumn installs it only for TAX_LOT cells.
	 */
	private final TaxLotTableRenderer taxLotTableRenderer = new TaxLotTableRenderer();

	/**
	 * Renders a tax-lot method as its description text.
	 */
	static class TaxLotTableRenderer extends BasicTableRenderer<TaxLotMethod>
	{
		@Override
		protected String convert(TaxLotMethod value)
		{
			// Both null and DEFAULT give a blank cell. This matches setValueAt, which stores null
			// when DEFAULT is chosen, and getValueAt, which may hand back either.
			return value == null || value == TaxLotMethod.DEFAULT ? null : value.getDescription();
		}
	}

	/**
	 * Chosen at construction and never changed. Every switch in this class branches on it, so one
	 * class serves all order columns.
	 */
	private final OrderColumnCode columnCode;
	/**
	 * The shared registry of every order column, keyed by column name. HashMap.put overwrites, so
	 * adding a second column with an existing name replaces the first entry.
	 */
	private final static Map<String, TosEntityColumn<OrderData>> COLUMN_MAP = new HashMap<>();

	/**
	 * Common registration form. The column's name is the code's toString(), no custom comparator
	 * is given, and isComparable decides whether the base class sorts the column by its comparable
	 * value.
	 */
	private static TosEntityColumn<OrderData> addColumn(String header, String guiName, OrderColumnCode columnCode, boolean isComparable, int alignment, ColumnCategory category) {
		return addColumn(new OrderEntityColumn(header, guiName, columnCode.toString(), columnCode, isComparable, null, alignment, category));
	}

	/**
	 * Registration form for columns that sort with their own Comparator. It passes false for
	 * isComparable and supplies the comparator and an explicit name instead, for example "ACCOUNT"
	 * and "STATUS".
	 */
	private static TosEntityColumn<OrderData> addColumn(String header, String guiName, @NonNls String name, OrderColumnCode columnCode,
		Comparator<OrderData> cmp, int alignment, ColumnCategory category)
	{
		return addColumn(new OrderEntityColumn(header, guiName, name, columnCode, false, cmp, alignment, category));
	}

	/**
	 * Registers any column, including the arrow column, the empty fixed column and the decorators.
	 * It returns the column so the static initializer can register it and assign a constant in one
	 * expression.
	 */
	protected static TosEntityColumn<OrderData> addColumn(TosEntityColumn<OrderData> column) {
		COLUMN_MAP.put(column.getName(), column);
		return column;
	}

	/**
	 * Lets subclasses branch on the same code that this class's switches use.
	 */
	protected OrderColumnCode getColumnCode() {
		return columnCode;
	}

	/**
	 * Returns an unmodifiable view over the live registry: callers see every registered column but
	 * cannot add or remove entries.
	 */
	public static Map<String, TosEntityColumn> getColumns() {
		return Collections.unmodifiableMap(COLUMN_MAP);
	}

	/**
	 * Returns null when no column was registered under the name.
	 */
	public static TosEntityColumn getColumn(@NonNls String name) {
		return COLUMN_MAP.get(name);
	}

	/**
	 * Header and GUI name can differ. Several columns pass an empty header but a non-empty GUI
	 * name (notes, delete, show P/L, details), and Pos Effect uses the longer Position Effect as
	 * its GUI name.
	 */
	protected OrderEntityColumn(String header, String guiName, String name, OrderColumnCode columnCode, boolean isComparable,
		Comparator<OrderData> cmp, int alignment, ColumnCategory category)
	{
		super(header, name, category, true, alignment, isComparable, cmp);
		this.columnCode = columnCode;
		setGuiName(guiName);
	}

	// columns

	public static final TosEntityColumn<OrderData> TIME_PLACED_COLUMN;
	public static final TosEntityColumn<OrderData> SPREAD_COLUMN;
	public static final TosEntityColumn<OrderData> LEG_SIDE_COLUMN;
	public static final TosAbstractEntityColumnWithEditableHeader LEG_POS_EFFECT;
	/**
	 * QTY_COLUMN, LINKED_QTY_COLUMN and TIF_COLUMN get custom header components in the static
	 * initializer, which needs the editable-header base type. The casts there succeed because
	 * addColumn returns the OrderEntityColumn it created.
	 */
	public static final TosAbstractEntityColumnWithEditableHeader QTY_COLUMN;
	public static final TosAbstractEntityColumnWithEditableHeader LINKED_QTY_COLUMN;
	/**
	 * Declared as OrderEntityColumn, not the interface type, so the initializer can call
	 * setColumnEditableHeader on it directly after registering it.
	 */
	public static final OrderEntityColumn DETAILS_COLUMN;
	public static final TosEntityColumn<OrderData> DETAILS2_COLUMN;
	public static final TosEntityColumn<OrderData> THRESHOLD_COLUMN;
	public static final TosEntityColumn<OrderData> PRICE_MODE_COLUMN;
	public static final TosAbstractEntityColumnWithEditableHeader TIF_COLUMN;
	public static final TosEntityColumn<OrderData> OFFSET_VALUE_COLUMN;
	public static final TosEntityColumn<OrderData> TAX_LOT_COLUMN;
	public static final TosEntityColumn<OrderData> EMPTY_FIXED_COLUMN;
	public static final TosEntityColumn<OrderData> OPERATOR_COLUMN;
	public static final TosEntityColumn<OrderData> EXCHANGE_COLUMN;
	public static final TosEntityColumn<OrderData> SYMBOL;

	// widths

	private static final float OFFSET_MODE_WIDTH_FS = 3.0f; // [font size multiplier]
	/**
	 * Each width constant is a multiple of the current font size. lookAndFeelUpdated turns it into
	 * pixels, so the columns scale with the chosen font. For example, PIN_WIDTH_FS makes the pin
	 * column two and a half font sizes wide.
	 */
	private static final float PIN_WIDTH_FS = 2.5f;
	private static final float SELLOUT_WIDTH_FS = 2.5f;
	private static final float PRICE_MODE_WIDTH_FS = 2.0f;
	private static final float DELETE_WIDTH_FS = 1.5f;
	private static final float VIEW_WIDTH_FS = 1.5f;
	private static final float EMPTY_WIDTH_FS = 1.0f;
	private static final float MIN_QTY_WIDTH_FS = 7.0f;
	private static final float MIN_SPREAD_WIDTH_FS = 5.0f;
	private static final float PRICE_WIDTH_FS = 5.0f;
	private static final float OPERATOR_WIDTH_FS = 8.0f;
	private static final float THRESHOLD_WIDTH_FS = 9.0f;
	private static final float OFFSET_VALUE_WIDTH_FS = 9.0f;
	private static final float EXCHANGE_WIDTH_FS = 7.0f;
	private static final float SIMULATION_TIME_WIDTH_FS = 7.0f;

	/**
	 * Pixel widths shared by all instances because they are static. They stay zero until
	 * lookAndFeelUpdated first runs, and setupTableColumn reads whatever values they hold at that
	 * moment.
	 */
	private static int notesWidth;
	private static int offsetModeWidth;
	private static int pinWidth;
	private static int priceModeWidth;
	private static int deleteWidth;
	private static int viewWidth;
	private static int emptyWidth;
	private static int sellOutWidth;
	private static int minQtyWidth;
	private static int priceWidth;
	private static int minSpreadWidth;
	private static int operatorWidth;
	private static int thresholdWidth;
	private static int offsetValueWidth;
	private static int exchangeWidth;
	private static int detailsWidth;
	private static int simulationTimeWidth;

	/**
	 * Each header label is looked up once, at class load, by its localization key, with an English
	 * default passed alongside. Changing a label therefore means changing the key's entry, not
	 * these literals.
	 */
	private static final String FOREX_ACCOUNT_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.ForexAccount", "Forex Account");
	private static final String TIME_PLACED_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TimePlaced", "Time Placed");
	private static final String TIME_FILLED_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TimeFilled", "Time Filled");
	private static final String TIME_CANCELLED_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TimeCancelled", "Time Cancelled");
	private static final String TIME_CLOSED_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TimeClosed", "Time Closed");
	private static final String ORDER_ID_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.OrderId", "Order ID");
	private static final String REF_ID_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.RefId", "Ref ID");
	private static final String TICKET_ID_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TicketId", "Ticket ID");
	private static final String ACCOUNT_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Account", "Account");
	private static final String ORIGIN_ID_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.OriginId", "Origin ID");
	private static final String SPREAD_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Spread", "Spread");
	private static final String SIDE_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Side", "Side");
	private static final String POS_EFFECT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.PosEffect", "Pos Effect");
	private static final String POSITION_EFFECT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.PositionEffect", "Position Effect");
	private static final String LINK_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Link", "Link");
	private static final String MARK_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Mark", "Mark");
	private static final String ORDER = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Order", "Order");
	private static final String INSTRUCTION = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Instruction", "Instruction");
	private static final String SPECIAL_INSTRUCTION_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.SpecialInstruction", "Special Instruction");
	private static final String TIF = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TIF", "TIF");
	private static final String EXCHANGE_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Exchange", "Exchange");
	private static final String STATUS_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Status", "Status");
	private static final String EXTERNAL_STATUS_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.ExternalStatus", "External Status");
	private static final String SELL_OUT_ROLLING_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.SellOutRolling", "Sell-Out/Rolling");
	private static final String DELTA_COL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Delta", "Delta");
	private static final String GAMMA = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Gamma", "Gamma");
	private static final String THETA = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Theta", "Theta");
	private static final String RHO = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Rho", "Rho");
	private static final String VEGA = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Vega", "Vega");
	private static final String TRIGGER = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Trigger", "Trigger");
	private static final String PROB_OF_PROFIT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.ProbOfProfit", "Prob Of Profit");
	private static final String MAX_PROFIT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.MaxProfit", "Max Profit");
	private static final String PL_MARGIN = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.PLMargin", "PL/Margin");
	private static final String FRONT_VOL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.FrontVol", "Front Vol");
	private static final String BACK_VOL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.BackVol", "Back Vol");
	private static final String PIN = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Pin", "Pin");
	private static final String VOL_DIFF = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.VolDiff", "Vol Diff");
	private static final String MARGIN_REQ = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.MarginReq", "Margin Req");
	private static final String BP_EFFECT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.BpEffect", "BP Effect");
	private static final String VOL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Vol", "Vol");
	private static final String SIM_VOL_ADJ = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.SimVolAdj", "Vol Adj");
	private static final String YIELD = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Yield", "Yield");
	private static final String TRADE_DATE = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TradeDate", "Trade Date");
	private static final String PL_OPEN = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.PLOpen", "P/L Open");
	private static final String SHOW_PL = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.ShowPL", "<show P/L>");
	private static final String DELETE = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Delete", "<delete>");
	private static final String USER = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.User", "User");
	private static final String THRESHOLD = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Threshold", "Threshold");
	private static final String SOLICITED = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Solicited", "Solicited");
	private static final String DISCRETIONARY = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Discretionary", "Discretionary");
	private static final String TAG = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Tag", "Tag");
	private static final String TAX_METHOD = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TaxMethod", "Tax Method");
	private static final String TAX_LOT_RELIEF_METHOD = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.TaxLotReliefMethod", "Tax Lot Relief Method");
	private static final String DETAILS = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Details", "Details");
	private static final String FUTURES_ACCOUNT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.FuturesAccount", "Futures Account");
	private static final String REASON = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Reason", "Reason");
	private static final String CLIENT = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Client", "Client");
	private static final String BROKER = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.Broker", "Broker");
	private static final String PRICE = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.PRICE", "PRICE");
	private static final String MSO = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.MSO", "MSO");

	/**
	 * Tooltip for the draw column while the analysis model is in multiplot mode; see
	 * getToolTipText.
	 */
	private static final String SWITCH_TO_SINGLE_MODE = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.SwitchToSingleMode", "Switch to Single mode to activate this column");
	/**
	 * Tooltip for price-mode cells in the LINKED or UNLINKED state.
	 */
	private static final String TOGGLE_ON_TO_LINK = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.ToggleOnToLink", "Toggle on to link order price to the trigger order price, toggle off to unlink the price");

	/**
	 * Prefix handed to every full-quote decorator. Instrument decorators get the fixed,
	 * unlocalized prefix "I" instead.
	 */
	private static final String QUOTE_PREFIX = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.QuotePrefix", "Q");

	// icons
	private static final Icon DELETE_ICON;

	static {
		// Java runs static initializers in textual order, so the label constants declared above
		// are already set when these calls read them. Any new label used here must be declared
		// above this block, not below it.
		addColumn(new ArrowColumn());
		// The fixed empty column comes from a shared utility and is kept in EMPTY_FIXED_COLUMN, so
		// tables can reference it without a registry lookup.
		EMPTY_FIXED_COLUMN = addColumn(EntityColumnUtils.<OrderData>createEmptyFixedColumn());

		TIME_PLACED_COLUMN = addColumn(TIME_PLACED_COL, TIME_PLACED_COL, OrderColumnCode.TIME_PLACED, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(TIME_FILLED_COL, TIME_FILLED_COL, OrderColumnCode.TIME_FILLED, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(TIME_CANCELLED_COL, TIME_CANCELLED_COL, OrderColumnCode.TIME_CANCELLED, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(TIME_CLOSED_COL, TIME_CLOSED_COL, OrderColumnCode.TIME_CLOSED, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(ORDER_ID_COL, ORDER_ID_COL, OrderColumnCode.ORDER_ID, true, 4, ColumnCategory.ORDER_BASIC);
		addColumn(REF_ID_COL, REF_ID_COL, OrderColumnCode.REF_ID, true, 4, ColumnCategory.ORDER_BASIC);
		addColumn(TICKET_ID_COL, TICKET_ID_COL, OrderColumnCode.TICKET_ID, true, 4, ColumnCategory.ORDER_BASIC);
		// Account sorts with AccComparator, not by natural order of the comparable value. The
		// explicit name "ACCOUNT" is the registry key.
		addColumn(ACCOUNT_COL, ACCOUNT_COL, "ACCOUNT", OrderColumnCode.ACCOUNT, new AccComparator(), 2,
			ColumnCategory.ORDER_BASIC);
		addColumn(ORIGIN_ID_COL, ORIGIN_ID_COL, OrderColumnCode.ORIGIN_ORDER_ID, true, 2, ColumnCategory.ORDER_BASIC);
		SPREAD_COLUMN = addColumn(SPREAD_COL, SPREAD_COL, OrderColumnCode.SPREAD, true, 2, ColumnCategory.ORDER_BASIC);
		LEG_SIDE_COLUMN = addColumn(SIDE_COL, SIDE_COL, OrderColumnCode.LEG_SIDE, true, 2, ColumnCategory.ORDER_BASIC);
		// QTY and LINKED_QTY share the Qty label. isVisible shows exactly one of them for a given
		// passport: LEG_QTY when PLACE_QTY_LINK_ORDERS is not allowed, LINKED_QTY when it is.
		QTY_COLUMN = (TosAbstractEntityColumnWithEditableHeader) addColumn(Labels.QTY, Labels.QTY, OrderColumnCode.LEG_QTY, true, 4, ColumnCategory.ORDER_BASIC);
		LINKED_QTY_COLUMN = (TosAbstractEntityColumnWithEditableHeader) addColumn(Labels.QTY, Labels.QTY, OrderColumnCode.LINKED_QTY, true, 4, ColumnCategory.ORDER_BASIC);
		SYMBOL = addColumn(Labels.SYMBOL, Labels.SYMBOL, OrderColumnCode.SYMBOL, true, 2, ColumnCategory.ORDER_BASIC);
		LEG_POS_EFFECT = (TosAbstractEntityColumnWithEditableHeader)
			addColumn(POS_EFFECT, POSITION_EFFECT, OrderColumnCode.LEG_POS_EFFECT, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(LINK_COL, LINK_COL, OrderColumnCode.LINK, true, 2, ColumnCategory.ORDER_BASIC);
		// PRICE, LABELED_PRICE and LINK_LABELED_PRICE share the Price label but render
		// differently. PRICE shows the bare price with a spinner. LABELED_PRICE shows price and
		// label with a price-control editor. LINK_LABELED_PRICE prefixes the price link's base
		// name (see getLabeledPrice with addLink).
		addColumn(Labels.PRICE, Labels.PRICE, OrderColumnCode.PRICE, true, 4, ColumnCategory.ORDER_BASIC);
		addColumn(Labels.PRICE, Labels.PRICE, OrderColumnCode.LABELED_PRICE, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(Labels.PRICE, Labels.PRICE, OrderColumnCode.LINK_LABELED_PRICE, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(MARK_COL, MARK_COL, OrderColumnCode.MARK_PRICE, true, 4, ColumnCategory.ORDER_BASIC);
		// The price-mode toggle has no header text and no natural sort. Its cells carry lock/link
		// state icons.
		PRICE_MODE_COLUMN = addColumn("", "", OrderColumnCode.PRICE_MODE, false, 0, ColumnCategory.ORDER_BASIC);
		addColumn(ORDER, ORDER, OrderColumnCode.ORDER_TYPE, true, 2, ColumnCategory.ORDER_BASIC);
		// The header reads Instruction; the GUI name is the longer Special Instruction.
		addColumn(INSTRUCTION, SPECIAL_INSTRUCTION_COL, OrderColumnCode.SPECIAL_INSTRUCTION, true, 2,
			ColumnCategory.ORDER_BASIC);
		DETAILS2_COLUMN = addColumn("", "", OrderColumnCode.DETAILS2, false, 2, ColumnCategory.ORDER_BASIC);
		TIF_COLUMN = (TosAbstractEntityColumnWithEditableHeader) addColumn(TIF, TIF, OrderColumnCode.INSTR, true, 4,
			ColumnCategory.ORDER_BASIC);
		EXCHANGE_COLUMN = addColumn(EXCHANGE_COL, EXCHANGE_COL, OrderColumnCode.EXCHANGE, true, 2,
			ColumnCategory.ORDER_BASIC);
		// Both status columns sort with an OrderStatusComparator and have explicit names that
		// serve as their registry keys.
		addColumn(STATUS_COL, STATUS_COL, "STATUS", OrderColumnCode.STATUS, new OrderStatusComparator(), 2,
			ColumnCategory.ORDER_BASIC);
		addColumn(EXTERNAL_STATUS_COL, EXTERNAL_STATUS_COL, "EXTERNAL_STATUS", OrderColumnCode.EXTERNAL_STATUS, new OrderStatusComparator(), 2,
			ColumnCategory.ORDER_BASIC);
		// Notes has an empty header. Its GUI name comes from UserNotesCommon, and exportHeader
		// uses that name when not printing.
		addColumn("", UserNotesCommon.NOTES_COLUMN_GUI_NAME, OrderColumnCode.NOTES, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn("", SELL_OUT_ROLLING_COL, OrderColumnCode.SELLOUT, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(Labels.DESCRIPTION, Labels.DESCRIPTION, OrderColumnCode.DESCRIPTION, true, 2, ColumnCategory.ORDER_BASIC);
		// The simulated Greek columns fall in the ORDER_OPTIONS category. getValueAt fills them
		// only for non-forex nodes that carry simulated greeks.
		addColumn(DELTA_COL, DELTA_COL, OrderColumnCode.SIM_DELTA, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(GAMMA, GAMMA, OrderColumnCode.SIM_GAMMA, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(THETA, THETA, OrderColumnCode.SIM_THETA, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(RHO, RHO, OrderColumnCode.SIM_RHO, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(VEGA, VEGA, OrderColumnCode.SIM_VEGA, true, 4, ColumnCategory.ORDER_OPTIONS);
		// OPERATOR and DRAWING_ALERT_OPERATOR both read Trigger. setupTableColumn gives them
		// different operator sets (COMPARISON versus DRAWING_VALUES); their values and sorting are
		// identical.
		OPERATOR_COLUMN = addColumn(TRIGGER, TRIGGER, OrderColumnCode.OPERATOR, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(TRIGGER, TRIGGER, OrderColumnCode.DRAWING_ALERT_OPERATOR, true, 0, ColumnCategory.ORDER_BASIC);
		addColumn(PROB_OF_PROFIT, PROB_OF_PROFIT, OrderColumnCode.PROFIT_PROB, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(MAX_PROFIT, MAX_PROFIT, OrderColumnCode.MAX_PROFIT, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(PL_MARGIN, PL_MARGIN, OrderColumnCode.PL_MARGIN, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(FRONT_VOL, FRONT_VOL, OrderColumnCode.FRONT_VOL, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(BACK_VOL, BACK_VOL, OrderColumnCode.BACK_VOL, true, 4, ColumnCategory.ORDER_OPTIONS);
		// Pin and the two analysis-view columns use the plain BASIC category and are not
		// comparable; they hold per-node toggles.
		addColumn(PIN, PIN, OrderColumnCode.PIN, false, 0, ColumnCategory.BASIC);
		addColumn("", "", OrderColumnCode.ANALYSIS_VIEW_DRAW, false, 2, ColumnCategory.BASIC);
		addColumn("", "", OrderColumnCode.ANALYSIS_VIEW, false, 2, ColumnCategory.BASIC);
		addColumn(VOL_DIFF, VOL_DIFF, OrderColumnCode.VOL_DIFF, true, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(DELTA_COL, DELTA_COL, OrderColumnCode.SPREAD_DELTA, true, 4, ColumnCategory.ORDER_OPTIONS);
		// Margin and BP effect are not comparable because getComparableAt has no case for them and
		// would report N/A.
		addColumn(MARGIN_REQ, MARGIN_REQ, OrderColumnCode.SIMULATED_MARGIN_REQ, false, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(BP_EFFECT, BP_EFFECT, OrderColumnCode.SIMULATED_BP_EFFECT, false, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn("", "", OrderColumnCode.EMPTY_COLUMN, false, 4, ColumnCategory.BASIC);
		addColumn(VOL, VOL, OrderColumnCode.SIM_VOL, false, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn(SIM_VOL_ADJ, SIM_VOL_ADJ, OrderColumnCode.VOL_ADJ, false, 4, ColumnCategory.ORDER_OPTIONS);
		addColumn("", "", OrderColumnCode.VOL_ADJ_MODE, false, 0, ColumnCategory.ORDER_OPTIONS);
		addColumn(YIELD, YIELD, OrderColumnCode.SIM_YIELD, false, 4, ColumnCategory.ORDER_OPTIONS);
		// THRESHOLD has no header text but shares PRICE's renderer, editor and value path, with
		// its own alert-operator check in isCellEditableAt.
		THRESHOLD_COLUMN = addColumn("", "", OrderColumnCode.THRESHOLD, true, 4, ColumnCategory.BASIC);
		addColumn(TRADE_DATE, TRADE_DATE, OrderColumnCode.SIMULATION_TIME, true, 4, ColumnCategory.ORDER_BASIC);
		addColumn(PL_OPEN, PL_OPEN, OrderColumnCode.SIMULATION_PL, true, 4, ColumnCategory.ORDER_BASIC);
		// Show P/L has an empty header and a descriptive GUI name. Its cells are checkboxes bound
		// to the node's show-P/L flag.
		addColumn("", SHOW_PL, OrderColumnCode.SIMULATION_VIEW_PL, true, 4, ColumnCategory.ORDER_BASIC);
		addColumn("", DELETE, OrderColumnCode.DELETE, false, 0, ColumnCategory.ORDER_BASIC);
		addColumn(USER, USER, OrderColumnCode.USER_NAME, true, 2, ColumnCategory.ORDER_BASIC);
		// OFFSET_VALUE's header reads Threshold and its GUI name is empty, the reverse of
		// THRESHOLD_COLUMN above.
		OFFSET_VALUE_COLUMN = addColumn(THRESHOLD, "", OrderColumnCode.OFFSET_VALUE, true, 4, ColumnCategory.ORDER_BASIC);
		addColumn(SOLICITED, SOLICITED, OrderColumnCode.SOLICITED, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(DISCRETIONARY, DISCRETIONARY, OrderColumnCode.DISCRETIONARY, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(TAG, TAG, OrderColumnCode.TAG, true, 0, ColumnCategory.ORDER_BASIC);
		// Tax lot is visible only with the TAX_LOT_RELIEF_METHOD permission (see isVisible).
		TAX_LOT_COLUMN = addColumn(TAX_METHOD, TAX_LOT_RELIEF_METHOD, OrderColumnCode.TAX_LOT, false, 2, ColumnCategory.ORDER_BASIC);

		// The header shows the text with an icon on the east side. Only an OrderEditorTable
		// supplies the icon; in any other table the header is text only.
		QTY_COLUMN.setColumnEditableHeader(new ButtonAndTextColumnHeader(QTY_COLUMN, BorderLayout.EAST) {
			@Override
			protected Icon getIcon(TosNodeTable table, int columnViewIndex) {
				if (table instanceof OrderEditorTable)
					return ((OrderEditorTable) table).getQtyColumnIcon(); else
					return null;
			}
		});
		// Same header shape as QTY, with the same icon source, so both quantity variants look
		// alike whichever one isVisible shows.
		LINKED_QTY_COLUMN.setColumnEditableHeader(new ButtonAndTextColumnHeader(LINKED_QTY_COLUMN, BorderLayout.EAST) {
			@Override
			protected Icon getIcon(TosNodeTable table, int columnViewIndex) {
				if (table instanceof OrderEditorTable)
					return ((OrderEditorTable) table).getQtyColumnIcon(); else
					return null;
			}
		});
		// TIF's header icon is centered rather than placed at the east edge, and comes from the
		// table's TIF icon getter.
		TIF_COLUMN.setColumnEditableHeader(new ButtonAndTextColumnHeader(TIF_COLUMN, BorderLayout.CENTER) {
			@Override
			protected Icon getIcon(TosNodeTable table, int columnViewIndex) {
				if (table instanceof OrderEditorTable)
					return ((OrderEditorTable) table).getTifColumnIcon(); else
					return null;
			}
		});

		// Details is registered after the editable headers and gets a static order-rules icon as
		// its header, so its empty header text never shows alone.
		DETAILS_COLUMN = (OrderEntityColumn) addColumn("", DETAILS, OrderColumnCode.DETAILS, false, 0, ColumnCategory.ORDER_BASIC);
		DETAILS_COLUMN.setColumnEditableHeader(
			new StaticIconAndTextColumnHeaderRenderer<TosNodeTableWithEditableHeader<OrderData>>(TosIconFactory.getOrderRulesHeaderIcon()));

		// These account, reason, client and broker columns are registered after the header setup.
		// Their position in the initializer has no effect on lookups because the map is keyed by
		// name.
		addColumn(FOREX_ACCOUNT_COL, FOREX_ACCOUNT_COL, OrderColumnCode.FOREX_ACCOUNT, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(FUTURES_ACCOUNT, FUTURES_ACCOUNT, OrderColumnCode.FUTURES_ACCOUNT, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(REASON, REASON, OrderColumnCode.ORDER_REASON, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(CLIENT, CLIENT, OrderColumnCode.SENDER_USER, true, 2, ColumnCategory.ORDER_BASIC);
		addColumn(BROKER, BROKER, OrderColumnCode.BROKER, true, 2, ColumnCategory.ORDER_BASIC);

		// Each instrument column is wrapped so it can be shown against an order's instrument,
		// using the prefix "I". The quote columns below get the localized quote prefix.
		for (InstrumentColumn instrumentColumn : InstrumentColumn.getColumns().values())
			addColumn(new OrderInstrumentDecorator(instrumentColumn, "I"));

		for (TosEntityColumn<FullQuoteEntity> tosEntityColumn : FullQuoteColumn.getColumns().values())
			addColumn(new OrderFullQuoteDecorator(tosEntityColumn, QUOTE_PREFIX));

		// The delete icon is assigned last. Nothing during registration reads it; only
		// setupTableColumn and getValueAt do, at run time.
		DELETE_ICON = TosIconFactory.getRemoveIcon();
	}

	/**
	 * Installs the renderer, editor and width for this column's code. Codes without a case keep
	 * whatever the base class set up, because null renderers and editors are skipped at the end.
	 * Widths come from the static fields, so they reflect the last lookAndFeelUpdated call.
	 */
	@Override
	public void setupTableColumn(TableColumn column, NodeTable<OrderData> table) {
		// The base setup runs first so that the per-code renderer and editor below replace what it
		// installed, not the other way round.
		super.setupTableColumn(column, table);
		TableCellRenderer cellRenderer = null;
		TableCellEditor cellEditor = null;
		// A fresh provider per call. It is handed only to the link, order-type and TIF editors.
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		switch (columnCode) {
		case NOTES:
			ColumnHelper.fixColumnWidth(column, notesWidth);
			break;
		case DETAILS:
			// UIName.set tags a component with an identifier and returns the same component, so it
			// wraps construction inline. Each identifier string here is unique per case.
			cellRenderer = UIName.set(new InstructionsCellRenderer(), "OrderEntityColumn.13");
			ColumnHelper.fixColumnWidth(column, detailsWidth);
			break;
		case SPREAD:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.2");
			ColumnHelper.setMinWidth(column, minSpreadWidth);
			// The spread editor starts from a combo with no fixed item list, unlike LEG_SIDE
			// below, whose combo is limited to the Buy and Sell GUI names.
			cellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox());
			break;
		case LEG_SIDE:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.3");
			// The combo holds the same GUI names that setValueAt parses back with
			// OrderSide.fromGuiName, so the two must stay in step.
			cellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox(
				new String[] {OrderSide.BUY.getGuiName(), OrderSide.SELL.getGuiName() }));
			break;
		case LEG_QTY:
			// LEG_QTY and LINKED_QTY share one editor class through two static instances. The
			// renderer's boolean flag is false here and true for the linked variant.
			cellEditor = QuantityCellEditor.INSTANCE;
			cellRenderer = UIName.set(new QuantityCellRenderer(false), "OrderEntityColumn.17");
			ColumnHelper.setMinWidth(column, minQtyWidth);
			break;
		case LEG_POS_EFFECT:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.4");
			cellEditor = OrderEntityColumnUtil.createLegPosEffectEditor();
			break;
		case SYMBOL:
			cellRenderer = UIName.set(new FullSymbolColumnCellRenderer(this), "OrderEntityColumn.41");
			break;
		case LINK:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.5");
			cellEditor = OrderEntityColumnUtil.createLinkEditor(provider);
			break;
		case PRICE:
		// PRICE and THRESHOLD share the spinner renderer, the PriceEditor and the fixed threshold
		// width.
		case THRESHOLD:
			cellRenderer = new OrderEntityColumnUtil.TresholdCellRendererWithSpinner(
						UIName.set(new OrderPriceRenderer(), "OrderEntityColumn.1"));
			cellEditor = new OrderEntityColumnUtil.PriceEditor();
			ColumnHelper.fixColumnWidth(column, thresholdWidth);
			break;
		case OFFSET_VALUE:
			cellRenderer = new OrderEntityColumnUtil.TresholdCellRendererWithSpinner(
					UIName.set(new OffsetValueRenderer(), "OrderEntityColumn.19"));
			// The offset-value editor's values reach setValueAt either as a PriceLink.OffsetMode
			// or as a Number.
			cellEditor = UIName.set(new OffsetValueEditor(), "OrderEntityColumn.21");
			ColumnHelper.fixColumnWidth(column, offsetValueWidth);
			break;
		case LINKED_QTY:
			cellEditor = QuantityCellEditor.LINKED_QTY_INSTANCE;
			cellRenderer = UIName.set(new QuantityCellRenderer(true), "OrderEntityColumn.14");
			ColumnHelper.setMinWidth(column, minQtyWidth);
			break;
			case SIMULATION_VIEW_PL:
			// A checkbox renderer and an editor built around this TableColumn. setValueAt expects
			// a Boolean from it.
			cellRenderer = UIName.set(new SwitchableCheckBoxRenderer(), "OrderEntityColumn.22");
			cellEditor = OrderEntityColumnUtil.createSimulationViewPlEditor(column);
			break;
		case SIMULATION_TIME:
			cellRenderer = OrderEntityColumnUtil.createSimulationTimeRenderer();
			cellEditor = OrderEntityColumnUtil.createSimulationTimeEditor();
			ColumnHelper.setMinWidth(column, simulationTimeWidth);
			break;
		case LABELED_PRICE: case LINK_LABELED_PRICE:
			// The minimum width adds the offset-mode and price widths, 3.0 + 5.0 = 8 font sizes,
			// so both parts of a labeled-price cell fit.
			cellRenderer = UIName.set(new SwitchableLabeledPriceRenderer(OrderEntityColumnUtil.createPriceControlRenderer()), "OrderEntityColumn.18");
			cellEditor = new OrderEntityColumnUtil.PriceControlEditor();
			ColumnHelper.setMinWidth(column, offsetModeWidth + priceWidth);
			break;
		case PRICE_MODE:
			cellRenderer = new OrderEntityColumnUtil.TresholdCellRenderer(
							UIName.set(new SwitchableIconRenderer(OrderEntityColumnUtil.PRICE_MODE_2_ICON), "OrderEntityColumn.12"));
			// The price-mode cell is an icon. The editor is driven by the price-mode transition
			// table in OrderEntityColumnUtil, and setValueAt receives an OrderPriceMode.
			cellEditor = new IconCellEditor<OrderPriceMode>(OrderEntityColumnUtil.PRICE_MODE_ENUM_MAPODE_TRANSITIONS);
			ColumnHelper.fixColumnWidth(column, priceModeWidth);
			break;
		case PIN:
			cellRenderer = OrderEntityColumnUtil.createPinRenderer();
			cellEditor = OrderEntityColumnUtil.createPinEditor();
			ColumnHelper.fixColumnWidth(column, pinWidth);
			break;
		case DELETE:
			cellRenderer = UIName.set(new NodeTableCellRenderer(DELETE_ICON), "OrderEntityColumn.20");
			ColumnHelper.fixColumnWidth(column, deleteWidth);
			break;
		case ANALYSIS_VIEW:
			cellRenderer = UIName.set(new SwitchableCheckBoxRenderer(), "OrderEntityColumn.23");
			cellEditor = new DefaultCellEditor(UIName.set(new JCheckBox(), "OrderEntityColumn.25"));
			ColumnHelper.fixColumnWidth(column, viewWidth);
			break;
		case ANALYSIS_VIEW_DRAW:
			// The draw column's width comes from the renderer's preferred width rather than a
			// font-size constant, so the renderer must be built before the width is fixed.
			NumberedCellRenderer numberedCellRenderer = UIName.set(new NumberedCellRenderer(), "OrderEntityColumn.15");
			cellRenderer = numberedCellRenderer;
			cellEditor = new NumberedCellEditor();
			int w = numberedCellRenderer.getPreferredWidth();
			ColumnHelper.fixColumnWidth(column, w);
			break;
		case ORDER_TYPE:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.6");
			// ORDER_TYPE and TAX_LOT cast the table to CdNodeTable. Using these columns in any
			// other NodeTable type throws ClassCastException here.
			cellEditor = OrderEntityColumnUtil.createOrderTypeEditor((CdNodeTable)table, provider);
			break;
		case SPECIAL_INSTRUCTION:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.7");
			cellEditor = OrderEntityColumnUtil.createSpecialInstrEditor();
			break;
		case INSTR:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.8");
			cellEditor = OrderEntityColumnUtil.createTifEditor(provider);
			break;
		case EXCHANGE:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.9");
			cellEditor = new DefaultCellEditor(TableCellComboBox.createEditorComboBox());
			ColumnHelper.fixColumnWidth(column, exchangeWidth);
			break;
		case OPERATOR:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.10");
			// OPERATOR offers the COMPARISON set. The value written back is a localized message
			// that setValueAt resolves with findByLocalizedMessage.
			cellEditor = OrderEntityColumnUtil.createOperatorEditor(ConditionOperator.COMPARISON);
			ColumnHelper.fixColumnWidth(column, operatorWidth);
			break;
		case DRAWING_ALERT_OPERATOR:
			cellRenderer = UIName.set(new SwitchableComboBoxRenderer(), "OrderEntityColumn.11");
			cellEditor = OrderEntityColumnUtil.createOperatorEditor(ConditionOperator.DRAWING_VALUES);
			// A fixed pixel minimum that does not scale with font size, unlike the other widths in
			// this method.
			ColumnHelper.setMinWidth(column, 100);
			break;
		case EMPTY_COLUMN:
			ColumnHelper.fixColumnWidth(column, emptyWidth);
			break;
		case STATUS: case EXTERNAL_STATUS:
			// One shared renderer for both status columns. It accepts either the IconWithTextValue
			// or the plain string that getValueAt returns.
			cellRenderer = IconWithTextValueRenderer.INSTANCE;
			break;
		case MARK_PRICE:
			// The mark renderer takes this column's alignment, so a change of alignment at
			// registration carries through to the cell.
			cellRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "OrderEntityColumn.16");
			break;
		case SOLICITED: case DISCRETIONARY:
			cellRenderer = UIName.set(new SwitchableCheckBoxRenderer(), "OrderEntityColumn.24");
			break;
		case SELLOUT:
			ColumnHelper.fixColumnWidth(column, sellOutWidth);
			break;
		case TAX_LOT:
			// Reuses this instance's tax-lot renderer rather than building a new one per table.
			cellRenderer = taxLotTableRenderer;
			cellEditor = OrderEntityColumnUtil.createTaxLotEditor((CdNodeTable)table);
			break;
		case VOL_ADJ:
			cellRenderer = new VolatilityAdjustmentOrderRenderer();
			cellEditor = new VolatilityAdjustmentOrderEditor();
			// VOL_ADJ uses the threshold width; VOL_ADJ_MODE below reuses the price-mode width and
			// its own transition table.
			ColumnHelper.fixColumnWidth(column, thresholdWidth);
			break;
		case VOL_ADJ_MODE:
			cellRenderer = new OrderEntityColumnUtil.TresholdCellRenderer(
					new SwitchableIconRenderer(OrderEntityColumnUtil.VOL_ADJ_MODE_2_ICON));
			cellEditor = new IconCellEditor<OrderPriceMode>(OrderEntityColumnUtil.VOL_ADJ_MODE_TRANSITIONS);
			ColumnHelper.fixColumnWidth(column, priceModeWidth);
			break;
		}

		// Cases such as NOTES, SELLOUT and EMPTY_COLUMN set only a width and leave both values
		// null, so the base renderer and editor stay in place.
		if (cellRenderer != null)
			column.setCellRenderer(cellRenderer);
		if (cellEditor != null)
			column.setCellEditor(cellEditor);
	}

	/**
	 * Recomputes every pixel width from the new look-and-feel's font size. The fields are static,
	 * so every instance overwrites them with the same results. The widths are updated before super
	 * runs, so anything the base class does in response already sees them.
	 */
	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		FontSizeResolver sizeResolver = laf.getFontSizeResolver();
		notesWidth = sizeResolver.convertFontSizeToPixels(PRICE_MODE_WIDTH_FS);
		offsetModeWidth = sizeResolver.convertFontSizeToPixels(OFFSET_MODE_WIDTH_FS);
		pinWidth = sizeResolver.convertFontSizeToPixels(PIN_WIDTH_FS);
		priceModeWidth = sizeResolver.convertFontSizeToPixels(PRICE_MODE_WIDTH_FS);
		deleteWidth = sizeResolver.convertFontSizeToPixels(DELETE_WIDTH_FS);
		viewWidth = sizeResolver.convertFontSizeToPixels(VIEW_WIDTH_FS);
		emptyWidth = sizeResolver.convertFontSizeToPixels(EMPTY_WIDTH_FS);
		sellOutWidth = sizeResolver.convertFontSizeToPixels(SELLOUT_WIDTH_FS);
		minQtyWidth = sizeResolver.convertFontSizeToPixels(MIN_QTY_WIDTH_FS);
		priceWidth = sizeResolver.convertFontSizeToPixels(PRICE_WIDTH_FS);
		minSpreadWidth = sizeResolver.convertFontSizeToPixels(MIN_SPREAD_WIDTH_FS);
		operatorWidth = sizeResolver.convertFontSizeToPixels(OPERATOR_WIDTH_FS);
		thresholdWidth = sizeResolver.convertFontSizeToPixels(THRESHOLD_WIDTH_FS);
		offsetValueWidth = sizeResolver.convertFontSizeToPixels(OFFSET_VALUE_WIDTH_FS);
		exchangeWidth = sizeResolver.convertFontSizeToPixels(EXCHANGE_WIDTH_FS);
		detailsWidth = sizeResolver.convertFontSizeToPixels(PRICE_MODE_WIDTH_FS);
		simulationTimeWidth = sizeResolver.convertFontSizeToPixels(SIMULATION_TIME_WIDTH_FS);
		super.lookAndFeelUpdated(laf);
	}

	// ----------------------------------------- additional stuff ------------------------------------

	/**
	 * Fixes the price of the changed order and of the trigger orders it is linked to,
	 * then adjusts the price extent of {@code priceModel}.
	 * @param nt node table to which {@code order} belongs
	 * @param row logical row of the triggered order
	 * @param priceModel price model of low level triggered order
	 */
	@SuppressWarnings("unused")
	public static void onPriceChange(NodeTable<OrderDataNode> nt, int row, PriceUpDownModel priceModel) {
		// The row maps to the owning order plus an offset inside it, and the offset selects which
		// price field was edited.
		OrderDataNode order = nt.getEntity(row);
		int offset = nt.getOffset(row);
		OrderPriceField priceField = OrderEditingModel.getInstance(order).getPriceField(offset);
		// Only an edit to the limit or stop price field of an order that is not yet fixed locks
		// it. Other fields leave the fixed flag alone, and an already fixed order skips the list
		// refresh.
		if ((priceField == OrderPriceField.PRICE || priceField == OrderPriceField.STOP_PRICE) && !order.isPriceFixed()) {
			order.setPriceFixed(true);
			// trigger update to lock price
			nt.getModel().getEntityList().replaceEntity(order, order);
		}

		// Walks up the trigger chain, fixing each trigger whose dependent follows it in LINKED
		// price mode, and stops at the first non-linked step or at the top. Example: A triggers B,
		// which triggers C. After editing C, if C is linked then B is fixed; if B is also linked
		// then A is fixed too.
		OrderDataNode dependentOrder = order;
		OrderDataNode triggerOrder = order.getTriggerOrder();
		while (triggerOrder != null) {
			// The offset passed is chosen from the edited order's type on every step (the stop
			// offset for STOP, the limit offset otherwise), even while the dependent being checked
			// is a higher order in the chain.
			OrderPriceMode priceMode = OrderDataNodeEditingModel.getPriceMode(dependentOrder, order.getType() == OrderType.STOP ?
				OrderEditingModelHelper.getStopOffset(order) : OrderEditingModelHelper.getLimitOffset());
			if (priceMode != OrderPriceMode.LINKED)
				break;
			triggerOrder.setPriceFixed(true);
			dependentOrder = triggerOrder;
			triggerOrder = triggerOrder.getTriggerOrder();
		}

		// Runs after the fixing steps, so the spinner model is reset for the edited order at its
		// own offset.
		configurePriceExtent(nt, priceModel, order, offset);
	}

	/**
	 * Sets the spinner model's price extent from a format. Alert orders take the format from their
	 * alert field's format group; other orders take it from the editing model for the offset. Only
	 * a CdNodeTable then adjusts increments from its context descriptor; other tables keep the
	 * format-based extent.
	 */
	private static void configurePriceExtent(
		NodeTable<OrderDataNode> nt, PriceUpDownModel priceModel, OrderDataNode order, int offset)
	{
		DoubleFormat format = order.getAlertField() != null ?
			SpreadUtil.getFormat(order.getAlertField().getFormatGroup(), (Composite) order)
			: OrderEditingModel.getInstance(order).getPriceFormat(offset);
		order.configurePriceExtentFor(format, priceModel, offset);

		if (nt instanceof CdNodeTable) {
			CdNodeTable cdNodeTable = (CdNodeTable) nt;
			ContextDescriptor contextDescriptor = cdNodeTable.getContextDescriptor();
			PriceIncrementsUtil.adjustPriceExtent(contextDescriptor , priceModel, order);
		}
	}

	/**
	 * Entry point for callers that hold only a row: it resolves the order and its offset from the
	 * table first.
	 */
	public static void configurePriceExtent(NodeTable<OrderDataNode> nt, PriceUpDownModel priceModel, int row) {
		configurePriceExtent(nt, priceModel, nt.getEntity(row), nt.getOffset(row));
	}

	// ----------------------------------------- TosEntityColumn implementation ---------------------------------------

	@Override
	public int getEntityLength(OrderData entity) {
		// Returns how many table rows the order needs in this column. Leg columns take one row per
		// leg. Link, labeled-price and TIF columns take one per price-rule row. Spread uses its
		// own count, and everything else, including a null entity, takes 1. For example, a
		// three-leg order returns 3 for SYMBOL.
		if (entity == null)
			return 1;
		switch (columnCode) {
		case SPREAD:
			return OrderEntityColumnUtil.getExtraSpreadValueCount(entity);
		case LEG_SIDE:
		case LEG_QTY:
		case SYMBOL:
		case LINKED_QTY:
		case TAX_LOT:
			return entity.getLegsCount();
		case LINK:
		case LABELED_PRICE:
		case LINK_LABELED_PRICE:
		case INSTR:
			return OrderEditingModel.getInstance(entity).getLinkPriceRulesRowsCount();
		default:
			return 1;
		}
	}

	/**
	 * Detached order-entry frames are recognised through their context descriptor alone.
	 */
	private static boolean isDetached(ContextDescriptor cd) {
		return DetachedOrderEntryLayout.isDetachedFrame(cd);
	}

	/**
	 * True only in a detached frame, for a node with an invalid instrument, in any column other
	 * than side, quantity and linked quantity. getValueAt and getToolTipText then blank the cell,
	 * leaving just those three columns filled.
	 */
	private boolean isDetachedAndNotValidInstrumentInNonEditableColumn(ContextDescriptor cd, @Nullable OrderDataNode node) {
		return isDetached(cd) && node != null && !node.isValidInstrument() &&
			columnCode != OrderColumnCode.LEG_SIDE && columnCode != OrderColumnCode.LINKED_QTY && columnCode != OrderColumnCode.LEG_QTY;
	}

	// ----------------------------------------- TosNodeColumn implementation ---------------------------------------
	@Override
	public Object getValueAt(ContextDescriptor cd, OrderData entity, int offset) {
		// Returns the display value for one cell. Most order-level columns answer only on offset 0
		// and return null on the other rows, so a multi-row order shows them once. Results mix
		// Strings, numbers, LabeledPrice, FormattedValue, Icons, Booleans and Dates, each matching
		// the renderer chosen in setupTableColumn. node is null for plain OrderData, and the
		// node-only cases then return null.
		OrderDataNode node = entity instanceof OrderDataNode ? (OrderDataNode) entity : null; // TODO: get rid of it
		OrderExternalState extState = node == null ? null : node.getExternalState();
		// leg is null whenever the offset passes the leg count, which happens on price-rule rows
		// beyond the legs.
		OrderLeg leg = offset < entity.getLegsCount() ? entity.getLeg(offset) : null;
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editingHelper = provider.getHelper(entity);
		// Built per call from the context and order; it answers the spread, side, quantity,
		// trigger and TTL cases below.
		OrderBookEntityColumnHelper helper = OrderBookEntityColumnHelper.createHelper(cd, entity);

		// Checked before the switch, so it applies to every code.
		if (isDetachedAndNotValidInstrumentInNonEditableColumn(cd, node))
			return null;

		switch (columnCode) {
		case NOTES:
			// NOTES carries no value through this method: the first row of a node throws
			// IllegalStateException, and every other case returns null.
			if (offset == 0 && node != null)
				throw new IllegalStateException(); // TODO: remove
			return null;
		case DETAILS:
			// Details hands over the whole order, which InstructionsCellRenderer draws.
			return entity;
		case TIME_PLACED:
			// A time of 0 means not set and shows blank.
			return offset == 0 && entity.getTime() != 0 ? CommonFormatters.formatDateTime(entity.getTime()) : null;
		case TIME_FILLED: case TIME_CANCELLED: case TIME_CLOSED:
			// Filled, cancelled and closed all display the same close time.
			return offset == 0 && entity.getCloseTime() != 0 ? CommonFormatters.formatDateTime(entity.getCloseTime()) : null;
		case ORDER_ID:
			return offset == 0 ? helper.getOrderId() : null;
		case REF_ID:
			// Reference and ticket ids show only when positive, so 0 and negative values give a
			// blank cell.
			return offset == 0 && entity.getRefOrderId() > 0 ? entity.getRefOrderId() : null;
		case TICKET_ID:
			return offset == 0 && entity.getTicketId() > 0 ? entity.getTicketId() : null;
		case ACCOUNT:
			return offset == 0 ? entity.getAccountCode() : null;
		case FOREX_ACCOUNT:
			return offset == 0 ? getForexAccount(entity) : null;
		case ORIGIN_ORDER_ID:
			return offset == 0 && entity.getOriginOrderId() != 0 ? (Long) entity.getOriginOrderId() : null;
		case SPREAD:
			return helper.getSpread(offset);
		case LEG_SIDE:
			OrderSide legSide = helper.getLegSide(offset);
			return legSide == null ? null : legSide.getGuiName();
		case LEG_QTY:
			return helper.getLegQuantity(offset);
		case LEG_POS_EFFECT:
			PositionEffect positionEffect = editingHelper.getPositionEffect(offset);
			return positionEffect == null ? null : positionEffect.getLocalizedGuiName();
		case SYMBOL:
			// Rule rows past the last leg have no leg, so they show no symbol.
			return leg != null ? leg.getInstrument().getSymbol() : null;
		case LINK:
			PriceLink priceLink;
			// Nodes read the link through the node editing model; plain orders go through the
			// editing helper.
			if (node == null)
				priceLink = editingHelper.getPriceLink(offset); else
				priceLink = OrderDataNodeEditingModel.getPriceLink(node, offset);
			if (priceLink == null)
				return null;
			// The text is always the ABSOLUTE variant of the link's base, so switching offset mode
			// never changes what the Link cell says.
			return PriceLinkBase.getPriceLink(priceLink.getPriceLinkBase(), PriceLink.OffsetMode.ABSOLUTE).getGuiName();
		case PRICE:
		case THRESHOLD:
			// Pair-trading groups show the trigger from the helper rather than a labeled price.
			if (entity.getOrderGroupType() == OrderGroupType.PAIR)
				return helper.getTrigger(offset);
			return getLabeledPrice(cd, entity, offset, false).getPrice();
		case OFFSET_VALUE: {
			if (node != null && offset <= 0)
				return FormattedValue.getDouble(node.getAlertOffset(), node.getAlertOffsetFormat());
			return null;
		}
		case LINKED_QTY:
			return helper.getLinkedLegQuantity(offset);
		case SIMULATION_VIEW_PL:
			// Node-only flags show on the first row. Plain orders and other rows give null, which
			// the checkbox renderer receives.
			return offset != 0 || node == null ? null : node.isShowPl();
		case SIMULATION_TIME:
			// The close time is wrapped as a Date for the date editor. setValueAt writes both
			// placed and close time from it.
			return offset != 0 ? null : new Date(entity.getCloseTime());
		case LABELED_PRICE: {
			if (entity.getOrderGroupType() == OrderGroupType.PAIR)
				return helper.getTrigger(offset);
			LabeledPrice labeledPrice = getLabeledPrice(cd, entity, offset, false);
			// For nodes, the editing model may replace the base labeled price for the row.
			if (node != null)
				labeledPrice = OrderDataNodeEditingModel.getPrice(cd, labeledPrice, node, offset);
			return labeledPrice;
		}
		case LINK_LABELED_PRICE:
			if (entity.getOrderGroupType() == OrderGroupType.PAIR) {
				// Pair orders show the condition's numeric price with the trigger text as its
				// representation and an empty label.
				return new LabeledPrice(
					new FormattedValue(entity.getPairTradingCondition().getPrice(), helper.getTrigger(offset)), "");
			}
			return getLabeledPrice(cd, entity, offset, true);
		case PRICE_MODE:
			// Passes a possibly null node. The editing model decides which mode, if any, the row
			// has.
			return OrderDataNodeEditingModel.getPriceMode(node, offset);
		case PIN:
			return offset != 0 || node == null ? null : node.isPinned();
		case DELETE:
			return offset != 0 ? null : DELETE_ICON;
		case ANALYSIS_VIEW:
			return offset != 0 || node == null ? null : node.isSelected();
		case ANALYSIS_VIEW_DRAW:
			return offset != 0 || node == null ? null : node.getDrawColorIndex();
		case ORDER_TYPE:
			// A row holding a rules stop type shows that stop type on any offset. Otherwise only
			// the first row shows the order type.
			if (editingHelper.isRulesStopType(offset))
				return entity.getStopType().getLocalizedGuiName();
			return offset == 0 ? entity.getType().getGuiName() : null;
		case SPECIAL_INSTRUCTION:
			return offset == 0 ? entity.getSpecialInstruction().getLocalizedGuiName() : null;
		case INSTR:
			OrderTTL ttl = helper.getTTL(offset);
			return ttl == null ? null : ttl.getGuiLabel();
		case EXCHANGE:
			return offset == 0 ? entity.getExchange() : null;
		case DESCRIPTION:
			return offset == 0 ? entity.getLocalizedGUIDescription(true) : null;
		case SIM_DELTA:
			// Each Greek shows only on the first row of a non-forex node that has simulated
			// greeks, formatted to the user's GREEKS_DECIMAL_PLACES.
			return offset == 0 && node != null && node.simulated_greeks != null && !isForexOrder(node)
				? CommonFormatters.formatGreeks(node.simulated_greeks.getDelta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)) : null;
		case SIM_GAMMA:
			return offset == 0 && node != null && node.simulated_greeks != null && !isForexOrder(node)
				? CommonFormatters.formatGreeks(node.simulated_greeks.getGamma(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)) : null;
		case SIM_THETA:
			return offset == 0 && node != null && node.simulated_greeks != null && !isForexOrder(node)
				? CommonFormatters.formatGreeks(node.simulated_greeks.getTheta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)) : null;
		case SIM_RHO:
			return offset == 0 && node != null && node.simulated_greeks != null && !isForexOrder(node)
				? CommonFormatters.formatGreeks(node.simulated_greeks.getRho(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)) : null;
		case SIM_VEGA:
			return offset == 0 && node != null && node.simulated_greeks != null && !isForexOrder(node)
				? CommonFormatters.formatGreeks(node.simulated_greeks.getVega(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES)) : null;
		case OPERATOR: case DRAWING_ALERT_OPERATOR:
			if (offset == 0) {
				if (node != null) {
					ConditionOperator alertOperator = node.getAlertOperator();
					return alertOperator != null ? alertOperator.getLocalizedMessage() : null;
				}
			}
			return null;
		case EMPTY_COLUMN:
			return null;
		case STATUS:
			// Status text carries the order's comments (see getStatusText). A pending execution
			// wraps the same text with a warning icon, which IconWithTextValueRenderer draws.
			String status = offset == 0 ? getStatusText(entity.getLocalizedGUIStatus(), entity.getGUIComments()) : null;
			if (offset != 0)
				return null;
			return node != null && node.hasPendingExecution() ?
				new IconWithTextValue(TosIconFactory.createColorWarningIcon(), status) :
				status;
		case EXTERNAL_STATUS:
			// Needs both the first row and an external state. A missing external status gives null
			// text, and getStatusText keeps it null.
			if (offset != 0 || extState == null)
				return null;
			OrderStatus externalStatus = extState.getExternalStatus();
			String statusString = externalStatus != null ? externalStatus.getLocalizedGuiName() : null;
			return getStatusText(statusString, entity.getGUIComments());
		case MARK_PRICE:
			double markPrice;
			// Futures spread orders take the mark from the full quote for the current OMS; other
			// orders use their stored mark price. Either way it is formatted as a price for this
			// order, then passed through split formatting for the underlying.
			if (entity.isFuturesSpreadOrder())
				markPrice = FullQuoteAgent.getFullQuote(cd, entity).getMark(Utils.getOms(cd));
			else
				markPrice = entity.getMarkPrice();
			FormattedValue fv = offset != 0 ? null : FormattedValue.getDouble(markPrice,  SpreadUtil.getFormat(DoubleFormatGroup.PRICE, (Composite) entity));
			return fv != null ? SplitFormattedValue.getSplitValue(cd, fv, entity.getUnderlyingInstrument()) : null;
		case SOLICITED:
			// Solicited and discretionary have no offset guard, so every row of a multi-row order
			// shows the flag.
			return entity.isSolicited();
		case DISCRETIONARY:
			return entity.isDiscretionary();
		case SELLOUT:
			if (offset != 0)
				return null;
			// The strategy icon takes precedence: an order under a strategy shows the CCR icon
			// even if it is also a sellout.
			return helper.isUnderStrategy() ? TosIconFactory.getCCRIcon() : helper.isSellout() ? TosIconFactory.getMSOIcon() : null;
		case TAX_LOT:
			// The tax-lot method is per leg, selected by the offset; setupTableColumn's renderer
			// hides null and DEFAULT.
			return entity.getTaxLotMethod(offset);
		case PROFIT_PROB:
			return offset != 0 || node == null ? null : CommonFormatters.formatPercent(node.getProfitProbability());
		case MAX_PROFIT:
			return offset != 0 || node == null ? null : CommonFormatters.formatPercent(node.getProfitPercentage());
		case PL_MARGIN:
			return offset != 0 || node == null ? null : InstrumentFormatters.formatPrice(node.getPLMargin());
		case FRONT_VOL:
			return offset != 0 || node == null ? null : CommonFormatters.formatVolatility(node.getFrontVolatility());
		case BACK_VOL:
			return offset != 0 || node == null ? null : CommonFormatters.formatVolatility(node.getBackVolatility());
		case VOL_DIFF:
			return offset != 0 || node == null ? null : CommonFormatters.formatVolatility(node.getVolatilityDifference());
		case SPREAD_DELTA:
			return offset != 0 || node == null ? null :
				CommonFormatters.formatGreeks(node.getSpreadDelta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
		case SIMULATED_MARGIN_REQ: {
			// Both margin columns show "-" when no account is selected (id -1) or the analysis
			// model is in stress mode. Otherwise the value is computed per leg from the default
			// price slice, using the leg's instrument and quantity, and a NaN result also shows
			// "-".
			if (CurrentAccountProperty.KEY.getAccountId(cd) == -1 || AnalysisModel.KEY.getValue(cd).isStressMode())
				return "-";
			// Only nodes selected for analysis, on rows that have a leg, get a computed value.
			if (node == null || !node.isSelected() || leg == null)
				return "-"; // TODO change to formatMargin(Double.NaN, account)
			// TODO optimize for each order (now left value is recalculated for each row and cached)
			double margin = AnalysisModel.KEY.getValue(cd).getDefaultEntity().getMargin(leg.getInstrument(), leg.getQuantity());
			return Double.isNaN(margin) ? "-" : ExtCommonFormatters.convertAndFormatBP(margin, cd, node);
		}
		case SIMULATED_BP_EFFECT: {
			if (CurrentAccountProperty.KEY.getAccountId(cd) == -1 || AnalysisModel.KEY.getValue(cd).isStressMode())
				return "-";
			if (node == null || !node.isSelected() || leg == null)
				return "-"; // TODO change to formatMargin(Double.NaN, account)
			// TODO optimize for each order (now left value is recalculated for each row and cached)
			double bpEffect = AnalysisModel.KEY.getValue(cd).getDefaultEntity().getBPEffect(leg.getInstrument(), leg.getQuantity());
			return Double.isNaN(bpEffect) ? "-" : ExtCommonFormatters.convertAndFormatBP(bpEffect, cd, node);
		}
		case SIM_VOL: {
			// Forex orders and rows without a leg show no simulated volatility; see
			// getSimulatedVolatility for the fallback chain.
			return node == null || leg == null || isForexOrder(node) ? null : CommonFormatters.formatVolatility(
				getSimulatedVolatility(node.getLeg(offset).getInstrument(), cd));
		}
		case VOL_ADJ: {
			// The leg's volatility adjustment from the node's analysis parameters, shown as a
			// percent change.
			return node == null || leg == null ? null : CommonFormatters.formatPercentChange(node.getAnalysisParameters(offset).getVolAdjustment());
		}
		case VOL_ADJ_MODE: {
			// Only option legs show the mode: LOCKED when the adjustment is fixed, UNLOCKED
			// otherwise.
			return node == null || leg == null || !leg.getInstrument().isOption() ? null : node.getAnalysisParameters(offset).isVolAdjustmentFixed() ? OrderPriceMode.LOCKED : OrderPriceMode.UNLOCKED;
		}
		case SIM_YIELD: {

			if (node == null || leg == null)
			return null;
			// The lambda gives the yield of any instrument from the default price slice for the
			// current account. NaN becomes null, so the cell is blank.
			double yield = node.getSimulatedYield(cd, offset, instrument ->
			{
				PriceSliceEntity sliceEntity = AnalysisModel.KEY.getValue(cd).getDefaultEntity();
				return sliceEntity.getYield(CurrentAccountProperty.KEY.getAccountKey(cd), instrument);
			});

			return Double.isNaN(yield) ? null : CommonFormatters.formatPercent(yield);
		}
		case SIMULATION_PL:
			// P/L is converted and formatted for the node's currency context through
			// ExtCommonFormatters.
			return offset != 0 || node == null ? null : ExtCommonFormatters.convertAndFormatMoney(node.getProfitLoss(), cd, node);
		case USER_NAME:
			// The user name is wrapped as HTML by OrderEntityColumnUtil; getComparableAt sorts on
			// the raw name.
			return offset != 0 || node == null ? null : OrderEntityColumnUtil.embraceInHtml(node.getUserName());
		case SENDER_USER:
			return offset == 0 ?  getSenderUserLogin(entity) : null;
		case TAG:
			String tag = entity.getTag();
			// The tag is shown localized on screen, while export writes the raw tag.
			return offset == 0 && tag != null && !tag.isEmpty() ? DataFormatters.LOCALIZED.getOrderGuiTag(tag) : null;
		case DETAILS2:
			// The details arrow icon shows on every row, with no offset guard.
			return NarrowRightArrowIcon.getIcon();
		case ORDER_REASON:
			// The reason is shown as the enum constant's name, not a localized label.
			return offset == 0 && entity.getReason() != null ? entity.getReason().name() : null;
		case FUTURES_ACCOUNT:
			return offset == 0 ? getFuturesAccount(entity): null;
		case BROKER:
			return offset == 0 ? entity.getBroker() : null;
		default:
			// Any registered code without a case here throws on first render, so every new
			// OrderColumnCode must be added to this switch.
			throw new IllegalArgumentException("Invalid column code:" + columnCode);
		}
	}

	@SuppressWarnings("unused")
	private static void setOrderLinkedQuantity(ContextDescriptor cd, OrderData entity, OrderEditingHelper editingHelper,
		int offset, QuantityLink quantityLink, double quantityOffset)
	{
		// If both the current and the requested link are manual, the quantity is set directly and
		// any leg count is accepted. Any other link works only on single-leg orders at offset 0.
		// For those, the quantity is predicted from the current account, the link and its offset
		// are stored, and the leg is given the predicted quantity.
		if (entity.getQuantityLink() == QuantityLink.MAN && quantityLink == QuantityLink.MAN) {
			editingHelper.setQuantity(offset, quantityOffset);
		} else {
			if (offset != 0 || entity.getLegsCount() != 1)
				throw new IllegalArgumentException("Linked quantity order must have only one leg.");

			Account account = AccountAgent.getCurrentAccount(cd);
			double predictedQuantity = com.fenvetro.tos.util.OrderEditingModelHelper.predictQuantity(entity, account, quantityLink, quantityOffset);

			// This range check runs after predictQuantity, so the prediction is computed even for
			// an offset it then rejects.
			if (quantityOffset > Long.MAX_VALUE)
				throw new IllegalArgumentException("Order quantity offset is to huge!");

			entity.setLinkedQuantity(quantityLink, quantityOffset);
			editingHelper.setQuantity(offset, predictedQuantity);
		}
	}

	@Override
	public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
		// Applies an edited value. The expected type depends on the column's editor: combo columns
		// send Strings that are parsed back from GUI or localized names, quantity and price
		// columns send Numbers, and mode columns send enums. A mismatched type fails with
		// ClassCastException at the cast. Order changes go through a TosOrderEditingHelper
		// wrapping the model helper together with the context.
		OrderData order = (OrderData) entity;
		OrderDataNode node = entity instanceof OrderDataNode ? (OrderDataNode) entity : null; // TODO: get rid of it
		OrderLeg leg = offset < order.getLegsCount() ? order.getLeg(offset) : null;
		// The option series key and contract details are computed up front but used only by the
		// VOL_ADJ cases, to address the analysis parameters of the leg's series. All three stay
		// null when there is no leg or no series.
		ExpirationSeriesKey expirationSeriesKey = leg != null ? AnalysisModelCache.composeOptionSeries(leg.getInstrument()) : null;
		String seriesText = expirationSeriesKey == null ? null : expirationSeriesKey.getSeriesText();
		String contractDetails = expirationSeriesKey != null ? leg.getInstrument().getGUIDescription() : null;

		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editingHelper = new TosOrderEditingHelper(cd, provider.getHelper(order));

		switch (columnCode) {
		case SPREAD:
			editingHelper.setSpread(offset, Spread.fromLocalizedGuiName((String) value));
			break;
		case LEG_SIDE:
			editingHelper.setDirection(offset, OrderSide.fromGuiName((String) value));
			break;
		case LEG_QTY:
			editingHelper.setQuantity(offset, ((Number) value).doubleValue());
			// Any manual quantity edit resets the linked quantity to MAN with the order's full
			// quantity, which drops an earlier quantity link.
			order.setLinkedQuantity(QuantityLink.MAN, order.getQuantity());
			break;
		case LEG_POS_EFFECT:
			editingHelper.setPositionEffect(offset, PositionEffect.fromLocalizedGuiName((String) value));
			break;
		case SYMBOL: {
			String symbol = (String) value;
			Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);

			// An unknown symbol, or an offset past the last leg, leaves the order unchanged
			// without an error.
			if (instrument != null && offset < order.getLegsCount())
				order.getLeg(offset).setInstrument(instrument);

			break;
		}
		case LINK:
			PriceLink priceLink = PriceLink.fromGuiName((String) value);
			if (node == null) {
				editingHelper.setPriceLink(offset, priceLink);
			} else {
				OrderDataNodeEditingModel.setPriceLink(priceLink, node, offset);
			}
			break;
		case PRICE:
		case THRESHOLD:
		case LABELED_PRICE:
			// A Number sets the price. A PriceOffsetMode, accepted only for nodes, switches the
			// offset mode: alerts store it on the node, while orders rebuild their price link with
			// the same base and the new mode. Any other value type does nothing.
			if (value instanceof Number) {
				double doubleValue = ((Number) value).doubleValue();
				if (node == null) {
					editingHelper.setPrice(offset, doubleValue);
				} else {
					OrderDataNodeEditingModel.setPrice(doubleValue, node, offset);
				}
			} else if (node != null && value instanceof PriceOffsetMode) {
				PriceLink.OffsetMode newValue = PriceOffsetMode.reverseResolve((PriceOffsetMode) value);
				if (node.isAlert()) {
					node.setAlertOffsetMode(newValue);
				} else {
					OrderEditingModel model = OrderEditingModel.getInstance(order);
					PriceLink prevPriceLink = model.getPriceLink(offset);
					PriceLink newPriceLink = PriceLinkBase.getPriceLink(prevPriceLink.getPriceLinkBase(), newValue);
					model.setPriceLink(offset, newPriceLink);
				}
			}
			break;
		// Same mode switch as above, but the value arrives as a PriceLink.OffsetMode. Any other
		// value is read as the alert's numeric offset, so a non-Number there throws
		// ClassCastException.
		case OFFSET_VALUE:
			if (node == null)
				break;
			if (value instanceof PriceLink.OffsetMode) {
				PriceLink.OffsetMode newValue = (PriceLink.OffsetMode) value;
				if (node.isAlert()) {
					node.setAlertOffsetMode(newValue);
				} else {
					OrderEditingModel model = OrderEditingModel.getInstance(order);
					PriceLink prevPriceLink = model.getPriceLink(offset);
					PriceLink newPriceLink = PriceLinkBase.getPriceLink(prevPriceLink.getPriceLinkBase(), newValue);
					model.setPriceLink(offset, newPriceLink);
				}
			} else {
				node.setAlertOffset(((Number)value).doubleValue());
			}
			break;
		case LINKED_QTY: {
			QuantityLink quantityLink;
			double quantityOffset;
			if (value instanceof QuantityLink) {
				// Linked quantity order different types of quantity
				// changes its type only, so take previous offset of the quantity and predict new value.
				quantityLink = (QuantityLink) value;
				quantityOffset = node == null ? 0 : node.getQuantityOffsetStoredValue(quantityLink);
				// restore sign for SELL order
				int sideMultiplier = order.getOrderSide().getMultiplier();
				// The stored offset's magnitude takes the sign of the order side. For example, a
				// multiplier of -1 turns a stored 50 into -50, a multiplier of 1 turns -50 into
				// 50, and a multiplier of 0 keeps the stored sign.
				if (sideMultiplier != 0)
					quantityOffset = sideMultiplier * Math.abs(quantityOffset);
			} else {
				// since LinkedQuantity is Number too
				// user changes the value of linked quantity
				quantityOffset = ((Number) value).doubleValue();
				// and updated value can contain other QuantityLink
				quantityLink = value instanceof LinkedQuantity ? ((LinkedQuantity) value).getQuantityLink() : order.getQuantityLink();
			}
			// Both branches end here, so the rules in setOrderLinkedQuantity apply, including the
			// single-leg limit for non-manual links.
			setOrderLinkedQuantity(cd, order, editingHelper, offset, quantityLink, quantityOffset);
			break;
		}
		case SIMULATION_VIEW_PL:
			if (node != null)
				node.setShowPl((Boolean)value);
			break;
		case SIMULATION_TIME:
			if (node != null) {
				Date date = (Date) value;
				long time = date.getTime();
				// The picked date is normalized by ThinkBackState before use. Placed and close
				// time get the same value because getValueAt shows the close time.
				time = ThinkBackState.thinkBackTimeOfDay(time);
				node.setTime(time);
				node.setCloseTime(time);
			}
			break;
		case PRICE_MODE:
			if (node == null)
				break;
			// A saved order is flagged as load-requested before its price mode changes.
			if (node.saved_order)
				node.load_requested = true;
			OrderDataNodeEditingModel.setPriceMode(node, (OrderPriceMode) value);
			break;
		case PIN:
			if (node != null)
				node.setPinned((Boolean)value);
			break;
		case ANALYSIS_VIEW:
			if (node != null)
				node.setSelected((Boolean)value);
			break;
		case ANALYSIS_VIEW_DRAW:
			if (node != null)
				node.switchDrawSelected();
			break;
		case ORDER_TYPE:
			// A row holding an editable rules stop type parses the value as a stop type. Otherwise
			// it is an order type, and nodes also get the default stop type applied from the order
			// template after the change.
			if (editingHelper.isRulesStopTypeEditable(offset)) {
				editingHelper.setRulesStopType(offset, StopType.fromLocalizedGuiName((String) value));
			} else {
				OrderType orderType = OrderType.fromGuiName((String) value);
				if (node == null) {
					editingHelper.setOrderType(offset, orderType);
				} else {
					OrderDataNodeEditingModel.setOrderType(editingHelper, orderType, node, offset);
					OrderTemplateHelper.applyDefaulStopType(cd, node);
				}
			}
			break;
		case SPECIAL_INSTRUCTION:
			// A null value means no instruction and maps to NONE before parsing.
			String guiName = value == null ? OrderSpecialInstruction.NONE.getLocalizedGuiName() : (String) value;
			editingHelper.setSpecialInstruction(OrderSpecialInstruction.fromLocalizedGuiName(guiName));
			break;
		case INSTR:
			editingHelper.setOrderTtl(OrderTTL.fromGuiLabel((String) value));
			break;
		case EXCHANGE:
			order.setExchange((Exchange) value);
			break;
		case OPERATOR: case DRAWING_ALERT_OPERATOR:
			if (node != null)
				node.setAlertOperator(ConditionOperator.findByLocalizedMessage((String) value));
			break;
		case TAX_LOT:
			// DEFAULT is stored as null, so the renderer and export treat "chosen DEFAULT" and
			// "never set" alike.
			order.setTaxLotMethod(offset, value == TaxLotMethod.DEFAULT ? null : (TaxLotMethod) value);
			break;
		case VOL_ADJ: {
			if (leg != null) {
				// The adjustment is written to the analysis model, keyed by underlying symbol,
				// series text and contract details, not to the order. getValueAt reads it back
				// through the node's analysis parameters.
				AnalysisModel.KEY.getValue(cd).setParameterValue(leg.getInstrument().getUnderlyingSymbol(), seriesText,
					contractDetails, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT, ((Number) value).doubleValue());
			}
			break;
		}
		case VOL_ADJ_MODE: {
			if (leg != null) {
				boolean fixMode = (value == OrderPriceMode.LOCKED);
				AnalysisModel.KEY.getValue(cd).setParameterFixed(leg.getInstrument().getUnderlyingSymbol(), seriesText,
					contractDetails, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT, fixMode);
			}
			break;
		}
		default:
			// Read-only codes such as ORDER_ID throw if they reach this method, so
			// isCellEditableAt must keep reporting them as not editable.
			throw new IllegalArgumentException("Invalid column code:" + columnCode);
		}
	}

	@Override
	public boolean isCellEditableAt(OrderData entity, int offset) {
		// Only OrderDataNode rows can be edited, and cancel orders never. Exercise orders allow
		// only quantity, linked quantity, position effect and analysis view. The remaining checks
		// are per column and mostly defer to the order's editing helper.
		if (!(entity instanceof OrderDataNode))
			return false;
		OrderDataNode node = (OrderDataNode) entity;
		if (entity.isCancel())
			return false;
		if (entity.getType() == OrderType.EXERCISE && columnCode != OrderColumnCode.LEG_QTY && columnCode != OrderColumnCode.LINKED_QTY &&
			columnCode != OrderColumnCode.LEG_POS_EFFECT && columnCode != OrderColumnCode.ANALYSIS_VIEW)
		{
			return false;
		}
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editingHelper = provider.getHelper(entity);
		switch(columnCode) {
		case SPREAD:
			return editingHelper.isSpreadEditable(offset);
		case LEG_SIDE:
			return editingHelper.isDirectionEditable(offset);
		case LEG_QTY: case LINKED_QTY:
			return editingHelper.isQuantityEditable(offset);
		case SYMBOL:
			return offset < entity.getLegsCount();
		case LINK:
			// A link is editable only when the helper allows it and it is not BASE_ORDER_PRICE.
			return editingHelper.isPriceLinkEditable(offset) && editingHelper.getPriceLink(offset) != PriceLink.BASE_ORDER_PRICE;
		case PRICE: case LABELED_PRICE:
			// Orders on an unknown instrument and alerts whose operator is boolean have no
			// editable price. Only then does the helper decide.
			if (((OrderDataNode) entity).order_uses_unknown_instrument)
				return false;
			if (node.isAlert() && node.getAlertOperator().isBoolean())
				return false;
			return editingHelper.isPriceEditable(offset);
		case THRESHOLD: {
			if (((OrderDataNode)entity).order_uses_unknown_instrument)
				return false;
			// Unlike the PRICE branch, this one checks the operator for null itself rather than
			// relying on the alert flag.
			ConditionOperator conditionOperator = node.getAlertOperator();
			if (conditionOperator != null && conditionOperator.isBoolean())
				return false;
			return editingHelper.isPriceEditable(offset);
		}
		case OFFSET_VALUE: {
			// For alerts, only the first row can be edited, and only while the price is not fixed
			// and the operator is not boolean. For orders, a row is editable when its price link
			// has an offset mode.
			if (node.isAlert()) { // Alert
				if (offset != 0)
					return false;
				return !node.isPriceFixed() && !node.getAlertOperator().isBoolean();
			} else { // Order
				PriceLink priceLink = OrderEditingModel.getInstance(entity).getPriceLink(offset);
				return priceLink != null && priceLink.getOffsetMode() != null;
			}
		}
		case SIMULATION_VIEW_PL:
		case SIMULATION_TIME:
			return offset == 0;
		case PRICE_MODE: {
			ConditionOperator conditionOperator = node.getAlertOperator();
			if (conditionOperator != null && conditionOperator.isBoolean())
				return false;
			// Editable when the editing model reports some price mode for this row; rows with none
			// stay read-only.
			return OrderDataNodeEditingModel.getPriceMode((OrderDataNode) entity, offset) != null;
		}
		case PIN:
			return offset == 0;
		case ANALYSIS_VIEW:
			return offset == 0 && node.isAnalysisModeEditable();
		case ANALYSIS_VIEW_DRAW:
			return offset == 0 && node.isAnalysisModeEditable();
		case ORDER_TYPE:
			return editingHelper.isOrderTypeEditable(offset) || editingHelper.isRulesStopTypeEditable(offset);
		case SPECIAL_INSTRUCTION:
			return editingHelper.isSpecialInstructionEditable(offset);
		case INSTR:
			return editingHelper.getRulesText(offset) != null;
		case EXCHANGE:
			// The exchange is editable on the first row only when more than one exchange passes
			// the node's isAllowed filter, so a single choice is never offered.
			return offset == 0 && editingHelper.getExchanges(node::isAllowed).size() > 1;
		case OPERATOR: case DRAWING_ALERT_OPERATOR:
			return offset == 0;
		case TAX_LOT: {
			// Rows past the last leg, orders that UiOrderHelper marks as not editable, and
			// instruments that need no tax-lot method are all read-only.
			if (offset > entity.getLegsCount() - 1)
				return false;

			if (!UiOrderHelper.isEditable(entity))
				return false;

			Instrument instrument = entity.getLeg(offset).getInstrument();
			return TaxLotMethod.isAnyMethodRequired(instrument);
		}
		case VOL_ADJ:
		case VOL_ADJ_MODE: {
			OrderLeg leg = offset < entity.getLegsCount() ? entity.getLeg(offset) : null;
			// Volatility adjustment and its lock apply only to option legs.
			return leg != null && leg.getInstrument().isOption();
		}
		default:
			return false;
		}
	}

	@Override
	public ComparableValue getComparableAt(OrderData entity, ComparableValue value) {
		// Supplies the sort key. It works per order, not per row, because no offset is given; for
		// example, quantity sorts by the order's total quantity. LEG_SIDE sorts by the sign of the
		// quantity, so -200 gives -1 and 300 gives 1, which groups sells and buys.
		OrderDataNode node = entity instanceof OrderDataNode ? (OrderDataNode) entity : null; // TODO: get rid of it
		switch (columnCode) {
		case NOTES:
			int userNoteId = entity.getUserNoteId();
			return value.set(userNoteId);
		case TIME_PLACED:
			return value.setTime(entity.getTime());
		case TIME_FILLED: case TIME_CANCELLED: case TIME_CLOSED: case SIMULATION_TIME:
			return value.setTime(entity.getCloseTime());
		case ORDER_ID:
			return value.set(entity.getOrderId());
		case REF_ID:
			return value.set(entity.getRefOrderId());
		case TICKET_ID:
			return value.set(entity.getTicketId());
		case ACCOUNT:
			return value.set(entity.getAccountCode());
		case FOREX_ACCOUNT:
			return value.set(getForexAccount(entity));
		case ORIGIN_ORDER_ID:
			return value.set(entity.getOriginOrderId());
		case SPREAD:
			return value.set(entity.getSpread());
		case LEG_SIDE:
			return value.set(Math.signum(entity.getQuantity()));
		case LEG_QTY: case LINKED_QTY:
			return value.set(entity.getQuantity());
		case LEG_POS_EFFECT:
			return value.set(entity.getPositionEffect());
		case SYMBOL:
			return value.set(entity.getSymbol());
		case LINK:
			return value.set(entity.getPriceLink());
		case PRICE: case THRESHOLD: case LABELED_PRICE: case LINK_LABELED_PRICE:
			return value.set(entity.getPrice());
		case ORDER_TYPE:
			return value.set(entity.getType());
		case INSTR:
			// Cancel orders sort with an empty TIF instead of their TTL.
			return entity.isCancel() ? value.set("") : value.set(entity.getTTL());
		case EXCHANGE:
			return value.set(entity.getExchange());
		case DESCRIPTION:
			return value.set(entity.getLocalizedGUIDescription(true));
		case SIM_DELTA:
			return node != null && node.simulated_greeks != null && !isForexOrder(node)
				? value.set(node.simulated_greeks.getDelta()) : value.setNA();
		case SIM_GAMMA:
			return node != null && node.simulated_greeks != null && !isForexOrder(node)
				? value.set(node.simulated_greeks.getGamma()) : value.setNA();
		case SIM_THETA:
			return node != null && node.simulated_greeks != null && !isForexOrder(node)
				? value.set(node.simulated_greeks.getTheta()) : value.setNA();
		case SIM_RHO:
			return node != null && node.simulated_greeks != null && !isForexOrder(node)
				? value.set(node.simulated_greeks.getRho()) : value.setNA();
		case SIM_VEGA:
			return node != null && node.simulated_greeks != null && !isForexOrder(node)
				? value.set(node.simulated_greeks.getVega()) : value.setNA();
		case OPERATOR: case DRAWING_ALERT_OPERATOR:
			// Some node-only codes return null, not setNA(), when the row is plain OrderData, so
			// callers see both shapes.
			return node != null ? value.set((Enumerable) node.getAlertOperator()) : null;
		case MARK_PRICE:
			return value.set(entity.getMarkPrice());
		case SOLICITED:
			return value.set(entity.isSolicited());
		case DISCRETIONARY:
			return value.set(entity.isDiscretionary());
		case SELLOUT:
			return value.set(entity.isSellout());
		case PROFIT_PROB:
			return node != null ? value.set(node.getProfitProbability()) : null;
		case MAX_PROFIT:
			return node != null ? value.set(node.getProfitPercentage()) : null;
		case PL_MARGIN:
			return node != null ? value.set(node.getPLMargin()) : null;
		case FRONT_VOL:
			return node != null ? value.set(node.getFrontVolatility()) : null;
		case BACK_VOL:
			return node != null ? value.set(node.getBackVolatility()) : null;
		case VOL_DIFF:
			return node != null ? value.set(node.getVolatilityDifference()) : null;
		case SPREAD_DELTA:
			return node != null ? value.set(node.getSpreadDelta()) : null;
		case SIMULATION_PL:
			return node != null ? value.set(node.getProfitLoss()) : null;
		case USER_NAME:
			return node != null ? value.set(node.getUserName()) : null;
		case SENDER_USER:
			return value.set(getSenderUserLogin(entity));
		case TAG:
			return value.set(DataFormatters.LOCALIZED.getOrderGuiTag(entity.getTag()));
		case ORDER_REASON:
			return value.set(entity.getReason());
		case FUTURES_ACCOUNT:
			return value.set(getFuturesAccount(entity));
		case BROKER:
			return value.set(entity.getBroker());
			default:
				// Codes without a case, including the icon and toggle columns, sort as N/A.
				return value.setNA();
		}
	}

	// ---------------------------------------- export-related -----------------------------------------------------

	@Override
	public boolean isExportable() {
		// Only the codes listed here are exported. Icon and toggle columns such as DETAILS, PIN
		// and DELETE fall to the default and return false.
		switch (columnCode) {
		case NOTES:
		case TIME_PLACED: case TIME_FILLED: case TIME_CANCELLED: case TIME_CLOSED:
		case ORDER_ID: case REF_ID: case TICKET_ID:
		case ACCOUNT: case FOREX_ACCOUNT:
		case ORIGIN_ORDER_ID:
		case SPREAD: case LEG_SIDE: case LEG_QTY: case LEG_POS_EFFECT: case SYMBOL:
		case LINK:
		case PRICE: case THRESHOLD:
		case LINKED_QTY: case SIMULATION_TIME:
		case LABELED_PRICE: case LINK_LABELED_PRICE:
		case ORDER_TYPE: case SPECIAL_INSTRUCTION: case INSTR: case EXCHANGE:
		case DESCRIPTION:
		case OPERATOR: case DRAWING_ALERT_OPERATOR:
		case STATUS: case EXTERNAL_STATUS:
		case MARK_PRICE:
		case SOLICITED: case DISCRETIONARY: case SELLOUT:
		case TAX_LOT:
		case PROFIT_PROB: case MAX_PROFIT: case PL_MARGIN:
		case FRONT_VOL: case BACK_VOL: case VOL_DIFF: case SPREAD_DELTA:
		case SIMULATED_MARGIN_REQ: case SIMULATED_BP_EFFECT:
		case SIMULATION_PL:
		case TAG:
		case ORDER_REASON:
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean isPrintable() {
		// Notes are excluded from printing but stay exportable (see isExportable and
		// exportHeader).
		if (columnCode == OrderColumnCode.NOTES)
			return false;
		return super.isPrintable();
	}

	@Override
	public boolean isHoverable() {
		// Only details, margin and BP effect react to hover. The last two also carry an
		// explain-margin action in getActionKey.
		switch (columnCode) {
		case DETAILS:
		case SIMULATED_MARGIN_REQ:
		case SIMULATED_BP_EFFECT:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void exportHeader(Exporter exporter) {
		// Labeled price columns take two export columns: a right-aligned PRICE and an unlabeled,
		// centered one.
		if (columnCode == OrderColumnCode.LABELED_PRICE || columnCode == OrderColumnCode.LINK_LABELED_PRICE) {
			exporter.addTextColumn(ColumnStyle.RIGHT, PRICE, getColumnHint());
			exporter.addTextColumn(ColumnStyle.CENTER, "", getColumnHint());
		} else if (columnCode == OrderColumnCode.NOTES && !exporter.isPrinting()) {
			// Outside printing, notes export under their GUI name because their header text is
			// empty.
			exporter.addTextColumn(getColumnStyle(getAlignment()), getGuiName(), getColumnHint());
		} else {
			super.exportHeader(exporter);
		}

	}

	@Override
	public void export(ContextDescriptor cd, OrderData entity, int offset, Exporter exporter) {
		// Writes the export cell for one row. Each case writes a blank or empty cell rather than
		// skipping, so every row adds a cell for this column. Several cases format differently
		// from getValueAt, for example using raw tags or percent volatility.
		OrderDataNode node = entity instanceof OrderDataNode ? (OrderDataNode) entity : null; // TODO: get rid of it
		OrderExternalState extState = node == null ? null : node.getExternalState();
		OrderLeg leg = offset < entity.getLegsCount() ? entity.getLeg(offset) : null;
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editingHelper = provider.getHelper(entity);
		switch(columnCode) {
		case NOTES:
			UserNote note = UserNoteAgent.getNoteByReference(cd, entity);
			// The note's title is written only when it differs from the default title, giving
			// "title: text"; otherwise only the text is written.
			if (offset <= 0 && note != null) {
				StringBuilder sb = new StringBuilder();
				if (!note.getTitle().equals(OrderNotesActionItem.getDefaultTitle(entity)))
					sb.append(note.getTitle()).append(": ");
				sb.append(note.getText());
				exporter.addTextCell(CellStyle.NORMAL, sb.toString());
			} else {
				exporter.addEmptyCell(CellStyle.NORMAL);
			}
			return;
		case TIME_PLACED:
			if (offset == 0 && entity.getTime() != 0)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(entity.getTime())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case TIME_FILLED: case TIME_CANCELLED: case TIME_CLOSED:
			if (offset == 0 && entity.getCloseTime() != 0)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(entity.getCloseTime())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case ORDER_ID:
			// Exports the GUI order id only for positive ids, while getValueAt asks the column
			// helper.
			if (offset == 0 && entity.getOrderId() > 0)
				exporter.addTextCell(CellStyle.NORMAL, entity.getGUIOrderId()); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case REF_ID:
			if (offset == 0 && entity.getRefOrderId() > 0)
				exporter.addTextCell(CellStyle.NORMAL, Long.toString(entity.getRefOrderId())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case TICKET_ID:
			if (offset == 0 && entity.getTicketId() > 0)
				exporter.addTextCell(CellStyle.NORMAL, Long.toString(entity.getTicketId())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case ACCOUNT:
			if (offset == 0 && entity.getAccountCode() != null)
				exporter.addTextCell(CellStyle.NORMAL, entity.getAccountCode()); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case FOREX_ACCOUNT:
			exporter.addTextCell(CellStyle.NORMAL, offset == 0 ? getForexAccount(entity) : "");
			return;
		case ORIGIN_ORDER_ID:
			if (offset == 0 && entity.getOriginOrderId() != 0)
				exporter.addTextCell(CellStyle.NORMAL, Long.toString(entity.getOriginOrderId())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case SPREAD:
			String spread = OrderBookEntityColumnHelper.createHelper(cd, entity).getSpread(offset);
			if (spread != null)
				exporter.addTextCell(CellStyle.NORMAL, spread); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case LEG_SIDE:
			if (leg != null)
				exporter.addTextCell(CellStyle.NORMAL, OrderSide.getOrderSide(leg.getQuantity()).getGuiName()); else
				exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		case LEG_QTY:
			if (leg != null)
				ExportHelper.exportQuantity(exporter, leg.getQuantity(), CellStyle.NORMAL, true); else
				exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		case LEG_POS_EFFECT:
			if (leg != null)
				exporter.addTextCell(CellStyle.NORMAL, leg.getPositionEffect().getLocalizedGuiName()); else
				exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		case SYMBOL:
			if (leg != null)
				exporter.addTextCell(CellStyle.NORMAL, leg.getInstrument().getSymbol()); else
				exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		case LINK:
			OrderPriceLinkField link = editingHelper.getPriceLinkField(offset);
			if (link != null)
				exporter.addTextCell(CellStyle.NORMAL, link.getValue(entity).toString()); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case PRICE:
		case THRESHOLD:
			getLabeledPrice(cd, entity, offset, false).getPrice().exportTo(CellStyle.NORMAL, exporter);
			return;
		case LINKED_QTY:
			LinkedQuantity linkedQty = OrderBookEntityColumnHelper.createHelper(cd, entity).getLinkedLegQuantity(offset);
			if (linkedQty != null)
				ExportHelper.exportQuantity(exporter, linkedQty, CellStyle.NORMAL); else
				exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		case LABELED_PRICE:
			getLabeledPrice(cd, entity, offset, false).exportTo(CellStyle.NORMAL, exporter);
			return;
		case LINK_LABELED_PRICE:
			getLabeledPrice(cd, entity, offset, true).exportTo(CellStyle.TEXT_ONLY, exporter);
			return;
		case ORDER_TYPE:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, entity.getType().getGuiName()); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case SPECIAL_INSTRUCTION:
			if (offset == 0 && entity.getSpecialInstruction() != null)
				exporter.addTextCell(CellStyle.NORMAL, entity.getSpecialInstruction().getGuiLabel()); else
				exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		case INSTR:
			// For export the helper is replaced by the order's editing model, so rules text and
			// stop type come from the model directly.
			editingHelper = OrderEditingModel.getInstance(entity);
			if (editingHelper.isRulesStopType(offset)) {
				exporter.addTextCell(CellStyle.NORMAL, entity.getStopType().getLocalizedGuiName());
				return;
			}
			String text = editingHelper.getRulesText(offset);
			if (text != null)
				exporter.addTextCell(CellStyle.NORMAL, text);
			else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case EXCHANGE:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, entity.getExchange().getId()); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case DESCRIPTION:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, entity.getLocalizedGUIDescription(true)); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case OPERATOR: case DRAWING_ALERT_OPERATOR:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, node.getAlertOperator().getLocalizedMessage()); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case STATUS:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, getStatusText(entity.getLocalizedGUIStatus(), entity.getGUIComments())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case EXTERNAL_STATUS:
			if (offset == 0 && extState != null) {
				OrderStatus externalStatus = extState.getExternalStatus();
				String statusString = externalStatus != null ? externalStatus.getLocalizedGuiName() : null;
				exporter.addTextCell(CellStyle.NORMAL, getStatusText(statusString, entity.getGUIComments()));
			} else {
				exporter.addTextCell(CellStyle.NORMAL, "");
			}
			return;
		case MARK_PRICE:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, SpreadUtil.getFormat(DoubleFormatGroup.PRICE, (Composite) entity).format(entity.getMarkPrice()));
			else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case SOLICITED:
			// Writes the column label itself as the flag's text, or an empty string.
			exporter.addText(entity.isSolicited() ? SOLICITED : "");
			return;
		case DISCRETIONARY:
			exporter.addText(entity.isDiscretionary() ? DISCRETIONARY : "");
			return;
		case SELLOUT:
			// Sellout exports as the MSO text; the strategy icon shown on screen has no export
			// form here.
			exporter.addTextCell(CellStyle.NORMAL, entity.isSellout() ? MSO : "");
			return;
		case TAX_LOT:
			TaxLotMethod taxLotMethod = entity.getTaxLotMethod(offset);
			// A null method exports as DEFAULT's description, whereas the on-screen renderer shows
			// it blank.
			exporter.addTextCell(CellStyle.NORMAL, taxLotMethod != null ? taxLotMethod.getDescription() : TaxLotMethod.DEFAULT.getDescription());
			return;
		case PROFIT_PROB:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercent(node.getProfitProbability())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case MAX_PROFIT:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercent(node.getProfitPercentage())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case PL_MARGIN:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, InstrumentFormatters.formatPrice(node.getPLMargin())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case FRONT_VOL:
			// Front and back volatility export through formatPercent, while the screen and
			// VOL_DIFF use formatVolatility.
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercent(node.getFrontVolatility())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case BACK_VOL:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatPercent(node.getBackVolatility())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case VOL_DIFF:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatVolatility(node.getVolatilityDifference())); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case SPREAD_DELTA:
			if (offset == 0 && node != null)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatGreeks(node.getSpreadDelta(), UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES))); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case SIMULATED_MARGIN_REQ: {
			// Unlike getValueAt, stress mode is not checked here: only a missing account, an
			// unselected node or a missing leg gives "-".
			if (CurrentAccountProperty.KEY.getAccountId(cd) == -1)
				exporter.addTextCell(CellStyle.NORMAL, "-");
			else if (node == null || !node.isSelected() || leg == null)
				exporter.addTextCell(CellStyle.NORMAL, "-"); // TODO change to formatMargin(Double.NaN, account)
			else {
				// TODO optimize for each order (now left value is recalculated for each row and cached)
				double margin = AnalysisModel.KEY.getValue(cd).getDefaultEntity().getMargin(leg.getInstrument(), leg.getQuantity());
				if (Double.isNaN(margin))
					exporter.addTextCell(CellStyle.NORMAL, "-"); // TODO fix for other view modes (depends on formatMargin)
				else
					exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatBP(margin, cd, node));
			}
			return;
		}
		case SIMULATED_BP_EFFECT: {
			if (CurrentAccountProperty.KEY.getAccountId(cd) == -1)
				exporter.addTextCell(CellStyle.NORMAL, "-");
			else if (node == null || !node.isSelected() || leg == null)
				exporter.addTextCell(CellStyle.NORMAL, "-"); // TODO change to formatMargin(Double.NaN, account)
			else {
				// TODO optimize for each order (now left value is recalculated for each row and cached)
				double bpEffect = AnalysisModel.KEY.getValue(cd).getDefaultEntity().getBPEffect(leg.getInstrument(), leg.getQuantity());
				if (Double.isNaN(bpEffect))
					exporter.addTextCell(CellStyle.NORMAL, "-"); // TODO fix for other view modes (depends on formatMargin)
				else
					exporter.addTextCell(CellStyle.NORMAL, ExtCommonFormatters.convertAndFormatBP(bpEffect, cd, node));
			}
			return;
		}
		case SIM_VOL: {
			// Forex orders and plain orders export blank. Otherwise the leg at this offset is
			// looked up on the node.
			if (node == null || isForexOrder(node))
				exporter.addTextCell(CellStyle.NORMAL, "");
			else
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatVolatility(
					getSimulatedVolatility(node.getLeg(offset).getInstrument(), cd))); // TODO: Optimize for order, not leg.
			return;
		}
		case SENDER_USER:
			exporter.addTextCell(CellStyle.NORMAL, offset == 0 ? getSenderUserLogin(entity) : "");
			return;
		case TAG:
			String tag = entity.getTag();
			if (offset == 0 && tag != null && !tag.isEmpty())
				exporter.addTextCell(CellStyle.NORMAL, tag); else
				exporter.addTextCell(CellStyle.NORMAL, "");
			return;
		case ORDER_REASON:
			exporter.addTextCell(CellStyle.NORMAL, offset == 0 && entity.getReason() != null ? entity.getReason().name() : "");
			return;
		case FUTURES_ACCOUNT:
			exporter.addTextCell(CellStyle.NORMAL, offset == 0 ? getFuturesAccount(entity) : "");
			return;
		case BROKER:
			// Broker has no offset guard here, so every row repeats it, whereas getValueAt shows
			// it only on offset 0.
			exporter.addTextCell(CellStyle.NORMAL, entity.getBroker() == null ? "" : entity.getBroker());
			return;
		default:
			// Codes without an export case still write one empty cell.
			exporter.addEmptyCell(CellStyle.NORMAL);
			return;
		}
	}

	public static LabeledPrice getLabeledTrigger(OrderData order, String representation) {
		// Returns null when the order has no pair-trading condition, and otherwise pairs the
		// condition's price with the given text under an empty label.
		PairTradingCondition condition = order.getPairTradingCondition();
		return condition == null ? null : new LabeledPrice(new FormattedValue(condition.getPrice(), representation), "");
	}

	public static LabeledPrice getLabeledPrice(ContextDescriptor cd, OrderData entity, int offset, boolean addLink) {
		// Builds the price and label for a row, trying each source in turn. Rows beyond the rule
		// rows are empty. An unknown instrument shows "not traded" on the first row. Helper price
		// text wins over numbers. Otherwise the numeric field is formatted, optionally prefixed
		// with the link's base name.
		OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
		OrderEditingHelper editingHelper = provider.getHelper(entity);
		// Uses > rather than >=, so an offset equal to the row count still continues.
		if (offset > editingHelper.getLinkPriceRulesRowsCount())
			return LabeledPrice.EMPTY_PRICE;
		if (entity instanceof OrderDataNode && ((OrderDataNode)entity).order_uses_unknown_instrument)
			return (offset == 0) ? LabeledPrice.NOT_TRADED_PRICE : LabeledPrice.EMPTY_PRICE;
		String priceText = editingHelper.getPriceText(offset);
		String label = editingHelper.getPriceLabel(offset);
		if (label == null)
			label = "";
		// Helper text, when present, takes priority over the numeric field and keeps the label.
		if (priceText != null)
			return new LabeledPrice(FormattedValue.getValue(priceText), label);
		OrderPriceField field = editingHelper.getPriceField(offset);
		// A row without a price field gives an empty price.
		if (field == null)
			return LabeledPrice.EMPTY_PRICE;
		PriceLink link = editingHelper.getPriceLink(offset);
		DoubleFormat format = editingHelper.getPriceFormat(offset);
		double price = field.getValue(entity);
		FormattedValue fv;
		// With addLink and a non-manual link, the text is the link's base name followed by the
		// formatted price, so a base name B and a formatted price 1.25 give "B1.25". The numeric
		// value stays available for sorting.
		if (addLink && link != null && link != PriceLink.MAN) {
			String priceStr = link.getBaseGuiNameLocalized() + format.format(price);
			fv = FormattedValue.getValue(price, priceStr);
		} else {
			if (entity instanceof OrderDataNode && ((OrderDataNode)entity).isAlert()) {
				DoubleFormatGroup dfg = ((OrderDataNode)entity).getAlertField().getFormatGroup();
				// Alert prices use their alert field's format group, and the greeks group uses the
				// user's GREEKS_DECIMAL_PLACES setting.
				format = dfg != DoubleFormatGroup.GREEKS ? SpreadUtil.getFormat(dfg, (Composite) entity) :
					DoubleFormat.getGreeksFormat(UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
			}
			fv = FormattedValue.getDouble(price, format);
		}
		// Split fractions are applied only when a context is given and the link supports them, so
		// calls with a null cd skip this step.
		if (cd != null && OrderDataNodeEditingModel.isSplitPriceSupported(link)) // apply split fractions if needed
			fv = SplitFormattedValue.getSplitValue(cd, fv, entity.getUnderlyingInstrument());
		return new LabeledPrice(fv, label, field);
	}

	@Override
	@Nullable
	public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<OrderData> selected) {
		// Maps a column to its click action. SELLOUT acts only when the first selected order is a
		// sellout. Margin and BP offer the explain action only with an account and outside stress
		// mode, matching when getValueAt shows numbers.
		switch (columnCode) {
		case NOTES:
			return OrderActionItem.EDIT_NOTES;
		case ACCOUNT:
			return AccountActionItem.MENU;
		case SYMBOL:
			return SymbolActionItem.MENU;
		case DELETE:
			return OrderActionItem.DELETE;
		case SELLOUT:
			return selected == null || selected.isEmpty() || !selected.get(0).isSellout() ? null : OrderActionItem.EXPLAIN_MSO_ORDER;
		case SIMULATED_MARGIN_REQ:
		case SIMULATED_BP_EFFECT:
			if (CurrentAccountProperty.KEY.getAccountId(cd) == -1 || AnalysisModel.KEY.getValue(cd).isStressMode())
				return null;
			else
				return SimulatedBalanceExplainMarginActionItem.EXPLAIN_MARGIN;
		case USER_NAME:
			return offset == 0 ? SymbolActionItem.AT_HAND_CURSOR : null;
		default:
			return null;
		}
	}

	private static final String ORDER_AUTO_PRICE_TOOLTIP = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.OrderAutoPriceTooltip", "Toggle on to fix order price, toggle off to allow order price to follow market changes.");
	private static final String ALERT_AUTO_PRICE_TOOLTIP = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.AlertAutoPriceTooltip", "Toggle on to fix alert price, toggle off to allow alert price to follow market changes.");
	private static final String ALERT_AUTO_PORTFOLIO_PRICE_TOOLTIP = LocalizerHook.getString_u("userbase.columns.OrderEntityColumn.AlertAutoPortfolioPriceTooltip", "Toggle on to fix alert price, toggle off to allow alert price to follow account data changes.");
 	/**
 	 * Orders get the order tooltip. Alerts get the portfolio variant when convertAsAlert reports a
 	 * portfolio alert, and the plain alert tooltip otherwise.
 	 */
 	private static String getAutoPriceTooltip(OrderDataNode node) {
		if (!node.isAlert())
			return ORDER_AUTO_PRICE_TOOLTIP;
		if (node.convertAsAlert().isPortfolio())
			return ALERT_AUTO_PORTFOLIO_PRICE_TOOLTIP;
		return ALERT_AUTO_PRICE_TOOLTIP;
 	}

	@Override
	public String getToolTipText(ContextDescriptor cd, OrderData entity, int offset) {
		// Returns the column-specific tooltip, or the base class tooltip when none applies.
		// Detached frames with an invalid instrument get no tooltip in the blanked columns.
		OrderDataNode node = entity instanceof OrderDataNode ? (OrderDataNode) entity : null; // TODO: get rid of it

		if (isDetachedAndNotValidInstrumentInNonEditableColumn(cd, node))
			return null;

		switch(columnCode) {
		case DETAILS:
			return OrderEntityColumnUtil.getDetailsToolTip(cd, node);
		case OFFSET_VALUE:
			PriceLink.OffsetMode mode;
			if (node != null && node.isAlert()) {
				mode = node.getAlertOffsetMode();
			} else {
				PriceLink priceLink = OrderEditingModel.getInstance(entity).getPriceLink(offset);
				mode = priceLink == null ? null : priceLink.getOffsetMode();
			}
			// The offset mode comes from the node for alerts and from the row's price link for
			// orders; no mode means no tooltip.
			return mode == null ? null : mode.getToolTipText();
		case LINKED_QTY:
			QuantityLink quantityLink = entity.getQuantityLink();
			return quantityLink == null ? null : quantityLink.getToolTipText();
		case PRICE_MODE:
			OrderPriceMode priceMode = OrderDataNodeEditingModel.getPriceMode(node, offset);
			// Lock states get the auto-price text and link states get the link text. Any other
			// mode falls to the base tooltip through the break.
			if (priceMode == OrderPriceMode.LOCKED || priceMode == OrderPriceMode.UNLOCKED) {
				return getAutoPriceTooltip(node);
			} else if (priceMode == OrderPriceMode.LINKED || priceMode == OrderPriceMode.UNLINKED) {
				return TOGGLE_ON_TO_LINK;
			}
			break;
		case ANALYSIS_VIEW_DRAW:
			// The draw column explains that it needs single-plot mode while multiplot is on.
			// Otherwise it falls through to the base tooltip.
			if (AnalysisModel.MULTIPLOT_KEY.getValue(cd))
				return SWITCH_TO_SINGLE_MODE;
		}
		return super.getToolTipText(cd, entity, offset);
	}

	// ---------------------------------------- private stuff -------------------------------------------------

	private static String getForexAccount(OrderData order) {
		// The forex account comes from the order's account key, and the futures account below is
		// read the same way.
		return order.getAccountKey().getForexAccount();
	}

	private static String getFuturesAccount(OrderData order) {
		return order.getAccountKey().getFuturesAccount();
	}

	private static String getSenderUserLogin(OrderData order) {
		// An order without a sender user gives an empty string, never null, for display, sort and
		// export alike.
		return order.getSenderUserKey() == null ? "" : order.getSenderUserKey().getUserCode();
	}

	private static boolean isForexOrder(OrderData order) {
		return order.getSpread() == Spread.FOREX;
	}

	/**
	 * Appends the comments to the status when there are any. For example, ("Filled", "partial")
	 * gives "Filled: partial", ("Filled", "") gives "Filled", and a null status gives null
	 * whatever the comments.
	 */
	public static String getStatusText(String status, String comments) {
		if (status == null)
			return null;
		return comments == null || comments.isEmpty() ? status : status + ": " + comments;
	}

	@Override
	public boolean isVisible(ContextDescriptor cd) {
		// Without a passport the column is hidden. With one, exactly one of LEG_QTY and LINKED_QTY
		// shows, chosen by PLACE_QTY_LINK_ORDERS. Position effect and tax lot depend on their own
		// permissions, and every other column is visible.
		UserPassport passport = UserPassportProperty.lookup(cd);
		if (passport == null)
			return false;

		switch (columnCode) {
		case LEG_QTY:
			return !passport.isAllowed(FeaturePermission.PLACE_QTY_LINK_ORDERS);
		case LEG_POS_EFFECT:
			return FeaturePermissionUtil.isEditPositionEffectAllowed(cd);
		case LINKED_QTY:
			return passport.isAllowed(FeaturePermission.PLACE_QTY_LINK_ORDERS);
		case TAX_LOT:
			return passport.isAllowed(FeaturePermission.TAX_LOT_RELIEF_METHOD);
		default:
			return true;
		}
	}

	@NotNull
	private static Function<Instrument, Double> createImpliedVolatilityProvider(@NotNull ContextDescriptor cd ) {
		// In uniform stress-test mode the provider always answers NaN, which forces
		// getSimulatedVolatility onto its fallback calculation.
		if (AnalysisModel.KEY.getValue(cd).getAnalyseMode() == AnalyseMode.UNIFORM_STRESS_TEST) {
			return (instrument -> Double.NaN);
		} else {
			return (instrument -> {
				PriceSliceEntity entity = AnalysisModel.KEY.getValue(cd).getDefaultEntity();
				return entity.getVolatility(CurrentAccountProperty.KEY.getAccountKey(cd), instrument);
			});
		}
	}

	/**
	 * Tries the implied volatility from the default price slice first. When that is NaN, it
	 * computes a stressed volatility from the instrument's analysis parameters, price and model
	 * date. The provider is rebuilt on every call, so it always reflects the model's current
	 * analyse mode.
	 */
	private static double getSimulatedVolatility(Instrument instrument, @NotNull ContextDescriptor cd) {
		@NotNull Function<Instrument, Double> impliedVolatilityProvider = createImpliedVolatilityProvider(cd );

		double impliedVolatility = impliedVolatilityProvider.apply(instrument);
		// fall back to the volatility calculated from the analysis parameters
		if (Double.isNaN(impliedVolatility)) {
			AnalysisModel model = AnalysisModel.KEY.getValue(cd);
			AnalysisParameters parameters = model.getParameters(instrument);

			boolean isStressAnalyseMode = model.getAnalyseMode() == AnalyseMode.UNIFORM_STRESS_TEST;

			impliedVolatility = AnalysisAdjustedVolatilityCalculator.calculateStressedVolatility(
					instrument, parameters.getPrice(), parameters, model.getDateAsLong(), isStressAnalyseMode);
		}

		return impliedVolatility;
	}
}
