// Stand-in for the chart engine (com.fenvetro.toschart): the commands the host program gives a chart.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;

public interface ExternalCommands {
    /**
     * Shows the symbol; an empty one leaves the chart without data.
     */
    void setSymbol(String symbol);

    /**
     * Applies the time frame and aggregation unless the chart has them already.
     */
    void applyChartAggregationOnlyIfChanged(TimeFrameAggregationSettings settings);

    void setChartPaintingType(ChartPaintingType chartPaintingType);

    /**
     * Whether the volume is drawn over the price bars rather than in its own area.
     */
    void setOverlappedVolume(boolean overlappedVolume);

    void setOrderShowMode(OrderShowType orderShowMode);

    void setAlertShowMode(AlertShowType alertShowMode);
}
