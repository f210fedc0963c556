// Stand-in for the chart engine (com.fenvetro.toschart): the values a study's calculation gives for
// the bars of a chart.
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.model.Study;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plots of a study by name, each a value per bar of the times it was calculated on (NaN where
 * it has none), whether the study is drawn in a pane of its own below the price or is a candlestick
 * pattern that marks the bars where it is true, and the error that kept it from being calculated.
 */
public final class StudyPlots {
    private final Study study;
    private final long[] times;
    private final Map<String, double[]> plots;
    private final boolean lower;
    private final boolean pattern;
    private final String error;

    StudyPlots(Study study, long[] times, Map<String, double[]> plots, boolean lower, boolean pattern) {
        this.study = study;
        this.times = times;
        this.plots = Collections.unmodifiableMap(new LinkedHashMap<>(plots));
        this.lower = lower;
        this.pattern = pattern;
        this.error = null;
    }

    StudyPlots(Study study, String error) {
        this.study = study;
        this.times = new long[0];
        this.plots = Collections.emptyMap();
        this.lower = false;
        this.pattern = false;
        this.error = error;
    }

    public Study getStudy() {
        return study;
    }

    /**
     * The plots by name, in the order the study declares them.
     */
    public Map<String, double[]> getPlots() {
        return plots;
    }

    /**
     * The value of the plot at the bar of the time, NaN where it has none.
     */
    public double getValue(String plot, long time) {
        double[] values = plots.get(plot);
        int index = Arrays.binarySearch(times, time);
        return values == null || index < 0 || index >= values.length ? Double.NaN : values[index];
    }

    /**
     * Whether the study declares itself lower, so it is drawn below the price on a scale of its own.
     */
    public boolean isLower() {
        return lower;
    }

    /**
     * Whether the study is a candlestick pattern, true (non-zero) at the bars that form it.
     */
    public boolean isPattern() {
        return pattern;
    }

    /**
     * Why the study has no values, null when it was calculated.
     */
    public String getError() {
        return error;
    }
}
