/*
 * Shared base for formatters that need a value range. The one-argument format builds a MinMaxPair
 * from the values themselves. Both shorter overloads then end in the three-argument format that
 * subclasses implement, passing null as the array to reuse.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.formatter;

import com.fenvetro.tos.ui.user.trefis.interactivechart.MinMaxPair;
import com.fenvetro.tos.ui.user.util.text.Numeric;

public abstract class AbstractValueFormatter implements ValueFormatter {
    @Override
    public String[] format(double... values) {
        return format(new MinMaxPair().update(values), values);
    }

    @Override
    public String[] format(MinMaxPair minMax, double... values) {
        return format(null, minMax, values);
    }

    public static void addPostfix(String[] result, String postfix) {
        if (postfix != null && postfix.length() > 0) {
            for (int i = 0; i < result.length; i++) {
                // Compared by reference, so only the exact Numeric.N_A instance is left without
                // the postfix.
                if (result[i] != Numeric.N_A) {
                    result[i] = result[i] + " " + postfix;
                }
            }
        }
    }

    @Override
    public String getText() {
        return "";
    }
}
