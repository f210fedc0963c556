/*
 * Builds the Cancel popup for a cell holding a list of orders, and offers static helpers that
 * build the same kind of menu for a list of alerts. Each menu has one item for the whole list, a
 * separator, then one item per entry. Every item is wired to an ActionProvider that produces an
 * AT_PRICE_CANCEL action context, carrying either a PriceStat that reports the orders or an
 * AlertHolder of the alerts. The cancel itself is left to the action that handles that context.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

/**
 * ActionItem for Adjust column.
 * If data container is not a non-empty list of orders it hides item.
 *
 */
public class ActiveTraderAdjust extends AbstractActionItem {

	public ActiveTraderAdjust() {
		// The localized "Cancel..." label is the item name and also becomes the popup title
		// through getName.
		super(CANCEL);
	}

	@Override
	public JMenuItem createActionMenu(ActionContext actionContext) {
		Object dataContainer = actionContext.getDataContainer();
		// Anything other than a List hides the item; the elements are then treated as orders
		// without further checks.
		if (!(dataContainer instanceof List))
			return null;
		List<OrderData> orders = (List<OrderData>) dataContainer;
		// An empty list also hides the item, so a shown menu always has at least one per-order
		// entry.
		if (orders.isEmpty()) {
			return null;
		}
		return createMenu(actionContext.getContextDescriptor(), orders);
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		// Expects the same non-empty list of orders that createActionMenu requires; an empty list
		// opens no popup.
		MouseEvent me = actionContext.getMouseEvent();
		List<OrderData> orders = (List<OrderData>) actionContext.getDataContainer();
		if (!orders.isEmpty()) {
			showCancelOrdersMenu(actionContext.getContextDescriptor(), me, orders, getName());
		}
	}

	public static final String CANCEL =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderAdjust.Cancel", "Cancel...");
	public static final String CANCEL_ORDERS_FORMAT_STRING =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderAdjust.CancelOrdersFormatString", "Cancel %d orders");
	public static final String CANCEL_FORMAT_STRING =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderAdjust.CancelFormatString", "Cancel %s");
	public static final String CANCEL_ALERTS_TEXT_FORMAT =
			LocalizerHook.getString_u("userbase.acttrader.ActiveTraderAdjust.CancelAlertsTextFormat", "Cancel %d alerts");

	public static void showCancelOrdersMenu(ContextDescriptor cd, MouseEvent me, @NotNull List<OrderData> orders, String name) {
		JMenu jm = createCancelOrdersMenu(cd, orders, name);
		if (jm != null) {
			// The popup opens at the event's coordinates, relative to the component that fired the
			// event.
			jm.getPopupMenu().show((Component) me.getSource(), me.getX(), me.getY());
		}
	}

	public static void showCancelAlertsMenu(ContextDescriptor cd, MouseEvent me, List<AlertData> alerts, String name) {
		JMenu jm = createCancelAlertsMenu(cd, alerts, name);
		if (jm != null) {
			jm.getPopupMenu().show((Component) me.getSource(), me.getX(), me.getY());
		}
	}

	private JMenu createMenu(ContextDescriptor cd, List<OrderData> orders) {
		return createCancelOrdersMenu(cd, orders, getName());
	}

	private static JMenu createCancelOrdersMenu(ContextDescriptor cd, @NotNull List<OrderData> orders, String name) {
		JMenu jm = UIName.set(new JMenu(name), "ActiveTraderAdjust.2");
		// This starts true and turns false at the first order that cannot be cancelled. For three
		// orders where the second is blocked, the loop stops there and "Cancel 3 orders" is
		// disabled.
		boolean canCancelAll = true;
		for (OrderData order : orders) {
			if (!ActiveTraderCancelAllAtPrice.canCancelOrder(cd, order)) {
				canCancelAll = false;
				break;
			}
		}
		JMenuItem item = UIName.set(new JMenuItem(String.format(CANCEL_ORDERS_FORMAT_STRING, orders.size())), "ActiveTraderAdjust.6");
		// A null symbol means the resulting action context carries only the orders.
		ActionProvider cancelOrderActionProvider = getCancelOrderActionProvider(cd, null, orders);
		installActionController(item, cancelOrderActionProvider);
		jm.add(item);
		item.setEnabled(canCancelAll);

		jm.addSeparator();

		for (OrderData order : orders) {
			// Each per-order item gets its own provider over a one-element list, so choosing it
			// cancels just that order. Its label uses the order's string form.
			item = UIName.set(new JMenuItem(String.format(CANCEL_FORMAT_STRING, order)), "ActiveTraderAdjust.5");
			cancelOrderActionProvider = getCancelOrderActionProvider(cd, null, Collections.singletonList(order));
			installActionController(item, cancelOrderActionProvider);
			item.setEnabled(ActiveTraderCancelAllAtPrice.canCancelOrder(cd, order));
			jm.add(item);
		}

		return jm;
	}

	private static JMenu createCancelAlertsMenu(ContextDescriptor cd, List<AlertData> alerts, String name) {
		JMenu jm = UIName.set(new JMenu(name), "ActiveTraderAdjust.3");
		boolean canCancelAll = true;
		for (AlertData alert : alerts) {
			if (!ActiveTraderCancelAllAtPrice.canCancelAlert(cd, alert)) {
				canCancelAll = false;
				break;
			}
		}
		JMenuItem item = UIName.set(new JMenuItem(String.format(CANCEL_ALERTS_TEXT_FORMAT, alerts.size())), "ActiveTraderAdjust.4");
		ActionProvider cancelAlertActionProvider = getCancelAlertActionProvider(cd, null, alerts);
		ActionController.install(item, cancelAlertActionProvider);
		jm.add(item);
		item.setEnabled(canCancelAll);

		jm.addSeparator();

		for (AlertData alert : alerts) {
			item = UIName.set(new JMenuItem(String.format(CANCEL_FORMAT_STRING, alert)), "ActiveTraderAdjust.1");
			cancelAlertActionProvider = getCancelAlertActionProvider(cd, null, Collections.singletonList(alert));
			item.setEnabled(ActiveTraderCancelAllAtPrice.canCancelAlert(cd, alert));
			installActionController(item, cancelAlertActionProvider);
			jm.add(item);
		}

		return jm;
	}


	private static void installActionController(Component component, ActionProvider actionProvider) {
		ActionController.install(component, actionProvider, false, true);
	}

	/**
	 * Returns ActionProvider with symbol and PriceStat that contains orders parameter.
	 */
	public static ActionProvider getCancelOrderActionProvider(ContextDescriptor cd, String symbol, @NotNull List<OrderData> orders) {
		// TODO: Rename PriceStat. Rename tag. Rename CancelAllAtPrice
		PriceStat hackingPriceStat = new PriceStat(-1.0, null) {
			// getOrders is overridden so that this PriceStat, built with -1.0 and null, reports
			// exactly the given orders; getOrders is the only thing ActiveTraderCancelAllAtPrice
			// reads from it.
			@NotNull
			@Override
			public List<OrderData> getOrders() {
				return orders;
			}
		};
		// Each call builds a fresh ActionContext in ActionGroup.SYMBOL for the AT_PRICE_CANCEL
		// item, with the given symbol and mouse event; the reason argument is not used.
		return (me, reason) -> new ActionContext(
			cd, ActionGroup.SYMBOL, SymbolActionItem.AT_PRICE_CANCEL, symbol, hackingPriceStat, me);
	}

	public static ActionProvider getCancelAlertActionProvider(ContextDescriptor cd, String symbol, List<AlertData> alerts) {
		// The alerts are wrapped in a new AlertHolder on each call so the cancel action can
		// recognise them by type.
		return (me, reason) -> new ActionContext(
			cd, ActionGroup.SYMBOL, SymbolActionItem.AT_PRICE_CANCEL, symbol, new AlertHolder(alerts), me);
	}

	/**
	 * A typed wrapper that lets the cancel action tell a list of alerts apart from a PriceStat of
	 * orders. Its constructor is private, so only this class creates instances.
	 */
	public static class AlertHolder {
		private final List<AlertData> alerts;

		private AlertHolder(List<AlertData> alerts) {
			this.alerts = alerts;
		}

		public List<AlertData> getAlerts() {
			return alerts;
		}
	}

}
