// Stand-in for the chart engine (com.fenvetro.toschart): the sharing of chart content.
package com.fenvetro.toschart.facade;

public interface SharingService {
    boolean isSharingEnabled();

    void shareChart();

    /**
     * Whether there is a chart to share.
     */
    boolean isChartShown();
}
