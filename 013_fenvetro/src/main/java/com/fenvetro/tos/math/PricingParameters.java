package com.fenvetro.tos.math;

import com.fenvetro.qd.util.Decimal;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.util.Timing;

/**
 * Input parameters for a model.
 * Parameters are modifiable (not final).
 * Parameters default values are zeros (there's no NULLs).
 * Parameters should be all validated before passing to models (or fitInRange should be called).
 * Parameters can be cloned using Cloneable interface.
 */
public class PricingParameters extends StockParameters {

    // ------------------------- received fields -------------------------

    double underlying_factor;

    boolean is_european;

    boolean is_put;

    double strike;

    /**
     * Helper to calculate days to expiry. Expiry time is converted to CST.
     * @param expiration expiration time in millis
     */
    public static int daysToExpiration(long expiration) {
        // Depends on the wall clock, so the result drops by one when a CST midnight passes.
        return daysToExpiration(expiration, System.currentTimeMillis());
    }

    /**
     * Helper to calculate days to expiry. Expiry time is converted to CST,
     * so it don't matter what timezone expiration time is in.
     * @param expiration expiration time in millis
     * @param time time to calculate relative to (right now)
     */
    public static int daysToExpiration(long expiration, long time) {
        // Counts CST calendar-day boundaries, not elapsed 24-hour spans: 23:00 to 01:00 the next
        // day is 1. Negative when expiration precedes time.
        return Timing.CST.getByTime(expiration).day_id - Timing.CST.getByTime(time).day_id;
    }

    // --- volatility accuracy ---

    private double vol_accuracy = OptionsModelConstants.VOLATILITY_ACCURACY;
    
    // ------------------------- constructors -------------------------
    
    public PricingParameters() {
    }

    public PricingParameters(double interest_rate, double yield, double volatility, double root_price,
        double underlying_factor, boolean is_european, boolean is_put, double days_to_expiration, double strike) {
        // Built with no dividends and frequency 0, so getEffectiveYield returns the plain yield.
        super(yield, EMPTY_DOUBLES, EMPTY_DOUBLES, 0, interest_rate, volatility, root_price, days_to_expiration);
        this.underlying_factor = underlying_factor;
        this.is_european = is_european;
        this.is_put = is_put;
        this.strike = strike;
    }

    /**
     * vol_accuracy is not copied; the new object starts at the default accuracy.
     */
    public PricingParameters(PricingParameters source) {
        super(source);
        this.underlying_factor = source.underlying_factor;
        this.is_european = source.is_european;
        this.is_put = source.is_put;
        this.strike = source.strike;
    }
    
    // ------------------------- methods -------------------------

    public double getUnderlyingFactor() {
        return underlying_factor;
    }

    public void setUnderlyingFactor(double underlying_factor) {
        this.underlying_factor = underlying_factor;
    }

    public boolean isEuropean() {
        return is_european;
    }

    public void setEuropean(boolean is_european) {
        this.is_european = is_european;
    }

    public boolean isPut() {
        return is_put;
    }

    public void setPut(boolean is_put) {
        this.is_put = is_put;
    }

    public double getStrike() {
        return strike;
    }

    public void setStrike(double strike) {
        this.strike = strike;
    }

    public double getVolAccuracy() {
        return vol_accuracy;
    }

    public void setVolAccuracy(double vol_accuracy) {
        this.vol_accuracy = vol_accuracy;
    }

    /**
     * Hashes only fields that equals also compares; interest_rate, underlying_factor, is_european
     * and dividends are left out. Yield 0.0123 contributes (int) 123.
     */
    public int hashCode() {
        return ((int) (yield * 10000)) ^ ((int) (volatility * 10000)) ^ Decimal.compose(root_price)
            ^ (is_put ? 1 : 0) ^ Double.hashCode(days_to_expiration) ^ Decimal.compose(strike);
    }

    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof PricingParameters))
            return false;
        PricingParameters other = (PricingParameters) o;
        // Compares doubles with ==, so a NaN field makes two distinct objects unequal. Dividends,
        // frequency and vol_accuracy are not compared.
        return yield == other.yield && volatility == other.volatility && root_price == other.root_price
            && is_put == other.is_put && days_to_expiration == other.days_to_expiration && strike == other.strike
            && interest_rate == other.interest_rate && underlying_factor == other.underlying_factor
            && is_european == other.is_european;
    }

    public String toString() {
        return "[I: " + interest_rate + ", Y: " + yield + ", V: " + volatility + ", R: "
            + DoubleFormat.PRICE.format(root_price) + ", UF: " + underlying_factor
            + (is_european ? ", Euro" : ", Amer") + (is_put ? " PUT" : " CALL") + ", days: " + days_to_expiration
            + ", S: " + DoubleFormat.STRIKE.format(strike) + "]";
        }

}
