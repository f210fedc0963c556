/*
 * Turns chart values into display strings, optionally given a known range and an array to reuse,
 * plus a label text.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.formatter;

import com.fenvetro.tos.ui.user.trefis.interactivechart.MinMaxPair;

public interface ValueFormatter {
    String[] format(double...values);
    String[] format(MinMaxPair minMax, double...values);
    String[] format(String[] result, MinMaxPair minMax, double...values);
    String getText();
}
