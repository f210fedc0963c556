/*
 * Context-menu action that cancels every order sharing the selected order's order group, offered
 * only for an OCO order that is not itself a cancel. executeAction collects the group from all
 * orders of the selected order's account and cancels them in one call. If the order is a sellout
 * order that may not be cancelled, it shows a message instead. Availability and enabling both
 * first go through check, which requires a defined account key and that the order is still known
 * for its account.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;

import java.util.ArrayList;
import java.util.Collection;

public class OCOGroupCancelActionItem extends OrderActionItem {
	public OCOGroupCancelActionItem() {
		super((Builder)builder().setName(ACTION_NAME));
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		OrderData contextOrder = getOrder(actionContext);
		if (contextOrder == null)
			return;
		assert isAvailableFor(actionContext, contextOrder) && isEnabledFor(actionContext, contextOrder);
		Collection<OrderData> cancelOrders = new ArrayList<>();
		ContextDescriptor cd = actionContext.getContextDescriptor();
		if (OrderAgent.isSelloutNonCancellableOrder(cd, contextOrder)) {
			MSOMessageManager.showMessage(actionContext);
			return;
		}
		// The selected order matches its own group id, so it is cancelled together with its
		// partners.
		for (OrderData thatOrder : OrderAgent.getAllOrders(cd, contextOrder.getAccountId()).values())
			if (thatOrder.getOrderGroupId() == contextOrder.getOrderGroupId())
				cancelOrders.add(thatOrder);
		OrderAgent.cancelOrders(cd, cancelOrders, true);
	}

	@Override
	protected boolean isAvailableFor(ActionContext actionContext, Composite<?> composite) {
		if (!check(actionContext, composite)) {
			return false;
		}
		OrderData order = (OrderData)composite;
		return order.isOCO() && !order.isCancel();
	}

	@Override
	protected boolean isEnabledFor(ActionContext actionContext, Composite<?> composite) {
		if (!check(actionContext, composite)) {
			return false;
		}
		OrderData order = (OrderData)composite;
		return OrderAgent.canCancelOrder(actionContext.getContextDescriptor(), order);
	}

	/**
	 * Being static, this is set when the class initializes, before the constructor reads it, even
	 * though it is declared below.
	 */
	private static final String ACTION_NAME = 
		LocalizerHook.getString_u("userbase.util.OCOGroupCancelActionItem.ActionName", "Cancel OCO group");

    private static boolean check(ActionContext actionContext, Composite<?> composite) {
        if (!(composite instanceof OrderData)) {
            return false;
        }
        OrderData order = (OrderData)composite;
        ContextDescriptor cd = actionContext.getContextDescriptor();
        return order.getAccountKey().isDefined() &&
               OrderAgent.getOrderForAccount(cd, order.getAccountId(), order.getOrderId()) != null;
    }
}
