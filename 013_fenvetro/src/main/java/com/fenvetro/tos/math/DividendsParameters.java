/*
 * Holds dividend inputs for pricing: a yield, paired arrays of dividend amounts and days until
 * each payment, and a payments-per-year frequency. The copy constructor and clone() give each
 * instance its own non-empty arrays, while getters and setters pass array references through
 * without copying. StockParameters builds on these fields to compute an effective yield.
 */
package com.fenvetro.tos.math;

/**
 * Input parameters for a model.
 * Parameters are modifiable (not final).
 * Parameters default values are zeros (there's no NULLs).
 * Parameters should be all validated before passing to models (or fitInRange should be called).
 * Parameters can be cloned using Cloneable interface.
 */
public class DividendsParameters implements Cloneable {

    // ------------------------- constants -------------------------

	public static final int DIVIDENDS_NONE = 0;
	public static final int DIVIDENDS_ANNUAL = 1;
	public static final int DIVIDENDS_SEMIANNUAL = 2;
	/**
	 * Frequency counts payments per year; StockParameters uses it to extrapolate further payments
	 * past the last listed dividend.
	 */
	public static final int DIVIDENDS_QUARTERLY = 4;
	
    /**
     * Shared zero-length array; since nothing can be stored in it, every instance may reference
     * the same one.
     */
    protected static final double[] EMPTY_DOUBLES = new double[0];
	
    // ------------------------- received fields -------------------------

    double yield;

    double[] dividends;

    /**
     * Day offsets matched to dividends by index; StockParameters reads only up to the shorter of
     * the two arrays.
     */
    double[] days_to_dividends;

    int frequency;

    // ------------------------- constructors -------------------------

    public DividendsParameters() {
        this.dividends = EMPTY_DOUBLES;
        this.days_to_dividends = EMPTY_DOUBLES;
    }

    public DividendsParameters(double yield, double[] dividends, double[] days_to_dividends, int frequency) {
        this.yield = yield;
        this.dividends = dividends;
        this.days_to_dividends = days_to_dividends;
        this.frequency = frequency;
    }

    public DividendsParameters(DividendsParameters other) {
        this.yield = other.yield;
        this.frequency = other.frequency;
        // Empty arrays are replaced by the shared constant instead of being cloned, avoiding a new
        // allocation.
        this.dividends = other.dividends.length > 0 ? other.dividends.clone() : EMPTY_DOUBLES;
        this.days_to_dividends = other.days_to_dividends.length > 0 ? other.days_to_dividends.clone() : EMPTY_DOUBLES;
    }
    
    // ------------------------- methods -------------------------

    public double getYield() {
        return yield;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }

    public double[] getDividends() {
        return dividends;
    }

    public void setDividends(double[] dividends) {
        // Null is rejected so later length checks can read the array without a null guard.
        if (null == dividends)
            throw new NullPointerException();
        this.dividends = dividends;
    }

    public double[] getDaysToDividends() {
        return days_to_dividends;
    }

    public void setDaysToDividends(double[] days_to_dividends) {
        if (null == days_to_dividends)
            throw new NullPointerException();
        this.days_to_dividends = days_to_dividends;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public DividendsParameters clone() {
        try {
            // super.clone copies fields shallowly, so the arrays are replaced below to keep the
            // clone from sharing them with this instance.
            DividendsParameters o = (DividendsParameters) super.clone();
            o.dividends = dividends.length > 0 ? dividends.clone() : EMPTY_DOUBLES;
            o.days_to_dividends = days_to_dividends.length > 0 ? days_to_dividends.clone() : EMPTY_DOUBLES;
            return o;
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable; it is wrapped as an error
            // rather than declared.
            throw new InternalError(e);
        }
    }

}
