/*
 * Runs the new orders and the account's working orders through one PositionEffectProcessor to see
 * whether placing them would cancel working orders. Only when the processor's working action is
 * CANCEL does the rule build a comma-separated list of the ids to cancel. It then returns a single
 * CANCEL_WORKING_ORDER warning carrying that list.
 */
package com.fenvetro.tos.math.validation.impl.warnings.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.WarningCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;
import com.fenvetro.tos.orders.marking.PositionEffectProcessor;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This rule warns when placing the orders leads to automatic cancellation of working orders.
 */
public final class CancelWorkingOrderWarningRule implements WarningRule {

	@Override
	public Set<OrderWarning> findWarnings(OrderValidationContext context) {
		Account account = context.getAccount();
		GlobalParameters gp = context.getGlobalParameters();
		
		// Position-effect processing is switched on per clearing firm; when it is off, no warning
		// is produced.
		if (!gp.isAutoPositionEffectEnabled(account.getClearingFirm())) {
			return Collections.emptySet();
		}
		
		List<OrderData> newOrders = getNewOrders(context);
		List<OrderData> workingOrders = account.getOrderBook().getWorkingOrders();
		
		PositionEffectProcessor check = new PositionEffectProcessor(context);
		check.processAccountOrders(newOrders, workingOrders);
		if (check.getWorkingAction() != PositionEffectProcessor.Action.CANCEL) {
			return Collections.emptySet();
		}

		String comments = getCancelOrdersIds(check.getOrdersToCancel().values());
		return CollectionUtils.asSet(OrderWarning.create(WarningCode.CANCEL_WORKING_ORDER, comments));
	}
	
	/**
	 * Prefers the original NgOms orders when that list is non-empty, otherwise uses the orders
	 * being validated.
	 */
	private static List<OrderData> getNewOrders(OrderValidationContext context) {
		List<OrderData> originalNgOmsOrders = context.getOriginalNgOmsOrders();
		
		if (CollectionUtils.isNotEmpty(originalNgOmsOrders)) {
			return originalNgOmsOrders;
		} else {
			return context.getOrders();
		}
	}

	/**
	 * The TreeSet sorts and removes duplicate ids, so ids -7, 3 and 7 give "3,7". Orders that
	 * cannot be cancelled or whose id is 0 are skipped. If none remain, null is returned and the
	 * warning then carries null comments.
	 */
	private static String getCancelOrdersIds(Collection<OrderData> ords) {
		// <oms-id> is strictly positive, which makes a correct representation in "warnings::comments" column; 
		Set<Long> omsIds = new TreeSet<>();
		for (OrderData order : ords) {
			if (order.canBeCancelled() && order.getOrderId() != 0) {
				omsIds.add(Math.abs(order.getOrderId()));
			}
		}
		if (omsIds.isEmpty()) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (Long id : omsIds) {
			buf.append(buf.length() > 0 ? "," : "").append(id);
		}
		return buf.toString();
	}
}
