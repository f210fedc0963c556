// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.rate.caching.FuturesRule;
import com.ameritrade.jasom.margins.service.spanmargin.SpreadChargeParameters;

import java.io.Serializable;

/**
 * SPAN parameters of a futures product: the combined commodity it belongs to, its scan ranges and
 * charges.
 */
public class SPANRequirement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String combinedCommodity;
    private String commodityGroup;
    private double priceRange;
    private FuturesRule.QuotationMethod priceRangeQuotationMethod = FuturesRule.QuotationMethod.Value;
    private double volatilityRange;
    private FuturesRule.QuotationMethod volatilityRangeQuotationMethod = FuturesRule.QuotationMethod.Percentage;
    private double extremeMoveMultiplier = 3;
    private double extremeMoveCoveredFraction = 0.35;
    private double shortOptionMinimum;
    private double deltaScalingFactor = 1;
    private Double extremeMoveOffset;
    private Double priceOffset;
    private Double volatilityOffset;
    private SpreadChargeParameters intraCommoditySpreadCharge;
    private SpreadChargeParameters deliveryCharge;
    private Double interCommoditySpreadCredit;

    public String getCombinedCommodity() { return combinedCommodity; }
    public void setCombinedCommodity(String v) { combinedCommodity = v; }
    public String getCommodityGroup() { return commodityGroup; }
    public void setCommodityGroup(String v) { commodityGroup = v; }
    public double getPriceRange() { return priceRange; }
    public void setPriceRange(double v) { priceRange = v; }
    public FuturesRule.QuotationMethod getPriceRangeQuotationMethod() { return priceRangeQuotationMethod; }
    public void setPriceRangeQuotationMethod(FuturesRule.QuotationMethod v) { priceRangeQuotationMethod = v; }
    public double getVolatilityRange() { return volatilityRange; }
    public void setVolatilityRange(double v) { volatilityRange = v; }
    public FuturesRule.QuotationMethod getVolatilityRangeQuotationMethod() { return volatilityRangeQuotationMethod; }
    public void setVolatilityRangeQuotationMethod(FuturesRule.QuotationMethod v) { volatilityRangeQuotationMethod = v; }
    public double getExtremeMoveMultiplier() { return extremeMoveMultiplier; }
    public void setExtremeMoveMultiplier(double v) { extremeMoveMultiplier = v; }
    public double getExtremeMoveCoveredFraction() { return extremeMoveCoveredFraction; }
    public void setExtremeMoveCoveredFraction(double v) { extremeMoveCoveredFraction = v; }
    public double getShortOptionMinimum() { return shortOptionMinimum; }
    public void setShortOptionMinimum(double v) { shortOptionMinimum = v; }
    public double getDeltaScalingFactor() { return deltaScalingFactor; }
    public void setDeltaScalingFactor(double v) { deltaScalingFactor = v; }
    public Double getExtremeMoveOffset() { return extremeMoveOffset; }
    public void setExtremeMoveOffset(Double v) { extremeMoveOffset = v; }
    public Double getPriceOffset() { return priceOffset; }
    public void setPriceOffset(Double v) { priceOffset = v; }
    public Double getVolatilityOffset() { return volatilityOffset; }
    public void setVolatilityOffset(Double v) { volatilityOffset = v; }
    public SpreadChargeParameters getIntraCommoditySpreadCharge() { return intraCommoditySpreadCharge; }
    public void setIntraCommoditySpreadCharge(SpreadChargeParameters v) { intraCommoditySpreadCharge = v; }
    public SpreadChargeParameters getDeliveryCharge() { return deliveryCharge; }
    public void setDeliveryCharge(SpreadChargeParameters v) { deliveryCharge = v; }
    public Double getInterCommoditySpreadCredit() { return interCommoditySpreadCredit; }
    public void setInterCommoditySpreadCredit(Double v) { interCommoditySpreadCredit = v; }
}
