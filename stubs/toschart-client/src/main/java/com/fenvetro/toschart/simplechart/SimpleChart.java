// Stand-in for the chart engine (com.fenvetro.toschart): a simple chart.
package com.fenvetro.toschart.simplechart;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.toschart.central.QdBarsSubscription;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A small chart that draws the closes of the bars of one subscription as a line, under its title.
 */
public class SimpleChart {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "simple-chart");
        thread.setDaemon(true);
        return thread;
    });

    private final DefaultSimpleChartLaf laf;
    private final Supplier<QDAgent> agentSupplier;
    private final JComponent view = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            paintChart((Graphics2D) g.create());
        }
    };
    private volatile List<ChartBar> bars = Collections.emptyList();
    private volatile String title = "";
    private volatile Color color;
    private QdBarsSubscription subscription;

    /**
     * @param agentSupplier makes the QD agent each subscription reads through
     */
    public SimpleChart(DefaultSimpleChartLaf laf, Supplier<QDAgent> agentSupplier) {
        this.laf = laf;
        this.agentSupplier = agentSupplier;
    }

    public JComponent getView() {
        return view;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Asks the chart to paint anew.
     */
    public void needBufferUpdate() {
        view.repaint();
    }

    /**
     * Shows the bars of the key's symbol, period and range in place of those before.
     */
    public synchronized void setSubscription(RegularSubscriptionKey key) {
        closeSubscription();
        if (key.getSymbol() == null) {
            return;
        }
        QDAgent agent = agentSupplier.get();
        subscription = QdBarsSubscription.subscribe(agent, key.getSymbol().toString(), key.getPeriod(), key.getRange(),
            System.currentTimeMillis(), EXECUTOR, newBars -> {
                bars = newBars;
                SwingUtilities.invokeLater(view::repaint);
            });
        if (subscription == null) {
            agent.close();
        }
    }

    /**
     * Stops reading bars and drops those shown.
     */
    public synchronized void closeSubscription() {
        if (subscription != null) {
            subscription.close();
            subscription = null;
        }
        bars = Collections.emptyList();
        view.repaint();
    }

    private void paintChart(Graphics2D g) {
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            Color background = laf.getBackgroundLookAndFeel().getBackgroundColor();
            if (background != null) {
                g.setColor(background);
                g.fillRect(0, 0, width, height);
            }
            Font font = laf.getFontLookAndFeel().getFont();
            g.setFont(font);
            g.setColor(color != null ? color : Color.GRAY);
            int top = font.getSize() + 4;
            g.drawString(title, 2, font.getSize());
            List<ChartBar> shown = bars;
            if (shown.size() < 2) {
                return;
            }
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (ChartBar bar : shown) {
                min = Math.min(min, bar.getClose());
                max = Math.max(max, bar.getClose());
            }
            double range = max > min ? max - min : 1;
            int plotHeight = Math.max(1, height - top - 1);
            int[] xs = new int[shown.size()];
            int[] ys = new int[shown.size()];
            for (int i = 0; i < shown.size(); i++) {
                xs[i] = (int) Math.round((double) i * (width - 1) / (shown.size() - 1));
                ys[i] = (int) Math.round(top + plotHeight - (shown.get(i).getClose() - min) / range * plotHeight);
            }
            g.drawPolyline(xs, ys, shown.size());
        } finally {
            g.dispose();
        }
    }
}
