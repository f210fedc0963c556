/*
 * Formats each value on its own through one java.text.Format, by default with at most one fraction
 * digit. The postfix field is appended when it is non-empty.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.formatter;

import com.fenvetro.tos.ui.user.trefis.interactivechart.MinMaxPair;

import java.text.DecimalFormat;
import java.text.Format;

public class SimpleValueFormatter implements ValueFormatter {
    protected final Format format;
    protected String postfix;

    public SimpleValueFormatter() {
        this(new DecimalFormat("#.#"));
    }

    /**
     * The Format receives each value boxed as a Double, so it must accept numbers.
     */
    public SimpleValueFormatter(Format format) {
        this.format = format;
    }

    @Override
    public String[] format(double...values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = format.format(values[i]);
        }
        if (postfix != null && postfix.length() > 0) {
            for (int i = 0; i < values.length; i++) {
                result[i] = result[i] + " " + postfix;
            }
        }
        return result;
    }

    /**
     * Both range-taking overloads ignore the range and the array to reuse, and always return a
     * fresh array.
     */
    @Override
    public String[] format(MinMaxPair minMax, double...values) {
        return format(values);
    }

    @Override
    public String[] format(String[] result, MinMaxPair minMax, double...values) {
        return format(values);
    }

    @Override
    public String getText() {
        return "";
    }
}
