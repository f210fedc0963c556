package com.fenvetro.tos.math.pnr;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.io.Serializable;

/**
 * Contains the results of PnL calculation. Describes the price deviation at
 * which the probability of a profit is equal to that specified in pnl options
 * relative to the current stock price.
 * 
 */
public class PnrResult implements PnrContainer, Serializable {

	private static final long serialVersionUID = 1327681897331721843L;

	/**
	 * The position never reaches negative expectancy, means negative deviation
	 * percentage value is infinity
	 */
	public static final double POSITIVE_PNR_NOT_EXISTS = Double.POSITIVE_INFINITY;

	/**
	 * The position never reaches positive expectancy, means positive deviation
	 * percentage value is infinity
	 */
	public static final double NEGATIVE_PNR_NOT_EXISTS = Double.NEGATIVE_INFINITY;

	/**
	 * This value is unexpected and should not occur.
	 */
	public static final double UNEXPECTED_PNR_VALUE = Double.NaN;

	/**
	 * The position has already reached the expected value.
	 */
	public static final double PNR_ALREADY_REACHED_VALUE = 0d;

	/**
	 * Negative deviation range percentage value.
	 */
	protected double negativePercentage = Double.NaN;

	/**
	 * Positive deviation range percentage value.
	 */
	protected double positivePercentage = Double.NaN;

	/**
	 * Shared instances: alreadyReached() and cannotBeReached() return the same object on every
	 * call.
	 */
	private static final PnrResult ALREADY_REACHED_RESULT = new PnrResult(PNR_ALREADY_REACHED_VALUE,
		PNR_ALREADY_REACHED_VALUE);
	private static final PnrResult CANNOT_BE_REACHED_RESULT = new PnrResult(NEGATIVE_PNR_NOT_EXISTS,
		POSITIVE_PNR_NOT_EXISTS);

	/**
	 * Constructs PnrResults with an unexpected positive and negative PnR
	 * values.
	 */
	public PnrResult() {
		// Both sides are NaN, the unexpected value.
		this(UNEXPECTED_PNR_VALUE, UNEXPECTED_PNR_VALUE);
	}

	public PnrResult(double negativePercentage, double positivePercentage) {
		this.negativePercentage = negativePercentage;
		this.positivePercentage = positivePercentage;
	}

	/**
	 * The calculator argument is ignored; both sides are fixed when the object is built.
	 */
	@Override
	public double getNegativePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
		return negativePercentage;
	}

	@Override
	public double getPositivePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
		return positivePercentage;
	}

	/**
	 * Returns a {@link PnrResult} object that represents a positive
	 * one-sided profit and loss probability range, defined by the argument.
	 * 
	 * @param positiveProbabilityDeviation
	 *            positive price of expectancy of profit.
	 * 
	 * @return {@link PnrResult} object with positive and deviation expectancy
	 *         of profit.
	 */
	public static PnrResult oneSidedPositiveEdge(double positiveProbabilityDeviation) {
		// A negative argument becomes the already-reached value, zero. The negative side is always
		// NEGATIVE_PNR_NOT_EXISTS in this result.
		if (TosMath.isNegative(positiveProbabilityDeviation)) {
			return new PnrResult(NEGATIVE_PNR_NOT_EXISTS, PNR_ALREADY_REACHED_VALUE);
		}
		return new PnrResult(NEGATIVE_PNR_NOT_EXISTS, positiveProbabilityDeviation);
	}

	/**
	 * Returns a {@link PnrResult} object that represents a negative
	 * one-sided profit and loss probability range, defined by the argument.
	 * 
	 * @param negativeProbabilityDeviation
	 *            negative price of expectancy of profit.
	 * 
	 * @return {@link PnrResult} object with negative deviation of expectancy of
	 *         profit.
	 */
	public static PnrResult oneSidedNegativeEdge(double negativeProbabilityDeviation) {
		// NaN must be caught here. Every comparison with NaN is false, so the < -1d test below
		// would let it through to the final return. Infinite input of either sign also yields the
		// cannot-be-reached pair.
		if (Double.isNaN(negativeProbabilityDeviation) || Double.isInfinite(negativeProbabilityDeviation)) {
			return new PnrResult(NEGATIVE_PNR_NOT_EXISTS, POSITIVE_PNR_NOT_EXISTS);
		}
		// A positive deviation is reported as already reached, zero, on the negative side. The
		// positive side never exists in a negative one-sided result.
		if (TosMath.isPositive(negativeProbabilityDeviation)) {
			return new PnrResult(PNR_ALREADY_REACHED_VALUE, POSITIVE_PNR_NOT_EXISTS);
		}
		// A deviation below -1, such as -1.5, is treated like a missing edge and yields the
		// cannot-be-reached pair rather than a negative value.
		if (negativeProbabilityDeviation < -1d) {
			return new PnrResult(NEGATIVE_PNR_NOT_EXISTS, POSITIVE_PNR_NOT_EXISTS);
		}
		return new PnrResult(negativeProbabilityDeviation, POSITIVE_PNR_NOT_EXISTS);
	}

	public static String formatPercentChange(double percentChange) {
		return DoubleFormat.PERCENT_CHANGE.format(percentChange);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("PnrResult");
		result.append('{');
		result.append(formatPercentChange(negativePercentage));
		result.append(',');
		result.append(formatPercentChange(positivePercentage));
		result.append('}');
		return result.toString();
	}

	/**
	 * Returns the {@link PnrResult} representing a condition when
	 * the portfolio value reaches the expected value.
	 * 
	 * @return {@link PnrResult} price of expectancy.
	 */
	public static PnrResult alreadyReached() {
		return ALREADY_REACHED_RESULT;
	}

	/**
	 * Returns the {@link PnrResult} representing a condition when negative and
	 * positive expected values cannot be reached.
	 * 
	 * @return {@link PnrResult} both positive and negative expectancy cannot
	 *         reach.
	 */
	public static PnrResult cannotBeReached() {
		return CANNOT_BE_REACHED_RESULT;
	}

}
