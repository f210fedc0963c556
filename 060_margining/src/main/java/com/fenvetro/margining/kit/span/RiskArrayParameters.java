/*
 * Holds the SPAN risk array settings of one product: the price and volatility scan ranges, the
 * extreme move multiplier and covered fraction, the delta scaling factor and the tick size. All
 * fields are final. The two lookup methods pass a futures expiration to SpanRanges.getRange, which
 * returns the range listed for that expiration, or else the default range, or null if there is
 * neither.
 */
package com.fenvetro.margining.kit.span;

import com.fenvetro.margining.kit.span.data.ScanRange;

import java.io.Serializable;

/**
 * SPAN risk array parameters of one product: the scan ranges and how extreme moves and deltas are
 * scaled.
 */
public final class RiskArrayParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The product symbol acts as the key when SpanParameters indexes risk arrays by product, so
     * two instances with the same symbol collide and the later one wins.
     */
    private final String productSymbol;
    private final SpanRanges priceRanges;
    private final SpanRanges volatilityRanges;
    private final double extremeMoveMultiplier;
    private final double extremeMoveCoveredFraction;
    private final double deltaScalingFactor;
    private final double tickSize;

    public RiskArrayParameters(String productSymbol, SpanRanges priceRanges, SpanRanges volatilityRanges,
        double extremeMoveMultiplier, double extremeMoveCoveredFraction, double deltaScalingFactor, double tickSize)
    {
        // The arguments are stored without checks. A null priceRanges or volatilityRanges makes
        // the matching lookup method throw NullPointerException.
        this.productSymbol = productSymbol;
        this.priceRanges = priceRanges;
        this.volatilityRanges = volatilityRanges;
        this.extremeMoveMultiplier = extremeMoveMultiplier;
        this.extremeMoveCoveredFraction = extremeMoveCoveredFraction;
        this.deltaScalingFactor = deltaScalingFactor;
        this.tickSize = tickSize;
    }

    public String getProductSymbol() {
        return productSymbol;
    }

    public SpanRanges getPriceRanges() {
        return priceRanges;
    }

    public SpanRanges getVolatilityRanges() {
        return volatilityRanges;
    }

    /**
     * @return price scan range of the futures expiration.
     */
    public ScanRange getPriceRange(String futuresExpiration) {
        // A null or unlisted expiration falls back to the default price range. For example, with
        // the ranges "10;2024-03=12", "2024-03" gives 12 and "2024-06" gives 10.
        return priceRanges.getRange(futuresExpiration);
    }

    /**
     * @return volatility scan range of the futures expiration.
     */
    public ScanRange getVolatilityRange(String futuresExpiration) {
        // The volatility lookup uses the same fallback as the price lookup but reads a separate
        // SpanRanges, so the two can have different defaults and different expiration keys.
        return volatilityRanges.getRange(futuresExpiration);
    }

    public double getExtremeMoveMultiplier() {
        return extremeMoveMultiplier;
    }

    public double getExtremeMoveCoveredFraction() {
        return extremeMoveCoveredFraction;
    }

    public double getDeltaScalingFactor() {
        return deltaScalingFactor;
    }

    public double getTickSize() {
        return tickSize;
    }
}
