// Stand-in for the chart engine (com.fenvetro.toschart): a sparkline chart.
package com.fenvetro.toschart.simplechart;

import com.fenvetro.toschart.simplechart.laf.DefaultSparklineLaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Draws a line through the values, the first value as a level line across, and a dot at the last.
 */
public class PlainSparklineChart {
    private final DefaultSparklineLaf laf;
    private final JComponent view = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            paintSparkline((Graphics2D) g.create());
        }
    };
    private volatile double[] data = new double[0];
    private volatile Color color;

    public PlainSparklineChart(DefaultSparklineLaf laf) {
        this.laf = laf;
    }

    public JComponent getView() {
        return view;
    }

    public void setColor(Color color) {
        this.color = color;
        view.repaint();
    }

    /**
     * The values to draw, left to right.
     */
    public void setData(double[] data) {
        this.data = data.clone();
        view.repaint();
    }

    private void paintSparkline(Graphics2D g) {
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            Color background = laf.getBackgroundLookAndFeel().getBackgroundColor();
            if (background != null) {
                g.setColor(background);
                g.fillRect(0, 0, width, height);
            }
            double[] values = data;
            if (values.length < 2) {
                return;
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (double value : values) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            double range = max > min ? max - min : 1;
            int[] xs = new int[values.length];
            int[] ys = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                xs[i] = (int) Math.round((double) i * (width - 1) / (values.length - 1));
                ys[i] = (int) Math.round((height - 1) - (values[i] - min) / range * (height - 1));
            }
            g.setColor(laf.getInitialPriceLineColor());
            g.drawLine(0, ys[0], width, ys[0]);
            g.setColor(color != null ? color : laf.getLineColor());
            g.drawPolyline(xs, ys, values.length);
            g.setColor(laf.getLastPriceDotColor());
            g.fillOval(xs[values.length - 1] - 2, ys[values.length - 1] - 2, 4, 4);
        } finally {
            g.dispose();
        }
    }
}
