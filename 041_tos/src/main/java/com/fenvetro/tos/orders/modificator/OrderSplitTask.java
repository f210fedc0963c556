/*
 * Splits a single order that would carry a position past zero into a close order sized to the held
 * position and an open order for the rest. perform picks the one order that is not an allocation
 * master, checks the account and global settings, then takes the amount path for one-leg
 * AMOUNT-linked orders or the leg path for MAN-linked orders. The leg path wraps each leg in an
 * OrderLegDecorator that tracks working quantity and position. It sorts these with
 * SPS_QTY_RISE_COMPARATOR and repeatedly scales copies of the order by a ratio while moving that
 * share from quantity into position. Replacements are tagged as an OVERFLATTEN group and swapped
 * into the caller's collection.
 */
package com.fenvetro.tos.orders.modificator;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.CalculateQuantityStrategy;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Splits an order that goes over the current position into close and open orders.
 */
public final class OrderSplitTask extends AbstractOrderModificationTask {
	/**
	 * The collection is changed only on COMPLETED; every other exit returns CANCELED and leaves it
	 * as it was. Zero or several eligible orders, a disallowed account, any other quantity link,
	 * or a split that yields null or a single order all cancel.
	 */
	public TaskResultStatus perform(Collection<OrderData> orders, OrderModificationContext context) {
		final List<OrderData> filtered = new ArrayList<>(orders.size());
		final List<OrderData> filteredOut = new ArrayList<>(orders.size());

		for (OrderData order : orders) {
			if (filter(order)) {
				filtered.add(order);
			} else {
				filteredOut.add(order);
			}
		}

		if (filtered.size() != 1) {
			return TaskResultStatus.CANCELED;
		}

		final OrderData order = filtered.iterator().next();
		final Account account = context.getAccount(order.getAccountKey());

		if (!isAllowed(context, account)) {
			return TaskResultStatus.CANCELED;
		}

		final List<OrderData> replaceOrders;
		if (order.getQuantityLink() == QuantityLink.AMOUNT) {
			replaceOrders = createReplaceAmountOrders(order, account, context);
		} else if (order.getQuantityLink() == QuantityLink.MAN) {
			replaceOrders = createReplaceOrders(order, account);
		} else {
			replaceOrders = null;
		}

		// A one-element result means nothing was split off, so it is treated the same as no split.
		if (replaceOrders != null && replaceOrders.size() != 1) {
			OrderGroupMarker.OVERFLATTEN.markOrders(replaceOrders, context.getOrderGroupIdProvider(), false);
			// Allocation master orders set aside by the filter are put back first, and the
			// replacements take the place of the single split order.
			orders.clear();
			orders.addAll(filteredOut);
			orders.addAll(replaceOrders);
			return TaskResultStatus.COMPLETED;
		}

		return TaskResultStatus.CANCELED;
	}

	/**
	 * The task applies only when the context does not allow editing the position effect.
	 */
	public boolean isAllowed(OrderModificationContext context) {
		return !context.isEditPositionEffectAllowed();
	}

	private static boolean filter(OrderData order) {
		return !OrderData.isAllocationMasterOrder(order);
	}

	/**
	 * Green accounts are excluded outright; for the rest, the global auto position effect setting
	 * for the account's clearing firm decides.
	 */
	private static boolean isAllowed(OrderModificationContext context, Account account) {
		if (account.isTDAGreenAccount()) {
			return false;
		}

		return context.getGlobalParameters().isAutoPositionEffectEnabled(account.getClearingFirm());
	}

	/**
	 * Returns null to leave the order unchanged. Only one-leg orders are split here, and only when
	 * the order quantity and the held position have opposite signs and the order is strictly
	 * larger in magnitude.
	 */
	private List<OrderData> createReplaceAmountOrders(OrderData order, Account account, OrderModificationContext context) {
		if (order.getLegsCount() != 1) {
			return null;
		}

		if (isIllegalOrder(order)) {
			return null;
		}

		final double positionQuantity = getPositionQuantity(order.getLeg(0), account);

		if (!TosMath.haveDifferentSigns(positionQuantity, order.getQuantity()) || TosMath.compare(Math.abs(positionQuantity), Math.abs(order.getQuantity())) >= 0) {
			// Order stays the same:
			//    - when close position not required
			//    - when order size is less or equal position size
			return null;
		}

		final InstrumentPricing instrumentPricing = context.getInstrumentPricing();
		// The close amount takes its sign from the order's amount offset and its size from the
		// position's value, and the rest becomes the open amount. Example: an offset of -100
		// against a long position of 3 at price 10.5, with SPC and DV of 1, gives close -31 and
		// open -69.
		final double closeAmount = Math.signum(order.getQuantityOffset()) * Math.abs(calculateAmount(order, positionQuantity, instrumentPricing));
		final double closeQuantity = calculateQuantity(order, account, closeAmount, instrumentPricing);
		final double openAmount = order.getQuantityOffset() - closeAmount;
		final double openQuantity = calculateQuantity(order, account, openAmount, instrumentPricing);

		if (isNanOrZero(closeAmount) || isNanOrZero(closeQuantity) || isNanOrZero(openAmount) || isNanOrZero(openQuantity)) {
			// Can't split current Amount order to close position and open opposite position orders
			return null;
		}

		final List<OrderData> orders = new ArrayList<>(2);

		// Forming close order
		final OrderData closeOrder = new OrderData(order);
		closeOrder.scaleLinkedQuantity(closeQuantity, QuantityLink.AMOUNT, closeAmount); // Re-calculate Amount offset
		orders.add(closeOrder);

		// Forming new over order, re-using old order
		final OrderData openOrder = order;
		openOrder.scaleLinkedQuantity(openQuantity, QuantityLink.AMOUNT, openAmount); // Re-calculate Amount offset
		orders.add(openOrder);

		return orders;
	}

	private static boolean isNanOrZero(double d) {
		return Double.isNaN(d) || TosMath.isZero(d);
	}

	/**
	 * The value is quantity times SPC times price times DV, and the long cast cuts it to a whole
	 * number by truncating toward zero, so 31.5 becomes 31.
	 */
	private double calculateAmount(OrderData order, double quantity, InstrumentPricing instrumentPricing) {
		final Instrument instrument = order.getLeg(0).getInstrument(); // Only one leg should be here
		final double spc = instrument.getSPC();
		double price = order.getPrice();

		// If order has no price, fetch it from instrument pricing
		if (Double.isNaN(price) || TosMath.isZero(price)) {
			price = instrumentPricing.getPrice(instrument);
		}

		return (long) (quantity * spc * price * instrument.getDV());
	}

	/**
	 * Converts an amount back to a quantity; a structure error becomes NaN, which the caller's
	 * isNanOrZero check turns into no split.
	 */
	private static double calculateQuantity(OrderData order, Account account, double quantityOffset, InstrumentPricing instrumentPricing) {
		try {
			// Already validated, that order#quantityLink == AMOUNT
			return CalculateQuantityStrategy.FINAL.calculateQuantity(order, account, order.getQuantityLink(), quantityOffset, instrumentPricing);
		} catch (InvalidStructureException e) {
			return Double.NaN;
		}
	}

	/**
	 * Multi-leg path. Returns null when the order is illegal, no leg closes part of a position, or
	 * a close step fails. It also returns null when the leftover order changes spread or has a
	 * disallowed fractional quantity. Otherwise it returns the close orders, plus the original
	 * order rescaled to the leftover quantities if any leg still has some.
	 */
	private static List<OrderData> createReplaceOrders(OrderData order, Account account) {
		if (isIllegalOrder(order)) {
			return null;
		}

		final Spread spread = SpreadUtil.getSpread(order.getLegs());

		final List<OrderLegDecorator> legs = getOrderLegs(order, account);

		final List<OrderData> orders = createCloseOrders(order, legs, spread);

		if (orders == null || orders.isEmpty()) {
			return null;
		}

		if (!OrderLegDecorator.haveMoreQuantity(legs)) {    // originOrder is a "close" order
			return orders;
		} else {                                            // originOrder is "creating position" order
			final OrderData overOrder = OrderLegDecorator.createNewOrder(order, legs);
			if (!isOrderValid(overOrder, spread)) {
				return null;
			}
			// overOrder is only a validation copy; the original order object is updated to the
			// same leftover quantities and added.
			orders.add(OrderLegDecorator.updateOrderQuantities(order, legs));

			return orders;
		}
	}

	/**
	 * True for orders this task never splits: cancels, orders with no legs, OCO, replace and
	 * trigger orders, and orders whose underlying is missing, crypto, or neither equity nor index.
	 */
	public static boolean isIllegalOrder(OrderData order) {
		return order.isCancel() ||
			order.getLegsCount() == 0 ||
			order.isOCO() ||
			order.isReplace() ||
			isTriggerOrder(order) ||
			isNonEquityOrIndexOrder(order);
	}

	private static boolean isTriggerOrder(OrderData order) {
		return order.getTriggerOrderId() != 0;
	}

	private static boolean isNonEquityOrIndexOrder(OrderData order) {
		final Instrument instrument = order.getUnderlyingInstrument();
		return instrument == null ||
			(!instrument.getType().isEquity() && instrument.getType() != InstrumentType.INDEX) ||
			instrument.isCrypto();
	}

	/**
	 * Walks the sorted legs and computes k from each leg's current, already reduced decorator
	 * values. Example: a leg selling 10 against a long 4 gives k = 0.4 and a close order selling
	 * 4, leaving that decorator at quantity -6 and position 0.
	 */
	private static List<OrderData> createCloseOrders(OrderData order, List<OrderLegDecorator> legs, Spread spread) {
		final List<OrderData> orders = new ArrayList<>();
		for (final OrderLegDecorator leg : legs) {
			// A leg with any explicit position effect stops the whole split.
			if (leg.getPositionEffect() != PositionEffect.UNDEFINED) {
				return null;
			}

			final double remQty = leg.getRemainingQuantity();
			final double remPosQty = leg.getRemainingPositionQuantity();
			if (!TosMath.haveDifferentSigns(remPosQty, remQty)    // order.originalLeg is "increase position" leg
				|| TosMath.compare(Math.abs(remPosQty), Math.abs(remQty)) >= 0) { // posQty >= qty
				continue;
			}

			// k is below 1 because the check above passes only when the remaining position is
			// smaller in magnitude than the remaining quantity; both sides use the same SPC, so it
			// cancels out of the ratio.
			final double k = Math.abs(leg.getPositionQuantity() / leg.getQuantity());    // k < 1

			// The copy takes the decorators' still-unsplit quantities and is then scaled by k, so
			// every leg closes the same share.
			final OrderData newOrder = OrderLegDecorator.createNewOrder(order, legs);
			OrderLegDecorator.balanceOrderQuantity(newOrder, k);
			if (!isOrderValid(newOrder, spread)) {
				return null;
			}
			orders.add(newOrder);

			// Moves the same share from each decorator's quantity into its position; a position
			// that changes sign aborts the split.
			if (OrderLegDecorator.balanceLegsDecorator(legs, k)) {
				return null;
			}
		}

		return orders;
	}

	private static boolean isOrderValid(OrderData order, Spread spread) {
		// Check new spread equals to initial
		if (spread != SpreadUtil.getSpread(order.getLegs())) {
			return false;
		}

		// Reject fractional leg quantities unless the order allows them
		for (final OrderLeg leg : order.getLegs()) {
			if (!TosMath.equals(leg.getQuantity(), Math.floor(leg.getQuantity()))
				&& !OrderData.allowFractionalQuantity(order)) {
				return false;
			}
		}

		return true;
	}

	private static List<OrderLegDecorator> getOrderLegs(OrderData order, Account account) {
		final List<OrderLegDecorator> legs = new ArrayList<>(order.getLegsCount());

		for (final OrderLeg orderLeg : order.getLegs()) {
			legs.add(new OrderLegDecorator(orderLeg, account));
		}

		// Legs with the smallest closable size come first, so their k is applied before larger
		// legs are considered.
		Collections.sort(legs, SPS_QTY_RISE_COMPARATOR);

		return legs;
	}

	/**
	 * Working copy of one leg whose quantity is the part not yet assigned and whose
	 * positionQuantity is the position after earlier close orders; balanceLegsDecorator moves
	 * amounts from one to the other.
	 */
	private static class OrderLegDecorator {
		private final Instrument instrument;
		private final PositionEffect positionEffect;
		private double quantity;
		private double positionQuantity;
		private final double spc;

		OrderLegDecorator(OrderLeg leg, Account account) {
			instrument = leg.getInstrument();
			positionEffect = leg.getPositionEffect();
			quantity = leg.getQuantity();
			positionQuantity = OrderSplitTask.getPositionQuantity(leg, account);
			spc = leg.getInstrument().getSPC();
		}

		public Instrument getInstrument() {
			return instrument;
		}

		public PositionEffect getPositionEffect() {
			return positionEffect;
		}

		public double getQuantity() {
			return quantity;
		}

		public double getPositionQuantity() {
			return positionQuantity;
		}

		/**
		 * Multiplying by SPC puts legs with different multipliers on one scale for the comparator;
		 * for example, 2 contracts with an SPC of 100 count as 200.
		 */
		public double getRemainingQuantity() {
			return quantity * spc;
		}

		public double getRemainingPositionQuantity() {
			return positionQuantity * spc;
		}

		@Override
		public String toString() {
			return "qty: " + quantity + ", posQty: " + positionQuantity;
		}

		public static OrderData createNewOrder(OrderData order, List<OrderLegDecorator> legs) {
			return updateOrderQuantities(new OrderData(order), legs);
		}

		/**
		 * Legs are matched by instrument, so each decorator's instrument must be present in the
		 * order.
		 */
		public static OrderData updateOrderQuantities(OrderData order, List<OrderLegDecorator> legs) {
			for (OrderLegDecorator leg : legs) {
				order.getLeg(leg.getInstrument()).setQuantity(leg.quantity);
			}

			order.fillQuantity();
			return order;
		}

		/**
		 * @param k < 1.0
		 */
		public static void balanceOrderQuantity(OrderData order, double k) {
			assert k < 1.0;
			order.multiplyQuantity(k);
		}

		/**
		 * @param k < 1.0
		 * @return {@code true} if exists leg that not be able to contain Over quantity
		 */
		public static boolean balanceLegsDecorator(List<OrderLegDecorator> legs, double k) {
			// The sum of quantity and position stays the same for each leg, since off is taken
			// from one and added to the other. The sign test compares the new position with the
			// old one (new minus off), and every leg is processed before the flag is returned.
			boolean crossZero = false;
			for (OrderLegDecorator leg : legs) {
				final double off = leg.quantity * k;
				leg.quantity -= off;
				leg.positionQuantity += off;

				crossZero |= TosMath.haveDifferentSigns(leg.positionQuantity, leg.positionQuantity - off);
				// when new posQty has different sign than original posQty
			}

			return crossZero;
		}

		/**
		 * True when any leg still has a non-zero quantity, meaning the original order reaches past
		 * the positions and needs an open order.
		 */
		public static boolean haveMoreQuantity(List<OrderLegDecorator> legs) {
			for (OrderLegDecorator leg : legs) {
				if (!TosMath.isZero(leg.quantity)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Sorts ascending by the smaller of absolute remaining quantity and absolute remaining
	 * position, with nulls first.
	 */
	private static final Comparator<OrderLegDecorator> SPS_QTY_RISE_COMPARATOR = new Comparator<OrderLegDecorator>() {
		@Override
		public int compare(OrderLegDecorator leg1, OrderLegDecorator leg2) {
			if (leg1 == leg2) {
				return 0;
			}
			if (leg1 == null) {
				return -1;
			} else if (leg2 == null) {
				return 1;
			}

			final double minLeg1 = Math.min(Math.abs(leg1.getRemainingQuantity()), Math.abs(leg1.getRemainingPositionQuantity()));
			final double minLeg2 = Math.min(Math.abs(leg2.getRemainingQuantity()), Math.abs(leg2.getRemainingPositionQuantity()));

			return TosMath.compare(minLeg1, minLeg2);
		}
	};
}
