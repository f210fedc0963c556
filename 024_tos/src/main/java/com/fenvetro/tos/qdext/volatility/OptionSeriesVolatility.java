package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.tos.data.SettlementType;

import java.io.Serializable;

/**
 * Volatility parameters of one option series: SVI smile (base, k1, k2), moneyness limits and SABR
 * parameters. All fields are final except the transient curve cache.
 */
public class OptionSeriesVolatility implements Serializable {

    /**
     * Changing this breaks Java deserialization of existing streams of this class.
     * VolatilityContainer does not rely on it, because it writes series in its own byte format.
     */
    private static final long serialVersionUID = 34523651735745345L;

    private final String underlying_symbol;
    private final int expiration_day_id;

    private final SettlementType settlementType;
    private final double spc;
    private final double dv;
    private final String additional_underlyings;

    private final double implied_volatility;
    private final double implied_yield;
    private final double smile_base;
    private final double smile_k1;
    private final double smile_k2;
    private final double smile_low_limit;
    private final double smile_high_limit;

    private final double alpha;
    private final double beta;
    private final double rho;
    private final double mu;
    private final double sigma;

    // Intermediate cache, not serialized
    private transient volatile Object curveCache;

    /**
     * Creates an instance of {@link OptionSeriesVolatility} with specified {@code underlying_symbol},
     * {@code expiration_day_id}, {@code dv}, {@code spc}, {@code additional_underlyings},
     * {@code implied_volatility}, {@code implied_yield}, {@code smile_base}, {@code smile_k1} and {@code smile_k2}.
     * <p><strong>Note:</strong> {@code settlementType} will be {@link SettlementType#AM},
     * {@code smile_low_limit} and {@code smile_high_limit} will both be {@code 0},
     * and SABR-model specific parameters (alpha, beta, rho, mu, sigma) will be {@link Double#NaN}.
     *
     * @param underlying_symbol
     * @param expiration_day_id
     * @param spc
     * @param dv
     * @param additional_underlyings
     * @param implied_volatility
     * @param implied_yield
     * @param smile_base
     * @param smile_k1
     * @param smile_k2
     *
     * @deprecated Use a constructor with limits explicitly specified.
     */
    @Deprecated
    public OptionSeriesVolatility(
        String underlying_symbol,
        int expiration_day_id,
        double spc,
        double dv,
        String additional_underlyings,
        double implied_volatility,
        double implied_yield,
        double smile_base,
        double smile_k1,
        double smile_k2)
    {
        // Limits default to 0 here; the next constructor then adds AM settlement and NaN SABR
        // parameters.
        this(underlying_symbol,
            expiration_day_id, spc, dv, additional_underlyings, implied_volatility,
            implied_yield, smile_base, smile_k1, smile_k2, 0, 0);
    }

    /**
     * Creates an instance of {@link OptionSeriesVolatility} with specified {@code underlying_symbol},
     * {@code expiration_day_id}, {@code dv}, {@code spc}, {@code additional_underlyings},
     * {@code implied_volatility}, {@code implied_yield}, {@code smile_base}, {@code smile_k1} and {@code smile_k2},
     * {@code smile_low_limit} and {@code smile_high_limit}.
     * <p><strong>Note:</strong> {@code settlementType} will be {@link SettlementType#AM},
     * and SABR-model specific parameters (alpha, beta, rho, mu, sigma) will be {@link Double#NaN}.
     *
     * @param underlying_symbol
     * @param expiration_day_id
     * @param spc
     * @param dv
     * @param additional_underlyings
     * @param implied_volatility
     * @param implied_yield
     * @param smile_base
     * @param smile_k1
     * @param smile_k2
     * @param smile_low_limit
     * @param smile_high_limit
     *
     * @deprecated Use a constructor with SABR-specific parameters specified.
     */
    @Deprecated
    public OptionSeriesVolatility(
        String underlying_symbol,
        int expiration_day_id,
        double spc,
        double dv,
        String additional_underlyings,
        double implied_volatility,
        double implied_yield,
        double smile_base,
        double smile_k1,
        double smile_k2,
        double smile_low_limit,
        double smile_high_limit)
    {
        // Parameters are spc then dv. Both are doubles, so swapping them compiles silently.
        this(underlying_symbol,
            expiration_day_id, SettlementType.AM, spc, dv, additional_underlyings, implied_volatility,
            implied_yield, smile_base, smile_k1, smile_k2, smile_low_limit, smile_high_limit, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * Creates an instance of {@link OptionSeriesVolatility} from the specified set of parameters.
     * @param underlying_symbol
     * @param expiration_day_id
     * @param settlementType
     * @param spc
     * @param dv
     * @param additional_underlyings
     * @param implied_volatility
     * @param implied_yield
     * @param smile_base
     * @param smile_k1
     * @param smile_k2
     * @param smile_low_limit
     * @param smile_high_limit
     * @param alpha
     * @param beta
     * @param rho
     * @param mu
     * @param sigma
     */
    public OptionSeriesVolatility(
        String underlying_symbol,
        int expiration_day_id,
        SettlementType settlementType,
        double spc,
        double dv,
        String additional_underlyings,
        double implied_volatility,
        double implied_yield,
        double smile_base,
        double smile_k1,
        double smile_k2,
        double smile_low_limit,
        double smile_high_limit,
        double alpha,
        double beta,
        double rho,
        double mu,
        double sigma)
    {
        // Values are stored unchecked. settlementType must be non-null for
        // VolatilityContainer.toByteArray, which calls getCode() on it.
        this.underlying_symbol = underlying_symbol;
        this.expiration_day_id = expiration_day_id;

        this.settlementType = settlementType;
        this.spc = spc;
        this.dv = dv;
        this.additional_underlyings = additional_underlyings;

        this.implied_volatility = implied_volatility;
        this.implied_yield = implied_yield;
        this.smile_base = smile_base;
        this.smile_k1 = smile_k1;
        this.smile_k2 = smile_k2;
        this.smile_low_limit = smile_low_limit;
        this.smile_high_limit = smile_high_limit;

        this.alpha = alpha;
        this.beta = beta;
        this.rho = rho;
        this.mu = mu;
        this.sigma = sigma;
    }

    /**
     * Volatile, so a value set by one thread is seen by others. It is transient and absent from
     * the container byte format, so it is null after any decode.
     */
    public Object getCurveCache() {
        return curveCache;
    }

    public void setCurveCache(Object curveCache) {
        this.curveCache = curveCache;
    }

    public String getUnderlyingSymbol() {
        return underlying_symbol;
    }

    public int getExpirationDayId() {
        return expiration_day_id;
    }

    /**
     * Returns settlement type of the option series.
     * @return settlement type of the option series
     */
    public SettlementType getSettlementType() {
        return settlementType;
    }

    public double getSPC() {
        return spc;
    }

    public double getDV() {
        return dv;
    }

    public String getAdditionalUnderlyings() {
        return additional_underlyings;
    }

    public double getImpliedVolatility() {
        return implied_volatility;
    }

    /**
     * Only the implied volatility, e.g. "0.25"; VolatilityContainer.toString prints its list
     * through this.
     */
    public String toString() { // Just the volatility itself
        return String.valueOf(implied_volatility);
    }

    public double getImpliedYield() {
        return implied_yield;
    }

    /**
     * Returns a minimal moneyness for this option series.
     * @return a minimal moneyness for this option series
     */
    public double getSmileLowLimit() {
        return getSmile_low_limit();
    }

    /**
     * Returns a maximal moneyness for this option series.
     * @return a maximal moneyness for this option series
     */
    public double getSmileHighLimit() {
        return getSmile_high_limit();
    }

    /**
     * Returns the 'base' parameter for SVI model.
     * @return the 'base' parameter for SVI model
     */
    public double getSmileBase() {
        return getSmile_base();
    }

    /**
     * Returns the 'k1' parameter for SVI model.
     * @return the 'k1' parameter for SVI model
     */
    public double getSmileK1() {
        return getSmile_k1();
    }

    /**
     * Returns the 'k2' parameter for SVI model.
     * @return the 'k2' parameter for SVI model
     */
    public double getSmileK2() {
        return getSmile_k2();
    }

    /**
     * Returns the 'alpha' SABR model parameter.
     * @return the 'alpha' SABR model parameter
     */
    public double getAlpha() {
        return alpha;
    }

    /**
     * Returns the 'beta' SABR model parameter.
     * @return the 'beta' SABR model parameter
     */
    public double getBeta() {
        return beta;
    }

    /**
     * Returns the 'rho' SABR model parameter.
     * @return the 'rho' SABR model parameter
     */
    public double getRho() {
        return rho;
    }

    /**
     * Returns the 'mu' SABR model parameter.
     * @return the 'mu' SABR model parameter
     */
    public double getMu() {
        return mu;
    }

    /**
     * Returns the 'sigma' SABR model parameter.
     * @return the 'sigma' SABR model parameter
     */
    public double getSigma() {
        return sigma;
    }

    /**
     * Log-moneyness: strike 110 with forward 100 gives ln(1.1) ≈ 0.0953, and strike equal to
     * forward gives 0. A zero forward gives Infinity; a zero strike gives -Infinity.
     */
    public static double getDelta(double strike, double forward_index) {
        return Math.log(strike / forward_index);
    }

    /**
     * Squares the smile value: 0.2 gives 0.04.
     */
    public static double getVolatility(double smile_value) {
        return smile_value * smile_value;
    }

    /**
     * Inverse of getVolatility for non-negative input: 0.04 gives 0.2. Negative input gives NaN.
     */
    public static double getSmileValue(double volatility) {
        return Math.sqrt(volatility);
    }


    /**
     * The underscore getters read the same fields that the camel-case getters delegate to.
     */
    public double getSmile_low_limit() {
        return smile_low_limit;
    }

    public double getSmile_high_limit() {
        return smile_high_limit;
    }

    public double getSmile_k1() {
        return smile_k1;
    }

    public double getSmile_base() {
        return smile_base;
    }

    public double getSmile_k2() {
        return smile_k2;
    }
}
