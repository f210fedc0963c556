// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

/**
 * Portfolio margin parameters of an underlying: its groups, the price moves of the risk scenarios
 * (fractions of the price), the minimum per contract and the offset of its product group.
 */
public class PMRule {
    private String underlyingSymbol;
    private String productGroup;
    private String classGroup;
    private double minimumValue;
    private double[] priceMoves = new double[0];
    private double offset = 1;

    public String getUnderlyingSymbol() { return underlyingSymbol; }
    public void setUnderlyingSymbol(String underlyingSymbol) { this.underlyingSymbol = underlyingSymbol; }
    public String getProductGroup() { return productGroup; }
    public void setProductGroup(String productGroup) { this.productGroup = productGroup; }
    public String getClassGroup() { return classGroup; }
    public void setClassGroup(String classGroup) { this.classGroup = classGroup; }
    public double getMinimumValue() { return minimumValue; }
    public void setMinimumValue(double minimumValue) { this.minimumValue = minimumValue; }
    public double[] getPriceMoves() { return priceMoves; }
    public void setPriceMoves(double[] priceMoves) { this.priceMoves = priceMoves == null ? new double[0] : priceMoves; }
    public double getOffset() { return offset; }
    public void setOffset(double offset) { this.offset = offset; }
}
