/*
 * Extends the dividend inputs with interest rate, volatility, underlying root price and days to
 * expiration. fitInRange clamps these in place into ranges the models can use, and
 * getEffectiveYield folds discrete dividends due before expiration into an annual yield relative
 * to the root price. The copy constructor goes through DividendsParameters' copy constructor, so
 * the dividend arrays are cloned there.
 */
package com.fenvetro.tos.math;

/**
 * Input parameters for a model.
 * Parameters are modifiable (not final).
 * Parameters default values are zeros (there's no NULLs).
 * Parameters should be all validated before passing to models (or fitInRange should be called).
 * Parameters can be cloned using Cloneable interface.
 */
public class StockParameters extends DividendsParameters {
	
    // ------------------------- received fields -------------------------
    
    double interest_rate;

    double volatility;

    double root_price;

    double days_to_expiration;

    // ------------------------- constructors -------------------------
    
    public StockParameters() {
    }
    
    public StockParameters(StockParameters others) {
        super(others);
        this.interest_rate = others.interest_rate;
        this.volatility = others.volatility;
        this.root_price = others.root_price;
        this.days_to_expiration = others.days_to_expiration;
    }

    public StockParameters(double yield, double[] dividends, double[] days_to_dividends, int frequency,
        double interest_rate, double volatility, double root_price, double days_to_expiration) {
        super(yield, dividends, days_to_dividends, frequency);
        this.interest_rate = interest_rate;
        this.volatility = volatility;
        this.root_price = root_price;
        this.days_to_expiration = days_to_expiration;
    }

    // ------------------------- methods -------------------------

    public double getInterestRate() {
        return interest_rate;
    }

    public void setInterestRate(double interest_rate) {
        this.interest_rate = interest_rate;
    }

    public double getVolatility() {
        return volatility;
    }

    public void setVolatility(double volatility) {
        this.volatility = volatility;
    }

    public double getRootPrice() {
        return root_price;
    }

    public void setRootPrice(double root_price) {
        this.root_price = root_price;
    }

    public double getDaysToExpiration() {
        return days_to_expiration;
    }

    public void setDaysToExpiration(double days_to_expiration) {
        this.days_to_expiration = days_to_expiration;
    }

    /**
     * Negated comparisons make NaN fail each test and be replaced: NaN volatility becomes 0, and a
     * NaN, non-positive or infinite root price becomes 1e-05. Interest rate and yield are capped
     * only from above, so negative values pass through, and NaN in either maps to 0 before the
     * cap; dividends and days are not touched.
     */
    public void fitInRange() {
        if (Double.isNaN(interest_rate))
            interest_rate = 0.0;
        if (!(interest_rate <= 1000.0))
            interest_rate = 1000.0;
        if (Double.isNaN(yield))
            yield = 0.0;
        if (!(yield <= 1000.0))
            yield = 1000.0;
        if (!(volatility >= 0.0))
            volatility = 0.0;
        if (!(volatility <= 1000.0))
            volatility = 1000.0;
        if (!(root_price > 0) || Double.isInfinite(root_price))
            root_price = 1e-05;
    }

    // yield including dividends paid before expiration, annualized relative to the root price
    public double getEffectiveYield() {
        // Only indices present in both arrays are used.
        int n = Math.min(dividends.length, days_to_dividends.length);
        // Without dividends, a positive price and a positive horizon, the plain yield is returned,
        // which also keeps the division below from using zero.
        if (n == 0 || TosMath.compare(root_price, 0) <= 0 || TosMath.compare(days_to_expiration, 0) <= 0)
            return yield;
        
        double divsum = 0;
        // The loop stops at the first dividend on or after expiration, so it relies on ascending
        // days; dividends with non-positive days are skipped as already paid.
        for (int i = 0; i < n && TosMath.compare(days_to_dividends[i], days_to_expiration) < 0; i++)
            if (TosMath.compare(days_to_dividends[i], 0) > 0) {
                divsum += dividends[i];
            }
        // With a frequency set, further payments equal to the last listed dividend are assumed to
        // follow it until expiration.
        if (frequency > 0) {
            double day = days_to_dividends[n - 1];
            double div = dividends[n - 1];
            if (TosMath.compare(day, days_to_expiration) < 0) {
                // Counts whole periods between the last dividend and expiration, and the small
                // epsilon keeps an exact multiple from rounding down. Example: frequency 4, last
                // dividend at day 10, expiration at day 375.2422 gives floor(365.2422 * 4 /
                // 365.2422) = 4 more payments.
                divsum += div * Math.floor((days_to_expiration - day) * frequency /
                    StockModelUtil.DAYS_IN_YEAR + 5e-09);
            }
        }
        // Annualizes the dividend sum over the horizon and divides by price: dividends of 2.0 over
        // 182.6211 days at price 100 add 2.0 / 182.6211 * 365.2422 / 100 = 0.04 to the yield.
        return yield + divsum / days_to_expiration * StockModelUtil.DAYS_IN_YEAR / root_price;
    }
	
	@Override
	public String toString() {
		return "StockParams(interest_rate: " + interest_rate + "; yield: " + yield + "; volatility: " + volatility + "; root_price: " + root_price + "; days_to_expiration: " + days_to_expiration+")";
	}

}
