// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of data state of a chart.
package com.fenvetro.toschart.core.runtime;

public enum ChartDataStateType {
    EMPTY,
    WAITING_FOR_DATA,
    NO_DATA,
    DATA
}
