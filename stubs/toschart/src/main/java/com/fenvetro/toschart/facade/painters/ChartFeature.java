// Stand-in for the chart engine (com.fenvetro.toschart): the features a chart may show.
package com.fenvetro.toschart.facade.painters;

public enum ChartFeature {
    SCALING,
    YAXIS,
    MY_TOOLS
}
