/*
 * Spinner model that steps by a fixed double extent and clamps each step to the bounds.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.qdext.DoubleFormat;

public class FormattedUpDownModel extends AbstractFormattedUpDownModel {
    private double extent;

    public FormattedUpDownModel(Number extent, double minimum, double maximum, double value, DoubleFormat format) {
        super(minimum, maximum, value, format);
        this.extent = extent.doubleValue();
    }

    @Override
    public void setExtent(Object extent) {
        if (extent instanceof Number) {
            this.extent = ((Number) extent).doubleValue();
        } else {
            // Only numeric extents are accepted, because stepping is plain addition.
            throw new IllegalArgumentException("Extent in FormattedUpDownModel must be a Number");
        }
    }

    @Override
    public Object getExtent() {
        return extent;
    }

    @Override
    public Object getNextValue() {
        if (Double.isNaN(value) || value >= maximum)
            return value;
        // Example: value 9.5, extent 1 and maximum 10 give 10.5, which is clamped to 10. NaN, or a
        // value already at the bound, is returned as is.
        double result = value + extent;
        if (result > maximum)
            result = maximum;
        return result;
    }

    @Override
    public Object getPreviousValue() {
        if (Double.isNaN(value) || value <= minimum)
            return value;
        double result = value - extent;
        if (result < minimum)
            result = minimum;
        return result;
    }
}
