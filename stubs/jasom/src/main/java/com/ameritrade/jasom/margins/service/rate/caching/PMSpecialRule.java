// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Portfolio margin adjustments set for an account or security: exclusion, add-ons, volatility
 * smile shifts and own price moves. Unset values are NaN.
 */
public class PMSpecialRule {
    public enum PMSpecialRuleType {
        PRODUCT_GROUP, INDEX, SECURITY, STOCK, ACCOUNT
    }

    private PMSpecialRuleType pmType;
    private SpecialRule.SpecialRuleType type;
    private boolean excluded;
    private double addOnPerUnit = Double.NaN;
    private double addOnReqPerc = Double.NaN;
    private double smileBaseAdj = Double.NaN;
    private double smile1Adj = Double.NaN;
    private double smile2Adj = Double.NaN;
    private double[] priceMoves = new double[0];
    private double offSet = Double.NaN;

    public PMSpecialRuleType getPMType() { return pmType; }
    public void setPMType(PMSpecialRuleType pmType) { this.pmType = pmType; }
    public SpecialRule.SpecialRuleType getType() { return type; }
    public void setType(SpecialRule.SpecialRuleType type) { this.type = type; }
    public boolean isExcluded() { return excluded; }
    public void setExcluded(boolean excluded) { this.excluded = excluded; }
    public double getAddOnPerUnit() { return addOnPerUnit; }
    public void setAddOnPerUnit(double v) { addOnPerUnit = v; }
    public double getAddOnReqPerc() { return addOnReqPerc; }
    public void setAddOnReqPerc(double v) { addOnReqPerc = v; }
    public double getSmileBaseAdj() { return smileBaseAdj; }
    public void setSmileBaseAdj(double v) { smileBaseAdj = v; }
    public double getSmile1Adj() { return smile1Adj; }
    public void setSmile1Adj(double v) { smile1Adj = v; }
    public double getSmile2Adj() { return smile2Adj; }
    public void setSmile2Adj(double v) { smile2Adj = v; }
    public double[] getPriceMoves() { return priceMoves; }
    public void setPriceMoves(double[] priceMoves) { this.priceMoves = priceMoves == null ? new double[0] : priceMoves; }
    public double getOffSet() { return offSet; }
    public void setOffSet(double offSet) { this.offSet = offSet; }
}
