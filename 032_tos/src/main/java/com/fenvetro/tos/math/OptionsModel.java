package com.fenvetro.tos.math;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.LRUCache;

/**
 * Options pricing model.
 */
public abstract class OptionsModel {
    // ========== logger ==========
    // Declared before the model instances because their constructors log.
    private static final Logging log = Logging.getLogging(OptionsModel.class);

    /**
     * Bjerksund-Stensland model.
     */
    public static final OptionsModel BJERKSUND_STENSLAND = new BjerksundStensland();

    /**
     * Black-Scholes model.
     */
    public static final OptionsModel BLACK_SCHOLES = new BlackScholes();

    /**
     * Binomial model.
     */
    public static final OptionsModel MEAN_BINOMIAL = new MeanBinomial();


    /**
     * Default options model.
     */
    public static final OptionsModel DEFAULT = BJERKSUND_STENSLAND;

    // ========== private cache instance ==========
    private final int cacheMaxSize = Integer.getInteger("OptionsModel.cacheSize", 10_000);

    /**
     * Key and value are the same object: the copied inputs act as the key and the extra fields
     * hold the results. Lookups pass a plain PricingParameters, so a hit depends on its equality
     * matching this subclass; the subclass adds no equals of its own.
     */
    private final LRUCache<CachedParameters,CachedParameters> cache;

    // ========== protected static fields ==========
    /**
     * Width of the volatility interval at which the implied volatility iteration stops.
     */
    protected static final double MIN_DEVIATION = 1.0E-4;

    /**
     * The initial upper bound of volatility for the implied volatility search (before scaling by expiration).
     *
     * @see #MIN_DEVIATION
     */
    protected static final double MAX_DEVIATION = 3.;


    /**
     * The minimum strike value.
     */
    protected static final double MIN_STRIKE = 5E-3;


    /**
     * The minimum required volatility accuracy for futures to get reasonable results.
     */
    protected static final double FUTURES_VOLATILITY_ACCURACY = 5.e-05;


    /**
     * The minimum required volatility accuracy for low priced options to get reasonable results.
     */
    protected static final double LOW_PRICED_OPTIONS_VOLATILITY_ACCURACY = 1.e-07;

    // ========== private static fields and initializer ==========
    private static final class CachedParameters extends PricingParameters {
        /**
         * Results stored with the inputs; they do not take part in key lookup.
         */
        public double theoretical_price, delta, gamma, theta, rho, vega;

        private CachedParameters(PricingParameters fpp) {
            super(fpp);
        }
    }

    // ========== constructor ==========
    protected OptionsModel() {
        String modelName = getClass().getSimpleName();
        // Each model class gets its own cache, named after the class, so prices from different
        // models never mix and the registered MBeans differ.
        cache = new LRUCache<>("OptionsModel." + modelName, cacheMaxSize);
        cache.registerMBean();
        log.info(modelName + " cacheMaxSize = " + cacheMaxSize);
    }

    // ========== public methods ==========

    /**
     * Check if the {@code PricingParameters} contain valid data.
     *
     * @param fpp financial pricing parameters
     * @return error description, or null if parameters are valid
     */
    public static String isValidForPricing(PricingParameters fpp) {
        // Volatility must lie in [0, 1000]; NaN fails too.
        if (isInvalidValue(fpp.volatility))
            return "Volatility is out of limits: " + fpp.volatility;
        return isValidParameters(fpp);
    }

    /**
     * Check if the {@code PricingParameters} contain valid data. Now does not depend from the model.
     *
     * @param fpp financial pricing parameters
     * @param market_price the market price of the option for which you want to calculate the volatility
     * @return error description, or null if parameters are valid
     */
    public static String isValidForVolatility(PricingParameters fpp, double market_price) {
        // Zero is an allowed market price; only NaN, infinite or negative prices are rejected.
        if (Double.isNaN(market_price) || Double.isInfinite(market_price) || market_price < 0)
            return "Market price is out of limits: " + market_price;
        return isValidParameters(fpp);
    }

    /**
     * Checks shared by pricing and implied volatility. Rates and yields may be negative; strike is
     * only checked for NaN or infinity.
     */
    public static String isValidParameters(PricingParameters fpp) {
        if (isInvalidValue(fpp.interest_rate, Double.NEGATIVE_INFINITY))
            return "Interest rate is out of limits: " + fpp.interest_rate;
        if (isInvalidValue(fpp.yield, Double.NEGATIVE_INFINITY))
            return "Yield is out of limits: " + fpp.yield;
        if (isInvalidValue(fpp.getEffectiveYield(), Double.NEGATIVE_INFINITY))
            return "Effective yield is out of limits: " + fpp.getEffectiveYield();
        if (Double.isNaN(fpp.root_price) || Double.isInfinite(fpp.root_price) || fpp.root_price <= 0)
            return "Root price is out of limits: " + DoubleFormat.PRICE.format(fpp.root_price);
        if (Double.isNaN(fpp.underlying_factor) || Double.isInfinite(fpp.underlying_factor) || fpp.underlying_factor <= 0)
            return "Underlying factor is out of limits: " + fpp.underlying_factor;
        if (Double.isNaN(fpp.strike) || Double.isInfinite(fpp.strike))
            return "Strike price is out of limits: " + DoubleFormat.STRIKE.format(fpp.strike);
        return null;
    }

    private static boolean isInvalidValue(double v) {
        return isInvalidValue(v, 0);
    }

    private static boolean isInvalidValue(double v, double minValue) {
        // Written as negated comparisons so NaN is invalid, since every comparison with NaN is
        // false. With NEGATIVE_INFINITY as the minimum, only the upper limit of 1000 and NaN are
        // checked.
        return !(v >= minValue) || !(v <= 1000);
    }

    // ========== public subclass methods ==========

    /**
     * Calculates the theoretical price of the option and returns it. If the greeks is not null,
     * returns the additional information about the option (delta, gamma, theta, rho, vega).
     *
     * @param fpp         financial pricing parameters
     * @param greeks      sensibility measures
     * @return the theoretical price of the option
     */
    public final double priceOption(PricingParameters fpp, GreekSet greeks) {
        String msg = isValidForPricing(fpp);
        if (msg != null)
            throw new IllegalArgumentException(msg);

        // The lock covers only cache access. Pricing runs outside it, so two threads can compute
        // the same entry, and the later put replaces the earlier one.
        synchronized (cache) {
            // Cached greeks are already normalized, so a hit returns them in the same form as a
            // fresh computation.
            CachedParameters cp = cache.get(fpp);
            if (cp != null) {
                if (greeks != null) {
                    greeks.setDelta(cp.delta);
                    greeks.setGamma(cp.gamma);
                    greeks.setTheta(cp.theta);
                    greeks.setRho(cp.rho);
                    greeks.setVega(cp.vega);
                }
                return cp.theoretical_price;
            }
        }

        // Greeks are always computed, even when the caller passes null, so that every cache entry
        // carries them.
        if (greeks == null)
            greeks = new GreekSet();

        // The copy becomes the cache key, so the key holds exactly the parameters this price was
        // computed for.
        CachedParameters cp = new CachedParameters(fpp);
        cp.theoretical_price = makePricing(cp, greeks);
        // Greeks are normalized before they are stored, to match the values returned on a cache
        // hit.
        greeks.normalize(cp.underlying_factor);
        cp.delta = greeks.getDelta();
        cp.gamma = greeks.getGamma();
        cp.theta = greeks.getTheta();
        cp.rho = greeks.getRho();
        cp.vega = greeks.getVega();

        synchronized (cache) {
            cache.put(cp, cp);
        }

        return cp.theoretical_price;
    }

    /**
     * Calculates the theoretical price of the option and returns it. If the greeks is not null,
     * returns the additional information about the option (delta, gamma, theta, rho, vega).
     *
     * @param fpp         financial pricing parameters
     * @param greeks      sensibility measures
     * @return the theoretical price of the option
     */
    public final double calculateTheoreticalOptionPrice(PricingParameters fpp, GreekSet greeks) {
        // Same validation and normalization as priceOption, but the cache is neither read nor
        // filled.
        String msg = isValidForPricing(fpp);
        if (msg != null)
            throw new IllegalArgumentException(msg);

        if (greeks == null)
            greeks = new GreekSet();
        double theoretical_price = makePricing(fpp, greeks);
        greeks.normalize(fpp.underlying_factor);
        return theoretical_price;
    }

    /**
     * Return volatility accuracy specific to symbol.
     */
    public static double getVolAccuracy(String symbol) {
        // Symbols that are not futures options get 0.0005.
        return SymbolUtil.isFuturesOptionSymbol(symbol) ?
            FUTURES_VOLATILITY_ACCURACY : 0.0005;
    }

    // Calculate theta as difference between price at current time and price at current time minus one day
    final double calculateTheta(double currentPrice, PricingParameters currentFpp) {
        // A NaN or infinite price gives zero theta instead of propagating.
        if (!Double.isFinite(currentPrice))
            return 0;
        // At or after expiration there is no day left to lose, so theta is 0.
        if (currentFpp.getDaysToExpiration() <= 0)
            return 0;
        // Within the last day, the option is assumed to fall to its intrinsic value. Example:
        // price 2.5 on a call with strike 100 and underlying 101 (root price times factor) gives
        // intrinsic 1 and theta -1.5.
        if (currentFpp.getDaysToExpiration() <= 1) {
            return -1. * (currentPrice -
                intrinsic(currentFpp.root_price * currentFpp.underlying_factor, currentFpp.is_put, currentFpp.strike));
        }
        // A new instance is used so that the caller's days to expiration stay unchanged.
        PricingParameters tMinus1Fpp = new PricingParameters(currentFpp);
        tMinus1Fpp.setDaysToExpiration(currentFpp.getDaysToExpiration() - 1);
        // makePricing must accept null greeks here.
        double tMinus1Price = makePricing(tMinus1Fpp, null);
        return tMinus1Price - currentPrice;
    }

    /**
     * Computes the implied volatility of an option given its market price; result stored in argument fpp.
     * If Greeks output requested, they are computed for the resulting volatility as a side effect.
     *
     * The initial bounds for finding options volatility are the values 0 and 3 * sqrt(365.2422/dte).
     * All other explanations are in code comments.
     *
     * @param fpp           financial pricing parameters
     * @param market_price  the market price of the option for which you want to calculate the volatility
     * @param greeks        storage for Greek assessments
     *
     * @return the implied volatility for the option
     */
    public final double impliedVolatility(PricingParameters fpp, double market_price, GreekSet greeks) {

        String msg = isValidForVolatility(fpp, market_price);
        if (msg != null)
            throw new IllegalArgumentException(msg);

        // This accuracy is tightened below for options priced under 0.01.
        double vol_accuracy = fpp.getVolAccuracy();

        // fpp.days_to_expiration < 0 - already expired

        if (fpp.days_to_expiration < 0) {
            if (greeks != null)
                greeks.clear();
            // Expired: a price within the accuracy means zero volatility; anything else cannot be
            // explained, so the result is +Inf. The result is also written into fpp.
            return fpp.volatility = market_price <= vol_accuracy ? 0 : Double.POSITIVE_INFINITY;
        }

        if (market_price < 0.01)
            vol_accuracy = LOW_PRICED_OPTIONS_VOLATILITY_ACCURACY;

        // ========== (1) lower bound ==========

        // Goal of this step:
        //     Check if volatility is NEGATIVE_INFINITY or zero, if NOT
        //     - define that volatility is between 0 and +Inf.

        double vol_low = 0;
        // fpp.volatility is the working value throughout, so callers see it overwritten.
        fpp.volatility = vol_low;

        // Greeks computed here are the ones left to the caller if the method returns at this
        // bound.
        double price_low = makePricing(fpp, greeks);
        if (greeks != null)
            greeks.normalize(fpp.underlying_factor);

        if (market_price < price_low - vol_accuracy) {
            // For an American option the price can drop down to the intrinsic value
            // if it is below the price calculated for zero volatility.
            double exercise = intrinsic(fpp.root_price * fpp.underlying_factor, fpp.is_put, fpp.strike);
            // A European option, or one whose intrinsic value is not below the zero-volatility
            // price, has no lower floor: the market price is unreachable.
            if (fpp.is_european || exercise >= price_low) {
                return fpp.volatility = Double.NEGATIVE_INFINITY;
            }
            // For an American option, a market price between intrinsic and the zero-volatility
            // price is reported as zero volatility.
            price_low = exercise;
            if (market_price < price_low - vol_accuracy) {
                return fpp.volatility = Double.NEGATIVE_INFINITY;
            }
            return fpp.volatility;
        }

        // Within the accuracy of the zero-volatility price, the result is 0.
        if (market_price <= price_low + vol_accuracy)
            return fpp.volatility;

        // ========== (2) upper bound ==========

        // Goal of this step:
        //     Check if volatility is POSITIVE_INFINITY, if not:
        //     - define that volatility is between vol_low and vol_high.

        double vol_high = MAX_DEVIATION;
        // Short expirations need a higher upper bound. Example: 30 days gives 3 * sqrt(365.2422 /
        // 30), about 10.47. At 0 days the bound stays 3.
        if (fpp.days_to_expiration > 0)
            vol_high *= Math.sqrt(365.2422 / fpp.days_to_expiration);
        fpp.volatility = vol_high; // Change volatility to adapt options with short/none expiration.

        double price_high = makePricing(fpp, greeks);
        if (greeks != null)
            greeks.normalize(fpp.underlying_factor);

        // If the "vol_high" is correct point for option than it must be within the interval
        //     [price_high - vol_accuracy; price_high + vol_accuracy].

        if (market_price > price_high + vol_accuracy) {
            // Above even the high-volatility price, the result is +Inf, and greeks stay at
            // vol_high.
            return fpp.volatility = Double.POSITIVE_INFINITY;
        }

        if (market_price >= price_high - vol_accuracy) {
            return fpp.volatility;
        }

        // ========== (3) initial approximation ==========

        // Goal of this step:
        //     Find some approximate volatility (for calculation of Vega on the next iteration)

        // Explanation:
        //     The theoretical price for vol_low is below the market price and for vol_high it is above,
        //     so somewhere between them the theoretical price equals the market price (assuming continuity).
        //     Assuming the price grows linearly with volatility in this interval, interpolate
        //     the initial volatility value.

        fpp.volatility = vol_low + (market_price - price_low) * (vol_high - vol_low) / (price_high - price_low);

        // ========== (4) iteration ==========

        // Goal of this step:
        //     Find the acceptable theoretical price of the option in the interval
        //     [market_price - vol_accuracy, market_price + vol_accuracy]

        if (greeks == null)
            greeks = new GreekSet();

        // Invariant: price_low is below the market price and price_high is above it. Every pass
        // either stops or narrows [vol_low, vol_high].
        for (;;) {
            // greeks is non-null here, so vega is available for the Newton step.
            double price = makePricing(fpp, greeks);
            double vega  = greeks.getVega();

            // Update the left or right border of the interval.

            if (price < market_price - vol_accuracy) {
                // We know that option volatility should go up. So we can move "volatility_low" upward.
                vol_low = fpp.volatility;
                price_low = price;
            } else if (price > market_price + vol_accuracy) {
                // We know that option volatility should fall down. So we can move "volatility_high" down.
                vol_high = fpp.volatility;
                price_high = price;
            } else {
                // If option is OK we can stop
                break;
            }

            // If the interval (volatility_low, volatility_high) is tiny enough we should finish iterating.

            if (vol_high - vol_low < MIN_DEVIATION) {
                // fpp.volatility keeps the last trial value, not this midpoint.
                greeks.normalize(fpp.underlying_factor);
                return (vol_high + vol_low) / 2;
            }

            // Newton's step using Vega; if the result falls outside the interval,
            // it is replaced by an interpolated value inside the interval.

            fpp.volatility -= (price - market_price) / vega;

            // A Newton result is kept only if it lies strictly inside the bracket with a 2% margin
            // on each side; otherwise linear interpolation is mapped into that inner 96%. Example:
            // low 0.2 and high 0.6 accept only values in (0.208, 0.592).
            if (fpp.volatility <= 0.98 * vol_low + 0.02 * vol_high ||
                fpp.volatility >= 0.98 * vol_high + 0.02 * vol_low)
            {
                fpp.volatility = 0.98 * vol_low + 0.02 * vol_high +
                    0.96 * (market_price - price_low) * (vol_high - vol_low) / (price_high - price_low);
            }
        }

        greeks.normalize(fpp.underlying_factor);
        return fpp.volatility;
    }

    /**
     * This method implements the model code.
     * Returns theoretical price of option with specified properties.
     *
     * @param fpp         financial pricing parameters
     * @param greeks      sensibility measures
     *
     * @return the calculated price of the option
     */
    protected abstract double makePricing(PricingParameters fpp, GreekSet greeks);

    /**
     * Return verbose GUI name of this pricing model.
     *
     * @return verbose GUI name of this pricing model.
     */
    public abstract String getGUIName();

    // ========== protected instance "final" methods ==========

    protected static final double DIFNM = 1.0 / Math.sqrt (2. * Math.PI);

    /**
     * Never negative. Example: a put with strike 50 on underlying 45 gives 5; a call on the same
     * gives 0.
     */
    protected static double intrinsic(double underlying_price, boolean is_put, double strike) {
        double result = is_put ? strike - underlying_price : underlying_price - strike;
        return result > 0 ? result : 0;
    }
}
