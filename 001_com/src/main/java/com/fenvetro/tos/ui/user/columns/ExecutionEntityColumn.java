/*
 * Describes every column of an execution table and how each one turns an ExecutionData row into
 * display text, sort keys, exported cells, editors and context-menu actions. A static initializer
 * builds the columns from the Code values, plus an arrow column and wrapped instrument columns,
 * and stores them in a name-keyed map that tables read through getColumns and getColumn. Each
 * instance dispatches on its Code. getEntityLength says how many sub-rows an execution spans;
 * getValueAt, export, isCellEditableAt and setValueAt then work per offset, where leg columns
 * index a leg and most other columns fill only offset 0. setupTableColumn installs spinner editors
 * and renderers, and the notes width it uses is static state set by lookAndFeelUpdated.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.AccountActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.columns.helper.OrderBookEntityColumnHelper;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderNotesActionItem;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.DayIdUpDownModel;
import com.fenvetro.tos.ui.user.util.ExportHelper;
import com.fenvetro.tos.ui.user.util.NonStrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.OrderUtil;

import java.awt.Component;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The ExecutionEntityColumn class describes Execution table columns.
 * 
 * @see ExecutionData
 * @see TosAbstractEntityColumn
 */
public class ExecutionEntityColumn extends TosAbstractEntityColumn<ExecutionData> implements LAFAware {

	/**
	 * Each constant's name() is passed to the superclass constructor as the column identifier, and
	 * checkColumnsForPermission matches the literal names LEG_POS_EFFECT and TAX_LOT inside column
	 * strings, so renaming a constant changes what those filters remove.
	 */
	public static enum Code {
		NOTES,
		EXEC_TIME,
		EXEC_ID,
		ORDER_ID,
		ACCOUNT,
		ACCOUNT_CODE,
		ACCOUNT_NAME,
		SPREAD,
		LEG_SIDE,
		LEG_QTY,
		LEG_POS_EFFECT, // for multileg execution
		LEG_PRICE,
		NET_PRICE,
		EXEC_TYPE,
		EXCHANGE,
		STATUS,
		DESCRIPTION,
		PENDING_REASON,
		COMMENTS,
		BROKER,
		SETTLEMENT_DATE,
		ORDER_TYPE,
		ORDER_STATUS,
		ORDER_STATUS_REQ_ID,
		FOREX_ACCOUNT,
		SELLOUT,
		TAX_LOT,
		SENDER_USER,
	}

	/**
	 * Resolved once when the class loads; formatExecutionTime compares it with ADMINGUI on every
	 * call.
	 */
	private static final UIModule CURRENT_MODULE = CurrentModuleUtils.getCurrentModule();

	/**
	 * Shared by all instances and written only by lookAndFeelUpdated; it stays 0 until that runs,
	 * so a look-and-feel update must come before setupTableColumn sizes the NOTES column.
	 */
	private static int notesColumnWidth;
	
	/**
	 * Filled only during static initialization and keyed by each column's getName(); a later put
	 * under the same name replaces the earlier column, and HashMap iteration does not keep
	 * registration order.
	 */
	private static final Map<String, TosEntityColumn<ExecutionData>> COLUMN_MAP = new HashMap<>();

	// "Exec Time"
	private static final String EXEC_TIME_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.ExecTime", 
			"Exec Time");
	// "Exec ID"
	private static final String EXEC_ID_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.ExecId",
			"Exec ID");
	// "Order ID"
	private static final String ORDER_ID_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.OrderId", "Order ID");
	// "Account"
	private static final String ACCOUNT_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Account", "Account");
	/**
	 * Both account labels are looked up by key with an English fallback, like the other headers.
	 */
	private static final String ACCOUNT_CODE_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.AccountCode", "Account Code");
	private static final String ACCOUNT_NAME_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.AccountName", "Account Name");
	// "Spread"
	private static final String SPREAD_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Spread", "Spread");
	// "Side"
	private static final String SIDE_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Side", "Side");
	// "Pos Effect"
	private static final String POS_EFFECT_COLUMN_SHORT = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.PosEffect","Pos Effect");
	// "Position Effect"
	private static final String POS_EFFECT_COLUMN_FULL = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.PositionEffect", "Position Effect");
	// "Net Price"
	private static final String NET_PRICE_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.NetPrice", "Net Price");
	// "Result"
	private static final String RESULT_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Result", "Result");
	// "Exchange"
	private static final String EXCHANGE_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Exchange", "Exchange");
	// "Status"
	private static final String STATUS_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Status", "Status");
	// "Reason"
	private static final String REASON_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Reason", "Reason");
	// "Broker"
	private static final String BROKER_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Broker", "Broker");
	// "Order Type"
	private static final String ORDER_TYPE_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.OrderType", "Order Type");
	// Order Status
	private static final String ORDER_STATUS_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.OrderStatus", "Order Status");
	// Order Status Request ID
	private static final String ORDER_STATUS_REQ_ID_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.OrderStatusReqId", "Order Status Request ID");
	// Settlement date
	private static final String SETTLEMENT_DATE_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.SettlementDate", "Settlement Date");
	// Forex account
	private static final String FOREX_ACCOUNT_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.ForexAccount", "Forex Account");
    // SellOut
	private static final String SELL_OUT_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.SellOut", "Sell-Out");
	// Tax lot method
	private static final String TAX_METHOD_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.TaxMethod", "Tax Method");
	/**
	 * Full GUI name of the tax-lot column, while TAX_METHOD_COLUMN is its shorter header.
	 */
	private static final String TAX_LOT_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.TaxLot", "Tax Lot Relief Method");
	// Client User Code
	private static final String CLIENT_COLUMN = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Client", "Client");
	// values for synthetic multileg columns Debit and Credit
	private static final String DEBIT = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Debit", "DEBIT");
	/**
	 * DEBIT and CREDIT come only from getDebitCredit, which export writes into the second
	 * NET_PRICE cell of a multi-leg execution.
	 */
	private static final String CREDIT = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Credit", "CREDIT");

	/**
	 * BUY and SELL are used only by export, chosen by the sign of the leg quantity; a zero
	 * quantity exports an empty string.
	 */
	private static final String BUY = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Buy", "BUY");
	private static final String SELL = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Sell", "SELL");
 	/**
 	 * Exported in place of the icon that the table shows for sell-out rows.
 	 */
 	private static final String MSO = LocalizerHook.getString_u(
			"userbase.columns.ExecutionEntityColumn.Mso", "MSO");

	/**
	 * Handed to every ExecutionInstrumentDecorator created in the static initializer.
	 */
	@NonNls
	private static final String INSTRUMENT_PREFIX = "I";
	
	static {
		
		// add arrow column
		addColumn(new ArrowColumn());
		
		// Argument order is short header, GUI name, code, comparable flag and alignment; the notes
		// and sell-out columns use an empty header because they are icon-width columns fixed in
		// setupTableColumn.
		addColumn("", UserNotesCommon.NOTES_COLUMN_GUI_NAME, Code.NOTES, true, SwingConstants.LEFT);

		// Exec Time
		addColumn(EXEC_TIME_COLUMN, EXEC_TIME_COLUMN, Code.EXEC_TIME, true, SwingConstants.CENTER);
				
		// Exec ID
		addColumn(EXEC_ID_COLUMN, EXEC_ID_COLUMN, Code.EXEC_ID, true, SwingConstants.RIGHT);

		// Order ID
		addColumn(ORDER_ID_COLUMN, ORDER_ID_COLUMN, Code.ORDER_ID, true, SwingConstants.RIGHT);

		// Account
		addColumn(ACCOUNT_COLUMN, ACCOUNT_COLUMN, Code.ACCOUNT, true, SwingConstants.LEFT);
		// ACCOUNT_CODE shares every branch with ACCOUNT, so both show the privacy-aware code and
		// sort by the raw code.
		addColumn(ACCOUNT_CODE_COLUMN, ACCOUNT_CODE_COLUMN, Code.ACCOUNT_CODE, true, SwingConstants.LEFT);
		// The name is fetched through AccountAgent on each call rather than read from the
		// execution.
		addColumn(ACCOUNT_NAME_COLUMN, ACCOUNT_NAME_COLUMN, Code.ACCOUNT_NAME, true, SwingConstants.LEFT);

		// Spread
		addColumn(SPREAD_COLUMN, SPREAD_COLUMN, Code.SPREAD, true, SwingConstants.LEFT);

		// Side
		addColumn(SIDE_COLUMN, SIDE_COLUMN, Code.LEG_SIDE, true, SwingConstants.LEFT);

		// Qty
		addColumn(Labels.QTY, Labels.QTY, Code.LEG_QTY, true, SwingConstants.RIGHT);

		// Pos Effect
		addColumn(POS_EFFECT_COLUMN_SHORT, POS_EFFECT_COLUMN_FULL, Code.LEG_POS_EFFECT, true, SwingConstants.LEFT);

		// Price
		addColumn(Labels.PRICE, Labels.PRICE, Code.LEG_PRICE, true, SwingConstants.RIGHT);

		// Net Price
		addColumn(NET_PRICE_COLUMN, NET_PRICE_COLUMN, Code.NET_PRICE, true, SwingConstants.RIGHT);

		// Result
		addColumn(RESULT_COLUMN, RESULT_COLUMN, Code.EXEC_TYPE, true, SwingConstants.LEFT);

		// Exchange
		addColumn(EXCHANGE_COLUMN, EXCHANGE_COLUMN, Code.EXCHANGE, true, SwingConstants.LEFT);

		// Status
		addColumn(STATUS_COLUMN, STATUS_COLUMN, Code.STATUS, true, SwingConstants.LEFT);
		
		// Description
		addColumn(Labels.DESCRIPTION, Labels.DESCRIPTION, Code.DESCRIPTION, true, SwingConstants.LEFT);

		// Reason
		addColumn(REASON_COLUMN, REASON_COLUMN, Code.PENDING_REASON, true, SwingConstants.LEFT);

		// Broker
		addColumn(BROKER_COLUMN, BROKER_COLUMN, Code.BROKER, true, SwingConstants.LEFT);

		// Order Type
		addColumn(ORDER_TYPE_COLUMN, ORDER_TYPE_COLUMN, Code.ORDER_TYPE, true, SwingConstants.LEFT);

		// Order Status
		addColumn(ORDER_STATUS_COLUMN, ORDER_STATUS_COLUMN, Code.ORDER_STATUS, true, SwingConstants.LEFT);

		// Order Status ID
		addColumn(ORDER_STATUS_REQ_ID_COLUMN, ORDER_STATUS_REQ_ID_COLUMN, Code.ORDER_STATUS_REQ_ID, true, SwingConstants.LEFT);

		// Settlement date
		addColumn(SETTLEMENT_DATE_COLUMN, SETTLEMENT_DATE_COLUMN, Code.SETTLEMENT_DATE, true, SwingConstants.CENTER);

		// Forex account
		addColumn(FOREX_ACCOUNT_COLUMN, FOREX_ACCOUNT_COLUMN, Code.FOREX_ACCOUNT, true, SwingConstants.LEFT);

		// Sell-Out
		addColumn("", SELL_OUT_COLUMN, Code.SELLOUT, true, SwingConstants.LEFT);

		// Tax Lot method
		addColumn(TAX_METHOD_COLUMN, TAX_LOT_COLUMN, Code.TAX_LOT, false, SwingConstants.LEFT);

		// Sender User
		addColumn(CLIENT_COLUMN, CLIENT_COLUMN, Code.SENDER_USER, true, SwingConstants.LEFT);

		// instrument columns
		for (InstrumentColumn instrumentColumn: InstrumentColumn.getColumns().values()) {
			// Instrument columns are registered last, so a decorator whose name equals an earlier
			// column's name would replace that column in the map.
			addColumn(new ExecutionInstrumentDecorator(instrumentColumn, INSTRUMENT_PREFIX));
		}
	}

	/**
	 * Only the static initializer calls this, so every ExecutionEntityColumn is created before
	 * COLUMN_MAP is first read.
	 */
	private static void addColumn(String shortName, String guiName, Code columnCode, boolean isComparable, int alignment) {
		addColumn(new ExecutionEntityColumn(shortName, guiName, columnCode, isComparable, alignment));
	}

	/**
	 * Generic so a caller gets back the concrete column type it passed in.
	 */
	private static <T extends TosEntityColumn<ExecutionData>> T addColumn(T column) {
		COLUMN_MAP.put(column.getName(), column);
		return column;
	}


	/**
	 * @return all registered ExecutionTable columns as a map
	 * The keys for the returned Map are the column names,
	 * and the values are the corresponding TosEntityColumn instances.
	 */
	public static Map<String, TosEntityColumn<ExecutionData>> getColumns() {
		// A read-only view over the live map, so callers cannot add or remove columns.
		return Collections.unmodifiableMap(COLUMN_MAP);
	}

	/**
	 * Returns null for a name that was never registered.
	 */
	public static TosEntityColumn<ExecutionData> getColumn(@NonNls String name) {
		return COLUMN_MAP.get(name);
	}

    /**
     * Selects the branch taken in every switch of this class.
     */
    private final Code columnCode;

	/**
	 * Private, so the only instances are the ones built in the static initializer. The Code name
	 * is passed to the superclass, the category is always BASIC, and setGuiName runs after super
	 * so it is the last value set.
	 */
	private ExecutionEntityColumn(String shortName, String guiName, Code columnCode, boolean isComparable, int alignment) {
		super(shortName, columnCode.name(), ColumnCategory.BASIC, true, alignment, isComparable, null);
		this.columnCode = columnCode;
		setGuiName(guiName);
	}

	/**
	 * ADMINGUI shows execution times with milliseconds; every other module uses the plain
	 * date-time format.
	 */
	private static String formatExecutionTime(long time) {
		return CURRENT_MODULE == UIModule.ADMINGUI ? CommonFormatters.formatDateTimeMsecs(time)
				: CommonFormatters.formatDateTime(time);
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// Recomputing on each look-and-feel change lets the notes column width follow the current
		// font size.
		notesColumnWidth = LAFUtil.convertFontSizeToPixels(laf, 2f);
	}

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<ExecutionData> table) {
		// The superclass setup runs first, so editors and renderers set in the switch replace
		// whatever it installed.
		super.setupTableColumn(column, table);
		// A non-null editingRenderer means editable cells are drawn as spinners; viewRenderer
		// draws the cells that cannot be edited.
		TableCellRenderer editingRenderer = null;
		TableCellRenderer viewRenderer    = null;
		switch (columnCode) {
		case NOTES:
			ColumnHelper.fixColumnWidth(column, notesColumnWidth);
			break;
		case EXEC_ID:
			// A plain text field edits the execution code; no renderer is set, so the superclass's
			// rendering stays.
			column.setCellEditor(new DefaultCellEditor(UIName.set(new JTextField(), "ExecutionEntityColumn.1")));
			break;
		case LEG_QTY:
			// The editor spinner starts at 1.0 and accepts all values; the rendering copy uses a
			// dummy model because it only draws.
			column.setCellEditor(new ColoredFormattedCellEditor(
					new NonStrictQuantityUpDownModel(1.0, NonStrictQuantityUpDownModel.ALL_ACCEPTOR)));
			editingRenderer = new ColoredFormattedCellEditor(new DummyUpDownSpinnerModel() );
			break;
		case LEG_PRICE:
			// One price model is shared by the editor and the editing renderer, so a change to its
			// settings affects both.
			FormattedPriceUpDownModel priceModel = new FormattedPriceUpDownModel(1.0);
			priceModel.setExtent(0.05);
			column.setCellEditor(new ColoredFormattedCellEditor((AbstractUpDownSpinnerModel) priceModel));
			editingRenderer = new ColoredFormattedCellEditor(priceModel);
			// Non-editable price cells use the price renderer through the multiplexor set after
			// the switch.
			viewRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "ExecutionEntityColumn.2");
			break;
		case NET_PRICE:
			viewRenderer = UIName.set(new PriceColumnRenderer(getAlignment()), "ExecutionEntityColumn.3");
			break;
		case SETTLEMENT_DATE:
			DayIdUpDownModel dateModel;
			// The model is assigned inside the argument so that the same DayIdUpDownModel instance
			// also backs the editing renderer.
			column.setCellEditor(new ColoredFormattedCellEditor(
					(AbstractUpDownSpinnerModel) (dateModel = new DayIdUpDownModel(0))));
			editingRenderer = new ColoredFormattedCellEditor(dateModel);
			break;
		case SELLOUT:
			// Sizing the column from the icon renderer's preferred width gives a fixed icon-wide
			// column; the renderer is set here directly, so the block after the switch leaves it
			// alone.
			NodeTableCellRenderer tableCellRenderer = UIName.set(new NodeTableCellRenderer(TosIconFactory.getMSOIcon()), "ExecutionEntityColumn.4");
			int width = tableCellRenderer.getPreferredSize().width;
			ColumnHelper.fixColumnWidth(column, width);
			column.setCellRenderer(tableCellRenderer);
			break;
		}
		// When both renderers exist the multiplexor picks one per cell; for LEG_QTY and
		// SETTLEMENT_DATE viewRenderer is null, so read-only cells fall back to the multiplexor's
		// own base rendering.
		if (editingRenderer != null)
			column.setCellRenderer(new RendererMultiplexor(editingRenderer, viewRenderer));
		else if (viewRenderer != null)
			column.setCellRenderer(viewRenderer);
    }

	@Override
	public int getEntityLength(ExecutionData exec) {
		// A null execution still counts as one sub-row.
		if (exec == null)
			return 1;
		switch (columnCode) {
		case LEG_QTY:
		case LEG_PRICE:
		case LEG_SIDE:
		case LEG_POS_EFFECT:
			// Leg columns span one sub-row per leg. For a two-leg spread, offsets 0 and 1 show
			// each leg's side, quantity, effect and price, while single-value columns answer only
			// at offset 0.
			return exec.getLegsCount();
		default:
			return 1;
		}
	}

	@Override
    public Object getValueAt(ContextDescriptor cd, ExecutionData exec, int offset) {
		// The leg is null when the offset is past the leg count, which other columns can request
		// when they span fewer sub-rows.
		ExecutionLeg leg = offset < exec.getLegsCount() ? exec.getLeg(offset) : null;
		// A helper is built on each call and supplies the leg-aware quantity, price, side, spread
		// and sell-out values.
		OrderBookEntityColumnHelper helper = OrderBookEntityColumnHelper.createHelper(cd, exec);
		switch (columnCode) {
		case NOTES:
			if (offset != 0)
				return null;
			throw new IllegalStateException();
		case EXEC_ID:
			return offset == 0 ? exec.getExecutionCode() : null;
		case LEG_QTY:
			return helper.getLegQuantity(offset);
		case LEG_PRICE:
			// The price is split-formatted using the context and the leg's own instrument.
			return leg != null ? SplitFormattedValue.getSplitPrice(cd, leg.getPrice(), leg.getInstrument()) : null;
		case NET_PRICE:
			return helper.getPrice(offset);
		case SETTLEMENT_DATE:
			int dayId = exec.getSettlementDayId();
			// A day id of 0 means no settlement date, and the cell is left blank.
			return offset == 0 && dayId != 0 ? DayIdUpDownModel.dayIdToString(dayId) : null;
		case SELLOUT:
			// At offset 0 a strategy execution shows the CCR icon ahead of the sell-out check, so
			// MSO appears only for non-strategy sell-outs.
			return offset != 0
					? null
					: helper.isUnderStrategy()
							? TosIconFactory.getCCRIcon()
							: helper.isSellout()
									? TosIconFactory.getMSOIcon()
									: null;
		case LEG_SIDE:
			OrderSide legSide = helper.getLegSide(offset);
			return legSide != null ? legSide.getGuiName() : null;
		case LEG_POS_EFFECT:
			PositionEffect positionEffect = helper.getPositionEffect(offset);
			return positionEffect != null ? positionEffect.getLocalizedGuiName() : null;
		case EXEC_TIME:
			// A time of 0 is treated as unset and shown blank.
			return offset == 0 && exec.getTime() != 0 ? formatExecutionTime(exec.getTime()) : null;
		case ORDER_ID:
			return offset == 0 ? helper.getOrderId() : null;
		case ACCOUNT:
		case ACCOUNT_CODE:
			// In privacy mode the secure account code comes from AccountAgent; otherwise the
			// execution's own code is shown.
			return offset == 0 ? PrivacyModeProperty.KEY.isPrivacy(cd) ? AccountAgent.getAccount(cd, exec.getAccountId()).getSecureAccountCode() : exec.getAccountCode() : null;
		case ACCOUNT_NAME:
			return offset == 0 ? AccountAgent.getAccount(cd, exec.getAccountId()).getName() : null;
		case SPREAD:
			return helper.getSpread(offset);
		case EXEC_TYPE:
			return offset == 0 ? exec.getType().getGuiName() : null;
		case EXCHANGE:
			return offset == 0 ? exec.getExchange() : null;
		case STATUS:
			return offset == 0 ? exec.getStatus().getGuiName(): null;
		case DESCRIPTION:
			return offset == 0 ? exec.toString() : null;
		case PENDING_REASON:
			return offset == 0 ? exec.getPendingComments() : null;
		case COMMENTS:
			return offset == 0 ? exec.getComments() : null;
		case BROKER:
			return exec.getBroker();
		case ORDER_TYPE:
			return offset == 0 ? exec.getGUIOrderType() : null;
		case ORDER_STATUS:
			// A null order status gives a blank cell instead of a NullPointerException.
			return offset != 0 || exec.getOrderStatus() == null ? null : exec.getOrderStatus().getLocalizedGuiName();
		case ORDER_STATUS_REQ_ID:
			return offset == 0 ? exec.getOrderStatusReqId() : null;
		case FOREX_ACCOUNT:
			return getForexAccount(exec);
		case SENDER_USER:
			// Rows past the first, or a missing client id, give an empty string rather than null.
			return exec.getClientId() != null && offset == 0 ? exec.getClientId().getUserCode() : "";
		case TAX_LOT:
			TaxLotMethod method = null;
			if (exec instanceof ExecutionDataNode) {
				// Only ExecutionDataNode reaches an order, so other ExecutionData types never show
				// a tax-lot method.
				method = ((ExecutionDataNode) exec).getOrder().getTaxLotMethod(offset);
			}
			// The DEFAULT method is hidden, so only a method that differs from it is shown.
			return method != null && method != TaxLotMethod.DEFAULT ? method.getDescription() : null;
		}
		// Every current Code has a case above, so this is reached only if a constant is added
		// without one.
		throw new IllegalArgumentException("Invalid column code:" + columnCode);
    }

	/**
	 * Only multi-leg executions get a label, and a NaN price or zero quantity gives null.
	 * Otherwise the sign of quantity times price decides: quantity 2 at 1.50 gives 3.0 and DEBIT,
	 * quantity 2 at -0.75 gives -1.5 and CREDIT, and quantity -1 at -1.0 gives 1.0 and DEBIT.
	 */
	public static String getDebitCredit(ExecutionData exec) {
		if (exec.getLegsCount() <= 1) {
			return null;
		}
		if (Double.isNaN(exec.getPrice()))
			return null;
		if (exec.getQuantity() == 0)
			return null;
		double cost = exec.getQuantity() * exec.getPrice();
		return cost > 0 ? DEBIT : (cost < 0 ? CREDIT : null);
	}

	@Override
	public boolean isCellEditableAt(ExecutionData exec, int offset) {
		// Only four columns can be edited; every other code falls through to false.
		switch (columnCode) {
		case EXEC_ID:
			// The execution code can be edited on the first sub-row only, and never for NgOms
			// executions.
			return offset == 0 && !exec.isNgOms();
		case LEG_QTY:
			// Each existing leg's quantity can be edited, except on NgOms executions of type
			// CORRECT.
			return offset < exec.getLegsCount() && (!exec.isNgOms() || exec.getType() != ExecutionType.CORRECT);
		case LEG_PRICE:
			return offset < exec.getLegsCount();
		case SETTLEMENT_DATE:
			// The settlement date sits on the first sub-row only, matching getValueAt.
			return offset == 0;
		}
		return false;
	}
	
	@Override
	public void setValueAt(ContextDescriptor cd, Object entity, int offset, Object value) {
		// The cast means edits work only on ExecutionDataNode rows, whose order supplies the leg
		// ratios used below.
		ExecutionDataNode exec = (ExecutionDataNode) entity;
		ExecutionLeg leg = offset < exec.getLegsCount() ? exec.getLeg(offset) : null;
		OrderData order = exec.getOrder();
		switch (columnCode) {
		case EXEC_ID:
			exec.setExecutionCode((String) value);
			break;
		case LEG_QTY:
			// The value must be a Number; the spinner editor supplies one.
			double newQty = ((Number)value).doubleValue();
			// An unchanged leg quantity returns before anything is recomputed.
			if (newQty == exec.getLeg(offset).getQuantity())
				return;
			double baseQty = order.getQuantity();
			// part is the leg's share of the order quantity; an order of 10 with a leg of 20 gives
			// part 2.
			double part = order.getLeg(offset).getQuantity() / baseQty;
			// Converts the edited leg quantity back to a base quantity: with part 2, entering 30
			// gives 15 after platform rounding.
			double newLegQty = OrderUtil.roundQuantityByPlatform(newQty / part, exec.is4dpInQtyAllowed());
			// The current leg quantity is converted the same way, so 20 with part 2 gives 10 and
			// the two bases can be compared.
			double currentLegQty = OrderUtil.roundQuantityByPlatform(exec.getLeg(offset).getQuantity() / part, exec.is4dpInQtyAllowed());
			// a change lost in rounding still moves the quantity by one step in the edited direction
			if (currentLegQty == newLegQty) {
				// With part 3 and a current leg of 30, if rounding maps both 30/3 and 31/3 to 10,
				// entering 31 grows the magnitude and gives a base of 11, while entering 29 gives
				// 9.
				if (Math.abs(newQty) > Math.abs(exec.getLeg(offset).getQuantity())) {
					currentLegQty = Math.abs(newLegQty) + 1;
				} else {
					currentLegQty = Math.abs(newLegQty) - 1;
				}
				// The sign is restored from newQty and part: -31 with part 3 differ in sign, so
				// the base becomes -11.
				newLegQty = (newQty >= 0) ^ (part >= 0) ? -currentLegQty : currentLegQty; // sign of newQty / part
			}
			// Every leg is recomputed from the single base through the order, so the legs keep the
			// order's ratios instead of only the edited leg changing.
			int n = order.getLegsCount();
			for (int i = 0; i < n; i++)
				exec.getLeg(i).setQuantity(order.getExecutionLegQuantity(i, newLegQty));
			// The execution's total quantity is recomputed from the order after the legs change.
			exec.setQuantity(exec.getNormalQuantity(order));
			break;
		case LEG_PRICE:
			// A price edit changes only that leg; an offset past the leg count is ignored.
			if (leg != null) {
				leg.setPrice(((Number) value).doubleValue());
			}
			break;
		case SETTLEMENT_DATE:
			// The value must be an Integer day id, as produced by DayIdUpDownModel.
			exec.setSettlementDayId((Integer) value);
			break;
		}
	}

	@Override
	public ComparableValue getComparableAt(ExecutionData exec, ComparableValue value) {
		switch (columnCode) {
		case EXEC_ID:
			return value.set(exec.getExecutionCode());
		case LEG_QTY:
			return value.set(exec.getQuantity());
		case LEG_PRICE:
			return value.set(exec.getPrice());
		case NET_PRICE:
			return value.set(exec.getPrice());
		case SETTLEMENT_DATE:
			return value.set(exec.getSettlementDayId());
		case SELLOUT:
			// Non-node executions return null here instead of a set ComparableValue.
			return exec instanceof ExecutionDataNode ? value.set(((ExecutionDataNode) exec).isSellout()) : null;
		case LEG_SIDE:
			// Side sorts by the sign of the total quantity: sells as -1, zero as 0, buys as 1.
			return value.set((double) (exec.getQuantity() == 0 ? 0 : exec.getQuantity() > 0 ? 1 : -1));
		case LEG_POS_EFFECT:
			return value.set(extractEffect(exec));
		case EXEC_TIME:
			return value.setTime(exec.getTime());
		case ORDER_ID:
			return value.set(exec.getOrderId());
		case ACCOUNT:
		case ACCOUNT_CODE:
			return value.set(exec.getAccountCode());
		case ACCOUNT_NAME:
			// The account is looked up with the context descriptor carried by the ComparableValue,
			// since this method receives no context argument.
			return value.set(AccountAgent.getAccount(value.getContextDescriptor(), exec.getAccountId()).getName());
		case SPREAD:
			return value.set(exec.getSpread());
		case EXEC_TYPE:
			return value.set(exec.getType());
		case EXCHANGE:
			return value.set(exec.getExchange());
		case STATUS:
			return value.set(exec.getStatus());
		case DESCRIPTION:
			return value.set(exec.toString());
		case PENDING_REASON:
			return value.set(exec.getPendingComments());
		case BROKER:
			return value.set(exec.getBroker());
		case ORDER_TYPE:
			return value.set(exec.getOrderType());
		case ORDER_STATUS:
			return value.set(exec.getOrderStatus());
		case ORDER_STATUS_REQ_ID:
			return value.set(exec.getOrderStatusReqId());
		case FOREX_ACCOUNT:
			return value.set(getForexAccount(exec));
		case SENDER_USER:
			return value.set(exec.getClientId() != null ? exec.getClientId().getUserCode() : "");
		default:
			// NOTES, COMMENTS and TAX_LOT reach this branch and sort as not-available.
			return value.setNA();
		}
	}

	/**
	 * Extracts position effect from the {@link ExecutionData}.
	 * 
	 * @return the position effect or {@code null} if none of the known classes can provide
	 *         this information
	 */
	private static PositionEffect extractEffect(ExecutionData exec) {
		// Returns null when the execution is neither node type.
		PositionEffect effect = null;
		if (exec instanceof ExecutionDataNode) {
			effect = ((ExecutionDataNode) exec).getPositionEffect();
		} else if ((Object) exec instanceof BunchingDataNode) {
			// The detour through Object keeps the compiler from rejecting the test and cast when
			// it considers the two static types inconvertible.
			effect = ((BunchingDataNode) (Object) exec).getPositionEffect();
		}
		return effect;
	}

	@Override
	public boolean isExportable() {
		return true;
	}

	@Override
	public void export(ContextDescriptor cd, ExecutionData exec, int offset, Exporter exporter) {
		// Every case adds exactly one cell or throws, which keeps exported rows aligned across
		// columns.
		ExecutionLeg leg = offset < exec.getLegsCount() ? exec.getLeg(offset) : null;
		OrderBookEntityColumnHelper helper = OrderBookEntityColumnHelper.createHelper(cd, exec);
		switch (columnCode) {
		case NOTES: {
			// The note is looked up by the execution node, so this column exports only for
			// ExecutionDataNode rows.
			ExecutionDataNode ed = (ExecutionDataNode) exec;
			UserNote note = UserNoteAgent.getNoteByReference(cd, ed);
			if (offset <= 0 && note != null) {
				StringBuilder sb = new StringBuilder();
				// A title that matches the default is left out, so a note exports as just its
				// text; a custom title gives a cell such as "Title: text".
				if (!note.getTitle().equals(OrderNotesActionItem.getDefaultTitle(ed)))
					sb.append(note.getTitle()).append(": ");
				sb.append(note.getText());
				exporter.addTextCell(CellStyle.NORMAL, sb.toString());
			} else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		}
		case EXEC_ID:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getExecutionCode());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case LEG_QTY:
			if (leg != null) {
				// Exports the leg's own quantity, where getValueAt goes through the helper.
				ExportHelper.exportQuantity(exporter, leg.getQuantity(), CellStyle.NORMAL, true);
			} else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case LEG_PRICE:
			if (leg != null) {
				// Each leg price is formatted with its own instrument's price format.
				DoubleFormat format = Instrument.getFormat(DoubleFormatGroup.PRICE, leg.getInstrument());
				exporter.addNumberCell(CellStyle.NORMAL, leg.getPrice(), format);
			} else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case NET_PRICE:
			if (offset == 0) {
				// The net price is formatted for the execution as a composite; the cast requires
				// every exported execution to be a Composite.
				DoubleFormat format = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, (Composite) exec);
				exporter.addNumberCell(CellStyle.NORMAL, exec.getPrice(), format);
			} else if (offset == 1 && getDebitCredit(exec) != null)
				exporter.addTextCell(CellStyle.NORMAL, getDebitCredit(exec));
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case SETTLEMENT_DATE:
			int dayId = exec.getSettlementDayId();
			if (offset == 0 && dayId != 0)
				exporter.addTextCell(CellStyle.NORMAL, DayIdUpDownModel.dayIdToString(dayId));
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case SELLOUT:
			// Every sub-row gets MSO or an empty string, and strategy rows are not treated
			// separately as they are on screen.
			exporter.addTextCell(CellStyle.NORMAL, helper.isSellout() ? MSO : "");
			break;
		case LEG_SIDE:
			if (leg != null)
				exporter.addTextCell(
						CellStyle.NORMAL,
						leg.getQuantity() > 0 ? BUY : leg.getQuantity() < 0 ? SELL : "");
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case LEG_POS_EFFECT:
			PositionEffect positionEffect = helper.getPositionEffect(offset);
			if (positionEffect != null)
				exporter.addTextCell(CellStyle.NORMAL, positionEffect.getLocalizedGuiName());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case EXEC_TIME:
			if (offset == 0 && exec.getTime() != 0)
				exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(exec.getTime()));
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case ORDER_ID:
			// A non-positive order id exports as an empty cell instead of a number.
			if (offset == 0 && exec.getOrderId() > 0)
				exporter.addNumberCell(CellStyle.NORMAL, exec.getOrderId(), DoubleFormat.INTEGER_PLAIN);
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case ACCOUNT:
		case ACCOUNT_CODE:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, PrivacyModeProperty.KEY.isPrivacy(cd)?AccountAgent.getAccount(cd, exec.getAccountId()).getSecureAccountCode():exec.getAccountCode());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case ACCOUNT_NAME:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, AccountAgent.getAccount(cd, exec.getAccountId()).getName());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case SPREAD:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getSpread().getLocalizedGuiName());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case EXEC_TYPE:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getType().getGuiName());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case EXCHANGE:
			// A null exchange exports as an empty string.
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getExchange() != null ? exec.getExchange().toString() : "");
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case STATUS:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getStatus().getGuiName());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case DESCRIPTION:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.toString());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case PENDING_REASON:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getPendingComments());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case BROKER:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getBroker());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case ORDER_TYPE:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getGUIOrderType());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case ORDER_STATUS:
			if (offset == 0 && exec.getOrderStatus() != null)
				exporter.addTextCell(CellStyle.NORMAL, exec.getOrderStatus().getLocalizedGuiName());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case ORDER_STATUS_REQ_ID:
			if (offset == 0)
				exporter.addTextCell(CellStyle.NORMAL, exec.getOrderStatusReqId());
			else
				exporter.addEmptyCell(CellStyle.NORMAL);
			break;
		case FOREX_ACCOUNT:
			// Written on every sub-row, not only the first.
			exporter.addTextCell(CellStyle.NORMAL, getForexAccount(exec));
			break;
		case SENDER_USER:
			exporter.addTextCell(CellStyle.NORMAL, exec.getClientId() != null ? exec.getClientId().getUserCode() : "");
			break;
		case TAX_LOT:
			TaxLotMethod method = null;
			if (exec instanceof ExecutionDataNode) {
				method = ((ExecutionDataNode) exec).getOrder().getTaxLotMethod(offset);
			}
			if (method != null && method != TaxLotMethod.DEFAULT) {
				exporter.addTextCell(CellStyle.NORMAL, method.getDescription());
			} else {
				exporter.addEmptyCell(CellStyle.NORMAL);
			}
			break;
		default:
			// Reached by any Code without a case above.
			throw new IllegalArgumentException("Invalid column code:" + columnCode);
		}
	}
	
	/**
	 * Support context menu and other actions
	 */
	@Override
	@Nullable
	public ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<ExecutionData> selected) {
		// Returns the action used for the context menu or a click on the cell; the offset and
		// splitter index are not consulted.
		switch (columnCode) {
		case NOTES:
			return OrderActionItem.EDIT_NOTES;
		case SELLOUT:
			// Only the first selected execution decides; a null, empty or non-sell-out selection
			// gives no action.
			if (selected == null || selected.isEmpty() ||
				!(selected.get(0) instanceof ExecutionDataNode) || !((ExecutionDataNode)selected.get(0)).isSellout())
				return null;
			return OrderActionItem.EXPLAIN_MSO_ORDER;
		case ACCOUNT:
		case ACCOUNT_CODE:
		case ACCOUNT_NAME:
			// All three account columns open the same account menu.
			return AccountActionItem.MENU;
		}
		return null;
	}

	private static String getForexAccount(ExecutionData exec) {
		// The forex account is read through the execution's account key.
		return exec.getAccountKey().getForexAccount();
	}

	/**
	 * Checks whether user has permissions to work with position effect and tax lot method.
	 * Removes the corresponding columns from the column list if needed.
	 * 
	 * @param cd   the context descriptor
	 * @param columns the column list
	 * @return the verified list of columns
	 */
	public static String checkColumnsForPermissions(ContextDescriptor cd, String columns) {
		// The position-effect filter runs first and the tax-lot filter runs on its result, so both
		// removals apply in one call.
		String lpe = checkColumnsForPermission(cd, GeneralPermission.DISPLAY_POSITION_EFFECT, "LEG_POS_EFFECT", columns);
		return checkColumnsForPermission(cd, FeaturePermission.TAX_LOT_RELIEF_METHOD, "TAX_LOT", lpe);
	}

	public static String checkColumnsForDisplayPositionEffect(ContextDescriptor cd, String columns) {
		// Delegates to checkColumnsForPermissions, so the tax-lot filter applies here as well as
		// the position-effect one.
		return checkColumnsForPermissions(cd, columns);
	}

	private static String checkColumnsForPermission(ContextDescriptor cd, Permission permission, @NonNls String column, String columns) {
		// A null or empty list, or a permitted user, gets the string back unchanged.
		if (columns != null && !columns.isEmpty() && !UserPassportProperty.isAllowed(cd, permission))
			return columns.replaceAll("^" + column + "[^,]*,?", "").replaceAll("," + column + "[^,]*", "");
		return columns;
	}

	/**
	 * Routes each cell to the editing-style or read-only renderer depending on whether that cell
	 * can be edited.
	 */
	public static class RendererMultiplexor extends NodeTableCellRenderer {

		private final TableCellRenderer editingRenderer;
		private final TableCellRenderer   viewRenderer;

		public RendererMultiplexor(TableCellRenderer editingRenderer, TableCellRenderer viewRenderer) {
			this.editingRenderer = editingRenderer;
			this.viewRenderer    = viewRenderer;
			// Uses the standard table color scheme so that cells falling back to the base
			// rendering match the rest of the table.
			setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

			// The base rendering always runs; its component is returned only when neither delegate
			// applies.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Editability is checked cell by cell, so sub-rows of the same execution can be drawn
			// differently.
			if (editingRenderer != null && table.isCellEditable(row, column)) {
				comp = editingRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			} else if (viewRenderer != null)
				comp = viewRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		    return comp;
		}
	}

	/**
	 * A spinner that serves as both editor and renderer, with its settings re-derived from the
	 * row's execution quantity every time it is shown.
	 */
	public static class ColoredFormattedCellEditor extends UpDownTableCellSpinner {

	    /**
	     * At most one change listener is installed at a time; it belongs to the current edit.
	     */
	    private ChangeListener listener;

	    /**
	     * Removes the edit listener when editing stops or is cancelled, so it does not keep
	     * reconfiguring the spinner for a row that is no longer being edited.
	     */
	    private final CellEditorListener listenerRemover = new CellEditorListener() {
		    @Override
            public void editingStopped(ChangeEvent e) {
			    remove();
            }

		    @Override
            public void editingCanceled(ChangeEvent e) {
			    remove();
            }

		    private void remove() {
			    if (listener != null) {
				    removeChangeListener(listener);
				    listener = null;
                }
            }
	    };

		/**
		 * The remover is registered once here and stays for the editor's lifetime.
		 */
		public ColoredFormattedCellEditor(AbstractUpDownSpinnerModel<?> model) {
			super(model);
			addCellEditorListener(listenerRemover);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The value is set before configuring, so configureSpinner works on the cell's current
			// value.
			setValue(value);
			// The table must be a NodeTable; the row is resolved to its execution for
			// configuration.
			ExecutionData executionData = (ExecutionData) ((NodeTable) table).getEntity(row);
			if (executionData != null) {
				OrderEntityColumnUtil.configureSpinner(this, executionData.getQuantity());
				// The old listener is removed before a new one is added, so repeated edits never
				// pile up listeners.
				if (listener != null) {
					removeChangeListener(listener);
				}
				addChangeListener(listener = (e) -> {
					// The row's entity is read again on each change rather than captured, so a
					// replaced or removed entity is handled; null is skipped.
					ExecutionData executionDataInner = (ExecutionData) ((NodeTable) table).getEntity(row);
					if (executionDataInner != null) {
						OrderEntityColumnUtil.configureSpinner(this, executionDataInner.getQuantity());
					}
				});
			}
			return this;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setValue(value);
			ExecutionData executionData = (ExecutionData) ((NodeTable) table).getEntity(row);
			if (executionData != null) {
				OrderEntityColumnUtil.configureSpinner(this, executionData.getQuantity());
			}
			// Render passes clear any edit listener on this instance, so drawing a cell never
			// leaves a live edit hook behind.
			if (listener != null) {
				removeChangeListener(listener);
				listener = null;
			}
			return this;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			// Returning false tells the table not to change the selection when editing starts in
			// this cell.
			return false;
		}
	}
}
