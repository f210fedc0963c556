package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;

/**
 * Represents a structure that calculates a PnR from models.
 * 
 */
public interface PnrContainer {

	/**
	 * Returns the negative profit and loss ranges of the current structure.
	 * 
	 * @param calculator
	 *            - the calculator to assess probabilities other than
	 *            probabilityOfProfit.
	 * 
	 * @return a negative PnR value of a structure.
	 */
	double getNegativePnr(CoercedStrikeCalculator calculator);

	/**
	 * Returns the positive profit and loss ranges of the current structure.
	 * 
	 * @param calculator
	 *            - the calculator to assess probabilities other than
	 *            probabilityOfProfit.
	 * 
	 * @return a positive PnR value of a structure.
	 */
	double getPositivePnr(CoercedStrikeCalculator calculator);

}
