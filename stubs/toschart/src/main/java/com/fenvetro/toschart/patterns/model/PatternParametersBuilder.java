// Stand-in for the chart engine (com.fenvetro.toschart): builds the settings of a classic chart
// pattern search.
package com.fenvetro.toschart.patterns.model;

/**
 * Starts from the default settings: patterns of 10 to 100 bars, sensitivity 5.
 */
public class PatternParametersBuilder {
    public static final int MIN_SENSITIVITY = 1;
    public static final int MAX_SENSITIVITY = 10;

    private int minBars = 10;
    private int maxBars = 100;
    private int sensitivity = 5;

    public PatternParametersBuilder withMinBars(int minBars) {
        this.minBars = minBars;
        return this;
    }

    public PatternParametersBuilder withMaxBars(int maxBars) {
        this.maxBars = maxBars;
        return this;
    }

    public PatternParametersBuilder withSensitivity(int sensitivity) {
        this.sensitivity = Math.max(MIN_SENSITIVITY, Math.min(MAX_SENSITIVITY, sensitivity));
        return this;
    }

    /**
     * A maximum below the minimum is raised to it.
     */
    public ClassicPatternParameters build() {
        return new ClassicPatternParameters(minBars, Math.max(minBars, maxBars), sensitivity);
    }
}
