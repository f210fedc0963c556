// Stand-in for the chart engine (com.fenvetro.toschart): the settings of a classic chart pattern
// search.
package com.fenvetro.toschart.patterns.model;

import java.util.Objects;

/**
 * How long a pattern may be, in bars, and how sensitive the search is, from 1 (only clear
 * patterns) to 10. Made by {@link PatternParametersBuilder}; stored as JSON by its fields.
 */
public final class ClassicPatternParameters {
    private final int minBars;
    private final int maxBars;
    private final int sensitivity;

    ClassicPatternParameters(int minBars, int maxBars, int sensitivity) {
        this.minBars = minBars;
        this.maxBars = maxBars;
        this.sensitivity = sensitivity;
    }

    public int getMinBars() {
        return minBars;
    }

    public int getMaxBars() {
        return maxBars;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClassicPatternParameters)) {
            return false;
        }
        ClassicPatternParameters that = (ClassicPatternParameters) o;
        return minBars == that.minBars && maxBars == that.maxBars && sensitivity == that.sensitivity;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minBars, maxBars, sensitivity);
    }
}
