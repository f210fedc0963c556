/*
 * Formats money amounts scaled to thousands, millions, billions or trillions. The larger absolute
 * bound of the range picks one divider for all values. The scaled numbers are rounded either to a
 * fixed digit count or by the inherited neighbour-separating preformat. Each available cell then
 * becomes currency sign, number, scale letter and the inherited postfix.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.formatter;

import com.fenvetro.tos.ui.user.trefis.interactivechart.MinMaxPair;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MoneyValueFormatter extends FloatFraqDigitValueFormatter {

    /**
     * Order matters: each step of the scaling loop moves to the next constant by ordinal and
     * multiplies the divider by 1000.
     */
    public enum Postfix {
        NO(""), KILO("k"), MILLION("M"), BILLION("B"), TRILLION("T");
        private final String text;

        Postfix(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * True only for the two constructors taking a digit count; then every value gets exactly that
     * many fraction digits.
     */
    private final boolean fixedFractionDigitsSet;
    private final int fixedFractionDigits;
    private final String currencySign;
    private final String text;

    public MoneyValueFormatter(String currencySign) {
        this.currencySign = currencySign;
        this.fixedFractionDigitsSet = false;
        this.fixedFractionDigits = 0;
        this.text = "";
    }

    public MoneyValueFormatter(String currencySign, int fixedFractionDigits) {
        this.currencySign = currencySign;
        this.fixedFractionDigitsSet = true;
        this.fixedFractionDigits = fixedFractionDigits;
        this.text = "";
    }

    public MoneyValueFormatter(String currencySign, int fixedFractionDigits, String text) {
        this.currencySign = currencySign;
        this.fixedFractionDigitsSet = true;
        this.fixedFractionDigits = fixedFractionDigits;
        this.text = text;
    }

    @Override
    public String[] format(String[] result, MinMaxPair minMax, double... values) {
        // minMax must be non-null; if either bound is NaN the result is NaN, the loop test fails
        // and no scaling is applied.
        double max = Math.max(Math.abs(minMax.getMin()), Math.abs(minMax.getMax()));

        Postfix postfix = Postfix.NO;
        double divider = 1;
        // Strictly above 1000, and capped at TRILLION. For a range of -2,500,000 to 800, max goes
        // to 2500 then 2.5, giving divider 1,000,000 and suffix M.
        while (max > 1000 && postfix.ordinal() != Postfix.values().length - 1) {
            postfix = Postfix.values()[postfix.ordinal() + 1];
            divider *= 1000;
            max /= 1000;
        }

        NumberFormat format = new DecimalFormat();
        format.setMinimumIntegerDigits(1);
        format.setMaximumFractionDigits(0);

        double[] v = new double[values.length];
        result = result != null && result.length == values.length ? result : new String[values.length];

        if (fixedFractionDigitsSet) {
            format.setMinimumFractionDigits(fixedFractionDigits);
            format.setMaximumFractionDigits(fixedFractionDigits);
        }

        for (int i = 0; i < values.length; i++) {
            v[i] = values[i] / divider;
            if (fixedFractionDigitsSet) {
                if (Double.isNaN(v[i])) {
                    result[i] = Numeric.N_A;
                } else {
                    result[i] = checkNegativeZero(format.format(v[i]));
                }
            }
        }

        if (!fixedFractionDigitsSet) {
            // preformat only reads the already scaled values, so the unscaled minMax passed along
            // has no effect.
            result = preformat(result, minMax, v);
        }
        String postfixText = postfix == Postfix.NO ? "" : " " + postfix.getText();

        for (int i = 0; i < values.length; i++) {
            if (result[i] != Numeric.N_A) {
                result[i] = currencySign + result[i] + postfixText;
            }
        }
        // The inherited postfix goes after the scale letter, e.g. "$2.5 M" then a space and the
        // postfix.
        addPostfix(result, this.postfix);

        return result;
    }

    @Override
    public String getText() {
        // text is null only when the three-argument constructor was given null.
        return text != null ? text : super.getText();
    }
}
