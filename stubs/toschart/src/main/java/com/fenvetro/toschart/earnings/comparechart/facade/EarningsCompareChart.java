// Stand-in for the chart engine (com.fenvetro.toschart): the chart that compares the values around
// the earnings releases of several quarters.
package com.fenvetro.toschart.earnings.comparechart.facade;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.fenvetro.toschart.earnings.comparechart.model.EccItem;
import com.fenvetro.toschart.earnings.comparechart.model.EccSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * One band per shown value, one above the other; in each, a line per visible quarter over the time
 * offsets from the release, scaled to the band.
 */
public class EarningsCompareChart {
    private final EccLookAndFeel laf;
    private final ChartView view = new ChartView();
    private EccSettings settings;
    private EccExternalModel dataModel;

    public EarningsCompareChart(EccLookAndFeel laf) {
        this.laf = laf;
    }

    public JComponent getView() {
        return view;
    }

    public void setSettings(EccSettings settings) {
        this.settings = settings;
        view.repaint();
    }

    public void setDataModel(EccExternalModel dataModel) {
        this.dataModel = dataModel;
        view.repaint();
    }

    private static double value(EccItem item, DataType type, EarningsQuarter quarter) {
        switch (type) {
            case IMPLIED_VOLATILITY:
                return item.getIV(quarter);
            case HISTORICAL_VOLATILITY:
                return item.getHV(quarter);
            case STRADDLE:
                return item.getStraddlePrice(quarter);
            default:
                return item.getStockPrice(quarter);
        }
    }

    private final class ChartView extends JComponent {
        ChartView() {
            setOpaque(true);
            setPreferredSize(new Dimension(400, 300));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                Color background = laf.getBackgroundLookAndFeel().getBackgroundColor();
                g.setColor(background != null ? background : getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                Font font = laf.getFontLookAndFeel().getFont();
                if (font != null) {
                    g.setFont(font);
                }
                if (settings == null || dataModel == null || dataModel.getDataItems().isEmpty()) {
                    return;
                }
                List<DataType> shown = new ArrayList<>();
                for (DataType type : DataType.values()) {
                    if (settings.isShow(type)) {
                        shown.add(type);
                    }
                }
                int bandHeight = shown.isEmpty() ? 0 : getHeight() / shown.size();
                for (int i = 0; i < shown.size(); i++) {
                    paintBand(g, shown.get(i), i * bandHeight, bandHeight);
                }
            } finally {
                g.dispose();
            }
        }

        private void paintBand(Graphics2D g, DataType type, int top, int height) {
            List<EccItem> items = dataModel.getDataItems();
            Color axisColor = laf.getYAxisLookAndFeel().getAxisForeground();
            g.setColor(axisColor != null ? axisColor : getForeground());
            g.drawString(type.getTitle(), 4, top + g.getFontMetrics().getAscent());
            g.drawLine(0, top + height - 1, getWidth(), top + height - 1);
            int plotTop = top + g.getFontMetrics().getHeight();
            int plotHeight = height - g.getFontMetrics().getHeight() - 2;
            if (plotHeight <= 0) {
                return;
            }
            long minTime = items.get(0).getTimeOffset();
            long maxTime = items.get(items.size() - 1).getTimeOffset();
            long timeRange = Math.max(1, maxTime - minTime);
            for (EarningsQuarter quarter : settings.getVisibleQuarters()) {
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                for (EccItem item : items) {
                    double v = value(item, type, quarter);
                    if (!Double.isNaN(v)) {
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                }
                if (min > max) {
                    continue;
                }
                double range = max > min ? max - min : 1;
                Color lineColor = settings.getLineColor(quarter);
                g.setColor(lineColor != null ? lineColor : getForeground());
                int previousX = -1;
                int previousY = -1;
                for (EccItem item : items) {
                    double v = value(item, type, quarter);
                    if (Double.isNaN(v)) {
                        previousX = -1;
                        continue;
                    }
                    int x = (int) ((item.getTimeOffset() - minTime) * (getWidth() - 1) / timeRange);
                    int y = plotTop + (int) ((max - v) / range * plotHeight);
                    if (previousX >= 0) {
                        g.drawLine(previousX, previousY, x, y);
                    }
                    previousX = x;
                    previousY = y;
                }
            }
        }
    }
}
