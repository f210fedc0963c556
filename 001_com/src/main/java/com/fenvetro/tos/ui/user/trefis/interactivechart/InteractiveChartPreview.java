/*
 * A compact version of the chart with no axes, labels or child points. The plot fills the whole
 * component and the plain base painter draws it. Both layout hooks do nothing. setData without
 * user values passes null to the base class.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.DefaultInteractiveChartPreviewVisualSceme;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.InteractiveChartPreviewVisualScheme;

import java.awt.Rectangle;

public class InteractiveChartPreview extends AbstractInteractiveChart<InteractiveChartPreviewVisualScheme> {

    @Override
    protected AbstractChartPainter<InteractiveChartPreview> createPainter() {
        return new AbstractChartPainter<>(this);
    }

    @Override
    protected InteractiveChartPreviewVisualScheme createDefaultVisualScheme() {
        return new DefaultInteractiveChartPreviewVisualSceme();
    }

    @Override
    protected void updateComponentOnUserInput() {
    }

    @Override
    protected void updateComponentOnDataSet() {
    }

    @Override
    protected void updateChartBounds(Rectangle bounds) {
        bounds.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setData(double[] values, int projectedValuesStartsAt) {
        setData(values, projectedValuesStartsAt, null);
    }

    @Override
    public void setData(double[] values, int projectedValuesStartsAt, double[] userValues) {
        super.setData(values, projectedValuesStartsAt, userValues);
    }
}
