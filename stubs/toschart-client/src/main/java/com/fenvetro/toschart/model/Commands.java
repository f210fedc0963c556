// Stand-in for the chart engine (com.fenvetro.toschart): the commands of a chart.
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.Chart;

import java.util.Collection;

public interface Commands extends ExternalCommands {
    Chart getChart();

    /**
     * Whether the chart plays back recorded market data.
     */
    void setPlaybackMode(boolean playbackMode);

    Collection<Study> getChartStudies();

    /**
     * Adds the study of the name to the chart.
     */
    void addIndicator(String name);

    void setCorpActionsHide(boolean hide);

    void setVideoHide(boolean hide);

    void setShowOpenInterest(boolean show);

    void setExpFridayHide(boolean hide);

    void setBubblesHide(boolean hide);
}
