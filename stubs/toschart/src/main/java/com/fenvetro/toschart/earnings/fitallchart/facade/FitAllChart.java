// Stand-in for the chart engine (com.fenvetro.toschart): the chart of the bars around one earnings
// release.
package com.fenvetro.toschart.earnings.fitallchart.facade;

import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartItem;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartSettings;
import com.fenvetro.toschart.earnings.fitallchart.view.FitAllValueFormatProvider;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.DoubleFunction;
import java.util.function.ToDoubleFunction;

import javax.swing.JComponent;

/**
 * Draws the bars as candles, the release bar marked by a line, the volatilities and the straddle
 * (each scaled to the chart's height) as lines, and the estimates of the visible sources as text.
 * A click tells the click listener; each repaint pulls the external trigger.
 */
public class FitAllChart {
    private static final int GAP = 4;

    private final FitAllChartLookAndFeel laf;
    private final BiFunction<Component, Point, Point> toAncestor;
    private final FitAllValueFormatProvider formatProvider;
    private final ChartView view = new ChartView();
    private FitAllChartSettings settings;
    private FitAllChartExternalModel data;
    private Runnable externalBufferTrigger = () -> {
    };

    /**
     * @param toAncestor turns a point of the chart into one of the pane that holds the charts
     * @param clickListener told when the chart is clicked
     */
    public FitAllChart(FitAllChartLookAndFeel laf, BiFunction<Component, Point, Point> toAncestor,
            FitAllValueFormatProvider formatProvider, Runnable clickListener) {
        this.laf = laf;
        this.toAncestor = toAncestor;
        this.formatProvider = formatProvider;
        view.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clickListener.run();
            }
        });
    }

    public JComponent getChartComponent() {
        return view;
    }

    public void setSettings(FitAllChartSettings settings) {
        this.settings = settings;
        view.repaint();
    }

    public void setData(FitAllChartExternalModel data) {
        this.data = data;
        view.repaint();
    }

    /**
     * The trigger is pulled each time the chart has been drawn anew.
     */
    public void setExternalBufferTrigger(Runnable trigger) {
        this.externalBufferTrigger = trigger;
    }

    private final class ChartView extends JComponent {
        ChartView() {
            setOpaque(true);
            setPreferredSize(new Dimension(200, 300));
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
                if (data != null && settings != null) {
                    paintData(g);
                }
            } finally {
                g.dispose();
            }
            externalBufferTrigger.run();
        }

        private void paintData(Graphics2D g) {
            FontMetrics metrics = g.getFontMetrics();
            int lineHeight = metrics.getHeight();
            String title = data.getQuarter().toString();
            g.setColor(laf.getTimeAndQuarterBgColor());
            g.fillRect(0, 0, metrics.stringWidth(title) + 2 * GAP, lineHeight);
            g.setColor(laf.getTimeAndQuarterFgColor());
            g.drawString(title, GAP, metrics.getAscent());

            int textY = 2 * lineHeight;
            Map<EstimateDataSource, EstimateData> estimates = data.getEstimateData(settings.getSelectedEstimateType());
            DoubleFunction<String> estimateFormat = formatProvider.getFormatter(FitAllChartIndicatorType.ESTIMATE);
            for (EstimateDataSource source : settings.getVisibleSources()) {
                EstimateData estimate = estimates.get(source);
                if (estimate == null || Double.isNaN(estimate.getValue())) {
                    continue;
                }
                g.setColor(color(settings.getEstimateSourceColor(source), getForeground()));
                g.drawString(source + ": " + estimateFormat.apply(estimate.getValue()), GAP, textY);
                textY += lineHeight;
            }

            List<FitAllChartItem> items = data.getDataItems();
            if (items.isEmpty()) {
                return;
            }
            int top = textY;
            int height = getHeight() - top - GAP;
            if (height <= 0) {
                return;
            }
            double low = Double.POSITIVE_INFINITY;
            double high = Double.NEGATIVE_INFINITY;
            for (FitAllChartItem item : items) {
                if (!Double.isNaN(item.getLow())) {
                    low = Math.min(low, item.getLow());
                }
                if (!Double.isNaN(item.getHigh())) {
                    high = Math.max(high, item.getHigh());
                }
            }
            double barWidth = (double) getWidth() / items.size();
            if (low <= high) {
                double range = high > low ? high - low : 1;
                Color up = color(settings.getHlocSettings().getUpColor(), Color.GREEN);
                Color down = color(settings.getHlocSettings().getDownColor(), Color.RED);
                for (int i = 0; i < items.size(); i++) {
                    FitAllChartItem item = items.get(i);
                    if (Double.isNaN(item.getOpen()) || Double.isNaN(item.getClose())) {
                        continue;
                    }
                    int x = (int) (i * barWidth);
                    int center = (int) (x + barWidth / 2);
                    int yHigh = top + (int) ((high - item.getHigh()) / range * height);
                    int yLow = top + (int) ((high - item.getLow()) / range * height);
                    int yOpen = top + (int) ((high - item.getOpen()) / range * height);
                    int yClose = top + (int) ((high - item.getClose()) / range * height);
                    g.setColor(item.getClose() >= item.getOpen() ? up : down);
                    g.drawLine(center, yHigh, center, yLow);
                    g.fillRect(x + 1, Math.min(yOpen, yClose), Math.max(1, (int) barWidth - 2),
                        Math.max(1, Math.abs(yClose - yOpen)));
                    if (item.getIndexOffset() == 0) {
                        g.setColor(getForeground());
                        g.drawLine(center, top, center, top + height);
                    }
                }
            }
            if (settings.isShowImpliedVolatility()) {
                paintLine(g, items, FitAllChartItem::getImpVolatility, settings.getImpliedVolatilityColor(), top,
                        height, barWidth);
            }
            if (settings.isShowHistoricalVolatility()) {
                paintLine(g, items, FitAllChartItem::getHistoricVolatility,
                        settings.getHistoricalVolatilityColor(), top, height, barWidth);
            }
            paintLine(g, items, FitAllChartItem::getStraddle, settings.getStraddleColor(), top, height, barWidth);
        }

        private void paintLine(Graphics2D g, List<FitAllChartItem> items, ToDoubleFunction<FitAllChartItem> value,
                ChartColor chartColor, int top, int height, double barWidth) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (FitAllChartItem item : items) {
                double v = value.applyAsDouble(item);
                if (!Double.isNaN(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            if (min > max) {
                return;
            }
            double range = max > min ? max - min : 1;
            g.setColor(color(chartColor, getForeground()));
            Point previous = null;
            for (int i = 0; i < items.size(); i++) {
                double v = value.applyAsDouble(items.get(i));
                if (Double.isNaN(v)) {
                    previous = null;
                    continue;
                }
                Point point = new Point((int) (i * barWidth + barWidth / 2), top + (int) ((max - v) / range * height));
                if (previous != null) {
                    g.drawLine(previous.x, previous.y, point.x, point.y);
                }
                previous = point;
            }
        }

        private Color color(ChartColor chartColor, Color fallback) {
            return chartColor != null && chartColor.getColor() != null ? chartColor.getColor() : fallback;
        }
    }
}
