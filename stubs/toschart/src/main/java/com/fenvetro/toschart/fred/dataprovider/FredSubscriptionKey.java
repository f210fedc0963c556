// Stand-in for the chart engine (com.fenvetro.toschart): the economic data series a chart shows.
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredInstrument;

import java.util.Objects;

/**
 * Keys of equal series are equal; the empty key shows no series.
 */
public final class FredSubscriptionKey {
    public static final FredSubscriptionKey EMPTY_SUBSCRIPTION = new FredSubscriptionKey(null);

    private final FredInstrument instrument;

    private FredSubscriptionKey(FredInstrument instrument) {
        this.instrument = instrument;
    }

    /**
     * The key that shows the whole series.
     */
    public static FredSubscriptionKey createDefaultKey(FredInstrument instrument) {
        return new FredSubscriptionKey(instrument);
    }

    /**
     * The series; null for the empty key.
     */
    public FredInstrument getInstrument() {
        return instrument;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FredSubscriptionKey && Objects.equals(instrument, ((FredSubscriptionKey) o).instrument);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(instrument);
    }
}
