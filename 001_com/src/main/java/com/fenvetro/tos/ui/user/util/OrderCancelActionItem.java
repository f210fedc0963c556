/*
 * Action that cancels the selected order, or both legs when it belongs to a pair, and reports each
 * cancel before sending it. executeAction checks that the order is not already a cancel, has a
 * defined account key and may be cancelled. It then either shows the sellout message or cancels.
 * getName switches the label to the pair wording, and enabling is refused for orders that carry a
 * nonzero strategy id.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.reporters.OrderSendReporter;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;

import java.util.Arrays;
import java.util.Collections;

/**
 * {@link OrderActionItem} implementation that cancels an order, or both orders of a pair.
 */
public class OrderCancelActionItem extends OrderActionItem {
	public OrderCancelActionItem() {
		super((Builder)((Builder)builder()
			.setName(ACTION_NAME))
			.setEditorKey(OrderEditor.ORDER_EDITOR)
			.setOrderOriginAction(OrderOriginAction.CANCEL_ORDER));
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		OrderData order = getOrder(actionContext);
		if (order == null || order.isCancel() || !order.getAccountKey().isDefined()) {
			return;
		}
		ContextDescriptor cd = actionContext.getContextDescriptor();
		// The reporter is rebuilt on each execution for the current context. reportCancelAction
		// reads this field, so it must be called only after this assignment.
		reporter = new OrderSendReporter(cd);
		if (!OrderAgent.canCancelOrder(cd, order)) {
			return;
		}
		if (OrderAgent.isSelloutNonCancellableOrder(cd, order)) {
			MSOMessageManager.showMessage(actionContext);
			return;
		}
		if (order.getOrderGroupType() == OrderGroupType.PAIR) {
			PairTradingCondition ptc = order.getPairTradingCondition();
			// The partner is whichever id in the pair condition is not this order's; for example,
			// order 7 in a pair of 7 and 9 fetches order 9.
			OrderData other = OrderAgent.getOrder(cd, order.getOrderId() == ptc.getFirstOrderID() ? 
					ptc.getSecondOrderID() : ptc.getFirstOrderID());
			reportCancelAction(order, cd);
			reportCancelAction(other, cd);
			OrderAgent.cancelOrders(cd, Arrays.asList(order, other), true);
		} else {
			reportCancelAction(order, cd);
			OrderAgent.cancelOrders(cd, Collections.singleton(order), true);
		}
	}

	private static final String ACTION_NAME =
		LocalizerHook.getString_u("userbase.util.OrderCancelActionItem.ActionName", "Cancel order");

	private static final String CANCEL_PAIR =
		LocalizerHook.getString_u("userbase.util.OrderCancelActionItem.CancelPair", "Cancel Pair");
	
	private OrderSendReporter reporter;

	@Override
	protected String getName(ActionContext context) {
		OrderData order = getOrder(context);
		// A null order falls through to the inherited name.
		if (order != null && order.getOrderGroupType() == OrderGroupType.PAIR) {
			return CANCEL_PAIR;
		}
		return super.getName(context);
	}
	
	@Override
	protected boolean isAvailableFor(ActionContext actionContext, Composite<?> composite) {
		if (!(composite instanceof OrderData)) {
			return false;
		}
		ContextDescriptor cd = actionContext.getContextDescriptor();
		OrderData order = (OrderData)composite;
		return !order.isCancel() && order.getAccountKey().isDefined() && 
			OrderAgent.getOrderForAccount(cd, order.getAccountId(), order.getOrderId()) != null;
	}

	@Override
	protected boolean isEnabledFor(ActionContext actionContext, Composite<?> composite) {
		if (!(composite instanceof OrderData)) {
			return false;
		}
		OrderData order = (OrderData)composite;
		if (order.getStrategyId() != 0)
			return false;
		return OrderAgent.canCancelOrder(actionContext.getContextDescriptor(), order);
	}
	
	private void reportCancelAction(OrderData order, ContextDescriptor cd) {
		// The report describes a cancel order built from the target, not the target order itself.
		// It is wrapped in a node that receives the action's origin path.
		OrderDataNode newOrder = new OrderDataNode(OrderDataFactory.createCancelOrder(order));
		addOriginPath(newOrder, cd);
		reporter.report(newOrder);
	}

}
