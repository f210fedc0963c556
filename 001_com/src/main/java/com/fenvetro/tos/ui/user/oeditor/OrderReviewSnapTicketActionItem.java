/*
 * Confirms and sends an order through the inherited action, then reports the send under a fixed
 * snapticket origin path; it contributes no popup menu entry.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.analytics.order.OrderOriginPath;
import com.fenvetro.tos.analytics.reporters.OrderSendReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import javax.swing.JMenuItem;

public class OrderReviewSnapTicketActionItem extends OrderConfirmAndSendActionItem {

	public static final OrderOriginPath SNAPTICKET_PATH = OrderOriginPath.create("snapticket", "snapticket");

	private final OrderSendReporter reporter;

	public OrderReviewSnapTicketActionItem(ContextDescriptor cd) {
		reporter = new OrderSendReporter(cd);
	}

	@Override
	public JMenuItem createActionMenu(ActionContext actionContext) {
		// no popup menu
		return null;
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		super.executeAction(actionContext);
		// The report runs only after the inherited send returns, so if that call throws, nothing
		// is reported.
		reporter.report(SNAPTICKET_PATH);
	}
}
