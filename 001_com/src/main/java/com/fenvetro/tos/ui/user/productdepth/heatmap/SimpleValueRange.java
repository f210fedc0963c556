/*
 * Holds a lower and an upper bound, each stored with the formatter used to display it. The shared
 * constant spans -0.08 to 0.08 and formats both ends with SPECIAL_PERCENT_FORMATTER.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

public class SimpleValueRange {

    protected FormattedValue minValue;
    protected FormattedValue maxValue;

    /**
     * Shared by every user, so nothing should change its bounds through the protected setters.
     */
    public static final SimpleValueRange HEATMAP_NODE_COLOR_RANGE = new SimpleValueRange(-0.08d, 0.08d, Formatters.SPECIAL_PERCENT_FORMATTER);

    public SimpleValueRange(double lowerBound, double upperBound, DoubleFormatter formatter) {
        this.setMinValue(new FormattedValue(lowerBound, formatter));
        this.setMaxValue(new FormattedValue(upperBound, formatter));
    }

    public FormattedValue getMinValue() {
        return minValue;
    }

    public FormattedValue getMaxValue() {
        return maxValue;
    }

    /**
     * The setters are protected, so only subclasses and classes in this package can replace a
     * bound after construction.
     */
    protected void setMinValue(FormattedValue minValue) {
        this.minValue = minValue;
    }

    protected void setMaxValue(FormattedValue maxValue) {
        this.maxValue = maxValue;
    }

}
