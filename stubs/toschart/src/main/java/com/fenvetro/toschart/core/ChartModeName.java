// Stand-in for the chart engine (com.fenvetro.toschart): the modes a chart can be in.
package com.fenvetro.toschart.core;

public enum ChartModeName {
    REGULAR,
    MONKEY_BARS,
    MONKEY_BARS_EXPANDED,
    SEASONALITY
}
