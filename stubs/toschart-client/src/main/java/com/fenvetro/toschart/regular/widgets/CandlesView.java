// Stand-in for the chart engine (com.fenvetro.toschart): the plain view the stand-in charts draw
// their bars in.
package com.fenvetro.toschart.regular.widgets;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.toschart.central.QdBarsSubscription;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.DoubleFunction;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws the bars it is handed across its width, as candles or as a line of closes, scaled between
 * their lowest low and highest high, with the title at the top left and the last close at the top
 * right. Bars may be handed from any thread.
 */
public class CandlesView extends JComponent {
    private static final int GAP = 4;

    private volatile List<ChartBar> bars = Collections.emptyList();
    private String title = "";
    private boolean line;
    private Color upColor = new Color(0, 170, 0);
    private Color downColor = new Color(220, 0, 0);
    private Color lineColor;
    private DoubleFunction<String> priceFormat = value -> String.format("%.2f", value);

    public CandlesView() {
        setOpaque(true);
        setPreferredSize(new Dimension(400, 250));
    }

    public void setBars(List<ChartBar> bars) {
        this.bars = Collections.unmodifiableList(new ArrayList<>(bars));
        SwingUtilities.invokeLater(this::repaint);
    }

    public List<ChartBar> getBars() {
        return bars;
    }

    /**
     * Subscribes the bars of the key through the agent and shows them as they come.
     *
     * @return the subscription, or null, with the agent closed, when quote data has no bars of the
     * key's period
     */
    public QdBarsSubscription subscribe(QDAgent agent, RegularSubscriptionKey key) {
        QdBarsSubscription subscription = QdBarsSubscription.subscribe(agent, key.getSymbol().toString(), key.getPeriod(),
            key.getRange(), System.currentTimeMillis(), Runnable::run, this::setBars);
        if (subscription == null) {
            agent.close();
        }
        return subscription;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        repaint();
    }

    /**
     * Whether the bars are drawn as a line of closes in the line color, else as candles.
     */
    public void setLine(boolean line) {
        this.line = line;
        repaint();
    }

    public void setColors(Color upColor, Color downColor, Color lineColor) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.lineColor = lineColor;
        repaint();
    }

    public void setPriceFormat(DoubleFunction<String> priceFormat) {
        this.priceFormat = priceFormat;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(getFont());
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(getForeground());
            g.drawString(title, GAP, metrics.getAscent());
            List<ChartBar> shown = bars;
            if (shown.isEmpty()) {
                return;
            }
            String last = priceFormat.apply(shown.get(shown.size() - 1).getClose());
            g.drawString(last, getWidth() - GAP - metrics.stringWidth(last), metrics.getAscent());
            int top = metrics.getHeight() + GAP;
            int height = getHeight() - top - GAP;
            if (height <= 0) {
                return;
            }
            double low = Double.POSITIVE_INFINITY;
            double high = Double.NEGATIVE_INFINITY;
            for (ChartBar bar : shown) {
                low = Math.min(low, line ? bar.getClose() : bar.getLow());
                high = Math.max(high, line ? bar.getClose() : bar.getHigh());
            }
            if (!(low <= high)) {
                return;
            }
            double range = high > low ? high - low : 1;
            double barWidth = (double) getWidth() / shown.size();
            int previousX = -1;
            int previousY = -1;
            for (int i = 0; i < shown.size(); i++) {
                ChartBar bar = shown.get(i);
                int x = (int) (i * barWidth);
                int center = (int) (x + barWidth / 2);
                int yClose = top + (int) ((high - bar.getClose()) / range * height);
                if (line) {
                    g.setColor(lineColor != null ? lineColor : getForeground());
                    if (previousX >= 0) {
                        g.drawLine(previousX, previousY, center, yClose);
                    }
                    previousX = center;
                    previousY = yClose;
                    continue;
                }
                int yOpen = top + (int) ((high - bar.getOpen()) / range * height);
                int yHigh = top + (int) ((high - bar.getHigh()) / range * height);
                int yLow = top + (int) ((high - bar.getLow()) / range * height);
                g.setColor(bar.getClose() >= bar.getOpen() ? upColor : downColor);
                g.drawLine(center, yHigh, center, yLow);
                g.fillRect(x + 1, Math.min(yOpen, yClose), Math.max(1, (int) barWidth - 2), Math.max(1,
                        Math.abs(yClose - yOpen)));
            }
        } finally {
            g.dispose();
        }
    }
}
