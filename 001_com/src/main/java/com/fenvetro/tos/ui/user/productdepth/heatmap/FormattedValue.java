/*
 * Pairs a double with the formatter that renders it. The label is not cached: it is formatted
 * again from the value on every call.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

class FormattedValue {
    private double value;
    private final DoubleFormatter formatter;

    public FormattedValue(double value, DoubleFormatter formatter) {
        this.value = value;
        this.formatter = formatter;
    }

    public double getValue() {
        return value;
    }

    public String getLabel() {
        return formatter.format(getValue());
    }
}
