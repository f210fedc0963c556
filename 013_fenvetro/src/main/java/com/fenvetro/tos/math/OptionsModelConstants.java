/*
 * Holds the default volatility accuracy that PricingParameters copies into its vol_accuracy field.
 */
package com.fenvetro.tos.math;

public class OptionsModelConstants {

	// default volatility accuracy
    protected static final double VOLATILITY_ACCURACY = 0.0005;
	
}
