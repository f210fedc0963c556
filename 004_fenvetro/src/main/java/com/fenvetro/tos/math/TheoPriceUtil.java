/*
 * Converts a theo-price rate into a continuously compounded annual rate.
 */
package com.fenvetro.tos.math;

public class TheoPriceUtil {

    private TheoPriceUtil() {
    }

    /**
     * Divides days by 365.2422, so 365.2422 days gives 1.0 year.
     */
    public static double calculateYearsToExpiration(long expiration, long calculationTime) {
        return PricingParameters.daysToExpiration(expiration, calculationTime) / 365.2422;
    }

    public static double convertTheoPriceRateToClassic(double theoPriceRate, long expiration, long calculationTime) {
        double yearsToExpiration = calculateYearsToExpiration(expiration, calculationTime);
        // With no time left, 0 is returned to avoid dividing by zero. Otherwise the result is
        // ln(1+r)/T; for example, r = 0.05 and T = 1 gives about 0.0488.
        if (TosMath.isZero(yearsToExpiration)) {
            return 0;
        } else {
            return Math.log(theoPriceRate + 1) / yearsToExpiration;
        }
    }

}
