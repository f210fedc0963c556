// Stand-in for the chart engine (com.fenvetro.toschart): draws the bars of a chart as candles.
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Draws the visible bars of the chart's main data, each as a wick from low to high and a body from
 * open to close, in the up color when it closes at or above its open and the down color
 * otherwise. Without bars it paints the chart's placeholder.
 */
public class CandlesPanel extends JComponent {
    private static final int MARGIN = 4;

    private final ChartContext context;
    private final ChartPainter painter;

    public CandlesPanel(ChartContext context, ChartPainter painter) {
        this.context = context;
        this.painter = painter;
        setOpaque(true);
        MouseAdapter mouseTracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                trackMouse(e.getX(), e.getY());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                context.getMouseData().update(0, Double.NaN);
            }
        };
        addMouseMotionListener(mouseTracker);
        addMouseListener(mouseTracker);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(painter.getBehaviour().getMinimumWidth(), painter.getBehaviour().getMinimumHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            ChartLookAndFeel laf = context.getLookAndFeel();
            List<ChartBar> bars = visibleBars();
            if (bars.isEmpty()) {
                painter.getStubPainter().paint(g2, laf.getStubLookAndFeel(), getWidth(), getHeight());
                return;
            }
            Color background = laf.getBackgroundLookAndFeel() != null
                ? laf.getBackgroundLookAndFeel().getBackgroundColor() : null;
            g2.setColor(background != null ? background : Color.BLACK);
            g2.fillRect(0, 0, getWidth(), getHeight());
            paintCandles(g2, laf, bars);
        } finally {
            g2.dispose();
        }
    }

    private void paintCandles(Graphics2D g2, ChartLookAndFeel laf, List<ChartBar> bars) {
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (ChartBar bar : bars) {
            low = Math.min(low, bar.getLow());
            high = Math.max(high, bar.getHigh());
        }
        double range = high > low ? high - low : 1;
        double slot = (double) (getWidth() - 2 * MARGIN) / bars.size();
        int bodyWidth = (int) Math.max(1, Math.min(slot * 0.7, Math.max(painter.getBehaviour().getMinimumBarWidth(), slot - 2)));
        int plotHeight = getHeight() - 2 * MARGIN;
        for (int i = 0; i < bars.size(); i++) {
            ChartBar bar = bars.get(i);
            int center = (int) (MARGIN + slot * i + slot / 2);
            int yHigh = toY(bar.getHigh(), low, range, plotHeight);
            int yLow = toY(bar.getLow(), low, range, plotHeight);
            int yOpen = toY(bar.getOpen(), low, range, plotHeight);
            int yClose = toY(bar.getClose(), low, range, plotHeight);
            g2.setColor(bar.getClose() >= bar.getOpen() ? laf.getSymbolUpColor() : laf.getSymbolDownColor());
            g2.drawLine(center, yHigh, center, yLow);
            int top = Math.min(yOpen, yClose);
            g2.fillRect(center - bodyWidth / 2, top, bodyWidth, Math.max(1, Math.abs(yClose - yOpen)));
        }
    }

    private static int toY(double price, double low, double range, int plotHeight) {
        return (int) Math.round(MARGIN + plotHeight - (price - low) / range * plotHeight);
    }

    private List<ChartBar> visibleBars() {
        OldApiDataProvider dataProvider = context.getDataProvider();
        if (dataProvider == null) {
            return Collections.emptyList();
        }
        List<ChartBar> bars = dataProvider.getChartData().getBars();
        MutableVisibleData visible = dataProvider.getVisibleData();
        int from = visible.getFromIndex();
        return bars.subList(from, Math.min(bars.size(), from + visible.getVisibleCount()));
    }

    private void trackMouse(int x, int y) {
        List<ChartBar> bars = visibleBars();
        if (bars.isEmpty()) {
            context.getMouseData().update(0, Double.NaN);
            return;
        }
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (ChartBar bar : bars) {
            low = Math.min(low, bar.getLow());
            high = Math.max(high, bar.getHigh());
        }
        double slot = (double) (getWidth() - 2 * MARGIN) / bars.size();
        int index = (int) Math.max(0, Math.min(bars.size() - 1, (x - MARGIN) / slot));
        int plotHeight = Math.max(1, getHeight() - 2 * MARGIN);
        double price = low + (double) (MARGIN + plotHeight - y) / plotHeight * (high - low);
        context.getMouseData().update(bars.get(index).getTime(), price);
    }
}
