// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of chart events.
package com.fenvetro.toschart.facade.event;

public enum ChartEventType {
    CHART_DATA_ARRIVED,
    BACKGROUND_REPAINT
}
