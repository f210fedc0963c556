// Stand-in for the chart engine (com.fenvetro.toschart): tells where the data of an economic data
// chart comes from.
package com.fenvetro.toschart.fred.ui.chart;

public interface FredSourceDataInfoProvider {
    /**
     * A line about the series shown: its units, how often it is observed and since when; empty
     * when no series is shown.
     */
    String getSourceDataInfo();
}
