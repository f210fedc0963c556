// Stand-in for the chart engine (com.fenvetro.toschart): what one product curve subscribes to.
package com.fenvetro.toschart.productcurve.subscription;

import com.dxfeed.event.candle.CandlePrice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The future's root symbol, the day (negative for today), the price taken and the listed months
 * shown (null for all). Keys with equal parts are equal.
 */
public final class ProductCurveSubscriptionKey {
    private final String symbol;
    private final long date;
    private final CandlePrice priceType;
    private final List<Long> allowedListedMonths;

    public ProductCurveSubscriptionKey(String symbol, long date, CandlePrice priceType,
            List<Long> allowedListedMonths) {
        this.symbol = symbol;
        this.date = date;
        this.priceType = priceType;
        this.allowedListedMonths = allowedListedMonths == null ? null
            : Collections.unmodifiableList(new ArrayList<>(allowedListedMonths));
    }

    public String getSymbol() {
        return symbol;
    }

    public long getDate() {
        return date;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    /**
     * The listed months shown; null for all.
     */
    public List<Long> getAllowedListedMonths() {
        return allowedListedMonths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductCurveSubscriptionKey)) {
            return false;
        }
        ProductCurveSubscriptionKey that = (ProductCurveSubscriptionKey) o;
        return date == that.date && Objects.equals(symbol, that.symbol) && priceType == that.priceType
            && Objects.equals(allowedListedMonths, that.allowedListedMonths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, date, priceType, allowedListedMonths);
    }
}
