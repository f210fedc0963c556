// Stand-in for the chart engine (com.fenvetro.toschart): the commands of a product curve chart.
package com.fenvetro.toschart.facade.productcurve;

public interface ProductCurveCommands {
    boolean isDeltaSubgraphEnabled();

    void setDeltaSubgraphEnabled(boolean enabled);

    boolean isFixedXAxisEnabled();

    void setFixedXAxisEnabled(boolean enabled);

    boolean isPercentYAxisEnable();

    void setPercentYAxisEnabled(boolean enabled);

    boolean isPointHighlightEnabled();

    void setPointHighlightEnabled(boolean enabled);
}
