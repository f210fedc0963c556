package com.fenvetro.margining.kit.span.data;

import com.fenvetro.margining.kit.span.ScanRangeQuotationMethod;

import java.io.Serializable;

/**
 * One SPAN scan range: the move of price (or volatility) the risk scenarios span.
 */
public final class ScanRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double rawRange;
    private final ScanRangeQuotationMethod quotationMethod;

    /**
     * @param rawRange the range as quoted: an amount, or percent for {@link
     * ScanRangeQuotationMethod#PERCENTAGE}.
     */
    public ScanRange(double rawRange, ScanRangeQuotationMethod quotationMethod) {
        this.rawRange = rawRange;
        this.quotationMethod = quotationMethod;
    }

    public double getRawRange() {
        return rawRange;
    }

    public ScanRangeQuotationMethod getQuotationMethod() {
        return quotationMethod;
    }

    /**
     * @return the range as an amount at the given price: the raw range itself, or that percent of
     * the price.
     */
    public double getAdjustedRange(double price) {
        return quotationMethod == ScanRangeQuotationMethod.PERCENTAGE ? rawRange / 100 * price : rawRange;
    }

    @Override
    public String toString() {
        return quotationMethod == ScanRangeQuotationMethod.PERCENTAGE ? rawRange + "%" : String.valueOf(rawRange);
    }
}
