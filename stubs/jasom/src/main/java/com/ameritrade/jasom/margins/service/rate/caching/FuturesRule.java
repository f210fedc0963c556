// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

import com.ameritrade.jasom.margins.service.domain.SPANRequirement;

/**
 * SPAN parameters of a futures product, for the contracts on one underlying.
 */
public class FuturesRule extends SPANRequirement {
    private static final long serialVersionUID = 1L;

    /**
     * How a scan range is quoted: an amount of price, or a percentage of it.
     */
    public enum QuotationMethod {
        Value, Percentage
    }

    private String underlyingSymbol;

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    /**
     * @return the price scan range as an amount at the price.
     */
    public double getPriceScanRange(double price) {
        return getPriceRangeQuotationMethod() == QuotationMethod.Percentage ? getPriceRange() / 100 * price : getPriceRange();
    }

    /**
     * @return the volatility scan range as a fraction of volatility at the volatility.
     */
    public double getVolatilityScanRange(double volatility) {
        return getVolatilityRangeQuotationMethod() == QuotationMethod.Percentage ? getVolatilityRange() / 100 * volatility : getVolatilityRange();
    }
}
