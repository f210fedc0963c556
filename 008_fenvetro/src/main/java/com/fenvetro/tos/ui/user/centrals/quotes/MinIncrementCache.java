/*
 * Tracks, per instrument symbol, the smallest price increment seen so far for cheap or OTC stocks,
 * shared through one instance and not thread safe.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMath;

import java.util.HashMap;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.Nullable;

@NotThreadSafe
public class MinIncrementCache {

    private final Map<String, Double> cache = new HashMap<>();

    private static final MinIncrementCache INSTANCE = new MinIncrementCache();

    public static MinIncrementCache getInstance(){
        return INSTANCE;
    }

    private MinIncrementCache() {
    }

    /**
     * Returns infinity for null or other instruments; otherwise the highest decimal precision
     * among non-NaN values decides, so a precision of 2 gives 0.01.
     */
    public static double getMinValueIncrement(@Nullable Instrument instrument, double... values) {
        if (instrument == null || !MarginingHelper.isCheapOrOTCStock(instrument))
            return Double.POSITIVE_INFINITY;
        int precision = 0;
        for (double value : values)
            if (!Double.isNaN(value))
                precision = Math.max(precision, TosMath.getPrecision(value));
        return TosMath.round(Math.pow(.1, precision));
    }

    public void udpateIncrement(Instrument instrument, double ... value) {
        // The stored value only shrinks: a new increment replaces the stored one only when it is
        // smaller.
        cache.compute(instrument.getSymbol(), (s, minIncrement) -> {
            double newMinValue = getMinValueIncrement(instrument, value);
            return minIncrement == null ? newMinValue : Math.min(minIncrement, newMinValue);
        });
    }

    public double getIncrement(@Nullable Instrument instrument) {
        if (instrument == null)
            return Double.MAX_VALUE;
        // Symbols never updated give infinity.
        return cache.getOrDefault(instrument.getSymbol(), Double.POSITIVE_INFINITY);
    }
}
