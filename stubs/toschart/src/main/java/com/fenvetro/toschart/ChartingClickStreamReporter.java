// Stand-in for the chart engine (com.fenvetro.toschart): the click-stream reporting of the chart engine.
package com.fenvetro.toschart;

public interface ChartingClickStreamReporter {
    /**
     * Reports a click of the user.
     *
     * @param reporterName the part of the chart reporting
     * @param pageName the page the click was on
     * @param data the path of the click
     */
    void report(String reporterName, String pageName, String... data);
}
