// Stand-in for the chart engine (com.fenvetro.toschart): the data of a new drawing alert.
package com.fenvetro.toschart.facade.alertdrawing;

import com.fenvetro.tos.chartdata.ChartRange;
import com.dxfeed.event.candle.CandleSymbol;

public class DrawingAlertCreationData {
    private final CandleSymbol candleSymbol;
    private final String drawingName;
    private final String curveName;
    private final double priceInLastBar;
    private final double pricePerBarIncrement;
    private final long timeInLastBar;
    private final ChartRange chartRange;

    public DrawingAlertCreationData(CandleSymbol candleSymbol, String drawingName, String curveName,
                                    double priceInLastBar, double pricePerBarIncrement, long timeInLastBar,
                                    ChartRange chartRange) {
        this.candleSymbol = candleSymbol;
        this.drawingName = drawingName;
        this.curveName = curveName;
        this.priceInLastBar = priceInLastBar;
        this.pricePerBarIncrement = pricePerBarIncrement;
        this.timeInLastBar = timeInLastBar;
        this.chartRange = chartRange;
    }

    public CandleSymbol getCandleSymbol() {
        return candleSymbol;
    }

    public String getDrawingName() {
        return drawingName;
    }

    public String getCurveName() {
        return curveName;
    }

    public double getPriceInLastBar() {
        return priceInLastBar;
    }

    public double getPricePerBarIncrement() {
        return pricePerBarIncrement;
    }

    public long getTimeInLastBar() {
        return timeInLastBar;
    }

    public ChartRange getChartRange() {
        return chartRange;
    }
}
