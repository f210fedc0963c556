/*
 * Menu action that cancels all orders in the same allocation as the selected order, shown only
 * when that allocation spans accounts other than the selected order's. createActionMenu and
 * executeAction run the same guards: a non-cancel order with a defined account key that its
 * account still knows. Both rely on checkOrderAllocation to gather the allocation from the current
 * account's order book. The menu item is hidden by returning null and disabled when no member can
 * be cancelled. Executing bumps a usage counter and cancels the whole set, unless the order is a
 * non-cancellable sellout order.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;

import javax.swing.JMenuItem;

/**
 * {@link AbstractActionItem} implementation that cancels all orders of an order allocation.
 */
public class OrderAllocationCancelItem extends AbstractActionItem {
	public OrderAllocationCancelItem() {
		super(ACTION_NAME);
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		ContextDescriptor cd = actionContext.getContextDescriptor();
		OrderData order = OrderActionItem.getOrder(actionContext);
		if (order == null || order.isCancel() || !order.getAccountKey().isDefined()) {
			return;
		}
		if (OrderAgent.getOrderForAccount(cd, order.getAccountId(), order.getOrderId()) == null) {
			return;
		}
		if (OrderAgent.isSelloutNonCancellableOrder(cd, order)) {
			MSOMessageManager.showMessage(actionContext);
			return;
		}
		OrderBook book = AccountAgent.getCurrentAccount(cd).getOrderBook();
		Collection<OrderData> allocation = new ArrayList<>();
		boolean enabled = checkOrderAllocation(allocation, book, order);
		if (enabled) {
			UserProperties.KEY.updateStatCounter(actionContext.getContextDescriptor(), "STATS_ORDER_ALLOCATION_CANCEL");
			OrderAgent.cancelOrders(cd, allocation, true);
		}
	}

	private static final String ACTION_NAME = 
        LocalizerHook.getString_u("userbase.util.OrderAllocationCancelItem.ActionName", "Cancel entire order allocation");

	@Override
	public JMenuItem createActionMenu(ActionContext actionContext) {
		ContextDescriptor cd = actionContext.getContextDescriptor();
		OrderData order = OrderActionItem.getOrder(actionContext);
		if (order == null || order.isCancel() || !order.getAccountKey().isDefined()) {
			return null;
		}
		if (OrderAgent.getOrderForAccount(cd, order.getAccountId(), order.getOrderId()) == null) {
			return null;
		}
		Account account = AccountAgent.getCurrentAccount(cd);
		if (account == null) {
			return null;
		}
		OrderBook book = account.getOrderBook();
		ArrayList<OrderData> allocation = new ArrayList<>();
		boolean enabled = checkOrderAllocation(allocation, book, order);
		if (!enabled) {
			return null;
		}
		// The flag is reused as an any-member test: the item is enabled as soon as one allocation
		// order can be cancelled, and the loop stops there.
		enabled = false;
		for (Iterator<OrderData> it = allocation.iterator(); it.hasNext() && !enabled;)
			enabled |= OrderAgent.canCancelOrder(cd, it.next());
		JMenuItem mi = createSimpleActionMenu(actionContext);
		mi.setEnabled(enabled);
		return mi;

	}

	/**
	 * Collects the orders of the allocation that {@code pattern} belongs to.
	 * Returns true if the allocation spans accounts other than the pattern's.
	 */
	private static boolean checkOrderAllocation(Collection<OrderData> allocation, OrderBook book, OrderData pattern) {
		boolean allocated = false;
		Predicate<OrderData> allocationMembership;
		// Membership depends on the order kind. isNgOms orders must themselves be allocation
		// orders and match on the allocation order id; others match on the ticket id.
		if (pattern.isNgOms()) {
			if (!OrderData.isAllocationOrder(pattern)) {
				return false;
			}
			allocationMembership = o -> pattern.getAllocOrderId() == o.getAllocOrderId();
		} else {
			allocationMembership = o -> o.getTicketId() == pattern.getTicketId();
		}
		for (OrderBookEntity entity : book.getValidEntities()) {
			if (entity instanceof OrderData) {
				OrderData order = (OrderData) entity;
				if (allocationMembership.test(order)) {
					allocation.add(order);
					// Members from the pattern's own account are collected too. The result turns
					// true only once a member with a different account id is seen: orders under
					// accounts 1 and 2 give true, while two orders under account 1 give false.
					allocated |= order.getAccountId() != pattern.getAccountId();
				}
			}
		}
		return allocated;
	}

}
