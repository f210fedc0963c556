/*
 * Formats a fraction as a percent using the given NumberFormat and prefixes + on positive values,
 * so 0.0123 becomes + then format(1.23) then %.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import java.text.NumberFormat;

public class PercentFormatter implements DoubleFormatter {

    private final NumberFormat format;

    public PercentFormatter(NumberFormat format) {
        this.format = format;
    }

    @Override
    public String format(double value) {
        String prefix = value > 0 ? "+" : "";
        return prefix + format.format(value * 100) + "%";
    }
}
