/*
 * Copies a selected order into the order editor, either unchanged or reversed in direction; the
 * four shared instances differ in whether the copy is reversed and whether set prices get locked.
 * Execution prepares the editor, wraps each copy from createNewSimilarOrders as a tracked node,
 * checks every copy with isAvailableFor, then tags untagged copies from the current panel layout
 * and hands the list to setOrdersForEditing. Availability and the menu label both rebuild a copy
 * through createNewSimilarOrder, and the label runs it through prepareOrderForEditing so it shows
 * the reversed or locked form. A Builder supplies the flags plus default editor and symbol keys.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.tags.OrderTagProvider;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.util.OrderEditingModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.Contract;

/**
 * The order similar action creates a copy of selected order and places it for editing.
 */
public class OrderSimilarActionItem extends  OrderActionItem {

	public static final String CREATE_DUPLICATE_ORDER = LocalizerHook.getString_u("userbase.oeditor.OrderSimilarActionItem.CreateDuplicateOrder", "Create duplicate order");
	public static final String CREATE_OPPOSITE_ORDER = LocalizerHook.getString_u("userbase.oeditor.OrderSimilarActionItem.CreateOppositeOrder", "Create opposite order");

	private static final String DUPLICATE_BACKTRADE = LocalizerHook.getString_u("userbase.oeditor.OrderSimilarActionItem.DuplicateBacktrade", "Duplicate backtrade");
	private static final String CREATE_OPPOSITE_BACKTRADE = LocalizerHook.getString_u("userbase.oeditor.OrderSimilarActionItem.CreateOppositeBacktrade", "Create opposite backtrade");

	/**
	 * The duplicate and opposite order instances carry an OrderOriginAction; the two backtrade
	 * instances below set none and turn price locking off.
	 */
	public static final ActionItem SIMILAR_ORDER = OrderSimilarActionItem.builder()
		.setName(CREATE_DUPLICATE_ORDER)
		.setOrderOriginAction(OrderOriginAction.DUPLICATE_ORDER)
		.setReverse(false)
		.build();
	public static final ActionItem OPPOSITE_ORDER = OrderSimilarActionItem.builder()
		.setName(CREATE_OPPOSITE_ORDER)
		.setReverse(true)
		.setOrderOriginAction(OrderOriginAction.OPPOSITE_ORDER)
		.build();

	// backtrades
	public static final ActionItem SIMILAR_BACKTRADE = OrderSimilarActionItem.builder()
		.setName(DUPLICATE_BACKTRADE)
		.setReverse(false)
		.setLockPrice(false)
		.build();
	public static final ActionItem OPPOSITE_BACKTRADE = OrderSimilarActionItem.builder()
		.setName(CREATE_OPPOSITE_BACKTRADE)
		.setReverse(true)
		.setLockPrice(false)
		.build();

	/**
	 * Pairs each ask-side link with its bid-side twin in both directions, e.g. ASK maps to BID and
	 * BID_PERCENT to ASK_PERCENT; links absent from the map are kept as they are by getPriceLink.
	 */
	private static final Map<PriceLink, PriceLink> OPPOSITE_PRICE_LINKS = new HashMap<>();

	static {
		OPPOSITE_PRICE_LINKS.put(PriceLink.ASK, PriceLink.BID);
		OPPOSITE_PRICE_LINKS.put(PriceLink.ASK_PERCENT, PriceLink.BID_PERCENT);
		OPPOSITE_PRICE_LINKS.put(PriceLink.ASK_T, PriceLink.BID_T);
		OPPOSITE_PRICE_LINKS.put(PriceLink.BID, PriceLink.ASK);
		OPPOSITE_PRICE_LINKS.put(PriceLink.BID_PERCENT, PriceLink.ASK_PERCENT);
		OPPOSITE_PRICE_LINKS.put(PriceLink.BID_T, PriceLink.ASK_T);
	}

	public static OrderSimilarActionItem.Builder<? extends OrderSimilarActionItem.Builder<?>> builder() {
		return new OrderSimilarActionItem.Builder<>();
	}

	/**
	 * When true, prepareOrderForEditing flips quantity, swaps price links and negates offsets.
	 */
	protected final boolean reverse;
	/**
	 * When true, a copy with a price or stop price set is marked as fixed.
	 */
	protected final boolean lock_price;

	public OrderSimilarActionItem(Builder<?> builder) {
		super(builder);
		reverse = builder.reverse;
		lock_price = builder.lockPrice;
	}

	/**
	 * Returns false for a detached similar order action on a non-simple order, otherwise defers to the base check.
	 */
	@Override
	public boolean isActionAvailable(ActionContext context) {
		if (isDetachedSimilarOrderAction(context) && !isSimpleOrder(context)) {
			return false;
		}
		return super.isActionAvailable(context);
	}

	/**
	 * Performs the action. Note: It creates a copy of a selected (source) order.
	 */
	@Override
	public void executeAction(ActionContext action_context) {
		// Prepares order editor for the new order
		ContextDescriptor cd = action_context.getContextDescriptor();
		// Without an editor for this context there is nowhere to place the copies, so the action
		// does nothing.
		OrderEditor orderEditor = editor_key.getValue(cd);
		if (orderEditor == null) {
			return;
		}
		// Preparation happens before any copy is built; if a later check fails, the editor stays
		// prepared but receives no orders.
		orderEditor.prepare();
		// Each copy becomes a tracked node tied to this context; the nodes serve as OrderData here
		// and are cast to Composite for the check below.
		List<OrderDataNode> orders = createNewSimilarOrders(action_context).stream()
				.map((orderData) -> createTrackedOrder(orderData, cd))
				.collect(Collectors.toList());

		// Checks order availability and updates the order
		for (OrderData order : orders) {
			// Cleared on each copy before it is checked; a failure further down the list leaves
			// earlier copies changed but unused.
			order.setStrategyId(0); // reset strategy
			// One unavailable copy cancels the whole action, so no partial set of orders reaches
			// the editor.
			if (!isAvailableFor(action_context, (Composite) order)) {
				return;
			}
			// default to the best exchange when none is set
			if (order.getExchange() == null) {
				order.setExchange(Exchange.BEST);
			}
		}

		// set new order tag based on current ui parameters
		String leftPanelGadget = TraderInterfacePanel.GADGET_IN_LEFT_PANEL.getValue(cd);
		String panelKey = DesktopUtils.PANEL_KEY.getValue(cd);
		String gadgetInPanel = CompositeGadget.GADGET_IN_PANEL.getValue(cd);
		// The tag is computed once from the left panel gadget, panel key and gadget-in-panel
		// values of this context and shared by all copies.
		String tag = OrderTagProvider.getUITag(leftPanelGadget, panelKey, gadgetInPanel);

		for (OrderData order : orders) {
			// Copies that already carry a tag keep it; only untagged ones get the UI tag.
			if (order.getTag() == null) {
				order.setTag(tag);
			}
		}

		// Passes the orders for editing
		setOrdersForEditing(action_context, orders);
	}

	/**
	 * Declared to return false for a null composite; a missing editor also gives false before any
	 * copy is built.
	 */
	@Contract("_, null -> false")
	@Override
	protected boolean isAvailableFor(ActionContext action_context, Composite composite) {
		if (editor_key.getValue(action_context.getContextDescriptor()) == null) {
			return false;
		}
		// Availability is judged on a fresh copy rather than on the composite itself; a null copy
		// means it cannot be duplicated.
		composite = (Composite) createNewSimilarOrder(composite);
		if (composite == null) {
			return false;
		}
		return isAvailableOrder((OrderData)composite);
	}

	protected boolean isAvailableOrder(OrderData order) {
		// Rejects mixed spreads, any leg whose instrument is not a traded symbol type, and orders
		// with no legs; e.g. a two-leg order whose second leg is not traded fails inside the loop,
		// while a zero-leg order skips the loop and fails on the final count check.
		if (order.getSpread() == Spread.MIXED) {
			return false;
		}
		for (int i = 0; i < order.getLegsCount(); i++) {
			if (!order.getLeg(i).getInstrument().isTradedSymbolType()) {
				return false;
			}
		}
		return order.getLegsCount() > 0;
	}

	@Override
	protected OrderDataNode prepareOrderForEditing(OrderData new_order) {
		OrderDataNode order = super.prepareOrderForEditing(new_order);
		// Reversing flips quantity, swaps ask and bid links through getPriceLink and negates both
		// offsets, e.g. an ASK link with offset 0.05 becomes BID with offset -0.05; the editing
		// model then corrects trail stop conditions on the reversed node.
		if (reverse) {
			order.reverseQuantity();
			order.setPriceLink(getPriceLink(order.getPriceLink()));
			order.setStopPriceLink(getPriceLink(order.getStopPriceLink()));
			order.setPriceOffset(-1 * order.getPriceOffset());
			order.setStopPriceOffset(-1 * order.getStopPriceOffset());
			OrderEditingModel.getInstance(order).correctTrailStopConditions();
		}
		// Forex system order types are not carried into the copy; they become plain limit orders
		// whether or not the copy was reversed.
		if (order.getType().isForexSystemOrder()) {
			order.setType(OrderType.LIMIT);
		}
		// lock price and stop price if they were set
		if (lock_price && (!Double.isNaN(order.getPrice()) || !Double.isNaN(order.getStopPrice()))) {
			// NaN marks an unset price, so a copy with only a stop price set is locked too.
			order.setPriceFixed(true);
		}
		return order;
	}

	@Override
	protected String getTargetPresentation(Composite composite) {
		// The label shows the copy in the form it will be edited, with reversal and locking
		// applied; when no copy can be made, the base presentation is used.
		OrderData order = createNewSimilarOrder(composite);
		if (order != null) {
			return String.valueOf(prepareOrderForEditing(order));
		}
		return super.getTargetPresentation(composite);
	}

	private static PriceLink getPriceLink(PriceLink basePriceLink) {
		// Falls back to the given link when it has no opposite; a null link also comes back
		// unchanged, since a HashMap lookup of null returns null here.
		PriceLink result = OPPOSITE_PRICE_LINKS.get(basePriceLink);
		return result == null ? basePriceLink : result;
	}

	@Override
	public JMenuItem createActionMenu(ActionContext action_context) {
		// Portfolio, drawing, time event and news alerts get no menu item; other alerts and
		// non-alert contexts go to the base menu.
		OrderDataNode node = getAlert(action_context);
		if (node != null) {
			AlertData alertData = node.convertAsAlert();
			if (alertData.isPortfolio() || alertData.isDrawing() || alertData.isTimeEventAlert() || alertData.isNewsAlert()) {
				return null;
			}
		}
		return super.createActionMenu(action_context);
	}

	/**
	 * Builder for different versions of OrderSimilarActionItem.
	 */
	public static class Builder<T extends OrderSimilarActionItem.Builder<T>> extends OrderActionItem.Builder<T> {

		protected boolean reverse;
		/**
		 * Defaults to true, so only builders that call setLockPrice(false), like the two backtrade
		 * instances, skip locking.
		 */
		protected boolean lockPrice = true; // by default lock price allowed

		/**
		 * Every builder starts with the order editor key and the SLIDER_UP symbol key, which
		 * callers can change through the inherited fields.
		 */
		public Builder() {
			editorKey = OrderEditor.ORDER_EDITOR;
			symbolKey = SymbolActionItem.SLIDER_UP;
		}

		public T setReverse(boolean reverse) {
			this.reverse = reverse;
			return getThis();
		}

		public T setLockPrice(boolean lockPrice) {
			this.lockPrice = lockPrice;
			return getThis();
		}

		@Override
		protected T getThis() {
			// The unchecked cast holds only when T is the concrete builder's own type, as the
			// recursive bound on T expects.
			return (T) this;
		}

		public OrderSimilarActionItem build() {
			return new OrderSimilarActionItem(this);
		}
	}
}
