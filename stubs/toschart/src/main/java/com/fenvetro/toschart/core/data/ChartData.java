// Stand-in for the chart engine (com.fenvetro.toschart): the bars and values of a chart.
package com.fenvetro.toschart.core.data;

import java.util.List;

public interface ChartData {
    /**
     * The bars, oldest first.
     */
    List<ChartBar> getBars();

    /**
     * Runs the listener each time the bars change.
     */
    void addChangeListener(Runnable listener);
}
