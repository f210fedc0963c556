// Stand-in for the chart engine (com.fenvetro.toschart): adds to a chart the studies that a
// description names.
package com.fenvetro.toschart.describer;

public interface IndicatorManager {
    /**
     * Adds the study, by its name, to the chart.
     */
    void addStudy(String studyName);
}
