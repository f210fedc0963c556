/*
 * Computes an order's commission and its ticket (base-charge) part from a Billing's indexed
 * values. The regular commission and ticket paths both send the legs through getCalculationData,
 * which prices every leg under two schedules. Callers then take the cheaper schedule, cap it by
 * getMaximum and round to even cents. Rule-based billing is handled only in calculateBaseCharge,
 * through a matching BillingRule. Exercise orders take their own route: a futures underlying is
 * priced as a one-leg virtual market order, and other exercisable types use billing value 1.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;

import java.util.EnumMap;

import static com.fenvetro.tos.enums.Spread.FUTURE;
import static com.fenvetro.tos.math.TosMath.roundEvenCents;
import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.util.Arrays.asList;

/**
 * Utility class for commissions calculations (see {@link BillingPlanHelper}).
 */
public class CommissionsCalculator {
	/**
	 * Values computed by {@link #getCalculationData}: commissions for both commission schedules,
	 * the highest ticket charge of legs and the total ticket charge of legs for each schedule.
	 */
	private enum RegularCommissionsData {
		COMMISSIONS1,
		COMMISSIONS2,

		MAX_TICKET1,
		MAX_TICKET2,
		TOTAL_TICKET1,
		TOTAL_TICKET2
	}

	/**
	 * Forex, legless and unfilled orders yield 0. Rule-based billing reads BASE_CHARGE from the
	 * rule returned by findMatchingRule, and gives 0 when no rule or parameter is found. Other
	 * billing delegates to the ticket computation with the filled quantity and the order's own
	 * billing plan.
	 */
	public static double calculateBaseCharge(Billing billing, Account account, OrderData order) {
		if (order.getSpread().isForex()) {
			return 0;
		}

		if (order.getLegsCount() == 0 || order.getFilledQuantity() == 0) {
			return 0;
		}

		if (billing.isRuleBased()) {
			if (order.isTradeOfferAssigned() && BillingPlanHelper.isTradeOfferZerosBaseCharge(order)) {
				return 0;
			}

			BillingRule rule = BillingPlanHelper.findMatchingRule(billing.getBillingRules(), billing.isRuleBased(), account.getIdentity(), order,
					0);
			if (rule == null) {
				return 0;
			}

			// getParameter returns a boxed Double, so a missing value is mapped to 0 rather than
			// unboxed.
			Double baseCharge = rule.getParameter(BillingRuleParameter.BASE_CHARGE);
			return baseCharge == null ? 0 : (double)baseCharge;
		}
		else {
			return calculateRegularCommissionsTicketValue(order, order.getFilledQuantity(), order.getBillingPlan(), billing);
		}
	}

	/**
	 * Takes the cheaper schedule plus any phone charge, capped by getMaximum and, under FLAT_FEE,
	 * also by the flat fee. Example with no phone charge and no cap: schedules 12.50 and 10.00
	 * give 10.00, or 7.99 under FLAT_FEE when billing value 2 is 7.99.
	 */
	public static double calculateRegularCommissions(OrderData order, double filled, BillingPlan plan, Billing billing) {
		if (order.isTradeOfferAssigned() && Billing.isFreeTradeStockSpread(order)) {
			return 0; // no commissions for FT stock spread
		}

		if (order.getType() == OrderType.EXERCISE) {
			double underlyingQty = getQuantityForExerciseOrder(order);
			return roundEvenCents(BillingPlanHelper.getExerciseFee(billing, order.getUnderlyingInstrument(), underlyingQty));
		}

		double maximum = getMaximum(order);
		double flatFee = maximum;

		// add phone trade charge to total commissions if tag is phone trade
		double phone = OrderTag.PHONE_TAG.getTagString().equals(order.getTag()) ? billing.getValue(0) : 0;
		if (plan == BillingPlan.FLAT_FEE) {
			flatFee = roundEvenCents(min(billing.getValue(2) + phone, maximum));
		}
		// Bonds and funds carry no regular commission, and the flat fee computed above goes unused
		// for them.
		if (order.getSpread() == Spread.BOND || order.getSpread() == Spread.FUND) {
			return 0;
		}

		boolean is_option_club = isOptionClub(billing);
		EnumMap<RegularCommissionsData, Double> regularCommissionsData = getCalculationData(order, filled, billing, is_option_club);
		double commissions1 = regularCommissionsData.get(RegularCommissionsData.COMMISSIONS1);
		double commissions2 = regularCommissionsData.get(RegularCommissionsData.COMMISSIONS2);
		// The phone charge is added once per order, after the cheaper schedule is chosen.
		commissions1 = roundEvenCents(min(min(commissions1, commissions2) + phone, maximum));
		return min(commissions1, flatFee);
	}

	/**
	 * Uses the schedule that calculateRegularCommissions would pick. A tie goes to schedule 2,
	 * because the comparison is strict.
	 */
	private static double calculateRegularCommissionsTicketValue(OrderData order, double filled, BillingPlan plan, Billing billing) {
		if (billing.isRuleBased()) { // don't support commissions ticket for rule based billing model
			return 0;
		}
		if (order.getType() == OrderType.EXERCISE) {
			double underlyingQty = getQuantityForExerciseOrder(order);
			return calculateExerciseCommissionBaseCharge(order.getUnderlyingInstrument(), underlyingQty, billing);
		}
		if (plan == BillingPlan.FLAT_FEE) {
			return 0;
		}

		if (order.getSpread() == Spread.BOND || order.getSpread() == Spread.FUND) {
			return 0;
		}

		if (order.isTradeOfferAssigned() && BillingPlanHelper.isTradeOfferZerosBaseCharge(order)) {
			return 0;
		}

		double maximum = getMaximum(order);

		boolean is_option_club = isOptionClub(billing);
		EnumMap<RegularCommissionsData, Double> regularCommissionsData = getCalculationData(order, filled, billing, is_option_club);

		double commissions1 = regularCommissionsData.get(RegularCommissionsData.COMMISSIONS1);
		double commissions2 = regularCommissionsData.get(RegularCommissionsData.COMMISSIONS2);

		double max_ticket1 = regularCommissionsData.get(RegularCommissionsData.MAX_TICKET1);
		double max_ticket2 = regularCommissionsData.get(RegularCommissionsData.MAX_TICKET2);

		double total_ticket1 = regularCommissionsData.get(RegularCommissionsData.TOTAL_TICKET1);
		double total_ticket2 = regularCommissionsData.get(RegularCommissionsData.TOTAL_TICKET2);

		double ticket_value;
		// Option-club and non-per-leg billing charge one ticket per order (the highest leg
		// ticket), while per-leg billing charges every leg's ticket.
		if (is_option_club || !billing.isPerLeg()) {
			ticket_value = (commissions1 < commissions2) ? max_ticket1 : max_ticket2;
		} else {
			ticket_value = (commissions1 < commissions2) ? total_ticket1 : total_ticket2;
		}

		return roundEvenCents(min(ticket_value, maximum));
	}

	/**
	 * A STOCK order whose first leg is OTC, or priced from 0 up to but not including 2.00, is
	 * capped by absolute quantity on accounts with isTDWAccount (up to 20000 gives 20.00, up to
	 * 50000 gives 30.00, above that 50.00), and at 9.99 on other accounts. Every other order is
	 * uncapped. Example: quantity -30000 on such an account gives 30.00.
	 */
	private static double getMaximum(OrderData order) {
		boolean otc_stock = false;
		if (order.getSpread() == Spread.STOCK) {
			// OTC and low-priced stocks get a capped commission
			Instrument ins = order.getLeg(0).getInstrument();
			double price = ins.getPrice();
			otc_stock = ins.isOTCStock() ||
				(price >= 0 && ins.getPrice() < 2.0);
		}
		double maximum = Double.POSITIVE_INFINITY;
		if (otc_stock && order.getAccountKey() != null && order.getAccountKey().isTDWAccount()) {
			maximum = Math.abs(order.getQuantity())  <= 20000 ? 20.0 :
					Math.abs(order.getQuantity()) <= 50000 ? 30.0 : 50.0;
		} else if (otc_stock) {
			maximum = 9.99;
		}
		return maximum;
	}

	private static boolean isOptionClub(Billing billing) {
		// Billing ids 11 through 19 inclusive count as option-club schedules.
		return billing.getBillingId()>= 11 && billing.getBillingId() <= 19;
	}

	@SuppressWarnings("OverlyComplexBooleanExpression")
	private static EnumMap<RegularCommissionsData, Double> getCalculationData(OrderData order, double filled, Billing billing, boolean is_option_club) {
		boolean isTradeOfferAssigned = order.isTradeOfferAssigned();
		double max_ticket1 = Double.NEGATIVE_INFINITY;
		double max_ticket2 = Double.NEGATIVE_INFINITY;
		double max_minimum = Double.NEGATIVE_INFINITY;
		double commissions1 = 0.0;
		double commissions2 = 0.0;
		double total_ticket1 = 0;
		double total_ticket2 = 0;
		for (int i = 0; i < order.getLegsCount(); i++) {
			OrderLeg leg = order.getLeg(i);
			// Scales the leg quantity by the filled fraction of the order: a leg of 200 in an
			// order of 100 with 50 filled gives 100.
			double quantity = abs(leg.getQuantity() * filled / order.getQuantity());
			int offset = billing.getOffset(leg.getInstrument());

			double ticket1 = billing.getValue(0 + offset);
			// These totals skip free-trade stock legs under a trade offer, whereas the max-ticket
			// paths drop every ticket in that case.
			total_ticket1 += isTradeOfferAssigned && Billing.isFreeTradeStockLeg(leg) ? 0 : ticket1;
			double ticket2 = billing.getValue(2 + offset);
			total_ticket2 += isTradeOfferAssigned && Billing.isFreeTradeStockLeg(leg) ? 0 : ticket2;
			double minimum = billing.getValue(4 + offset);

			boolean shouldLimitPerShare = order.getSpread().isEquityWithOption() && leg.getInstrument().isEquity();
			// For equity legs of an equity-with-option spread, the per-unit amount is capped by
			// billing value 2, which is read without the offset.
			double perShareLimit = shouldLimitPerShare ? billing.getValue(2) : Double.POSITIVE_INFINITY;
			double com1 = min(roundEvenCents(billing.getValue(1 + offset) * quantity), perShareLimit);
			double com2 = min(roundEvenCents(billing.getValue(3 + offset) * quantity), perShareLimit);
			if (is_option_club) {
				boolean isEquityOptionOffset = Billing.isEquityOptionOffset(offset);
				max_ticket1 = max(isEquityOptionOffset || isTradeOfferAssigned ? 0.0 : ticket1, max_ticket1);
				max_ticket2 = max(isEquityOptionOffset || isTradeOfferAssigned ? 0.0 : ticket2, max_ticket2);

				int field = 4;
				double spread_factor = 1;
				// A single-leg order takes its floor from the field-0 ticket. Otherwise, when the
				// leg's field-4 minimum is 0, the floor is the field-2 ticket times the leg count;
				// when it is not 0, the floor is that minimum.
				if (isEquityOptionOffset) {
					boolean use_trade_monster = billing.getValue(field + offset) == 0.0;
					spread_factor = use_trade_monster ? order.getLegsCount() : spread_factor;
					field = order.getLegsCount() == 1 ? 0 : use_trade_monster ? 2 : 4;
				}
				// Under a trade offer, floors derived from tickets (fields 0 and 2) count as 0.
				boolean shouldIgnore = isTradeOfferAssigned && (field == 0 || field == 2);
				double fieldValue = shouldIgnore ? 0 : billing.getValue(field + offset);
				max_minimum = max(spread_factor * fieldValue, max_minimum);
			} else {
				if (billing.isPerLeg()) {
					com1 = roundEvenCents(max(com1 + (isTradeOfferAssigned ? 0 : ticket1), minimum));
					com2 = roundEvenCents(max(com2 + (isTradeOfferAssigned ? 0 : ticket2), minimum));
				} else {
					max_ticket1 = max(isTradeOfferAssigned ? 0 : ticket1, max_ticket1);
					max_ticket2 = max(isTradeOfferAssigned ? 0 : ticket2, max_ticket2);
					max_minimum = max(minimum, max_minimum);
				}
			}
			commissions1 += com1;
			commissions2 += com2;
		}

		// Applies the single order-level ticket and the largest floor collected in the loop.
		if (is_option_club || !billing.isPerLeg()) {
			commissions1 = roundEvenCents(max(commissions1 + max_ticket1, max_minimum));
			commissions2 = roundEvenCents(max(commissions2 + max_ticket2, max_minimum));
		}

		EnumMap<RegularCommissionsData, Double> result = new EnumMap<RegularCommissionsData, Double>(RegularCommissionsData.class);
		result.put(RegularCommissionsData.COMMISSIONS1, commissions1);
		result.put(RegularCommissionsData.COMMISSIONS2, commissions2);
		result.put(RegularCommissionsData.MAX_TICKET1, max_ticket1);
		result.put(RegularCommissionsData.MAX_TICKET2, max_ticket2);
		result.put(RegularCommissionsData.TOTAL_TICKET1, total_ticket1);
		result.put(RegularCommissionsData.TOTAL_TICKET2, total_ticket2);

		assert result.size() == RegularCommissionsData.values().length;

		return result;
	}

	/**
	 * Throws IllegalArgumentException for an underlying type that cannot be exercised.
	 */
	public static double calculateExerciseCommissions(Instrument underlying, double qty, Billing billing) {
		checkIfExerciseSupported(underlying);
		if (underlying.getType() == InstrumentType.FUTURE) {
			OrderData virtualTrade = createVirtualTradeForExerciseOrder(underlying, qty);
			return BillingPlanHelper.getCommissions(billing, null, virtualTrade, qty, virtualTrade.getBillingPlan());
		} else {
			return roundEvenCents(billing.getValue(1));
		}
	}

	/**
	 * Returns the ticket value of the same virtual futures order, or 0 for other exercisable
	 * types.
	 */
	private static double calculateExerciseCommissionBaseCharge(Instrument underlying, double qty, Billing billing) {
		checkIfExerciseSupported(underlying);
		if (underlying.getType() == InstrumentType.FUTURE) {
			OrderData virtualTrade = createVirtualTradeForExerciseOrder(underlying, qty);
			return calculateRegularCommissionsTicketValue(virtualTrade, qty, virtualTrade.getBillingPlan(), billing);
		} else {
			return 0;
		}
	}

	/**
	 * Checks underlying instrument type on possibility of option exercising
	 *
	 * @param underlying instrument
	 */
	private static void checkIfExerciseSupported(Instrument underlying) {
		if (!underlying.getType().isOptionExerciseSupported())
			throw new IllegalArgumentException("Non-exercisable underlying instrument type: " + underlying.getType());
	}

	/**
	 * Creates virtual order for exercise commission calculation purposes.
	 *
	 * @param underlying the underlying future
	 * @param qty the quantity
	 * @return a virtual order
	 */
	private static OrderData createVirtualTradeForExerciseOrder(Instrument underlying, double qty) {
		// The MARKET type keeps the ticket path from recursing into its exercise branch.
		return new OrderData(FUTURE, OrderType.MARKET, asList(
			new OrderLeg(underlying, qty)
		));
	}

	/**
	 * If order is underlying exercise the methods returns real quantity of underlying instruments being exercised (leg[1].quantity), else - 0.
	 *
	 * @param order the order
	 * @return quantity of underlying instrument
	 */
	private static double getQuantityForExerciseOrder(OrderData order) {
		// The order must have at least two legs here, and the quantity keeps its sign.
		return order.getSpread().isUnderlyingExercise() ? order.getLeg(1).getQuantity() : 0;
	}
}
