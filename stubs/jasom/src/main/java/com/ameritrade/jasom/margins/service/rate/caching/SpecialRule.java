// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Maintenance rates set for an account, firm or security: a normal rate and the concentration
 * rates. Unset rates are NaN.
 */
public class SpecialRule {
    public enum SpecialRuleType {
        FIRM, ACCT, CUSIP, ACCT_CUSIP, FIRM_CUSIP, BRANCH_CUSIP, EPR_ACCT, EPR_ACCT_CUSIP, EPR_CUSIP
    }

    private SpecialRuleType type;
    private String cusip;
    private double rate = Double.NaN;
    private double lowerRate = Double.NaN;
    private double midRate = Double.NaN;
    private double upperRate = Double.NaN;
    private double startPoint = Double.NaN;
    private double endPoint = Double.NaN;
    private boolean currency;
    private boolean display;
    private Boolean ignoreConcentration;

    public SpecialRuleType getType() { return type; }
    public void setType(SpecialRuleType type) { this.type = type; }
    public String getCusip() { return cusip; }
    public void setCusip(String cusip) { this.cusip = cusip; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
    public double getLowerRate() { return lowerRate; }
    public void setLowerRate(double lowerRate) { this.lowerRate = lowerRate; }
    public double getMidRate() { return midRate; }
    public void setMidRate(double midRate) { this.midRate = midRate; }
    public double getUpperRate() { return upperRate; }
    public void setUpperRate(double upperRate) { this.upperRate = upperRate; }
    public double getStartPoint() { return startPoint; }
    public void setStartPoint(double startPoint) { this.startPoint = startPoint; }
    public double getEndPoint() { return endPoint; }
    public void setEndPoint(double endPoint) { this.endPoint = endPoint; }
    public boolean isCurrency() { return currency; }
    public void setCurrency(boolean currency) { this.currency = currency; }
    public boolean isDisplay() { return display; }
    public void setDisplay(boolean display) { this.display = display; }
    public Boolean isIgnoreConcentration() { return ignoreConcentration; }
    public void setIgnoreConcentration(Boolean ignoreConcentration) { this.ignoreConcentration = ignoreConcentration; }
}
