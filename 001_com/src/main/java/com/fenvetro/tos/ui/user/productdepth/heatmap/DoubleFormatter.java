/*
 * Single-method contract that turns a double into display text.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

public interface DoubleFormatter {

    public String format(double value);
}
