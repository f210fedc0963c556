// Stand-in for the chart engine (com.fenvetro.toschart): the common style settings of a chart.
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.ChartModeName;

import java.io.Serializable;

public class CommonStyleSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private ChartMode chartMode = new ChartMode(ChartModeName.REGULAR, ChartPaintingType.CANDLE);
    private boolean showStudies = true;
    private boolean studiesAutoExpand = true;
    private boolean fitAlertsToScreen;
    private boolean logScale;
    private OrderShowType orderShowMode = OrderShowType.SHOW;
    private AlertShowType alertShowMode = AlertShowType.SHOW;

    public ChartMode getChartMode() {
        return chartMode;
    }

    public void setChartMode(ChartMode chartMode) {
        this.chartMode = chartMode;
    }

    public ChartModeName getChartModeName() {
        return chartMode.getChartModeName();
    }

    public boolean isShowStudies() {
        return showStudies;
    }

    public void setShowStudies(boolean showStudies) {
        this.showStudies = showStudies;
    }

    /**
     * Whether the chart widens its price range to show its studies whole.
     */
    public boolean isStudiesAutoExpand() {
        return studiesAutoExpand;
    }

    public void setStudiesAutoExpand(boolean studiesAutoExpand) {
        this.studiesAutoExpand = studiesAutoExpand;
    }

    public boolean isFitAlertsToScreen() {
        return fitAlertsToScreen;
    }

    public void setFitAlertsToScreen(boolean fitAlertsToScreen) {
        this.fitAlertsToScreen = fitAlertsToScreen;
    }

    public boolean isLogScale() {
        return logScale;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public OrderShowType getOrderShowMode() {
        return orderShowMode;
    }

    public void setOrderShowMode(OrderShowType orderShowMode) {
        this.orderShowMode = orderShowMode;
    }

    public AlertShowType getAlertShowMode() {
        return alertShowMode;
    }

    public void setAlertShowMode(AlertShowType alertShowMode) {
        this.alertShowMode = alertShowMode;
    }
}
