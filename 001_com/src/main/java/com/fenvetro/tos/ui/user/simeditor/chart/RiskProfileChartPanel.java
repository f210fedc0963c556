/*
 * Draws a risk profile chart of analysis curves against the underlying price and lets the user
 * pan, zoom, drag price bars and read values under the mouse. Curves come from a RiskChartModel
 * built on the AnalysisModel, and price bars come from the ChartModel. Each symbol keeps its own
 * pan offset and zoom ratio, which can be loaded from and saved to preferences. Every X range is
 * rebuilt from the current price, the ideal width and those per-symbol values, and rebuilds are
 * merged so that at most one is pending at a time. Break-even points from a chosen curve can be
 * copied into the price bars through a registered menu action.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.ChartListener;
import com.fenvetro.tos.chart.Range;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.chart.Translator;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.simeditor.SimulationPanelActionItem;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.util.TosTimeUtil;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class RiskProfileChartPanel extends AbstractChartPanel implements PropertyListener, ChartListener {

    private static final ResourceGetter<Color> PROBABILITY_BACKGROUND_COLOR_GETTER =
            new SimpleColorGetter(ColorKey.D_105, ColorKey.B_236);

    private static final double DEFAULT_OFFSET = 0.0;
    private static final double DEFAULT_RATIO = 1.0;

    private static final Node<Double> OFFSET_NODE = Node.ofDouble("OFFSET", DEFAULT_OFFSET);
    private static final Node<Double> RATIO_NODE = Node.ofDouble("RATIO", DEFAULT_RATIO);

    private static final String DRAG_PRICES_TEXT =
            LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileChartPanel.DragPricesText",
                    "Drag prices to change scale");
    private static final String CLICK_CHART_TEXT =
            LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileChartPanel.ClickChartText",
                    "Click chart for data ");
    private static final String DRAG_CHART_TEXT =
            LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileChartPanel.DragChartText",
                    "Drag chart to pan");
    private static final String BREAK_EVEN =
            LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileChartPanel.BreakEven",
            "Break Even");
    private static final String CURRENT_PLOT =
            LocalizerHook.getString_u("userbase.simeditor.chart.RiskProfileChartPanel.CurrentPlot",
            "Current Plot");

    private final AnalysisModel model;
    private final RiskChartModel riskModel;
    private final ChartModel chartModel;

    /**
     * Last cursor location in chart coordinates. An x or y that is zero or below hides the
     * crosshair, and an x that is zero or below hides the per-curve values in the legend.
     */
    private final Point mousePoint = new Point();
    /**
     * Pan and zoom settings per symbol, kept in insertion order so they are stored in a stable
     * order.
     */
    private final Map<String, CustomParameters> symbolToParameters = new LinkedHashMap<>();

    /**
     * Legend width, text height and top edge, cached by draw and read by isLegendClick and
     * setCursorPoint for hit-testing. They stay zero until a legend with two or more curves has
     * been painted.
     */
    private int maxLegendLength;
    private int fontHeight;
    private int legendCornerY;

    /**
     * Index of the price bar under the cursor, or -1 when the cursor is not within 3 pixels of any
     * bar. It decides whether a drag moves a bar or pans the chart.
     */
    private int dragIndex = -1;

    /**
     * Together these merge rebuild requests: nextUpdater holds the one pending rebuild, and
     * updateInProgress is true from updateNow until applyRange.
     */
    private Runnable nextUpdater;
    private boolean updateInProgress;

    public RiskProfileChartPanel(ContextDescriptor cd, AnalysisModel model, ChartModel chartModel,
                                 boolean showHintsAndSwitches, boolean drawPriceSlices) {
        super(cd);
        setLayout(new BorderLayout());
        // Listens for palette and scale-mode changes; propertyFired handles both keys. The scale
        // mode starts at 0 before the listener is added.
        cd.addListener(PaletteUtils.PALETTE_KEY, this);
        cd.bind(ScaleModeProperty.KEY);
        ScaleModeProperty.KEY.setScaleMode(cd, 0);
        cd.addListener(ScaleModeProperty.KEY, this);
        this.model = model;
        this.chartModel = chartModel;
        this.riskModel = new RiskChartModel(model);
        chart.addChartListener(this);
        add(chart, BorderLayout.CENTER);
        //empty panel
        JPanel panel = UIName.set(new JPanel(), "RiskProfileChartPanel.7");
        // A 5-pixel spacer on the right edge of the chart.
        panel.setPreferredSize(new Dimension(5, 5));
        add(panel, BorderLayout.EAST);
        setMinimumSize(new Dimension(350, 400));
        initChart(showHintsAndSwitches, drawPriceSlices);
        // register set BE action
        ActionRegistry.registerAction(cd, SimulationPanelActionItem.SET_BE_ENTITY_KEY, new SimulationPanelActionItem(BREAK_EVEN, model.getChartModel()) {
            @Override
            public JMenuItem createMenuItem(ActionContext actionContext) {
                JMenu menu = UIName.set(new JMenu(name), "RiskProfileChartPanel.3");
                // The action needs a weighted symbol to round prices, so without one the menu is
                // shown disabled.
                if (model.getWeightedSymbol() != null) {
                    for (CurveHolder ch : riskModel.getCurveHolders()) {
                        final JMenuItem mi = UIName.set(
                                new JMenuItem(riskModel.getCurveHolders().size() == 1 ? CURRENT_PLOT: ch.getLegend()),
                                "RiskProfileChartPanel.4");
                        Color fg = ch.getColor();
                        mi.setForeground(fg == Color.white ? Color.lightGray : fg);
                        mi.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                double[] be = ch.getBEPoints(chart);
                                if (be.length == 0)
                                    return;
                                // Break-even points are rounded with the symbol's pricing rules,
                                // then duplicates are removed. For example, 99.996 and 100.004
                                // could both round to 100.00 and give a single bar.
                                Set<Double> beSet = new HashSet<>();
                                for (double d : be)
                                    beSet.add(Pricer.round(model.getWeightedSymbol(), d));
                                int i = 0;
                                // The bar count is set to the number of distinct values first,
                                // then bars are filled in HashSet iteration order, which is not
                                // sorted. The loop stops at the set size or at the count the chart
                                // model reports back, whichever is smaller.
                                model.getChartModel().setPriceBarCount(beSet.size());
                                for (Iterator<Double> it = beSet.iterator();
                                     it.hasNext() && i < model.getChartModel().getPriceBarCount(); i++)
                                    model.getChartModel().setPriceAt(i, it.next());
                            }
                        });
                        menu.add(mi);
                    }
                } else  {
                    menu.setEnabled(false);
                }
                return menu;
            }

            @Override
            public JMenuItem createActionMenu(ActionContext actionContext) {
                return null;
            }
        });
    }

    private void initChart(boolean showHintsAndSwitches, boolean drawPriceSlices) {
        // Optional controls: a scale-mode menu button in the top left corner and three hint labels
        // across the title panel.
        if (showHintsAndSwitches) {
            JPanel leftUpCorner = chart.getLeftUpCornerPanel();
            final ScaleMenuButton scaleMenuButton = UIName.set(new ScaleMenuButton(cd), "RiskProfileChartPanel.5"); // scaleMenuButton
            scaleMenuButton.setSize(scaleMenuButton.getPreferredSize());
            leftUpCorner.add(scaleMenuButton);
            JPanel titlePanel = chart.getTitlePanel();
            titlePanel.setLayout(new BorderLayout());
            JLabel dragLabel = UIName.set(new JLabel(DRAG_PRICES_TEXT), "RiskProfileChartPanel.2"); // dragLabel
            dragLabel.setHorizontalAlignment(SwingConstants.CENTER);
            JLabel clickLabel = UIName.set(new JLabel(CLICK_CHART_TEXT), "RiskProfileChartPanel.1"); // clickLabel
            clickLabel.setHorizontalAlignment(SwingConstants.LEADING);
            titlePanel.add(UIName.set(new JLabel(DRAG_CHART_TEXT), "RiskProfileChartPanel.6"), BorderLayout.WEST);
            titlePanel.add(dragLabel, BorderLayout.CENTER);
            titlePanel.add(clickLabel, BorderLayout.EAST);
        }
        if (drawPriceSlices)
            chart.addDrawable(new LineCursor(model));
        // Manual Y panning starts disabled. propertyFired switches it on or off when the scale
        // mode changes.
        chart.setAxisYMoveable(false);
        chart.setChartYMoveable(false);
    }

    public void setCurveHolders(Collection<CurveHolder> curveHolders, boolean updateLater) {
        // The old curves must come off the chart before the holders are replaced, or they would
        // keep being drawn next to the new ones.
        for (Curve c : riskModel.getCurves())
            chart.removeDrawable(c);
        riskModel.setAndInitializeCurveHolders(curveHolders);
        for (Curve c : riskModel.getCurves())
            chart.addDrawable(c);
        // put analysis chart into draw list after all curves
        chart.removeDrawable(this);
        chart.addDrawable(this);

        // The new curves need a range and Y span, so a rebuild is requested at once or later, as
        // the caller chooses.
        update(updateLater);
    }

    /**
     * Shades the probability band for the chosen probability day. The day count from the analysis
     * date goes into the up and down probability functions of the current type, which give two
     * prices. When the up price lies right of the down price, the strip between them is filled.
     * Otherwise two strips are filled: from the left edge to x1, and from x2 to the right. Nothing
     * is drawn when the band lies fully off-screen.
     */
    @Override
    public void paintBeforeGrid(Graphics g, Chart chart) {
        final Date day = model.getProbabilityControlModel().getProbabilityDay();
        if (day != null) {
            int days = TosTimeUtil.daysBetween(model.getDateAsLong(), day.getTime(), TimeZone.getDefault());
            final ProbabilityType probabilityType = model.getProbabilityControlModel().getProbabilityType();
            final double val1 = model.getProbabilityFunctionProvider().getUpFunction(probabilityType).func(days);
            final double val2 = model.getProbabilityFunctionProvider().getDownFunction(probabilityType).func(days);

            g.setColor(LAFUtil.resolve(LAFUtil.getCurrent(this), PROBABILITY_BACKGROUND_COLOR_GETTER));
            int x1 = chart.translateX(val1);
            int x2 = chart.translateX(val2);
            int width = x1 - x2;
            if (x2 <= chart.getWidth() && x2 + width > 0) {
                if (width > 0) {
                    g.fillRect(x2, 0, width, chart.getHeight());
                } else {
                    g.fillRect(0, 0, x1, chart.getHeight());
                    g.fillRect(x2, 0, chart.getWidth(), chart.getHeight());
                }
            }
        }
    }

    private void drawMouseCursor(Graphics g, Chart chart) {
        // When the cursor is inside the chart, draws a vertical line, puts the price at the x-axis
        // position and writes the first curve's value next to the line. Otherwise the axis marker
        // and legend are cleared.
        if (mousePoint.x > 0 && mousePoint.y > 0) {
            g.setColor(chart.getResizerColor());
            g.drawLine(mousePoint.x, 0, mousePoint.x, chart.getBounds().height);

            int fontHeight = g.getFontMetrics().getHeight();
            int ascent = g.getFontMetrics().getAscent();

            double xValue = chart.retranslateX(mousePoint.x);
            String xString = model.formatRoundedPrice(xValue);
            chart.setXAxisPosition(mousePoint.x);
            chart.setXAxisLegend(xString);

            // The label's vertical position comes from curve 0, probed 3 pixels to the right of
            // the cursor, and is then clamped between one text height and the easel height so it
            // stays visible.
            double value = riskModel.getValue(0, chart.retranslateX(mousePoint.x));
            int yPos = riskModel.getYPos(0, chart.retranslateX(mousePoint.x + 3), chart.translateY(value), value, ascent);
            g.setColor(java.awt.Color.white);
            if (yPos < fontHeight) {
                yPos = fontHeight;
            }
            if (yPos > chart.getEaselArea().height) {
                yPos = chart.getEaselArea().height;
            }
            g.drawString(model.formatRoundedPrice(value), mousePoint.x + 2, yPos);
        } else {
            chart.setXAxisPosition(0);
            chart.setXAxisLegend(null);
        }
    }

    /**
     * Paints over the curves: first the mouse crosshair, then a short tick at the current price on
     * the zero line, then a legend when there are two or more curves.
     */
    @Override
    public void draw(Graphics g, Chart chart) {
        drawMouseCursor(g, chart);

        Translator tr = chart.getTranslator();
        int y0 = chart.translateY(0);

        AnalysisParameters apm = model.getCurrentParameters();
        double p = apm.getPrice();
        // Written as a negation so that a NaN price also returns early, along with any price below
        // 1.
        if (!(p >= 1)) {
            return;
        }
        // time to the analysis date in years, at least one day
        double t = Timing.LOCAL.getByTime(model.getDateAsLong()).day_id - Timing.LOCAL.today().day_id;
        if (t < 1) {
            t = 1;
        }
        t = t / 365.0;

        double a = model.getInterest();
        double b = Double.isNaN(a) || a < 0 ? 0 : a > 1000 ? 1000 : a;
        double y = apm.getYield();
        b = Double.isNaN(y) || y < 0 ? b : y < 1000 ? b - y : b - 1000;
        double v = model.getStockVolatility();
        v = Double.isNaN(v) || v < 0 ? 0 : v < 1000 ? v : 1000;
        double pmin = apm.getPrice() * Math.exp((b - v * v / 2) * t - v * Math.sqrt(t));
        double pmax = apm.getPrice() * Math.exp((b - v * v / 2) * t + v * Math.sqrt(t));
        if (pmin < 1) {
            pmin = 1;
        }
        if (pmax < 1) {
            pmax = 1;
        }
        if (pmax < pmin) {
            pmax = pmin;
        }
        double pWidth = pmax - pmin;
        int bx = chart.translateX(pmin);
        int w = tr.translateWidth(chart, pWidth);
        if (w < 6) {
            bx -= (6-w)/2;
        }

        g.setColor(UIManager.getColor("RiskChart.barColor"));

        bx = chart.translateX(p);
        g.setColor(UIManager.getColor("RiskChart.priceColor"));
        g.drawLine(bx, y0 - 8, bx, y0 + 8);

        List<CurveHolder> curveHolders = riskModel.getCurveHolders();
        // The legend sits at the bottom of the easel with one row per curve, yStep pixels apart.
        // With a text height of 14 (yStep 16), an easel 300 high and 3 curves, the first row's
        // baseline is 300 - 32 = 268 and legendCornerY is 268 - 16 + 6 = 258.
        if (curveHolders.size() > 1) {
            FontMetrics fm = g.getFontMetrics();
            int yStep = fm.getHeight() + 2;
            fontHeight = fm.getHeight();
            int legendY = (int) chart.getEaselArea().getHeight() - yStep * (curveHolders.size() - 1);
            legendCornerY = legendY - yStep + 6;
            final int legendX = 10;
            int maxLength = 0;
            int maxAdditionalLength = 0;
            // When the cursor is on the chart, the widest formatted curve value is measured so the
            // background box can also fit a value column.
            if (mousePoint.x > 0) {
                for (int i = 0; i < curveHolders.size(); i++) {
                    final double value = riskModel.getValue(i, chart.retranslateX(mousePoint.x));
                    maxAdditionalLength = Math.max(maxAdditionalLength, fm.stringWidth(model.formatRoundedPrice(value)));
                }
            }
            g.setColor(UIManager.getColor("RiskChart.barColor"));
            for (CurveHolder ch : curveHolders) {
                maxLength = Math.max(maxLength, fm.stringWidth(ch.getLegend()));
            }
            maxLegendLength = maxLength; // for mouse listener
            g.setColor(UIManager.getColor("RiskChart.legendBackground"));
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.fillRoundRect(legendX - 2, legendY - fm.getAscent() - 2,
                    maxLength + (maxAdditionalLength > 0 ? 5 + maxAdditionalLength : 0)+ 4,
                    yStep * curveHolders.size() + 3, 5, 5);
            for (CurveHolder ch : curveHolders) {
                g.setColor(ch.getColor());
                String legend = ch.getLegend();
                g.drawString(legend, legendX, legendY);
                legendY += yStep;
            }
            // A second pass goes back to the first row and writes each curve's value under the
            // cursor 5 pixels right of the widest legend.
            if (mousePoint.x > 0) {
                legendY -= yStep * curveHolders.size();
                for (int i = 0; i < curveHolders.size(); i++) {
                    CurveHolder ch = curveHolders.get(i);
                    g.setColor(ch.getColor());
                    final double value = riskModel.getValue(i, chart.retranslateX(mousePoint.x));
                    g.drawString(model.formatRoundedPrice(value), legendX + maxLength + 5, legendY);
                    legendY += yStep;
                }
            }
        }
    }

    /**
     * In unlock-Y mode the risk model works out a Y span for the requested X range, and the range
     * is sent on with that span. In other modes the requested range is sent on unchanged, but only
     * after the risk model's span update calls back.
     */
    @Override
    protected void updateRange(final Range range, final Consumer<Range> externalEdtConsumer) {
        Consumer<Span> edtConsumer = span -> {
            if (ScaleModeProperty.KEY.isUnlockYMode(cd)) {
                externalEdtConsumer.accept(new Range(range.x(), span));
            } else {
                externalEdtConsumer.accept(range);
            }
        };
        riskModel.updateYSpan(range.x(), edtConsumer);
    }

    /**
     * Records a user pan or zoom so updateNow can rebuild the same range. The ratio is the span's
     * distance over the ideal width, and the offset is the span's midpoint minus the current
     * price. For a price of 100 (ideal width 30), a span of distance 60 with midpoint 110 gives
     * ratio 2 and offset 10. The ratio is left unchanged when the ideal width is zero.
     */
    @Override
    protected void updateUserMove(final Span xp) {
        if (getIdealDistance() != 0) {
            currentParameters.userRatio = (getIdealDistance() != 0.0 ? (xp.distance() / getIdealDistance()) : 1.0);
        }
        currentParameters.userOffset = (xp.midpoint() - model.getCurrentParameters().getPrice());
    }

    /* IMPL CHART LISTENER */

    @Override
    public void rangeChangeStop(Point mousePoint) {
        this.mousePoint.x = mousePoint.x;
        this.mousePoint.y = mousePoint.y;
        chart.repaint();
    }

    @Override
    public void update() {
        update(true);
    }

    /**
     * @param updateLater whether the update is scheduled on the event thread instead of running immediately
     */
    void update(boolean updateLater) {
        // Curves that are not yet initialized get an immediate rebuild, even if a merged one is
        // already pending.
        if (!riskModel.isAllCurvesInitialized()) { // each curve should update itself on the first update
            updateNow();
        }
        // If we are already going to update RangeChart range and apply it, another one call
        // isn't needed: we try not to have two or more calls processed in one cycle
        // We should not overwrite nextUpdater as it can be in scope of applyRange(range) method and doesn't set updateInProgress to false yet.
        if (nextUpdater == null) {
            nextUpdater = this::updateNow;
            if (!updateInProgress) {
                // The rebuild runs only if none is in progress. Otherwise it stays in nextUpdater,
                // and applyRange schedules it once the current range has been applied.
                if (updateLater) {
                    Threads.invokeLater(nextUpdater);
                } else {
                    nextUpdater.run();
                }
            }
        }
    }

    /**
     * Clears the pending slot first, so a request made during this rebuild queues another rebuild
     * instead of being dropped. The X range has width idealDistance × userRatio and is centred at
     * price + userOffset. For a price of 100, ratio 2 and offset 10: the ideal width is 30, d is
     * 60, and the range is 80 to 140. With no current parameters, the price counts as 0.
     */
    private void updateNow() {
        nextUpdater = null;
        updateInProgress = true;
        double d = getIdealDistance() * currentParameters.userRatio;
        final double price = model.getCurrentParameters() == null ? 0 : model.getCurrentParameters().getPrice();
        double xFrom = price + currentParameters.userOffset - d / 2;
        double xTo = price + currentParameters.userOffset + d / 2;
        makeRange(xFrom, xTo);
    }

    @Override
    protected void applyRange(Range range) {
        super.applyRange(range);
        updateInProgress = false;
        if (nextUpdater != null)
            Threads.invokeLater(nextUpdater);
    }

    @Override
    public void cursorMoved(int x, int y) {
        mousePoint.x = x;
        mousePoint.y = y;
        // Hovering over a price bar switches the chart from panning to dragging that bar.
        scanPriceBars(x);
        chart.repaint();
    }

    @Override
    public void cursorDragged(Point oldLoc, Point newLoc, MouseEvent me) {
        // The crosshair is hidden during any drag by setting x to -1. A bar drag moves that price
        // to the mouse position. A chart drag repaints only if the crosshair had been visible, so
        // it gets erased.
        int currentMp = mousePoint.x;
        mousePoint.x = -1;
        if (dragIndex >= 0 && dragIndex < chartModel.getPriceBarCount()) {
            chartModel.setPriceAt(dragIndex, chart.retranslateX(newLoc.x));
        } else {
            if (currentMp >= 0) {
                chart.repaint();
            }
        }
    }

    @Override
    public void setCursorPoint(double x, double y, MouseEvent me) {
        if (isLegendClick(me.getPoint())) {
            int index = (me.getPoint().y - legendCornerY) / (fontHeight + 2);
            showColorDialog(index, me.getPoint().x, me.getPoint().y);
        } else {
            chartModel.setNearestPrice(x);
            scanPriceBars(chart.translateX(x));
        }
    }

    private void showColorDialog(int colorIndex, int x, int y) {
        // The popup is placed relative to the chart, so the easel offset is added to the
        // easel-relative click point.
        JPopupMenu p = PaletteUtils.createColorChooserPopupMenu(cd, this, colorIndex);
        Point ep = chart.getEaselCoords();
        p.show(chart, x + ep.x, y + ep.y);
    }

    /**
     * Hit-tests the cached legend box: to the right of the legend's left inset of 10, within the
     * widest legend text, and vertically within one row step per curve, starting at legendCornerY.
     */
    private boolean isLegendClick(Point mousePoint) {
        return mousePoint.x > 10 && mousePoint.x - 10 < maxLegendLength
                && mousePoint.y > legendCornerY &&
                mousePoint.y < legendCornerY + (fontHeight + 2) * riskModel.getCurveHolders().size();
    }

    private void scanPriceBars(int x) {
        // The first bar whose pixel position is within 3 pixels of x is chosen, so overlapping
        // bars resolve to the lower index. The cursor changes only when its type actually differs:
        // a hand for panning, a resize arrow for dragging a bar.
        dragIndex = -1;
        if (chartModel.getPriceBarCount() > 0 && dragIndex < 0) {
            for (int i = 0; i < chartModel.getPriceBarCount(); i++) {
                int p = chart.translateX(chartModel.getPriceAt(i));
                if (x >= p - 3 && x <= p + 3) {
                    dragIndex = i;
                    break;
                }
            }
        }
        chart.setChartXMoveable(dragIndex < 0);
        int c = chart.isChartXMoveable() ? Cursor.HAND_CURSOR : Cursor.W_RESIZE_CURSOR;
        if (chart.getCursor().getType() != c) {
            chart.setCursor(Cursor.getPredefinedCursor(c));
        }
    }

    public void setFunction(Function function) {
        riskModel.setFunction(function);
    }

    /**
     * Returns to a centred range with zero offset and the ideal width, then rebuilds.
     */
    public void reset() {
        reset(DEFAULT_OFFSET, DEFAULT_RATIO);
    }

    public void reset(double userOffset, double userRatio) {
        currentParameters.userOffset = userOffset;
        currentParameters.userRatio = userRatio;
        update();
    }

    /**
     * The ideal range width is 30% of the current price; a price of 200 gives 60. Without current
     * parameters, the base class value is used.
     */
    @Override
    protected double getIdealDistance() {
        AnalysisParameters analysisParameters = model.getCurrentParameters();

        return analysisParameters != null ? analysisParameters.getPrice() * 0.3 : super.getIdealDistance();
    }

    /**
     * Switches the pan and zoom state to the given symbol. A symbol seen for the first time gets
     * fresh parameters and a reset range, while a known symbol reuses its stored offset and ratio.
     * The minimum X is the price divided by 100, truncated, with a floor of 0.05: a price of 250
     * gives 2 and a price of 50 gives 0.05.
     */
    void updateSymbol(String symbol) {
        currentParameters = symbolToParameters.get(symbol);
        minX = Math.max(0.05, (int) (model.getCurrentParameters().getPrice() / 100));
        if (currentParameters == null)  {
            symbolToParameters.put(symbol, currentParameters = new CustomParameters());
            reset();
        } else {
            update();
        }
    }

    /**
     * Loads one set of stored offset and ratio values for each symbol child node. Missing values
     * fall back to the node defaults of 0 and 1, and existing entries for those symbols are
     * replaced.
     */
    void configure(Preferences node) {
        for (String symbol : node.childrenNames()) {
            Preferences yaSymbol = node.node(symbol);
            CustomParameters params = new CustomParameters(yaSymbol.get(OFFSET_NODE), yaSymbol.get(RATIO_NODE));
            symbolToParameters.put(symbol, params);
        }
    }

    /**
     * Writes each symbol's offset and ratio under a child node named after the symbol. A null key,
     * which the map allows, cannot name a node and is skipped.
     */
    void storeConfiguration(Preferences node) {
        for (Map.Entry<String, CustomParameters> entry : symbolToParameters.entrySet()) {
            String symbol = entry.getKey();
            if (symbol == null)
                continue;
            Preferences yaSymbol = node.node(symbol);
            CustomParameters params = entry.getValue();
            yaSymbol.put(OFFSET_NODE, params.userOffset);
            yaSymbol.put(RATIO_NODE, params.userRatio);
        }
    }

    /* IMPL PROPERTY LISTENER */

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // A palette change recolors the curves. In unlock-Y mode the Y span is computed from the X
        // range, so manual Y moves are turned off; in other modes they are turned on. Either mode
        // change rebuilds the range, and the panel repaints after any event.
        if (PaletteUtils.PALETTE_KEY == key) {
            riskModel.setPalette(PaletteUtils.getPalette(this, (String) key.getValue(cd)));
        }
        if (ScaleModeProperty.KEY == key) {
            if (ScaleModeProperty.KEY.isUnlockYMode(cd)) {
                chart.setAxisYMoveable(false);
                chart.setChartYMoveable(false);
            } else {
                chart.setAxisYMoveable(true);
                chart.setChartYMoveable(true);
            }
            update();
        }
        repaint();
    }

    /**
     * Adjust chart boundaries to include all instruments from the active trades
     */
    public void autoScaleXAxisByTrades() {
        // Gathers option strikes and stock-like prices from every leg of the active trades; other
        // instruments are skipped. The range is widened on each side by the spread between the
        // lowest and highest price. For strikes at 90 and 110, the spread is 20 and the range is
        // 70 to 130. When all prices are equal, a third of the average is used instead: a single
        // 60 gives 40 to 80. With no prices, the range stays as it is.
        DoubleSummaryStatistics prices = model.getActiveTrades().stream()
                .flatMap(trade -> trade.getLegs().stream())
                .map(OrderLeg::getInstrument)
                .map(instrument -> {
                    if (instrument.isOption())
                        return instrument.getStrike();
                    if (instrument.isStockLike())
                        return instrument.getPrice();
                    return Double.NaN;
                })
                .filter(price -> !Double.isNaN(price))
                .collect(Collectors.summarizingDouble(price -> price));

        if (prices.getCount() > 0) {
            double priceSpread = prices.getMax() - prices.getMin();
            double inset = !TosMath.isZero(priceSpread) ? priceSpread : prices.getAverage() / 3;
            makeRange(prices.getMin() - inset, prices.getMax() + inset);
        }
    }
}
