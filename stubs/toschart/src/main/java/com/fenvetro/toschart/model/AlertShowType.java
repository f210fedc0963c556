// Stand-in for the chart engine (com.fenvetro.toschart): how alerts are shown on a chart.
package com.fenvetro.toschart.model;

public enum AlertShowType {
    SHOW,
    DO_NOT_SHOW
}
