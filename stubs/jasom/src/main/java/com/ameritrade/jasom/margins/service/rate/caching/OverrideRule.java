// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Maintenance rates set for one security, overriding every other rule.
 */
public class OverrideRule {
    private String cusip;
    private double longRate = Double.NaN;
    private double shortRate = Double.NaN;

    public String getCusip() { return cusip; }
    public void setCusip(String cusip) { this.cusip = cusip; }
    public double getLongRate() { return longRate; }
    public void setLongRate(double longRate) { this.longRate = longRate; }
    public double getShortRate() { return shortRate; }
    public void setShortRate(double shortRate) { this.shortRate = shortRate; }
}
