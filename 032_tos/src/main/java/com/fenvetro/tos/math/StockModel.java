package com.fenvetro.tos.math;

/**
 * Set of methods for computing option probabilities assuming "stock" model options.
 * Class contains methods for computing the probability of reaching a price, as well as methods
 * to find the price for a given probability.
 */
public class StockModel {
    // ===== polynomial units for computation of normal probability function =====
    private static final double
    z1 = 0.049867347,
    z2 = 0.0211410061,
    z3 = 0.0032776263,
    z4 = 0.0000380036,
    z5 = 0.0000488906,
    z6 = 0.000005383;

    /**
     * Above this |x|, normal uses the asymptotic tail instead of the polynomial.
     */
    private static final double normal_switch_point = 4.902340403963323;
    private static final double normal_c = 1 / Math.sqrt (2 * Math.PI);

    /**
     * Normal distribution window containing 65% of the probability.
     */
    public static final double NORMAL_65_WINDOW = 0.93459;

    /**
     * Normal distribution window containing 75% of the probability.
     */
    public static final double NORMAL_75_WINDOW = 1.15035;

    /**
     * Normal distribution window containing 85% of the probability.
     */
    public static final double NORMAL_85_WINDOW = 1.43953;

    /**
     * Computes the probability that the stock price will be below the given level at expiration.
     * @param params  option parameters
     * @param price   price to compute probability
     * @return probability that the stock price will be below the given level at expiration
     */
    public static double getProbability(StockParameters params, double price) {
        // Returns P(price at expiration < price) under a lognormal walk with drift r - q - σ²/2.
        if (params.days_to_expiration < 0 || Double.isNaN(price) || Double.isNaN(params.root_price))
            return Double.NaN;
        double start_price = params.root_price;
        // At expiration the outcome is certain: 0 below the current price, 1 at or above it.
        if (params.days_to_expiration == 0)
            return price < start_price ? 0. : 1.;
        double years = params.days_to_expiration / 365.2422;
        double v = params.interest_rate - params.getEffectiveYield() - 0.5 * params.volatility * params.volatility;
        double x = Math.log (price / start_price);
        double volcorrect = params.volatility * Math.sqrt (years);
        return normal ((x-v*years)/volcorrect);
    }

    /**
     * Computes the probability that the stock price will be out of the given level (hit to the level) during the
     * option life.
     * @param params the option parameters
     * @param price the price to compute probability
     * @return probability that the stock price will be out of the given level (hit to the level) during the option life
     */
    public static double getTouchingProbability(StockParameters params, double price) {
        double start_price = params.root_price;
        // Unlike getProbability, there are no NaN or negative-day guards here; zero days gives 0
        // even when price equals the start.
        if (params.days_to_expiration == 0)
            return 0;
        double years = params.days_to_expiration / 365.2422;
        // g selects the formula for a level above (1) or below (-1) the start.
        int g = start_price < price ? 1 : -1;
        double v = params.interest_rate - params.getEffectiveYield() - 0.5 * params.volatility * params.volatility;
        double x = Math.log (price / start_price);
        double volcorrect = params.volatility * Math.sqrt (years);
        return normal (g * (-x + v * years) / volcorrect) + Math.exp(2. * x * v / (params.volatility * params.volatility))
            * normal (g * (-x - v * years) / volcorrect);
    }

    /**
     * Computes price for the given probability of touching it during an option's life,
     * searching above (if g = 1) or below (if g = -1) the current price.
     *
     * @param g -1==below, 1==above
     * @param target_probability probability to find price
     * @return price
     */
    public static double getPriceByTouchingProbability(StockParameters params, int g, double target_probability) {
        double start_price = params.root_price;
        if (params.days_to_expiration == 0)
            return start_price;
        double years = params.days_to_expiration / 365.2422;
        double v = params.interest_rate - params.getEffectiveYield() - 0.5 * params.volatility * params.volatility;
        double volcorrect = params.volatility * Math.sqrt (years);

        // The search runs on x = ln(price / start), bracketed in [0, 10] above or [-10, 0] below.
        double h, l, x = 0;
        if (g == 1) {
            h = 10.;
            l = 0.;
        } else if (g == -1) {
            h = 0.;
            l = -10.;
        } else
            throw new IllegalArgumentException ("Invalid value for g = " + g);
        // bisection on the logarithm of the price ratio
        while (h - l > 0.000001) {
            x = (h + l) / 2;
            double test_probability = normal (g * (-x + v * years) / volcorrect) + Math.exp(2. * x * v / (params.volatility * params.volatility))
                * normal (g * (-x - v * years) / volcorrect);
            // Touching probability falls as the level moves away from the start. The XOR flips the
            // test by direction, so the search moves outward while the probability is still above
            // the target.
            if ((test_probability > target_probability) ^ (g > 0))
                h = x;
            else
                l = x;
        }
        // An unreachable target ends at the edge of the bracket, about start times e^±10.
        return start_price * Math.exp(x);
    }

    /**
     * Calculate price for given normal probability value. This function is the inverse of method getProbability.
     *
     * @param normal_value  normal probability value
     * @return price
     */
    public static double getPriceByNormalValue(StockParameters params, double normal_value) {
        if (params.days_to_expiration < 0 || Double.isNaN(normal_value) || Double.isNaN(params.root_price))
            return Double.NaN;
        double start_price = params.root_price;
        double years = params.days_to_expiration / 365.2422;
        // Inverse of getProbability. normal_value is a standard normal quantile, not a
        // probability. At 0 days the result is the start price.
        return start_price * Math.exp(normal_value * params.volatility * Math.sqrt(years) + years *
            (params.interest_rate - params.getEffectiveYield() - params.volatility * params.volatility / 2));
    }

    /**
     * Computes the normal distribution cumulative function.
     * @param x function parameter.
     * @return the returning value.
     */
    public static double normal(double x) {
        double y, z;
        y = (x >= 0) ? x : -x;
        if (y > normal_switch_point) {
            z = normal_c / y * Math.exp(-0.5 * y * y); // asymptotic formula
        } else {
            z = 1 + y * (z1 + y * (z2 + y * (z3 + y * (z4 + y * (z5 + y * z6))))); // direct formula
            // Squaring three times gives the polynomial's 8th power; the next line squares once
            // more, making it the 16th power.
            z *= z;
            z *= z;
            z *= z;
            z = 0.5 / (z * z);
        }
        // Symmetry: the tail z is the answer for negative x and its complement for positive x.
        return (x >= 0) ? (1 - z) : z;
    }

    /**
     * Computes the product of the normal distribution cumulative function and base^power.
     * It uses both direct and asymptotic formulae to avoid underflow.
     * @param x function parameter.
     * @return the product of the normal function for x and base^power.
     */
    public static double normalCompensated(double x, double base, double power) {
        // For very negative x, the exponents are combined before exp, so an underflowing normal(x)
        // times a large base^power does not collapse to 0 or NaN.
        if (x < -normal_switch_point) {
            return normal_c / -x * Math.exp(-0.5 * x * x + power * Math.log(base)); // asymptotic formula
        } else {
            return normal(x) * Math.pow(base, power); // direct formula
        }
    }

    /**
     * Computes the inverse of the normal distribution cumulative function.
     * @param p function parameter.
     * @return the returning value.
     */
    public static double gausin(double p) {
        double h, x;
        // p must be strictly inside (0, 1); log(0) would make the start value infinite.
        if (p <= 0. || p >= 1.)
            throw new IllegalArgumentException ("gausin, (p <= 0.0 || p >= 1.0)");
        if (p == 0.5)
            h = 0.;
        else {
            x = p;
            if (p > 0.5)
                x = 1 - p;
            x = Math.sqrt (Math.log (x) * (-2.));
            x -= ((x * 7.45551 + 450.636) * x + 1271.059) / (((x + 110.4212) * x + 750.365) * x + 500.756);
            if (p < 0.5)
                x = -x;
            // One Newton correction: the error of freq at x divided by the normal density at x.
            h = (p - freq (x)) * 2.50662827 * Math.exp(x * x * 0.5) + x;
        }
        return h;
    }

    private static final double
    P10 = 3.6767877, Q10 = 3.2584593, P11 = -0.097970465,
    P2[] = {7.3738883, 6.8650185, 3.0317993, 0.56316962, 0.000043187787},
    Q2[] = {7.3739609, 15.184908, 12.795530, 5.3542168, 1.},
    P30 = -0.12436854, Q30 = 0.44091706, P31 = -0.096821036;

    private static double freq (double x) {
        // Scales |x| by 1/sqrt(2) so that three erf approximations by range can be used; the sign
        // is applied at the end.
        double v = Math.abs(x) * 0.707106782373095;
        double ap, aq, h, hc;
        if (v < 0.5) {
            double y = v * v;
            h = v * (P10 + P11 * y) / (Q10 + y);
            hc = 1. - h;
        } else if (v < 4.) {
            ap = P2[4];
            aq = Q2[4];
            for (int i=3; i>=0; i--) {
                ap = P2[i]+v*ap;
                aq = Q2[i]+v*aq;
            }
            hc = Math.exp(-v * v)*ap/aq;
            h = 1. - hc;
        } else {
            double y = 1. / (v * v);
            hc = Math.exp(-v * v) * (0.56418958 + y * (P30 + P31 * y) / (Q30 + y)) / v;
            h = 1. - hc;
        }
        double ret_val;
        // x = 0 gives h = 0 and hc = 1, so the result is 0.5.
        if (x > 0.)
            ret_val = .5 + h * .5;
        else ret_val = hc * .5;
        return ret_val;
    }

    /**
     * Computes the expected move in underlying price by expiration day.
     * @param volatility option volatility
     * @param underlying_price option underlying price
     * @return expected move
     */
    public static double getExpectedMove(double volatility, double underlying_price){
        double probabilityFactor = Math.exp(volatility * volatility / 2);
        double confidence = normal(volatility);
        // Zero volatility gives 0.
        return underlying_price * probabilityFactor * (2 * confidence - 1);
    }
}
