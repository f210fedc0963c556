// Stand-in for the chart engine (com.fenvetro.toschart): where an indicator is placed on a chart.
package com.fenvetro.toschart.core;

public enum IndicatorLocation {
    BASE,
    LOWER
}
