// Stand-in for the chart engine (com.fenvetro.toschart): draws the bars of a chart as candles, the
// plots of its studies as lines, the bars its candlestick patterns find, and its drawings.
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.contextmenu.ContextMenuMixin;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartBar;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.StudyPlots;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptDataProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Draws the visible bars of the chart's main data, each as a wick from low to high and a body from
 * open to close, in the up color when it closes at or above its open and the down color otherwise.
 * The plots of upper studies are lines on the price scale; those of lower studies are lines in a
 * pane below the price with a scale of their own; a candlestick pattern marks each bar where it is
 * true with a dot above the bar. Trend lines of the symbol's drawings are drawn
 * through their points, and each price line within the price scale across the price area with its
 * name. Without bars it paints the chart's placeholder.
 * <p>
 * A right click opens the chart's menu: the host program's items for the price under the mouse,
 * an alert on the drawing under it where the host allows drawing alerts, then the items of the
 * chart areas. A trend line is drawn with two clicks once asked for.
 */
public class CandlesPanel extends JComponent {
    private static final int MARGIN = 4;
    /** The share of the height the lower studies take when there are some. */
    private static final double LOWER_PANE_SHARE = 0.3;
    private static final Color[] PLOT_COLORS = {
        new Color(0, 200, 255), new Color(255, 170, 0), new Color(200, 80, 255), new Color(255, 255, 90),
        new Color(120, 255, 120)
    };
    private static final Color DRAWING_COLOR = new Color(255, 105, 180);
    private static final Color PRICE_LEVEL_COLOR = new Color(230, 230, 230);
    /** How near the mouse, in pixels, a line of a drawing is under it. */
    private static final double DRAWING_REACH = 4;
    /** The title of the host's editor of a drawing alert, which the item opens. */
    private static final String CREATE_DRAWING_ALERT = "Create Alert on Drawing";
    /** The name of a trend line, as the Drawings menu names it. */
    private static final String TRENDLINE_NAME = "Trendline";

    private final ChartContext context;
    private final ChartPainter painter;
    private boolean drawingTrendLine;
    private Point trendLineStart;
    private Point mouse;

    public CandlesPanel(ChartContext context, ChartPainter painter) {
        this.context = context;
        this.painter = painter;
        setOpaque(true);
        MouseAdapter mouseTracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                mouse = e.getPoint();
                trackMouse(e.getX(), e.getY());
                if (drawingTrendLine) {
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                context.getMouseData().update(0, Double.NaN);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showMenu(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (drawingTrendLine && e.getButton() == MouseEvent.BUTTON1) {
                    trendLinePoint(e.getPoint());
                }
            }
        };
        addMouseMotionListener(mouseTracker);
        addMouseListener(mouseTracker);
    }

    /**
     * The next two clicks on the price area are the ends of a trend line, which is saved among the
     * symbol's drawings.
     */
    public void startTrendLine() {
        drawingTrendLine = true;
        trendLineStart = null;
        repaint();
    }

    public boolean isDrawingTrendLine() {
        return drawingTrendLine;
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
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Layout layout = new Layout(bars, studyPlots());
            paintCandles(g2, laf, layout);
            paintStudies(g2, layout);
            paintDrawings(g2, layout);
            paintPriceLevels(g2, layout);
        } finally {
            g2.dispose();
        }
    }

    private void paintCandles(Graphics2D g2, ChartLookAndFeel laf, Layout layout) {
        List<ChartBar> bars = layout.bars;
        int bodyWidth = (int) Math.max(1, Math.min(layout.slot * 0.7,
            Math.max(painter.getBehaviour().getMinimumBarWidth(), layout.slot - 2)));
        for (int i = 0; i < bars.size(); i++) {
            ChartBar bar = bars.get(i);
            int center = layout.x(i);
            int yHigh = layout.priceY(bar.getHigh());
            int yLow = layout.priceY(bar.getLow());
            int yOpen = layout.priceY(bar.getOpen());
            int yClose = layout.priceY(bar.getClose());
            g2.setColor(bar.getClose() >= bar.getOpen() ? laf.getSymbolUpColor() : laf.getSymbolDownColor());
            g2.drawLine(center, yHigh, center, yLow);
            int top = Math.min(yOpen, yClose);
            g2.fillRect(center - bodyWidth / 2, top, bodyWidth, Math.max(1, Math.abs(yClose - yOpen)));
        }
    }

    private void paintStudies(Graphics2D g2, Layout layout) {
        FontMetrics metrics = g2.getFontMetrics();
        int upperLabelY = MARGIN + metrics.getAscent();
        int lowerLabelY = layout.lowerTop + metrics.getAscent();
        int colorIndex = 0;
        if (layout.hasLower) {
            g2.setColor(Color.GRAY);
            g2.drawLine(0, layout.lowerTop - MARGIN, getWidth(), layout.lowerTop - MARGIN);
        }
        for (StudyPlots plots : layout.plots) {
            boolean lower = plots.isLower();
            String label = plots.getStudy().getName();
            if (plots.getError() != null) {
                g2.setColor(Color.RED);
                g2.drawString(label + ": " + plots.getError(), MARGIN, upperLabelY);
                upperLabelY += metrics.getHeight();
                continue;
            }
            StringBuilder text = new StringBuilder(label);
            for (Map.Entry<String, double[]> plot : plots.getPlots().entrySet()) {
                Color plotColor = PLOT_COLORS[colorIndex++ % PLOT_COLORS.length];
                g2.setColor(plotColor);
                if (plots.isPattern()) {
                    int found = 0;
                    for (int i = 0; i < layout.bars.size(); i++) {
                        double value = plots.getValue(plot.getKey(), layout.bars.get(i).getTime());
                        if (!Double.isNaN(value) && value != 0) {
                            int y = layout.priceY(layout.bars.get(i).getHigh()) - 2 * MARGIN;
                            g2.fillOval(layout.x(i) - 3, y - 3, 6, 6);
                            found++;
                        }
                    }
                    text.append("  ").append(plot.getKey()).append(": ").append(found);
                    continue;
                }
                g2.setStroke(new BasicStroke(1.5f));
                int previousX = -1;
                int previousY = -1;
                for (int i = 0; i < layout.bars.size(); i++) {
                    double value = plots.getValue(plot.getKey(), layout.bars.get(i).getTime());
                    if (Double.isNaN(value)) {
                        previousX = -1;
                        continue;
                    }
                    int x = layout.x(i);
                    int y = lower ? layout.lowerY(value) : layout.priceY(value);
                    if (previousX >= 0) {
                        g2.drawLine(previousX, previousY, x, y);
                    }
                    previousX = x;
                    previousY = y;
                }
                double last = plots.getValue(plot.getKey(), layout.bars.get(layout.bars.size() - 1).getTime());
                text.append("  ").append(plot.getKey()).append(": ").append(Double.isNaN(last) ? "N/A" : String.format("%.2f", last));
            }
            g2.setStroke(new BasicStroke(1f));
            g2.drawString(text.toString(), MARGIN, lower ? lowerLabelY : upperLabelY);
            if (lower) {
                lowerLabelY += metrics.getHeight();
            } else {
                upperLabelY += metrics.getHeight();
            }
        }
    }

    private void paintDrawings(Graphics2D g2, Layout layout) {
        g2.setColor(DRAWING_COLOR);
        g2.setStroke(new BasicStroke(2f));
        Chart chart = context.getChart();
        List<DrawingModel> drawings = chart == null ? Collections.emptyList() : chart.getSymbolDrawings().getDrawings();
        for (DrawingModel drawing : drawings) {
            for (int point = 1; point < drawing.getPointCount(); point++) {
                g2.drawLine(layout.timeX(drawing.getTime(point - 1)), layout.priceY(drawing.getPrice(point - 1)),
                    layout.timeX(drawing.getTime(point)), layout.priceY(drawing.getPrice(point)));
            }
        }
        if (drawingTrendLine) {
            g2.drawString(trendLineStart == null ? "Click the start of the trend line" : "Click the end of the trend line",
                MARGIN, layout.priceBottom - MARGIN);
            if (trendLineStart != null && mouse != null) {
                g2.drawLine(trendLineStart.x, trendLineStart.y, mouse.x, mouse.y);
            }
        }
        g2.setStroke(new BasicStroke(1f));
    }

    private void paintPriceLevels(Graphics2D g2, Layout layout) {
        Chart chart = context.getChart();
        if (chart == null) {
            return;
        }
        FontMetrics metrics = g2.getFontMetrics();
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {6f, 4f}, 0f));
        for (Map.Entry<String, Charting.PriceLevel> level : chart.getPriceLevels().entrySet()) {
            Double price = level.getValue().getPrice();
            if (price == null || price.isNaN()) {
                continue;
            }
            int y = layout.priceY(price);
            if (y < 0 || y > layout.priceBottom) {
                continue;
            }
            g2.setColor(PRICE_LEVEL_COLOR);
            g2.drawLine(0, y, getWidth(), y);
            String label = level.getKey() + " " + String.format("%.2f", price);
            g2.drawString(label, getWidth() - MARGIN - metrics.stringWidth(label), y - 2);
        }
        g2.setStroke(new BasicStroke(1f));
    }

    private void trendLinePoint(Point point) {
        List<ChartBar> bars = visibleBars();
        if (bars.isEmpty()) {
            return;
        }
        if (trendLineStart == null) {
            trendLineStart = point;
            repaint();
            return;
        }
        Layout layout = new Layout(bars, studyPlots());
        drawingTrendLine = false;
        Point start = trendLineStart;
        trendLineStart = null;
        Chart chart = context.getChart();
        if (chart != null) {
            chart.getSymbolDrawings().addTrendLine(layout.time(start.x), layout.price(start.y), layout.time(point.x),
                layout.price(point.y));
        }
        repaint();
    }

    /**
     * The chart's menu at the mouse: the host program's items for the price there, an alert on the
     * drawing there where the host allows drawing alerts, then the items of the chart areas; a null
     * item of the host is a separator.
     */
    private void showMenu(MouseEvent e) {
        List<ChartBar> bars = visibleBars();
        Layout layout = bars.isEmpty() ? null : new Layout(bars, studyPlots());
        double price = layout == null ? Double.NaN : layout.price(e.getY());
        JPopupMenu menu = new JPopupMenu();
        ConfigurationProvider provider = context.getConfigurationProvider().getConfigurationProvider();
        ExternalUiService ui = provider == null ? null : provider.getExternalUiService();
        if (ui instanceof DefaultExternalUIService && !Double.isNaN(price)) {
            for (JMenuItem item : ((DefaultExternalUIService) ui).takeMenuItems(Collections.emptyList(),
                    Collections.emptyList(), null, price, e)) {
                if (item == null) {
                    menu.addSeparator();
                } else {
                    menu.add(item);
                }
            }
        }
        DrawingModel drawing = layout == null ? null : drawingAt(layout, e.getPoint());
        AlertDrawingService alerts = provider == null ? null : provider.getAlertDrawingService();
        if (drawing != null && alerts != null && alerts.isDrawingAlertEnabled()) {
            int count = menu.getComponentCount();
            if (count > 0 && !(menu.getComponent(count - 1) instanceof JPopupMenu.Separator)) {
                menu.addSeparator();
            }
            DrawingAlertCreationData data = alertData(drawing);
            JMenuItem alert = new JMenuItem(CREATE_DRAWING_ALERT);
            alert.addActionListener(a -> alerts.createAlert(data));
            menu.add(alert);
        }
        Chart chart = context.getChart();
        if (chart != null) {
            for (Object mixin : chart.getMixins().getRegularMixins().getSubgraphMixins()) {
                if (mixin instanceof ContextMenuMixin) {
                    List<JMenuItem> items = ((ContextMenuMixin<?, ?>) mixin).getMenuItems(null, e);
                    int count = menu.getComponentCount();
                    if (!items.isEmpty() && count > 0 && !(menu.getComponent(count - 1) instanceof JPopupMenu.Separator)) {
                        menu.addSeparator();
                    }
                    items.forEach(menu::add);
                }
            }
        }
        if (menu.getComponentCount() > 0) {
            menu.show(this, e.getX(), e.getY());
        }
    }

    /**
     * The drawing with a line within reach of the point, null where there is none.
     */
    private DrawingModel drawingAt(Layout layout, Point point) {
        Chart chart = context.getChart();
        if (chart == null) {
            return null;
        }
        for (DrawingModel drawing : chart.getSymbolDrawings().getDrawings()) {
            for (int i = 1; i < drawing.getPointCount(); i++) {
                if (Line2D.ptSegDist(layout.timeX(drawing.getTime(i - 1)), layout.priceY(drawing.getPrice(i - 1)),
                        layout.timeX(drawing.getTime(i)), layout.priceY(drawing.getPrice(i)), point.x, point.y) <= DRAWING_REACH) {
                    return drawing;
                }
            }
        }
        return null;
    }

    /**
     * What an alert on the drawing starts from: the chart's symbol with the period of its bars, the
     * drawing's line through its first and last points as it is drawn, by the bars, taken at the
     * last bar of the chart's data with its change each bar, and the chart's time range.
     */
    private DrawingAlertCreationData alertData(DrawingModel drawing) {
        List<ChartBar> bars = context.getDataProvider().getChartData().getBars();
        Layout whole = new Layout(bars, Collections.emptyList());
        int end = drawing.getPointCount() - 1;
        double startIndex = whole.index(drawing.getTime(0));
        double span = whole.index(drawing.getTime(end)) - startIndex;
        double increment = span == 0 ? 0 : (drawing.getPrice(end) - drawing.getPrice(0)) / span;
        int last = bars.size() - 1;
        return new DrawingAlertCreationData(context.getChartSymbol().getFullSymbol(), TRENDLINE_NAME, null,
            drawing.getPrice(0) + increment * (last - startIndex), increment, bars.get(last).getTime(),
            context.takeCurrentAggregationSettings().getChartRange());
    }

    private List<StudyPlots> studyPlots() {
        OldApiDataProvider dataProvider = context.getDataProvider();
        Chart chart = context.getChart();
        if (!(dataProvider instanceof ThinkscriptDataProvider) || chart == null) {
            return Collections.emptyList();
        }
        List<StudyPlots> shown = new ArrayList<>();
        for (StudyPlots plots : ((ThinkscriptDataProvider) dataProvider).getStudyPlots()) {
            if (!plots.getStudy().getHidden() && chart.takeStudies().contains(plots.getStudy())) {
                shown.add(plots);
            }
        }
        return shown;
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
        Layout layout = new Layout(bars, studyPlots());
        int index = (int) Math.max(0, Math.min(bars.size() - 1, (x - MARGIN) / layout.slot));
        context.getMouseData().update(bars.get(index).getTime(), layout.price(y));
    }

    /**
     * Where the bars and values go: the price area on top, scaled between the lowest and highest
     * of the bars and the upper plots, and the lower pane below it, scaled to its plots.
     */
    private final class Layout {
        final List<ChartBar> bars;
        final List<StudyPlots> plots;
        final double slot;
        final boolean hasLower;
        final int priceBottom;
        final int lowerTop;
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        double lowerLow = Double.MAX_VALUE;
        double lowerHigh = -Double.MAX_VALUE;

        Layout(List<ChartBar> bars, List<StudyPlots> plots) {
            this.bars = bars;
            this.plots = plots;
            this.slot = (double) (getWidth() - 2 * MARGIN) / bars.size();
            for (ChartBar bar : bars) {
                low = Math.min(low, bar.getLow());
                high = Math.max(high, bar.getHigh());
            }
            boolean lower = false;
            for (StudyPlots study : plots) {
                if (study.isPattern()) {
                    continue;
                }
                lower |= study.isLower() && !study.getPlots().isEmpty();
                for (String plot : study.getPlots().keySet()) {
                    for (ChartBar bar : bars) {
                        double value = study.getValue(plot, bar.getTime());
                        if (Double.isNaN(value) || Double.isInfinite(value)) {
                            continue;
                        }
                        if (study.isLower()) {
                            lowerLow = Math.min(lowerLow, value);
                            lowerHigh = Math.max(lowerHigh, value);
                        } else {
                            low = Math.min(low, value);
                            high = Math.max(high, value);
                        }
                    }
                }
            }
            hasLower = lower;
            int height = getHeight();
            priceBottom = hasLower ? (int) (height * (1 - LOWER_PANE_SHARE)) - MARGIN : height - MARGIN;
            lowerTop = priceBottom + 2 * MARGIN;
        }

        int x(int index) {
            return (int) (MARGIN + slot * index + slot / 2);
        }

        int priceY(double price) {
            double range = high > low ? high - low : 1;
            int plotHeight = priceBottom - MARGIN;
            return (int) Math.round(priceBottom - (price - low) / range * plotHeight);
        }

        double price(int y) {
            int plotHeight = Math.max(1, priceBottom - MARGIN);
            return low + (double) (priceBottom - y) / plotHeight * (high > low ? high - low : 1);
        }

        int lowerY(double value) {
            double range = lowerHigh > lowerLow ? lowerHigh - lowerLow : 1;
            int bottom = getHeight() - MARGIN;
            return (int) Math.round(bottom - (value - lowerLow) / range * (bottom - lowerTop));
        }

        /**
         * The x of a time: between the bars around it, and on from the last or first bar at the
         * pace of the bars for a time outside them.
         */
        int timeX(long time) {
            return (int) Math.round(MARGIN + slot * index(time) + slot / 2);
        }

        double index(long time) {
            int last = bars.size() - 1;
            long period = last > 0 ? Math.max(1, (bars.get(last).getTime() - bars.get(0).getTime()) / last) : 1;
            if (time <= bars.get(0).getTime()) {
                return (double) (time - bars.get(0).getTime()) / period;
            }
            if (time >= bars.get(last).getTime()) {
                return last + (double) (time - bars.get(last).getTime()) / period;
            }
            for (int i = 1; i <= last; i++) {
                long before = bars.get(i - 1).getTime();
                long after = bars.get(i).getTime();
                if (time <= after) {
                    return i - 1 + (double) (time - before) / Math.max(1, after - before);
                }
            }
            return last;
        }

        /**
         * The time at x: that of the bar there, or on from the last or first bar at their pace.
         */
        long time(int x) {
            double index = (x - MARGIN - slot / 2) / slot;
            int last = bars.size() - 1;
            long period = last > 0 ? Math.max(1, (bars.get(last).getTime() - bars.get(0).getTime()) / last) : 1;
            if (index <= 0) {
                return bars.get(0).getTime() + Math.round(index * period);
            }
            if (index >= last) {
                return bars.get(last).getTime() + Math.round((index - last) * period);
            }
            int before = (int) Math.floor(index);
            long start = bars.get(before).getTime();
            return start + Math.round((index - before) * (bars.get(before + 1).getTime() - start));
        }
    }
}
