// Stand-in for the chart engine (com.fenvetro.toschart): told of the events of a chart.
package com.fenvetro.toschart.facade.event;

public interface ChartEventListener {
    void handleEvent(ChartEvent event);
}
