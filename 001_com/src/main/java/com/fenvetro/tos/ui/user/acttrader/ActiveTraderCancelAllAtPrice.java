/*
 * Cancels the orders or alerts carried by an action context, holding either a PriceStat of orders
 * or an ActiveTraderAdjust.AlertHolder of alerts. createActionMenu shows the item only when at
 * least one entry can be cancelled and picks its label from the entry count. getName returns that
 * label, and executeAction performs the cancel. The package-level canCancelOrder and
 * canCancelAlert checks are also used by ActiveTraderAdjust to enable its menu items.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.util.MSOMessageManager;

import java.util.List;

import javax.swing.JMenuItem;

/**
 * ActionItem that cancels orders or alerts.
 * If tag value is neither PriceStat nor AlertHolder it hides item.
 * Handles item availability and name due to tag value.
 *
 */
public class ActiveTraderCancelAllAtPrice extends AbstractActionItem {

	public ActiveTraderCancelAllAtPrice() {
		super(CANCEL_ORDERS_ALERTS);
	}

	@Override
	public JMenuItem createActionMenu(ActionContext action_context) {
		Object dataContainer = action_context.getDataContainer();
		if (dataContainer instanceof PriceStat &&
				isAvailableFor(action_context.getContextDescriptor(), (PriceStat) dataContainer)) {
			// A single order gets the "Cancel order" label; with more orders, null falls back to
			// the default name. The label is kept in a field that getName reads.
			actionMenuName = (((PriceStat) dataContainer).getOrders().size() > 1) ? null : CANCEL_ORDER;
			return super.createActionMenu(action_context);
		}
		else if(dataContainer instanceof ActiveTraderAdjust.AlertHolder &&
				isAvailableFor(action_context.getContextDescriptor(), (ActiveTraderAdjust.AlertHolder) dataContainer)) {
			actionMenuName = (((ActiveTraderAdjust.AlertHolder) dataContainer).getAlerts().size() > 1) ? null : CANCEL_ALERT;
			return super.createActionMenu(action_context);
		}
		return null;
	}

	public static final String CANCEL_ORDERS_ALERTS =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderCancelAllAtPrice.CancelOrdersAlerts", "Cancel orders/alerts");
	public static final String CANCEL_ORDER =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderCancelAllAtPrice.CancelOrder", "Cancel order");
	public static final String CANCEL_ALERT =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderCancelAllAtPrice.CancelAlert", "Cancel alert");

	/**
	 * Holds the label chosen by the latest createActionMenu call that showed the item, so it is
	 * shared across calls on this instance. Null means the default "Cancel orders/alerts".
	 */
	private String actionMenuName;

	@Override
	protected String getName(ActionContext context) {
		return actionMenuName == null ? super.getName(context) : actionMenuName;
	}

	private static boolean isAvailableFor(ContextDescriptor cd, PriceStat value) {
		List<OrderData> orders = value.getOrders();
		for (OrderData order : orders) {
			// One cancellable order is enough to show the item; the other orders do not all have
			// to be cancellable.
			if (canCancelOrder(cd, order)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isAvailableFor(ContextDescriptor cd, ActiveTraderAdjust.AlertHolder value) {
		List<AlertData> alerts = value.getAlerts();
		for (AlertData alert : alerts) {
			if (canCancelAlert(cd, alert)) {
				return true;
			}
		}
		return false;
	}

	static boolean canCancelOrder(ContextDescriptor cd, OrderData order) {
		// An order counts as cancellable only if OrderAgent allows cancelling it and it is not a
		// sellout non-cancellable order.
		return OrderAgent.canCancelOrder(cd, order) && !OrderAgent.isSelloutNonCancellableOrder(cd, order);
	}

	static boolean canCancelAlert(ContextDescriptor cd, AlertData alert) {
		return AlertCentral.lookup(cd).isCanCancelAlert(alert.getAlertId());
	}

	@Override
	public void executeAction(ActionContext action_context) {
		ContextDescriptor cd = action_context.getContextDescriptor();
		Object data_container = action_context.getDataContainer();
		if (data_container instanceof PriceStat) {
			PriceStat value = (PriceStat) data_container;
			for (OrderData order : value.getOrders()) {
				// A single sellout non-cancellable order shows a message and stops the action.
				// None of the orders are cancelled, not even the cancellable ones.
				if (OrderAgent.isSelloutNonCancellableOrder(cd, order)) {
					MSOMessageManager.showMessage(action_context);
					return;
				}
			}
			OrderAgent.cancelOrders(cd, value.getOrders(), true);
		} else if (data_container instanceof ActiveTraderAdjust.AlertHolder) {
			ActiveTraderAdjust.AlertHolder value = (ActiveTraderAdjust.AlertHolder) data_container;
			AlertCentral ac = AlertCentral.lookup(cd);
			for (AlertData alert : value.getAlerts()) {
				// Alerts are cancelled one by one, without the canCancelAlert check that the menu
				// uses.
				ac.cancelAlert(alert);
			}
		}
	}
}
