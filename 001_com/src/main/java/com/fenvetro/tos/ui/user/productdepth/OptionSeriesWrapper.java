/*
 * Wraps an OptionSeries so that equality follows its compareTo order, and so that toString gives a
 * localized series description for display in legends.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.util.InstrumentFormatters;

/**
 * Wrapper for OptionSeries objects that implements correct comparison logic
 * and has human-readable toString()
 */
class OptionSeriesWrapper implements Comparable<OptionSeriesWrapper> {
    private OptionSeries osm;

    OptionSeriesWrapper(OptionSeries osm) {
        this.osm = osm;
    }

    @Override
    public String toString() {
        return InstrumentFormatters.LOCALIZED.appendOptionSeriesDescription(new StringBuilder(), osm).toString();
    }

    public OptionSeries getOptionSeriesMonth() {
        return osm;
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal exactly when their series compare as 0; any non-wrapper,
        // including null, is unequal.
        return o instanceof OptionSeriesWrapper && compareTo((OptionSeriesWrapper) o) == 0;
    }

    @Override
    public int hashCode() {
        return osm.hashCode();
    }

    @Override
    public int compareTo(OptionSeriesWrapper o) {
        return osm.compareTo(o.osm);
    }
}
