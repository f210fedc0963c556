// Stand-in for the chart engine (com.fenvetro.toschart): who is told the answer to a chart request.
package com.fenvetro.toschart.net;

public interface ChartResponseListener {
    /**
     * Takes the answer, or null when none came.
     */
    void responseAvailable(ChartResponse response);
}
