// Stand-in for the chart engine (com.fenvetro.toschart): one curve of the product depth chart: the
// prices of a future's contracts on one day.
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Color;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A new curve is blue, shows the last prices of today (date -1) for every listed month, has no
 * smoothing and is not hidden.
 */
public class ProductCurve {
    private Color color = Color.BLUE;
    private String symbol;
    private CandlePrice priceType = CandlePrice.LAST;
    private long date = -1L;
    private List<Long> allowedListedMonths;
    private final Map<ApproximationType, Approximator> approximators = new EnumMap<>(ApproximationType.class);
    private boolean hidden;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * The future's root symbol; null while none is chosen.
     */
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    public void setPriceType(CandlePrice priceType) {
        this.priceType = priceType;
    }

    /**
     * The day shown, in milliseconds; negative for today.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isTodayCurve() {
        return date < 0;
    }

    /**
     * The listed months shown; null for all.
     */
    public List<Long> getAllowedListedMonths() {
        return allowedListedMonths;
    }

    public void setAllowedListedMonths(List<Long> allowedListedMonths) {
        this.allowedListedMonths = allowedListedMonths;
    }

    /**
     * The smoothing of the type; null if the curve has none.
     */
    public Approximator getApproximator(ApproximationType type) {
        return approximators.get(type);
    }

    /**
     * Sets the smoothing of the approximator's type, in place of any before.
     */
    public void setApproximator(Approximator approximator) {
        approximators.put(approximator.getType(), approximator);
    }

    public void removeApproximator(ApproximationType type) {
        approximators.remove(type);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
