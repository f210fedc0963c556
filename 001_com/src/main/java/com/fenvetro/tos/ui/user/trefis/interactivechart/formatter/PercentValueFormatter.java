/*
 * Shows values as percentages with at most one fraction digit, multiplying each by mult first; NaN
 * becomes Numeric.N_A.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.formatter;

import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.DecimalFormat;

public class PercentValueFormatter extends SimpleValueFormatter {
    /**
     * Scale applied before formatting: with mult 100, 0.125 becomes 12.5 and is shown as "12.5 %".
     */
    private final int mult;
    private final String text;

    public PercentValueFormatter() {
        this(1);
    }

    public PercentValueFormatter(String text) {
        this(1, text);
    }

    public PercentValueFormatter(int mult) {
        this(mult, null);
    }

    public PercentValueFormatter(int mult, String text) {
        super(new DecimalFormat("#.#"));
        this.mult = mult;
        this.text = text;
    }

    @Override
    public String[] format(double... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            if (Double.isNaN(values[i])) {
                result[i] = Numeric.N_A;
            } else {
                result[i] = format.format(values[i] * mult) + " %";
            }
        }
        return result;
    }

    @Override
    public String getText() {
        return text != null ? text : super.getText();
    }
}
