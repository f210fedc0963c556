// Stand-in for the chart engine (com.fenvetro.toschart): how orders are shown on a chart.
package com.fenvetro.toschart.model;

public enum OrderShowType {
    SHOW,
    DO_NOT_SHOW
}
