/*
 * Action items that open an alert editor for a symbol, one shared instance per alert field, each
 * set up as a buy with the simple group template. An item is available for an existing order when
 * that order's editing model lists its field among the allowed alert types. For a quote, check
 * builds a test order (the quote's template, or a limit order from its legs) and asks the same
 * question. Composite quotes, which have no anchor instrument, are validated by doCheck and become
 * a single multi-leg order. Orders that are not yet alerts are converted into alert copies
 * carrying this field and the user's silent setting.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SymbolAlertActionItem extends SymbolOrderActionItem {

	/**
	 * Localized titles with English fallbacks; each becomes the action name of the matching shared
	 * instance below.
	 */
	private static final String LAST_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.LastTitle", "LAST");
	private static final String ASK_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.AskTitle", "ASK");
	private static final String BID_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.BidTitle", "BID");
	private static final String MARK_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.MarkTitle", "MARK");
	private static final String IMPL_VOL_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.ImplVolTitle", "IMPL VOL");
	private static final String DELTA_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.DeltaTitle", "DELTA");
	private static final String VOL_INDEX_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.VolIndexTitle", "VOL INDEX");
	private static final String FRONT_VOL_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.FrontVolTitle", "FRONT VOL");
	private static final String BACK_VOL_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.BackVolTitle", "BACK VOL");
    private static final String VOL_DIFF_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.VolDiffTitle", "VOL DIFF");
	private static final String SIZZLE_IDX_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.SizzleIdxTitle", "SIZZLE IDX");
	private static final String CLOSE_TITLE = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.CloseTitle", "CLOSE");
	/**
	 * Messages returned by doCheck; a null result from doCheck means the composite passed.
	 */
	private static final String MORE_THAN_8_TRADES_ERROR = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.MoreThan8TradesError", "Composite symbol contains more than 8 trades");
	private static final String CANNOT_BUILD_SPREAD_ERROR = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.CannotBuildSpreadError", "Cannot build spread for composite symbol");
	private static final String DIFFERENT_DV_ERROR = LocalizerHook.getString_u("userbase.oeditor.SymbolAlertActionItem.DifferentDvError", "Cannot create because of different DV");

	/**
	 * Shared instances keyed by AlertField; only the first six get a cursor, while the rest pass
	 * null.
	 */
	public static final SymbolAlertActionItem LAST = new SymbolAlertActionItem(LAST_TITLE, CursorInfo.TOS_LAST.getCursor(), AlertField.LAST);
	public static final SymbolAlertActionItem ASK = new SymbolAlertActionItem(ASK_TITLE, CursorInfo.TOS_ASK.getCursor(), AlertField.ASK);
	public static final SymbolAlertActionItem BID = new SymbolAlertActionItem(BID_TITLE, CursorInfo.TOS_BID.getCursor(), AlertField.BID);
	public static final SymbolAlertActionItem MARK = new SymbolAlertActionItem(MARK_TITLE, CursorInfo.TOS_MARK.getCursor(), AlertField.MARK);

	public static final SymbolAlertActionItem IMPL_VOL = new SymbolAlertActionItem(IMPL_VOL_TITLE, CursorInfo.IMPL_VOL.getCursor(), AlertField.IMPL_VOL);
	public static final SymbolAlertActionItem DELTA = new SymbolAlertActionItem(DELTA_TITLE, CursorInfo.DELTA.getCursor(), AlertField.DELTA);
	public static final SymbolAlertActionItem VOL_INDEX = new SymbolAlertActionItem(VOL_INDEX_TITLE, null, AlertField.VOL_INDEX);
	public static final SymbolAlertActionItem FRONT_VOL = new SymbolAlertActionItem(FRONT_VOL_TITLE, null, AlertField.FRONT_VOL);
	public static final SymbolAlertActionItem BACK_VOL = new SymbolAlertActionItem(BACK_VOL_TITLE, null, AlertField.BACK_VOL);
    public static final SymbolAlertActionItem VOL_DIFF = new SymbolAlertActionItem(VOL_DIFF_TITLE, null, AlertField.VOL_DIFF);
	public static final SymbolAlertActionItem SIZZLE_IDX = new SymbolAlertActionItem(SIZZLE_IDX_TITLE, null, AlertField.SIZZLE_IDX);

	public static final SymbolAlertActionItem CLOSE = new SymbolAlertActionItem(CLOSE_TITLE, null, AlertField.CLOSE);

	/**
	 * The alert field this item creates and checks availability for.
	 */
	private final AlertField field;

	protected SymbolAlertActionItem (String name, Cursor cursor, AlertField field) {
		// Every item uses the alert editor key, the ALERTS symbol key, buy side and the SIMPLE
		// template; only name, cursor and field differ.
		super(SymbolOrderActionItem.builder()
				.setName(name)
				.setEditorKey(OrderEditor.ALERT_EDITOR)
				.setSymbolKey(SymbolActionItem.ALERTS)
				.setBuy()
				.setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
				.setCursor(cursor)
		);
		this.field = field;
	}

	@Override
	protected boolean isSendImmediate(ActionContext e) {
		return false;
	}

	@Override
	protected boolean isAvailableFor(ContextDescriptor cd, OrderData order, FullQuoteEntity fqe) {
		// With no order there is nothing to test, so the item is unavailable.
		if (order == null) {
			return false;
		}
		return OrderEditingModel.getInstance(order).getAlertTypes().contains(field);
	}

	@Override
	public boolean checkInstrumentTypeAvailability(Instrument instrument, ContextDescriptor cd, boolean showErrorDialog) {
		return true;
	}

	@Override
	protected boolean check(ContextDescriptor cd, FullQuoteEntity fqe) {
		if (!super.check(cd, fqe)) {
			return false;
		}
		List<OrderLeg> orderLegs = getLegs(cd, fqe);

		Spread spread;
		// A composite quote, which has no anchor, is tested as a MIXED spread; otherwise the
		// spread type follows the anchor instrument's type.
		if (fqe.getAnchorInstrument() == null) {
			spread = Spread.MIXED;
		} else {
			spread = Spread.forInstrumentType(fqe.getAnchorInstrument().getType());
		}
		// The quote's template order wins if present; otherwise a limit order over the legs is
		// built only to ask which alert types it allows.
		OrderData test_order = (fqe.getTemplateOrder() != null) ? fqe.getTemplateOrder() : new OrderData(spread, OrderType.LIMIT, orderLegs);
		return OrderEditingModel.getInstance(test_order).getAlertTypes().contains(field);
	}

	/**
	 * Compares each leg's DV with the first leg's. An empty list returns true because the loop
	 * never runs. For example, DVs 100, 100, 50 return false at the third leg.
	 */
	public static boolean isSameDv (List<OrderLeg> orderLegs) {
		for (OrderLeg leg : orderLegs) {
			if (leg.getInstrument().getDV() != orderLegs.get(0).getInstrument().getDV()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With no anchor and no symbol this returns an empty mutable list. With no anchor but a
	 * symbol, each part of the composite symbol is resolved to an instrument through
	 * InstrumentAgent. With an anchor it returns an immutable single leg of weight 1.0 that
	 * callers must not modify.
	 */
	public static List<OrderLeg> getLegs(ContextDescriptor cd, FullQuoteEntity fqe) {
		if (fqe.getAnchorInstrument() == null) {
			if (fqe.getSymbol() == null) {
				return new ArrayList<>();
			}
			return CompositeSymbolUtils.toOrderLegs(fqe.getSymbol(), symbol -> InstrumentAgent.getInstrument(cd, symbol));
		} else {
			return Collections.singletonList(new OrderLeg(fqe.getAnchorInstrument(), 1.0));

		}
	}
	@Override
	public List<OrderDataNode> getNewOrders(ContextDescriptor cd, FullQuoteEntity fqe, boolean onlyTest) {
		if (fqe.getAnchorInstrument() == null) {
			//Multiple legs
			List<OrderLeg> legs = getLegs(cd, fqe);
			// Legs that SpreadUtil cannot classify fall back to MIXED, so a composite quote still
			// yields one order; onlyTest is not used on this branch.
			Spread spread = SpreadUtil.getSpread(legs);
			// Wrapped in an ArrayList so callers get a list they can change, unlike the singleton
			// it is built from.
			return new ArrayList<>(Collections.singletonList(
				OrderDataNodeFactory.createOrder(spread == null ? Spread.MIXED : spread, legs)));
		} else {
			return super.getNewOrders(cd, fqe, onlyTest);
		}
	}

	@Override
	protected String checkComposite(ContextDescriptor cd, InstrumentSource is, FullQuoteEntity fqe) {
		return doCheck(cd, is, fqe);
	}

	/**
	 * Checks run in this order: a null quote passes, more than 8 composite symbols fail (for
	 * example 9 symbols return MORE_THAN_8_TRADES_ERROR even with no instrument source), and a
	 * null source then passes. Symbols with a common underlying must form a recognized spread; all
	 * other legs must share one DV.
	 */
	public static String doCheck(ContextDescriptor cd, InstrumentSource is, FullQuoteEntity fqe) {
		if (fqe == null) {
			return null;
		}
		final List<String> symbols = fqe.getCompositeSymbols();
		if (symbols.size() > 8) {
			return MORE_THAN_8_TRADES_ERROR;
		}

		if (is == null) {
			return null;
		}
		boolean common_symbol = getCommonUnderlying(symbols, is) != null;
		if (common_symbol) {
			// Copied so that sorting does not touch the list returned by getLegs; the legs are put
			// into OrderLeg's natural order before spread detection.
			List<OrderLeg> legs = new ArrayList<>(fqe.getFullQuote().getLegs(is, Utils.isSchwabPlatform(cd)));
			Collections.sort(legs);
			Spread spread = SpreadUtil.getSpread(legs);
			if (spread == null) {
				return CANNOT_BUILD_SPREAD_ERROR;
			}
		} else {
			List<OrderLeg> orderLegs = getLegs(cd, fqe);
			if (!isSameDv(orderLegs)) {
				return DIFFERENT_DV_ERROR;
			}
		}
		return null;
	}

	@Override
	protected OrderDataNode convertIfNeed(ContextDescriptor cd, OrderDataNode order) {
		if (order == null) {
			return null;
		}
		if (order.isAlert()) {
			return order;
		}
		OrderDataNode alert = OrderDataNodeFactory.createOrderAsAlert(order);
		alert.updatePriceFixed(order);
		alert.setAlertField(field);
		init(cd, alert);
		alert.setAlertExpressionAndAP(order.getAlertExpressionAndAP());

		// Only ASK alerts switch to LESS_OR_EQUAL; other fields keep the operator that
		// createOrderAsAlert gave them.
		if (field == AlertField.ASK) {
			alert.setAlertOperator(ConditionOperator.LESS_OR_EQUAL);
		}
		return alert;
	}

	@Override
	protected void setOrdersQuantity(List<OrderDataNode> orders, FullQuoteEntity fqe, ContextDescriptor cd) {

	}

	/**
	 * Sets the alert's silent flag from ALERT_SILENT_OPPOSITE, read from the user property map
	 * held for this context.
	 */
	public static void init(ContextDescriptor cd, OrderDataNode alert) {
		alert.setAlertSilent(TradingUserProperty.ALERT_SILENT_OPPOSITE.getValue((Map) UserProperties.KEY.getValue(cd)));
	}


	/**
	 * Hides thirteen alert actions for the given context by their SymbolActionItem keys, including
	 * STUDY_ALERTS, which has no instance in this class.
	 */
	public static void unregisteredAllActions(ContextDescriptor cd) {
		ActionRegistry.hideAction(cd, SymbolActionItem.LAST);
		ActionRegistry.hideAction(cd, SymbolActionItem.BID);
		ActionRegistry.hideAction(cd, SymbolActionItem.ASK);
		ActionRegistry.hideAction(cd, SymbolActionItem.MARK);
		ActionRegistry.hideAction(cd, SymbolActionItem.IMPLVOL);
		ActionRegistry.hideAction(cd, SymbolActionItem.DELTA);
		ActionRegistry.hideAction(cd, SymbolActionItem.VOL_INDEX);
		ActionRegistry.hideAction(cd, SymbolActionItem.FRONT_VOL);
		ActionRegistry.hideAction(cd, SymbolActionItem.BACK_VOL);
		ActionRegistry.hideAction(cd, SymbolActionItem.VOL_DIFF);
		ActionRegistry.hideAction(cd, SymbolActionItem.STUDY_ALERTS);
		ActionRegistry.hideAction(cd, SymbolActionItem.SIZZLE);
		ActionRegistry.hideAction(cd, SymbolActionItem.CLOSE);
	}
}
