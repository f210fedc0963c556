// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Maintenance rates for concentrated positions: a position above a percentage of the account's
 * equity takes the matching rate. Unset values are NaN.
 */
public class ConcentrationDefaults {
    private double lwrPercentage = Double.NaN;
    private double midPercentage = Double.NaN;
    private double uprPercentage = Double.NaN;
    private double lwrRate = Double.NaN;
    private double midRate = Double.NaN;
    private double uprRate = Double.NaN;

    public double getLwrPercentage() { return lwrPercentage; }
    public void setLwrPercentage(double v) { lwrPercentage = v; }
    public double getMidPercentage() { return midPercentage; }
    public void setMidPercentage(double v) { midPercentage = v; }
    public double getUprPercentage() { return uprPercentage; }
    public void setUprPercentage(double v) { uprPercentage = v; }
    public double getLwrRate() { return lwrRate; }
    public void setLwrRate(double v) { lwrRate = v; }
    public double getMidRate() { return midRate; }
    public void setMidRate(double v) { midRate = v; }
    public double getUprRate() { return uprRate; }
    public void setUprRate(double v) { uprRate = v; }

    /**
     * @return the maintenance rate for a position worth the given fraction of equity, NaN if no
     * threshold is passed.
     */
    public double getRate(double fractionOfEquity) {
        if (!Double.isNaN(uprPercentage) && fractionOfEquity > uprPercentage)
            return uprRate;
        if (!Double.isNaN(midPercentage) && fractionOfEquity > midPercentage)
            return midRate;
        if (!Double.isNaN(lwrPercentage) && fractionOfEquity > lwrPercentage)
            return lwrRate;
        return Double.NaN;
    }
}
