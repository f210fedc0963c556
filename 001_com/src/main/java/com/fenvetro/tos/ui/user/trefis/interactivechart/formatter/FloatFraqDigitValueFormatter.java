/*
 * Formats numbers with only as many fraction digits as keep neighbours apart. preformat first
 * rounds every value to an integer, then adds one digit at a time, but only to adjacent cells
 * whose strings still match. format appends the optional postfix afterwards. NaN becomes
 * Numeric.N_A and is never refined.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.formatter;

import com.fenvetro.tos.ui.user.trefis.interactivechart.MinMaxPair;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FloatFraqDigitValueFormatter extends AbstractValueFormatter {
    /**
     * Exclusive bound: the refining loop tries 1 to 5 fraction digits, so six are never shown.
     */
    private static final int MAX_FRACTION_DIGIT = 6;
    protected String postfix;

    @Override
    public String[] format(String[] result, MinMaxPair minMax, double...values) {
        result = preformat(result, minMax, values);
        addPostfix(result, postfix);
        return result;
    }

    protected String[] preformat(String[] result, MinMaxPair minMax, double...values) {
        // Reuses the caller's array only when its length matches; otherwise a new one is made, so
        // callers must use the returned array.
        result = result != null && result.length == values.length ? result : new String[values.length];
        NumberFormat format = new DecimalFormat();
        format.setMinimumIntegerDigits(1);
        format.setMaximumFractionDigits(0);
        for (int i = 0; i < values.length; i++) {
            if (Double.isNaN(values[i])) {
                result[i] = Numeric.N_A;
            } else {
                result[i] = checkNegativeZero(format.format(values[i]));
            }
        }

        // Add fraction digits to neighbouring values that still look equal
        for (int fraqDigit = 1; fraqDigit < MAX_FRACTION_DIGIT; fraqDigit++) {
            boolean changeCurrent = false;
            format.setMaximumFractionDigits(fraqDigit);
            for (int i = 0; i < values.length; i++) {
                // Compares with the neighbour's text from the previous pass. For 1.2, 1.4, 3 the
                // first pass gives "1", "1", "3"; with one digit both equal cells are redone as
                // "1.2" and "1.4", while "3" stays.
                boolean changeNext = i < values.length - 1 && result[i] != Numeric.N_A
                        && result[i].equals(result[i + 1]);
                if ((changeNext || changeCurrent) && result[i] != Numeric.N_A) {
                    result[i] = checkNegativeZero(format.format(values[i]));
                }
                // Carries the match forward so the right-hand cell of an equal pair is reformatted
                // on its turn too.
                changeCurrent = changeNext;
            }
        }
        return result;
    }

    protected static String checkNegativeZero(String s) {
        if ("-0".equals(s)) {
            return "0";
        }
        return s;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }
}
