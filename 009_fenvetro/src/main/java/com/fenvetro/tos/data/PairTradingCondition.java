/*
 * Models a two-legged spread order: a positive-quantity first leg, a negative-quantity second leg,
 * their two order ids, and a price condition on the spread as a whole. Instruments are reached
 * through DetachableInstrumentHolder objects. clearInstrumentDependencies and
 * restoreInstrumentDependencies detach and reattach them in place, and while an instrument is
 * detached with a non-zero id the instrument getters throw. The instance checks its own structure,
 * builds an AlertData whose legs carry the quantities and both order ids, and matches itself
 * against a CompositeSymbol. For that match it compares cross-multiplied weights, then derives a
 * per-composite quantity, ratio and price.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.dependency.management.DetachedAssociationException;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Describes a spread (two instruments with some ratio) with buy and sell orders and a condition on price of that
 * spread.
 */
public class PairTradingCondition implements Serializable {
	
	private static final long serialVersionUID = 6689129801217427893L;
	
	/**
	 * Each holder is a new object made by the main constructor, so detaching or restoring
	 * instruments here never changes the holder the caller passed in.
	 */
	private final DetachableInstrumentHolder firstInstrumentHolder;
	
	private final DetachableInstrumentHolder secondInstrumentHolder;
	
	/**
	 * verify requires this to be positive and secondQuantity to be negative. Both also act as the
	 * component weights when getSymbol builds the composite.
	 */
	private final double firstQuantity;
	
	private final double secondQuantity;
	
	/**
	 * The two order ids are the only mutable state. They change only through the setters and are
	 * read by createAlert, getOtherOrderId and equals.
	 */
	private long firstOrderID;
	
	private long secondOrderID;
	
	private final double price;
	
	private final ConditionOperator condition;
	
	/**
	 * Creates new PairTradingCondition
	 *
	 * @param buyInstrument
	 *        the instrument to be bought
	 * @param sellInstrument
	 *        the instrument to be sold
	 * @param buyQuantity
	 *        the buy instrument quantity
	 * @param sellQuantity
	 *        the sell instrument quantity
	 * @param buyOrderID
	 *        assigned order ID for buy order
	 * @param sellOrderID
	 *        assigned order ID for sell order
	 * @param price
	 *        price of the whole spread
	 * @param condition
	 *        condition for price of the spread
	 */
	public PairTradingCondition(final Instrument buyInstrument, final Instrument sellInstrument, final double buyQuantity,
		final double sellQuantity, final long buyOrderID, final long sellOrderID, final double price,
		final ConditionOperator condition) {

		// A null instrument becomes a holder with id 0 (see createInstrumentHolder), and the
		// getters let such a holder through instead of throwing.
		this(createInstrumentHolder(buyInstrument),
			createInstrumentHolder(sellInstrument),
			buyQuantity, sellQuantity, buyOrderID, sellOrderID, price, condition);
	}

	public PairTradingCondition(final PairTradingCondition condition) {
		// The copy goes through the main constructor, so it gets fresh holder objects rather than
		// sharing this condition's holders.
		this(condition.firstInstrumentHolder, condition.secondInstrumentHolder,
			condition.firstQuantity, condition.secondQuantity,
			condition.firstOrderID, condition.secondOrderID,
			condition.price, condition.condition);
	}

	public PairTradingCondition(final int buyInstrumentId, final int sellInstrumentId, final double buyQuantity,
		final double sellQuantity, final long buyOrderID, final long sellOrderID, final double price,
		final ConditionOperator condition) {

		this(new DetachableInstrumentHolder(buyInstrumentId),
				new DetachableInstrumentHolder(sellInstrumentId),
				buyQuantity, sellQuantity, buyOrderID, sellOrderID, price, condition);
	}

	public PairTradingCondition(final DetachableInstrumentHolder buyInstrumentHolder,
		final DetachableInstrumentHolder sellInstrumentHolder, final double buyQuantity, final double sellQuantity,
		final long buyOrderID, final long sellOrderID, final double price, final ConditionOperator condition) {

		// Copying the holders keeps later setInstrument calls on this object from reaching any
		// other condition built from the same holders.
		firstInstrumentHolder = new DetachableInstrumentHolder(buyInstrumentHolder);
		secondInstrumentHolder = new DetachableInstrumentHolder(sellInstrumentHolder);
		firstQuantity = buyQuantity;
		secondQuantity = sellQuantity;
		firstOrderID = buyOrderID;
		secondOrderID = sellOrderID;
		this.price = price;
		this.condition = condition;
	}

	/**
	 * Returns true for an empty list and stops at the first instrument that is not trading now.
	 */
	public static boolean isTradeable(TimingContext timingContext, List<Instrument> instruments) {
		for (Instrument instrument : instruments) {
			if (!instrument.isTradingNow(timingContext)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first instrument is checked before the second, so when both are closed the first is
	 * returned. Null means both are trading.
	 */
	public Instrument getNonTradableInstrument(TimingContext ctx) {
		if (!getFirstInstrument().isTradingNow(ctx)) {
			return getFirstInstrument();
		}

		if (!getSecondInstrument().isTradingNow(ctx)) {
			return getSecondInstrument();
		}

		return null;
	}

	/**
	 * Falls back in three steps: the instrument's own schedule, then for a future its root
	 * instrument's schedule, and finally the context's regular-trading schedule.
	 */
	public static Schedule getSchedule(TimingContext timingContext, Instrument instrument) {
		Schedule tradingSchedule = instrument.getTradingSchedule();
		if (tradingSchedule != null) {
			return tradingSchedule;
		}

		if (instrument.isFuture()) {
			tradingSchedule = instrument.getRootInstrument().getTradingSchedule();

			if (tradingSchedule != null) {
				return tradingSchedule;
			}
		}

		return timingContext.getSchedule(TimingKey.REGULAR_TRADING);
	}

	public long cancelTime(final TimingContext ctx) {
		// A single clock read is used for both instruments so that both end times refer to the
		// same moment. The minimum is the earlier of the two closes.
		long currentTime = TradingTime.getMillis();
		return Math.min(getFirstInstrument().getEndOfTradingTime(ctx, currentTime),
				getSecondInstrument().getEndOfTradingTime(ctx, currentTime));
	}


	/**
	 * @param isFillAnyTimeAccount
	 *        whether the alert may be triggered at any time
	 * @return new alert corresponding to that conditional order, or null if an instrument is missing
	 */
	public AlertData createAlert(boolean isFillAnyTimeAccount) {
		// Either getter may throw DetachedAssociationException instead of returning null when a
		// holder is detached with a non-zero id.
		if (getFirstInstrument() != null && getSecondInstrument() != null) {
			final AlertData alert = new AlertData();

			// The alert id is derived only from the first order id. The second order id is stored
			// only in the order id list.
			alert.setAlertId(OrderData.getAlertIdByOrderId(firstOrderID, 3));
			alert.setStatus(AlertStatus.ACTIVE);

			alert.setField(AlertField.MARK);
			alert.setOperator(condition);
			alert.setSpread(Spread.MIXED);
			alert.setQuantity(1);
			alert.setPrice(price);

			final List<OrderLeg> legs = new ArrayList<>();
			// Worked example of the DV scaling: firstQuantity 2, secondQuantity -3, first DV 50
			// and second DV 100 give legs of 2 and -3*50/100 = -1.5.
			legs.add(new OrderLeg(firstInstrumentHolder, firstQuantity));
			// second leg quantity is scaled by the ratio of the instruments' DV
			legs.add(new OrderLeg(secondInstrumentHolder,
				secondQuantity * getFirstInstrument().getDV() / getSecondInstrument().getDV()));
			alert.setLegs(legs);
			alert.scaleQuantity(1d);

			alert.setTriggerAnyTime(isFillAnyTimeAccount);

			// The ids go in first-then-second order, the same order as the legs above.
			final List<Long> orderIds = new ArrayList<>();
			orderIds.add(firstOrderID);
			orderIds.add(secondOrderID);
			alert.setOrderIDs(orderIds);

			return alert;
		}

		return null;
	}

	/**
	 *
	 * @return first instrument (buy quantity should be positive for this one)
	 */
	public Instrument getFirstInstrument() {

		// Id 0 is exempt from the detached check, so a condition built from a null instrument
		// returns whatever the holder holds instead of throwing.
		if (firstInstrumentHolder.isInstrumentDetached() && firstInstrumentHolder.getInstrumentId() != 0) {
			throw new DetachedAssociationException("First Instrument association is detached.");
		}

		return firstInstrumentHolder.getInstrument();
	}

	public int getFirstInstrumentId() {
		return firstInstrumentHolder.getInstrumentId();
	}

	/**
	 *
	 * @return second instrument (buy quantity should be negative for this one)
	 */
	public Instrument getSecondInstrument() {

		if (secondInstrumentHolder.isInstrumentDetached() && secondInstrumentHolder.getInstrumentId() != 0) {
			throw new DetachedAssociationException("Second Instrument association is detached.");
		}

		return secondInstrumentHolder.getInstrument();
	}

	public int getSecondInstrumentId() {
		return secondInstrumentHolder.getInstrumentId();
	}

	public long getFirstOrderID() {
		return firstOrderID;
	}

	public long getSecondOrderID() {
		return secondOrderID;
	}

	public double getFirstQuantity() {
		return firstQuantity;
	}

	public double getSecondQuantity() {
		return secondQuantity;
	}

	public double getPrice() {
		return price;
	}

	public void setFirstOrderID(long firstOrderID) {
		this.firstOrderID = firstOrderID;
	}

	public void setSecondOrderID(long secondOrderID) {
		this.secondOrderID = secondOrderID;
	}

	/**
	 * checks if this is a valid contract
	 */
	public void verify() throws InvalidStructureException {
		// The checks run in order and only the first failure is reported. The sameness check
		// compares references, so two distinct Instrument objects for one contract pass it.
		if (firstQuantity <= 0.0) {
			throw new InvalidStructureException("First part of pair should have positive quantity");
		} else if (secondQuantity >= 0.0) {
			throw new InvalidStructureException("Second part of pair should have negative quantity");
		} else if (!compatible(getFirstInstrument(), getSecondInstrument())) {
			throw new InvalidStructureException(getFirstInstrument().getType() + " and " +
				getSecondInstrument().getType() + " cannot be traded as pair");
		} else if (getFirstInstrument() == getSecondInstrument()) {
			throw new InvalidStructureException("Buy and sell sides of pair should be on different instruments");
		}
	}

	/**
	 * Instruments of different types pair only when both are stock-like.
	 */
	public static boolean compatible(Instrument first, Instrument second) {
		return (first.getType() == second.getType() || (first.isStockLike() && second.isStockLike()));
	}

	/**
	 * Checks if given <CODE>CompositeSymbol</CODE> may correspond to this PairTradingCondition. PairTradingCondition may
	 * correspond to <CODE>CompositeSymbol</CODE> containing 2 components which are corresponding to
	 * {@link #getFirstInstrument()} and {@link #getSecondInstrument()} and has corresponding ratio. Components
	 * correspond to Instruments when its symbols are equal or these Instruments are Futures which share same underlying
	 * Instrument specified by component. See {@link #isCorresponding(Instrument, String)}. "Corresponding" ratio mean
	 * that proportion of this PairTradingCondition and proportion of given Composite are the same.
	 * 
	 * @param symbol
	 *        symbol of possible composite instrument
	 * 
	 * @return <CODE>true</CODE> is the supplied Composite instrument may correspond to this PairTradingCondition
	 */
	public boolean isCorresponding(CompositeSymbol symbol) {
		// A component count other than two rejects at once, before any symbols are compared.
		if (symbol.getComponentCount() != 2 || getFirstInstrument() == null || getSecondInstrument() == null) {
			return false;
		}

		double symbolBuyQty = 0;
		double symbolSellQty = 0;

		// We count ratios. I.e. the quantities from real user trading condition should look like quantities from exchange.
		for (int i = symbol.getComponentCount() - 1; i >= 0; i--) {
			double weight = symbol.getWeight(i);

			String componentSymbol = symbol.getSymbol(i);
			// A component that matches both instruments is credited to the first. If both
			// components match the same instrument, the other weight stays 0 and the ratio test
			// below fails unless a quantity is 0.
			if (isCorresponding(getFirstInstrument(), componentSymbol)) {

				symbolBuyQty = weight;

			} else if (isCorresponding(getSecondInstrument(), componentSymbol)) {

				symbolSellQty = weight;

			} else {

				return false;

			}

		}

		// Cross-multiplication avoids division. Example: quantities 2 and -4 with weights 1 and -2
		// give 1*-4 - (-2*2) = 0, which matches.
		return Math.abs(symbolBuyQty * secondQuantity - symbolSellQty * firstQuantity) < 5e-09;
	}
	
	public static boolean isCorresponding(Instrument instrument, String symbol) {
		// A future also matches when its parent instrument's symbol equals the given symbol.
		return instrument != null &&
			(instrument.getSymbol().equals(symbol) ||
				(instrument.getType() == InstrumentType.FUTURE &&
				instrument.getParentInstrument() != null &&
				instrument.getParentInstrument().getSymbol().equals(symbol)));

	}

	public double getQuantity(CompositeSymbol compositeSymbol) {
		// Divides by the weight of component 0, using the quantity of whichever instrument that
		// component matches. Example: firstQuantity 4 and weight 2 give 2.
		return isCorresponding(getFirstInstrument(), compositeSymbol.getSymbol(0)) ?
			firstQuantity / compositeSymbol.getWeight(0) : secondQuantity / compositeSymbol.getWeight(0);

	}

	public long getOtherOrderId(OrderData order) {
		// Any id other than firstOrderID, including an unknown one, yields firstOrderID.
		return order.getOrderId() == firstOrderID ? secondOrderID : firstOrderID;

	}

	public PairTradingCondition cloneAndSetPriceAndCondition(double price, ConditionOperator condition) {
		// Quantities and order ids are carried over unchanged. The holders are copied again by the
		// constructor.
		return new PairTradingCondition(firstInstrumentHolder, secondInstrumentHolder,
			firstQuantity, secondQuantity, firstOrderID, secondOrderID, price, condition);
	}

	public static double contractNumber(double buyQuantity, double sellQuantity) {
		// Signs are dropped, so a buy of 6 against a sell of -4 is treated as 6 and 4.
		buyQuantity = Math.abs(buyQuantity);
		sellQuantity = Math.abs(sellQuantity);

		double first = Math.max(buyQuantity, sellQuantity);
		double second = Math.min(buyQuantity, sellQuantity);

		// If either quantity is not a whole number, the result is 1 contract.
		if (!isInteger(first) || !isInteger(second)) {
			return 1;
		}

		// greatest common divisor by repeated subtraction
		while (second > 5e-09) {
			// Both loops subtract within a 5e-09 tolerance so that values like 3.9999999999 count
			// as equal to 4.
			while (first > second - 5e-09) {
				first -= second;
			}

			double temp = first;
			first = second;
			second = temp;
		}

		// Trace for 6 and 4: 6 becomes 2, swap to (4, 2), 4 becomes 0, swap to (2, 0), return 2.
		// If one input is 0 the other is returned unchanged.
		return first;
	}

	private static boolean isInteger(final double number) {
		// A number counts as an integer when it lies within 5e-09 of its rounded value.
		return Math.abs(number - (double)Math.round(number)) < 5e-09;
	}

	public String getSymbol() {
		// Short-circuiting means the throwing getters are never called while a holder is detached.
		if (isInstrumentDetached() || (getFirstInstrument() != null && getSecondInstrument() != null)) {
			final CompositeSymbol.Builder builder = new CompositeSymbol.Builder();
			// A detached holder contributes its toString text in place of a symbol, weighted by
			// the same quantity.
			builder.add(isInstrumentDetached() ? firstInstrumentHolder.toString() : getFirstInstrument().getSymbol(), firstQuantity);
			builder.add(isInstrumentDetached() ? secondInstrumentHolder.toString() : getSecondInstrument().getSymbol(), secondQuantity);
			return builder.toString();
		}

		// "N/A" is returned only when both holders are attached but an instrument is null.
		return "N/A";
	}

	public double getRatio(CompositeSymbol symbol) {
		// This is the inverse of getQuantity. Example: weight 1 on the first instrument with
		// firstQuantity 2 gives 0.5.
		return isCorresponding(getFirstInstrument(), symbol.getSymbol(0)) ?
			symbol.getWeight(0) / firstQuantity : symbol.getWeight(0) / secondQuantity;
	}

	public double getPrice(CompositeSymbol compositeSymbol) {
		// Scales the spread price by the ratio. Example: ratio 0.5 and price 10 give 5.
		return getRatio(compositeSymbol) * price;
	}

	public ConditionOperator getCondition() {
		return condition;
	}

	public boolean isInstrumentDetached() {
		// True if either leg is detached.
		return firstInstrumentHolder.isInstrumentDetached() || secondInstrumentHolder.isInstrumentDetached();
	}

	public void clearInstrumentDependencies() {
		// Nulls the instruments while the holders keep their ids, so restoreInstrumentDependencies
		// can reattach later.
		firstInstrumentHolder.setInstrument(null);
		secondInstrumentHolder.setInstrument(null);
	}

	public void restoreInstrumentDependencies(final List<Instrument> instruments) {

		// Exactly two instruments are required, and they are bound by position: index 0 to the
		// first leg and index 1 to the second.
		if (CollectionUtils.isEmpty(instruments) || instruments.size() != 2) {
			throw new DetachedAssociationException("Unexpected number of instruments to be restored.");
		}

		firstInstrumentHolder.setInstrument(instruments.get(0));
		secondInstrumentHolder.setInstrument(instruments.get(1));
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final PairTradingCondition that = (PairTradingCondition)o;
		// The legs are compared by instrument id rather than by Instrument object, so attached and
		// detached copies with the same ids compare equal.
		return Double.compare(that.getFirstQuantity(), getFirstQuantity()) == 0
				&& Double.compare(that.getSecondQuantity(), getSecondQuantity()) == 0
				&& getFirstOrderID() == that.getFirstOrderID()
				&& getSecondOrderID() == that.getSecondOrderID()
				&& Double.compare(that.getPrice(), getPrice()) == 0
				&& firstInstrumentHolder.getInstrumentId() == that.firstInstrumentHolder.getInstrumentId()
				&& secondInstrumentHolder.getInstrumentId() == that.secondInstrumentHolder.getInstrumentId()
				&& getCondition().equals(that.getCondition());
	}

	@Override
	public int hashCode() {
		return Objects.hash(firstInstrumentHolder, secondInstrumentHolder, getFirstQuantity(),
				getSecondQuantity(), getFirstOrderID(), getSecondOrderID(), getPrice(), getCondition());
	}

	private static DetachableInstrumentHolder createInstrumentHolder(final Instrument instrument) {
		// Id 0 marks an absent instrument, and the instrument getters let it through.
		if (instrument == null) {
			return new DetachableInstrumentHolder(0);
		}

		return new DetachableInstrumentHolder(instrument);
	}
}
