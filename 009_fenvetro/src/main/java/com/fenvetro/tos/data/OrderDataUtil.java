/*
 * Decides whether a replacement may be made for a strategy-generated order, returning null when it
 * may and a localized message when it may not; also holds two other localized messages.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.localizer.LocalizerHook;

public class OrderDataUtil {
	public static String compareRollingOrders(OrderEssence originalOrder, OrderEssence replaceOrder) {
		// A strategy id of 0 means no strategy, so any change is allowed.
		if (replaceOrder.getStrategyId() == 0)
			return null;  // all ordinary orders can be edited

		if (originalOrder.getStrategyId() != replaceOrder.getStrategyId())
			return EDIT_STRATEGY_ORDER_MSG;

		if (originalOrder.getSpread() != replaceOrder.getSpread())
			return EDIT_STRATEGY_ORDER_MSG;

		// Pairs legs by index using the original's count, so the replacement needs at least as
		// many legs. Position effect is compared only when both legs define it; quantities use
		// exact double comparison and instruments are compared by reference.
		if (originalOrder.getLegsCount() != 0) {
			for (int i = 0; i < originalOrder.getLegsCount(); i++) {
				OrderLeg leg1 = originalOrder.getLeg(i);
				OrderLeg leg2 = replaceOrder.getLeg(i);

				if (leg1.getOrderSide() != leg2.getOrderSide())
					return EDIT_STRATEGY_ORDER_MSG;
				if (leg1.getPositionEffect() != PositionEffect.UNDEFINED
						&& leg2.getPositionEffect() != PositionEffect.UNDEFINED)
					if (leg1.getPositionEffect() != leg2.getPositionEffect())
						return EDIT_STRATEGY_ORDER_MSG;
				if (leg1.getQuantity() != leg2.getQuantity())
					return EDIT_STRATEGY_ORDER_MSG;
				if (leg1.getInstrument() != leg2.getInstrument())
					return EDIT_STRATEGY_ORDER_MSG;
			}
		}

		// Price is not among the checked fields, so a change to price alone reaches the final
		// null.
		if (originalOrder.getQuantity() != replaceOrder.getQuantity())
			return EDIT_STRATEGY_ORDER_MSG;

		if (originalOrder.getAccountId() != replaceOrder.getAccountId())
			return EDIT_STRATEGY_ORDER_MSG;

		if (originalOrder.getType() != replaceOrder.getType())
			return EDIT_STRATEGY_ORDER_MSG;

		if (originalOrder.getTTL() != replaceOrder.getTTL())
			return EDIT_STRATEGY_ORDER_MSG;

		if (originalOrder.getCancelTime() != replaceOrder.getCancelTime())
			return EDIT_STRATEGY_ORDER_MSG;

		if (originalOrder.getTriggerTime() != replaceOrder.getTriggerTime())
			return EDIT_STRATEGY_ORDER_MSG;

		return null;
	}

	/**
	 * Resolved once when the class initializes, from a key and a default text.
	 */
	private static final String EDIT_STRATEGY_ORDER_MSG = LocalizerHook.getString_u(
			"commonorder.orders.OrderUtil.EditStrategyOrderMsg",
			"Strategy generated orders can be edited in their price only. To edit the strategy parameters, go to the Rolling Strategies tab.");

	public static final String NO_SCHWAB_FRACTIONAL_ORDERS = LocalizerHook.getString_u(
			"commonorder.orders.OrderUtil.NoSchwabFractionalOrders",
			"Orders for stocks and options cannot have a fractional share amount in thinkorswim");

	public static final String NO_SCHWAB_MUTUAL_FUND_ORDERS = LocalizerHook.getString_u(
			"commonorder.orders.OrderUtil.NoSchwabMutualFundOrders",
			"Mutual fund trading is not available in thinkorswim.");
}
