package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.spreads.SpreadMaxQuantityCalculator;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.FuturesSpreadSteps;
import com.fenvetro.tos.util.FuturesTypes;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Static checks that decide whether a list of legs fits a given Spread, and the quantity math
 * those checks share.
 */
public class SpreadUtil {

	/**
	 * Verifies whether specified composite components pass to current spread or not.
	 * @return <code>null</code> if specified composite components pass to current spread,
	 * or a specific reason for the failure
	 */
	public static String verifyLegs(Spread spread, List<? extends CompositeLeg> legs) {
		// Rules are tried in order and the first failing one is reported, so the order decides
		// which message the user sees. A null result means every rule passed.
		int size = legs.size();
		if (spread == Spread.CUSTOM && (size < 2 || size > 4))
			return String.format(SpreadMessages.FROM_2_TO_4_COMPONENTS,
					spread.getLocalizedGuiName());
		if (spread != Spread.CUSTOM && spread != Spread.MIXED && size != spread.getLegsCount())
			if (spread.getLegsCount() == 1)
				return String.format(SpreadMessages.COUNT_COMPONENT,
						spread.getLocalizedGuiName());
			else
				return String.format(SpreadMessages.COUNT_COMPONENTS,
						spread.getLocalizedGuiName(), spread.getLegsCount());
		// Walks backwards so each leg is compared with the one before it. Only neighbouring pairs
		// are compared here, not every pair.
		for (int i = size; --i >= 0;) {
			CompositeLeg leg = legs.get(i);
			Instrument ins = leg.getInstrument();
			if (ins.getInstrumentId() == (char)0) // undefined instrument
				return String.format(SpreadMessages.UNDEFINED_INSTRUMENT,
						spread.getLocalizedGuiName(), leg.getGuiName());
			if (leg.getQuantity() == 0)
				return String.format(SpreadMessages.ZERO_COMPONENT_QUANTITY,
						spread.getLocalizedGuiName());
			if (spread.verifyLegType(i, ins.getType()) != null)
				return String.format(SpreadMessages.COMPONENT_NUMBER,
						spread.getLocalizedGuiName(),
						spread.verifyLegType(i, ins.getType()).getGuiName(),
						i + 1);
			if (i == 0)
				continue;
			Instrument ins2 = legs.get(i - 1).getInstrument();
			if (ins2.getInstrumentId() == ins.getInstrumentId())
				return String.format(SpreadMessages.IDENTICAL_COMPONENTS,
						spread.getLocalizedGuiName());
			// Except for MIXED and FUTURES_CALENDAR, legs must be strictly ascending by
			// LEG_COMPARATOR. An equal or descending neighbour fails.
			if ((spread != Spread.MIXED) && CompositeLeg.LEG_COMPARATOR.compare(legs.get(i - 1), leg) >= 0 && spread != Spread.FUTURES_CALENDAR)
				return String.format(SpreadMessages.NORMALIZED,
						spread.getLocalizedGuiName());
			if (spread != Spread.MIXED && spread != Spread.FUTURES_CALENDAR && !TosMath.equals(ins2.getUnderlyingSymbol(), ins.getUnderlyingSymbol()))
				return String.format(SpreadMessages.SAME_UNDERLYING_SYMBOL,
						spread.getLocalizedGuiName());
			if (ins2.isOption() && ins.isOption() && (!TosMath.equals(ins2.getSPC(), ins.getSPC()) || !TosMath.equals(ins2.getDV(), ins.getDV())))
				return String.format(SpreadMessages.SAME_SPC,
						spread.getLocalizedGuiName());
			if (!Objects.equals(ins2.getAdditionalUnderlyings(), ins.getAdditionalUnderlyings()))
				return String.format(SpreadMessages.SAME_ADDITIONAL_UNDERLYINGS,
						spread.getLocalizedGuiName());
		}
		// CUSTOM and MIXED stop here. Every spread that goes on has already passed the leg-count
		// check, so size equals getLegsCount() below.
		if (spread == Spread.CUSTOM || spread == Spread.MIXED)
			return null;
		for (int i2 = size; --i2 > 0;) {
			Instrument ins = legs.get(i2).getInstrument();
			if (ins.getType() != InstrumentType.OPTION)
				continue;
			for (int i = i2; --i >= 0;) {
				Instrument ins2 = legs.get(i).getInstrument();
				if (ins2.getType() != InstrumentType.OPTION)
					continue;
				boolean is_same_expiration = isSameExpirationAndSettlementType(ins, ins2);
				// The getSame... flags are three-state: FALSE forbids a match, TRUE requires one,
				// and null imposes no rule. Every pair of option legs is checked, and non-option
				// legs are skipped.
				if (spread.getSameExpirations() == Boolean.FALSE && is_same_expiration)
					return String.format(SpreadMessages.IDENTICAL_EXPIRATIONS,
						spread.getLocalizedGuiName());
				if (spread.getSameExpirations() == Boolean.TRUE && !is_same_expiration)
					return String.format(SpreadMessages.MUST_HAVE_IDENTICAL_EXPIRATIONS,
						spread.getLocalizedGuiName());
				// Strikes are compared as exact doubles.
				boolean is_same_strike = ins2.getStrike() == ins.getStrike();
				if (spread.getSameStrikes() == Boolean.FALSE && is_same_strike)
					return String.format(SpreadMessages.IDENTICAL_STRIKES,
						spread.getLocalizedGuiName());
				if (spread.getSameStrikes() == Boolean.TRUE && !is_same_strike)
					return String.format(SpreadMessages.MUST_HAVE_IDENTICAL_STRIKES,
						spread.getLocalizedGuiName());
				boolean is_same_option_type =
					ins2.getOptionType() == ins.getOptionType();
				if (spread.getSameOptionTypes() == Boolean.FALSE && is_same_option_type)
					return String.format(SpreadMessages.IDENTICAL_OPTION_TYPES,
						spread.getLocalizedGuiName());
				if (spread.getSameOptionTypes() == Boolean.TRUE && !is_same_option_type)
					return String.format(SpreadMessages.MUST_HAVE_IDENTICAL_OPTION_TYPES,
						spread.getLocalizedGuiName());
			}
		}
		// In a balanced spread each leg must equal quantity times its multiplier. With multipliers
		// 1, -2, 1 and quantity 3, the legs must be 3, -6, 3. An unbalanced spread only has to
		// match the sign. A zero multiplier leaves that leg unchecked.
		double quantity = getNormalizedQuantity(spread, legs);
		for (int i = size; --i >= 0;) {
			int multiplier = spread.getLegMultiplier(i);
			if (multiplier == 0)
				continue;
			double leg_quantity = legs.get(i).getQuantity();
			if (spread.isUnbalanced()) {
				if (Spread.getSignum(leg_quantity) != Spread.getSignum(quantity * multiplier))
					return getQuantityPatternString(spread);
			} else {
				if (leg_quantity != quantity * multiplier)
					return getQuantityPatternString(spread);
			}
		}
		// The leg count was checked above, so a leg that a rule below uses is not null for that
		// spread.
		CompositeLeg leg0 = size > 0 ? legs.get(0) : null;
		CompositeLeg leg1 = size > 1 ? legs.get(1) : null;
		CompositeLeg leg2 = size > 2 ? legs.get(2) : null;
		CompositeLeg leg3 = size > 3 ? legs.get(3) : null;
		// Legs 0 and 1 share an expiration and settlement type, legs 2 and 3 share one, and legs 1
		// and 2 must differ.
		if ((spread == Spread.VERTICAL_ROLL || spread == Spread.DOUBLE_DIAGONAL || spread == Spread.UNBALANCED_VERTICAL_ROLL)
			&& (
			!isSameExpirationAndSettlementType(leg0, leg1) ||
			isSameExpirationAndSettlementType(leg1, leg2) ||
			!isSameExpirationAndSettlementType(leg2, leg3)))
			return String.format(SpreadMessages.EXACTLY_2_EXPIRATION_MONTHS,
				spread.getLocalizedGuiName());
		if ((spread == Spread.IRON_CONDOR) || (spread == Spread.UNBALANCED_IRON_CONDOR)) {
			if ((leg0.getInstrument().getOptionType() != OptionType.CALL)
				|| (leg1.getInstrument().getOptionType() != OptionType.CALL)
				|| (leg2.getInstrument().getOptionType() != OptionType.PUT)
				|| (leg3.getInstrument().getOptionType() != OptionType.PUT))
				return String.format(SpreadMessages.TWO_CALL_AND_TWO_PUT_OPTIONS,
					spread.getLocalizedGuiName());
			if ((leg0.getInstrument().getStrike() < leg3.getInstrument().getStrike()) && (leg1.getInstrument().getStrike() < leg2.getInstrument().getStrike()))
				return String.format(SpreadMessages.PUT_VERTICAL_WITH_LOWER_STRIKES,
					spread.getLocalizedGuiName());
		}
		if (spread.isCovering()) {
			double spc = leg0.getInstrument().getSPC();
			// The underlying leg must cover the option: with an SPC of 100 and a normalized
			// quantity of 2, leg 1 must hold 200.
			if (leg1.getQuantity() != spc * quantity)
				return String.format(SpreadMessages.COVER_UNDERLYING,
					spread.getLocalizedGuiName());
		} else if (spread == Spread.COLLAR) {
			double spc = leg0.getInstrument().getSPC();
			if (leg2.getQuantity() != spc * quantity)
				return String.format(SpreadMessages.COVER_UNDERLYING,
					spread.getLocalizedGuiName());
		} else if (spread == Spread.BACKRATIO) {
			// The two legs must be on opposite sides.
			boolean first_buy = leg0.getQuantity() > 0;
			if (first_buy == leg1.getQuantity() > 0)
				return String.format(SpreadMessages.BUY_SELL_OR_SELL_BUY_SIDE_PATTERN,
					spread.getLocalizedGuiName());
			// In both branches the second leg must have strictly more contracts than the first.
			// +1/-2 and -1/+2 pass, while +2/-1 and -2/+1 fail.
			if (first_buy && leg0.getQuantity() >= -leg1.getQuantity())
				return leg0.getInstrument().getOptionType() == OptionType.CALL ?
					String.format(SpreadMessages.CALL_WITH_SHORT_STRIKE,
						spread.getLocalizedGuiName()) :
					String.format(SpreadMessages.PUT_WITH_SHORT_STRIKE,
						spread.getLocalizedGuiName());
			if (leg0.getQuantity() < 0 && leg0.getQuantity() <= -leg1.getQuantity())
				return leg0.getInstrument().getOptionType() == OptionType.CALL ?
					String.format(SpreadMessages.CALL_BACKRATIO_WITH_SHORT_STRIKE,
						spread.getLocalizedGuiName()) :
					String.format(SpreadMessages.PUT_BACKRATIO_WITH_SHORT_STRIKE,
						spread.getLocalizedGuiName());
		} else if (spread == Spread.UNBALANCED_BUTTERFLY) {
			double n = leg0.getQuantity();
			double m = leg2.getQuantity();
			// The pattern is N, -(N+M), M. For example, 2, -5, 3.
			if (leg1.getQuantity() != -(n + m))
				return getQuantityPatternString(spread);
		} else if (spread.isUnbalanced() && (
				leg0.getQuantity() * spread.getLegMultiplier(0) != leg1.getQuantity() * spread.getLegMultiplier(1) ||
				leg2.getQuantity() * spread.getLegMultiplier(2) != leg3.getQuantity() * spread.getLegMultiplier(3)))
			return getQuantityPatternString(spread);
		// An unbalanced spread whose first leg and unbalanced leg have the same size is rejected
		// as balanced.
		if (spread.isUnbalanced() && Math.abs(leg0.getQuantity()) == Math.abs(legs.get(spread.getUnbalancedLeg()).getQuantity()))
				return String.format(SpreadMessages.UNBALANCED,
			spread.getLocalizedGuiName());
		return null;
	}

	/**
	 * Builds the expected pattern from the multipliers. With multipliers 1, -2, 1 it gives
	 * "Nx-2*NxN". Legs from getUnbalancedLeg() onward use M, and a zero multiplier shows as K.
	 */
	private static String getQuantityPatternString(Spread spread) {
		if (spread == Spread.UNBALANCED_BUTTERFLY)
			return String.format(SpreadMessages.NXNMXM_QUANTITY_PATTERN, spread.getLocalizedGuiName());
		StringBuilder sb = new StringBuilder();
		char ch = 'N';
		for (int i = 0; i < spread.getLegsCount(); i++) {
			if (i > 0)
				sb.append('x');
			if (spread.isUnbalanced() && i >= spread.getUnbalancedLeg())
				ch = 'M';
			int k = spread.getLegMultiplier(i);
			if (k < -1 || k > 1)
				sb.append(k).append('*').append(ch);
			else if (k < 0)
				sb.append('-').append(ch);
			else if (k > 0)
				sb.append(ch);
			else
				sb.append('K');
		}
		return String.format(SpreadMessages.QUANTITY_PATTERN, spread.getLocalizedGuiName(), sb.toString());
	}

	/**
	 * Returns normalized quantity of specified spread with specified composite components.
	 * Component with the lowest instrument in specified composite components is used first.
	 */
	public static double getNormalizedQuantity(Spread spread, List<? extends CompositeLeg> legs, int size) {
		if (spread == Spread.CANCEL)
			return 0;
		if (size == 0)
			return 0;
		CompositeLeg leg = legs.get(0);
		for (int i = 1; i < size; i++)
			if (CompositeLeg.LEG_COMPARATOR.compare(legs.get(i), leg) < 0)
				leg = legs.get(i);
		if (spread.isUnbalanced())
			return gcd(legs, size) * Spread.getSignum(leg.getQuantity()) * spread.getLegMultiplier(0);
		if (spread == Spread.MIXED)
			return 1;
		if (spread == Spread.CUSTOM)
			return gcd(legs, size) * Spread.getSignum(leg.getQuantity());
		// For covered calls and collars the lowest leg's quantity is negated. Selling 2 calls (-2)
		// therefore gives a normalized quantity of 2.
		return (spread.isCovering() && leg.getInstrument().getOptionType() == OptionType.CALL) ||
				spread == Spread.COLLAR ? -leg.getQuantity() : leg.getQuantity();
	}

	/**
	 * Calculates GCD of |quantities| of the first size components
	 */
	private static double gcd(List<? extends CompositeLeg> legs, int size) {
		double gcd = Math.abs(legs.get(0).getQuantity());
		for (int i = 1; i < size; i++)
			gcd = gcd(gcd, Math.abs(legs.get(i).getQuantity()));
		return gcd;
	}

	/**
	 * Any non-integer input gives 1, and a zero input gives 0. gcd(12, 18) steps through (18, 12),
	 * (12, 6), (6, 0) and returns 6. The remainder taken when b is 0 is NaN, but it is discarded
	 * because the loop breaks first.
	 */
	private static double gcd(double a, double b) {
		if (a != Math.round(a) || b != Math.round(b))
			return 1;
		if (a == 0 || b == 0)
			return 0;
		for (;;) {
			double t = a % b;
			if (b == 0)
				break;
			a = b;
			b = t;
		}
		return a;
	}

	/**
	 *
	 * @param spread - specified spread
	 * @param legs -  specified legs
	 * @param size - number of components for detection max quantity
	 * @param result_quantities -  for recalculation spreads max quantities
	 * @return max quantity for trading specified spread with specified composite components.
	 */
	public static double getMaxQuantity(Spread spread, List<? extends CompositeLeg> legs,
			int size, double[] result_quantities) {
		SpreadMaxQuantityCalculator maxQuantityCalculator = new SpreadMaxQuantityCalculator(spread);
		return maxQuantityCalculator.calculateMaxQuantity(legs, size, result_quantities);
	}

	/**
	 * Determines the spread from the specified composite components, or
	 * returns <code>null</code> if this spread can not be determined.
	 * The method iterates through all spreads with the suitable number
	 * of components, verifies the specified composite components for each
	 * of them and return the very first spread with no errors.
	 * @return the spread from the specified composite components, or
	 * <code>null</code> if this spread can not be determined
	 */
	public static Spread getSpread(List<? extends CompositeLeg> legs) {
		// BY_LEG_VALUES is indexed by leg count. Counts past the table give null.
		if (legs.size() >= Spread.BY_LEG_VALUES.length)
			return null;
		Spread[] spreads = Spread.BY_LEG_VALUES[legs.size()];
		for (Spread spread : spreads)
			if (verifyLegs(spread, legs) == null)
				return spread;
		return null;
	}

	/**
	 * Returns suitable spreads with visible mode for the specified composite components
	 */
	public static List<Spread> getSuitableVisibleSpreads(List<? extends CompositeLeg> legs) {
		List<Spread> result = new ArrayList<Spread>();
		// legs.size() must be below BY_LEG_VALUES.length, or this indexing throws.
		Spread[] spreads = Spread.BY_LEG_VALUES[legs.size()];
		for (Spread spread : spreads)
			if (verifyLegs(spread, legs) == null)
				result.add(spread);
		return result;
	}

	/**
	 * Returns all suitable spreads, including non-visible, for the specified composite components
	 */
	public static List<Spread> getAllSuitableSpreads(List<? extends CompositeLeg> legs) {
		// Visible spreads come first, followed by the non-visible ones in NON_VISIBLE_SPREADS
		// order.
		List<Spread> result = getSuitableVisibleSpreads(legs);
		for (Spread spread : Spread.NON_VISIBLE_SPREADS)
			if (verifyLegs(spread, legs) == null)
				result.add(spread);
		return result;
	}

	/**
	 * Verifies whether order can ever be executed by its spread and components, or not.
	 * Orders of {@link Spread#FUTURE} and forex spreads are always executed.
	 * Orders of other spreads are executed if and only if their first
	 * component is a future or a future option.
	 * @return <code>true</code> if and only if order can ever be executed
	 */
	public static boolean isExecutedAnyTime(Composite<?> composite) {
		Spread spread = composite.getSpread();
		if (spread == Spread.FUTURE || spread.isForex())
			return true;
		List<? extends CompositeLeg> legs = composite.getLegs();
		// With no legs, only FUTURE and forex spreads count as executable.
		if (legs.isEmpty())
			return false;
		if (legs.get(0).getInstrument().isFutureOrFutureOption())
			return true;
		return false;
	}
	
	public static double getNormalizedQuantity(Spread spread, List<? extends CompositeLeg> legs) {
		return getNormalizedQuantity(spread, legs, legs.size());
	}

	/**
	 * Returns DoubleFormat used to display components of the specified format group.
	 */
	public static DoubleFormat getFormat(DoubleFormatGroup formatGroup, Composite<?> composite) {
		if (formatGroup == null)
			throw new NullPointerException("formatGroup");
		if (composite == null)
			return formatGroup.getFormat();

		List<? extends CompositeLeg> legs = composite.getLegs();
		// A detached or missing first leg leaves the anchor null, so the general format for the
		// group is used.
		Instrument anchorInstrument = (legs.isEmpty() || legs.get(0).isInstrumentDetached()) ? null : legs.get(0).getInstrument();
		if (anchorInstrument != null) {
			String symbol = anchorInstrument.getSymbol();
			// Price formats of RT futures spreads, other than silver, follow the spread's own
			// price increment instead of the instrument's.
			if (formatGroup == DoubleFormatGroup.PRICE &&
				composite.getSpread().isFutures() &&
				FuturesTypes.isRTFutures(symbol) && !FuturesTypes.isSilverFutures(symbol))
			{
				PriceIncrements increment = FuturesSpreadSteps.getSpreadIncrements(composite);
				return formatGroup.getFormat(increment.getPriceIncrement());
			}
		}

		return Instrument.getFormat(formatGroup, anchorInstrument);
	}

	/**
	 * Checks option parameters of specified composite components with the specified parameters.
	 * @param same_expirations true if expirations should be the same, false if different.
	 * @param same_option_types true if option types should be the same, false if different.
	 * @param same_strikes true if strikes should be the same, false if different.
	 * @param legs composite components that must be checked.
	 * @param size number of specified components that must be checked.
	 * @return explanation if option parameters of the specified composite components fail to check
	 * with the specified parameter, or <code>null</code> if option parameters are OK.
	 */
	public static String checkOptionParameters(Boolean same_expirations,
			Boolean same_option_types, Boolean same_strikes, List<? extends CompositeLeg> legs,
			int size) {
		for (int i2 = size; --i2 > 0;) {
			Instrument ins = legs.get(i2).getInstrument();
			if (ins.getType() != InstrumentType.OPTION)
				continue;
			for (int i = i2; --i >= 0;) {
				Instrument ins2 = legs.get(i).getInstrument();
				if (ins2.getType() != InstrumentType.OPTION)
					continue;
				// Unlike verifyLegs, this compares only the expiration day and ignores the
				// settlement type. A null flag imposes no rule.
				boolean is_same_expiration = ins2
					.getRealExpirationDayId() == ins
					.getRealExpirationDayId();
				if (same_expirations == Boolean.FALSE
					&& is_same_expiration)
					return SpreadMessages.EXPIRATIONS_DIFFER;
				if (same_expirations == Boolean.TRUE
					&& !is_same_expiration)
					return SpreadMessages.EXPIRATIONS_AGREE;
				boolean is_same_strike = ins2.getStrike() == ins
					.getStrike();
				if (same_strikes == Boolean.FALSE && is_same_strike)
					return SpreadMessages.STRIKES_DIFFER;
				if (same_strikes == Boolean.TRUE && !is_same_strike)
					return SpreadMessages.STRIKES_AGREE;
				boolean is_same_option_type = ins2.getOptionType() == ins
					.getOptionType();
				if (same_option_types == Boolean.FALSE && is_same_option_type)
					return SpreadMessages.OPTION_TYPES_DIFFER;
				if (same_option_types == Boolean.TRUE && !is_same_option_type)
					return SpreadMessages.OPTION_TYPES_AGREE;
			}
		}
		return null;
	}

	/**
	 * Returns <code>true</code> if the specified instruments (options) share the
	 * same expiration day and settlement type.
	 *
	 * @param ins1 first instrument
	 * @param ins2 second instrument
	 * @return <code>true</code> if the specified instruments share the
	 * same expiration day and settlement type, otherwise <code>false</code>
	 */
	public static boolean isSameExpirationAndSettlementType(Instrument ins1, Instrument ins2) {
		return ins1.getRealExpirationDayId() == ins2.getRealExpirationDayId() &&
			ins1.getSettlementType() == ins2.getSettlementType();
	}

	public static boolean isSameExpirationAndSettlementType(CompositeLeg leg1, CompositeLeg leg2) {
		return isSameExpirationAndSettlementType(leg1.getInstrument(), leg2.getInstrument());
	}

}
