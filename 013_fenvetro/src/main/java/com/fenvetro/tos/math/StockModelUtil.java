/*
 * Holds the mean tropical-year length used to annualize day counts.
 */
package com.fenvetro.tos.math;

public class StockModelUtil {
	
	 public static final double DAYS_IN_YEAR = 365.2422;

}
