/*
 * Wraps one change-from-average fraction so it can be sorted, tested for equality and shown as
 * localized text. Ordering, equality and hashing all use Double.compare and Double.hashCode on the
 * same value, so the three agree.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.CommonFormatters;

public class ChangeFromAverageWrapper implements Comparable<ChangeFromAverageWrapper> {
    private final double data;

    public ChangeFromAverageWrapper(double data) {
        this.data = data;
    }

    /**
     * The localized format has one %s slot, which takes the percent-formatted value. The second
     * argument is the fallback text given to LocalizerHook.
     */
    public static final String TO_STRING_FORMAT = LocalizerHook.getString_u("clientbase.centrals.fundamentals.ChangeFromAverageWrapper.ToStringFormat",
            "Change from 5 year average: %s");

    public double getData() {
        return data;
    }

    @Override
    public int compareTo(ChangeFromAverageWrapper other) {
        return Double.compare(data, other.data);
    }

    @Override
    public boolean equals(Object obj) {
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // matching compareTo and hashCode.
        return obj instanceof ChangeFromAverageWrapper && Double.compare(data, ((ChangeFromAverageWrapper)obj).data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }

    @Override
    public String toString() {
        return String.format(TO_STRING_FORMAT, CommonFormatters.formatPercent(data));
    }
}
