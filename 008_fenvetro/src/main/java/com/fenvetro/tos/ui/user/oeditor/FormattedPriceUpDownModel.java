/*
 * Price spinner model that steps up or down by one increment through
 * PriceIncrements.incrementPrice. The short constructor uses the default increments, a range of
 * plus or minus one billion, and the PRICE format.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.dxfeed.glossary.PriceIncrements;

public class FormattedPriceUpDownModel extends AbstractFormattedUpDownModel {
    private static final PriceIncrements DEFAULT_EXTENT = PriceIncrements.valueOf(0.05, 10000, 1);
    private static final int DEFAULT_MINIMUM = -1000000000;
    private static final int DEFAULT_MAXIMUM = 1000000000;
    protected PriceIncrements extent;

    public FormattedPriceUpDownModel(double initial) {
        this(DEFAULT_EXTENT, DEFAULT_MINIMUM, DEFAULT_MAXIMUM, initial, DoubleFormat.PRICE);
    }

    public FormattedPriceUpDownModel(Object extent, double minimum, double maximum, double initial, DoubleFormat format) {
        super(minimum, maximum, initial, format);
        setExtent(extent);
    }

    @Override
    public Object getNextValue() {
        // NaN, or a value at the maximum or above it, is returned unchanged. The stepped result is
        // returned unclamped, and setValue clamps it when it is applied.
        return Double.isNaN(value) || value >= maximum ? value : extent.incrementPrice(value, 1);
    }

    @Override
    public Object getPreviousValue() {
        return Double.isNaN(value) || value <= minimum ? value : extent.incrementPrice(value, -1);
    }

    @Override
    public void setExtent(Object extent) {
        // A Number becomes a single fixed increment. Any other object is cast, so a
        // non-PriceIncrements throws ClassCastException.
        if (extent instanceof Number) {
            this.extent = PriceIncrements.valueOf(((Number) extent).doubleValue());
        } else {
            this.extent = (PriceIncrements) extent;
        }
    }

    @Override
    public PriceIncrements getExtent() {
        return extent;
    }
}
