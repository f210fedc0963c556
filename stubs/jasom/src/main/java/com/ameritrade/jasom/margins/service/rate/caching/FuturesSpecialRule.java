// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * A rate applied to SPAN requirements of an account (intraday or IRA futures margin) and the
 * least liquidation value it needs. Unset values are NaN.
 */
public class FuturesSpecialRule {
    public enum FuturesSpecialRuleType {
        REGULAR, REGULAR_OPTION, INTRADAY, IRA, IRA_OPTION
    }

    private FuturesSpecialRuleType futuresType;
    private SpecialRule.SpecialRuleType type;
    private double rate = Double.NaN;
    private double minLiquidation = Double.NaN;

    public FuturesSpecialRuleType getFuturesType() { return futuresType; }
    public void setFuturesType(FuturesSpecialRuleType futuresType) { this.futuresType = futuresType; }
    public SpecialRule.SpecialRuleType getType() { return type; }
    public void setType(SpecialRule.SpecialRuleType type) { this.type = type; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
    public double getMinLiquidation() { return minLiquidation; }
    public void setMinLiquidation(double minLiquidation) { this.minLiquidation = minLiquidation; }
}
