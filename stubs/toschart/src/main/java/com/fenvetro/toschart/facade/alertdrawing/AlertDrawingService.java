// Stand-in for the chart engine (com.fenvetro.toschart): the drawing alerts of a chart.
package com.fenvetro.toschart.facade.alertdrawing;

import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collection;

public interface AlertDrawingService {
    boolean isDrawingAlertEnabled();

    void createAlert(DrawingAlertCreationData drawingAlertData);

    Collection<DrawingAlertChartData> getDrawingAlerts(CandleSymbol symbol);

    boolean deleteDrawingAlert(long drawingAlertId);
}
