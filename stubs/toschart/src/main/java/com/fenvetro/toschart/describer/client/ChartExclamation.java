// Stand-in for the chart engine (com.fenvetro.toschart): the warning sign of a chart, which shows a
// message until it is cleared.
package com.fenvetro.toschart.describer.client;

public interface ChartExclamation {
    void show(String message);

    void clear();
}
