/*
 * Draws a probability chart with days from the simulation date across and stock price up. Two
 * curves, up and down, take their functions and colour from the analysis model's provider for the
 * current probability type. When the pointer moves, a crosshair shows the probability at the
 * pointed day and price, and labels the axes with the date and price. Each price bar in the chart
 * model is drawn as a dotted horizontal line, and the user can drag it up or down. The horizontal
 * extent comes from xTo and daysRatio; update() clears both curves and asks for the range 0 to
 * xTo, and updateRange joins the spans the curves report.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Drawable;
import com.fenvetro.tos.chart.Range;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.OncePerCollectionConsumer;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelListener;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProbabilityChartPanel extends AbstractChartPanel implements InstrumentListener, AnalysisModelListener {

    /**
     * Each dash and each gap in a price-bar line is this many pixels long.
     */
    private static final int DOTTED_LINE_SEGMENT_LENGTH = 4;

    private static final ResourceGetter<Color> CURSOR_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_107, ColorKey.B_206);

    private static final String PROBABILITY_ANALYSIS_CHART = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityChartPanel.ProbabilityAnalysisChart", "Probability analysis chart");
    private static final String DAYS_FROM_SIMULATION_DATE = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityChartPanel.DaysFromSimulationDate", "Days from Simulation Date");
    private static final String STOCK_PRICE = LocalizerHook.getString_u("userbase.simeditor.chart.ProbabilityChartPanel.StockPrice", "Stock Price");

    private final InstrumentAgent instrumentAgent;
    private final AnalysisModel analysisModel;
    private final ChartModel chartModel;
    private final ProbabilityFunctionProvider functionProvider;

    private String symbol;

    private final Curve curveUp;
    private final Curve curveDown;
    private final Collection<Curve> curves;

    /**
     * Stays ITM until probabilityTypeChanged reads the control model's selection, which the
     * constructor does as its last step.
     */
    private ProbabilityType probabilityType = ProbabilityType.ITM;

    /**
     * Right end, in days, of the horizontal range that update() requests. initHorizontalAxis and
     * updateUserMove set it.
     */
    private double xTo;
    private double daysRatio = 1.0;
    private final Point mousePoint = new Point();

    /**
     * Stays null until setMouseTrackingLineState is called, and null is not NONE_LINE, so the
     * crosshair is drawn by default.
     */
    private LineControlState mouseTrackingLineState;

    /**
     * While true, moving the mouse leaves mousePoint where it is, so the crosshair and its labels
     * stay put. A right click toggles it.
     */
    private boolean mouseTrackingLineFreezed;

    /**
     * Index of the price bar within 3 pixels of the pointer, or -1 when there is none.
     * scanPriceBars sets it and cursorDragged uses it.
     */
    private int dragIndex = -1;

    public ProbabilityChartPanel(ContextDescriptor cd, ChartModel model,
        AnalysisModel analysisModel)
    {
        super(cd, null, 0.0);
        this.analysisModel = analysisModel;
        chartModel = model;
        functionProvider = analysisModel.getProbabilityFunctionProvider();

        // The agent's events reach onInstrumentEvent only after setListener is called at the end
        // of this constructor.
        instrumentAgent = new InstrumentAgent(cd);

        analysisModel.addAnalysisModelListener(this);

        // Both curves must exist before initChart, which adds them to the chart.
        // probabilityTypeChanged later swaps their functions for the selected type.
        curveUp = new Curve(functionProvider.getUpFunction(probabilityType));
        curveDown = new Curve(functionProvider.getDownFunction(probabilityType));
        curves = Arrays.asList(curveUp, curveDown);

        chart.setChartMoveable(false);
        chart.setPlusMarkOnYAxisVisible(false);

        initChart();
        initLayout();

        instrumentAgent.setListener(this);

        // Brings the curves' functions and colour in line with the type already selected in the
        // control model.
        probabilityTypeChanged();
    }

    /**
     * Acts only on a hard reset. The horizontal axis is recomputed only when the weighted symbol
     * is non-null and differs from the stored one. A null symbol is still stored, so the next
     * non-null symbol counts as a change.
     */
    public void analysisParametersChanged(boolean hardReset) {
        if (hardReset) {
            String weightedSymbol = analysisModel.getWeightedSymbol();
            if (weightedSymbol != null && !weightedSymbol.equals(symbol)) {
                initHorizontalAxis();
            }
            symbol = weightedSymbol;
        }
    }

    /**
     * An instrument class update recomputes xTo. The curves are not redrawn until update() is next
     * called.
     */
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
            initHorizontalAxis();
        }
    }

    /**
     * Sets only xTo. The new range takes effect at the next update(), which asks for 0 to xTo.
     */
    private void initHorizontalAxis() {
        // daysRatio holds the product of the user move ratios. Moving 130→260 gives 2, so this
        // yields 260. A further move 260→390 gives 3, and this then yields 390.
        xTo = 130.0 * daysRatio;
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        add(chart, BorderLayout.CENTER);
        JPanel panel = UIName.set(new JPanel(), "ProbabilityChartPanel.2");
        panel.setPreferredSize(new Dimension(5, 5));
        add(panel, BorderLayout.EAST);
    }

    private void initChart() {
        JPanel titlePanel = chart.getTitlePanel();
        titlePanel.setLayout(new BorderLayout());
        JLabel l = UIName.set(new JLabel(PROBABILITY_ANALYSIS_CHART), "ProbabilityChartPanel.1");
        titlePanel.add(l, BorderLayout.WEST);
        chart.setXAxisLegend(DAYS_FROM_SIMULATION_DATE);
        chart.setYAxisLegend(STOCK_PRICE);
        chart.setAxisYMoveable(false);
        chart.setChartYMoveable(false);

        // Zero lines are switched off on both curves before they are added to the chart.
        curves.forEach(Curve::disableZeroLines);

        curves.forEach(chart::addDrawable);
    }

    void addDrawable(Drawable drawable) {
        chart.addDrawable(drawable);
    }

    /**
     * A point at or left of x 0, or at or above y 0 (for example y = -1, which cursorDragged
     * sets), clears both axis markers and legends. Otherwise the method draws a horizontal line
     * and a vertical line through the pointer, with probability labels to its left.
     */
    private void drawMouseCursor(Graphics g, Chart chart) {
        if (mousePoint.x <= 0 || mousePoint.y <= 0) {
            chart.setXAxisPosition(0);
            chart.setXAxisLegend(null);
            chart.setYAxisPosition(0);
            chart.setYAxisLegend(null);
        } else if (mouseTrackingLineState != LineControlState.NONE_LINE) {
            double price = chart.retranslateY(mousePoint.y);
            double days = chart.retranslateX(mousePoint.x);
            g.setColor(LAFUtil.resolve(LAFUtil.getCurrent(this), CURSOR_COLOR_GETTER));
            g.drawLine(0, mousePoint.y,
                    chart.getBounds().width, mousePoint.y);
            // The stock parameters come from the day under the pointer, and the probability is
            // taken at the price under the pointer.
            StockParameters sp = analysisModel.getStockParams(chart.retranslateX(mousePoint.x));
            double probability = StockModel.getProbability(sp, price);

            if (probabilityType == ProbabilityType.TOUCHING) {
                double probabilityOfTouching = StockModel.getTouchingProbability(sp, price);
                String probLabel = CommonFormatters.formatPercent(probabilityOfTouching);
                g.drawString(probLabel, mousePoint.x - 3 - g.getFontMetrics().stringWidth(probLabel), mousePoint.y - 3);
            } else {
                // For ITM, p is drawn below the cursor and 1 - p above it. For OTM the two are
                // swapped. Example: p = 0.3 under ITM puts 0.7 above the line and 0.3 below it,
                // formatted as percentages.
                probability = probabilityType == ProbabilityType.ITM ? probability : 1 - probability;
                String upProbability = CommonFormatters.formatPercent(1 - probability);
                String downProbability = CommonFormatters.formatPercent(probability);
                g.drawString(upProbability, mousePoint.x - 3 - g.getFontMetrics().stringWidth(upProbability), mousePoint.y - 3);
                g.drawString(downProbability, mousePoint.x - 3 - g.getFontMetrics().stringWidth(downProbability), mousePoint.y + 3 + g.getFontMetrics().getAscent());
            }

            String priceLabel = analysisModel.formatRoundedPrice(price);
            chart.setYAxisLegend(priceLabel);
            chart.setYAxisPosition(mousePoint.y);

            g.drawLine(mousePoint.x, 0, mousePoint.x,
                    chart.getBounds().height);
            // Whole days are added in milliseconds. Example: 2.6 days rounds to 3, which adds 3 ×
            // 86,400,000 = 259,200,000 ms to the simulation date.
            String dateString = CommonFormatters.formatDate(new Date(analysisModel.getDateAsLong() + Math.round(days) * 24L * 3600L * 1000L));
            chart.setXAxisPosition(mousePoint.x);
            chart.setXAxisLegend(dateString);
        }
    }

    @Override
    public void draw(Graphics g, Chart chart) {
        FontMetrics fontMetrics = g.getFontMetrics();

        // The crosshair is drawn first, so the price-bar lines and labels, drawn after it in their
        // own colour, paint over it.
        drawMouseCursor(g, chart);

        g.setColor(LAFUtil.resolve(LAFUtil.getCurrent(this), ProbabilityTablePanel.DATE_VALUE_LINES_COLOR_GETTER));

        // Example: an easel 100 pixels wide gives 100 / 4 + 1 = 26 slots. Only the even slots are
        // drawn, which gives 13 dashes starting at x = 0, 8, …, 96.
        int segmentCount = chart.getEaselArea().width / DOTTED_LINE_SEGMENT_LENGTH + 1;
        for (int i = 0; i < chartModel.getPriceBarCount(); i++) {
            double price = chartModel.getPriceAt(i);
            int y = chart.translateY(price);

            String priceLabel = analysisModel.formatRoundedPrice(price);
            // The price label is right-aligned to the easel's width and sits 1 pixel above its
            // dotted line.
            g.drawString(priceLabel, chart.getEaselArea().width - fontMetrics.stringWidth(priceLabel), y - 1);

            for (int j = 0; j < segmentCount; j += 2) {
                int xPos = j * DOTTED_LINE_SEGMENT_LENGTH;
                g.drawLine(xPos, y, xPos + DOTTED_LINE_SEGMENT_LENGTH, y);
            }
        }
    }

    @Override
    public void update() {
        chart.setYAxisLabelFormat(analysisModel.getFormat(DoubleFormatGroup.AXIS_LABEL));

        // Cleared curves hold no computed data, so the range request below makes both of them
        // compute again.
        curves.forEach(Curve::clear);

        makeRange(0.0, xTo);
    }

    @Override
    protected void updateRange(Range range, Consumer<Range> externalEdtConsumer) {
        // Each curve reports its computed span through its callback. The runnable given to
        // OncePerCollectionConsumer wraps the requested x span, with the union of the collected
        // spans as its y span, in a Range and passes it to the external consumer.
        Set<Span> calculatedSpans = new HashSet<>();
        OncePerCollectionConsumer<Curve> edtConsumer = new OncePerCollectionConsumer<>(curves, () -> externalEdtConsumer.accept(new Range(range.x(), RiskChartModel.getUnionSpan(calculatedSpans))));

        Span xSpan = range.x();
        // Each callback records its curve's span before passing the curve on, so the set already
        // holds that span when the combined Range is built.
        curves.forEach(curve -> curve.updateRange(xSpan, span -> {
            calculatedSpans.add(span);
            edtConsumer.accept(curve);
        }));
    }

    @Override
    protected void updateUserMove(Span xp) {
        // The ratio is scaled by the new end over the previous end. A non-positive previous end
        // resets it to 1.0, which avoids dividing by zero.
        daysRatio = xTo > 0.0 ? daysRatio * xp.max() / xTo : 1.0;
        xTo = xp.max();
    }

    /**
     * Moves the crosshair to where a range change ended, unless the crosshair is frozen.
     */
    public void rangeChangeStop(Point mousePoint) {
        if (!mouseTrackingLineFreezed) {
            this.mousePoint.x = mousePoint.x;
            this.mousePoint.y = mousePoint.y;
            chart.repaint();
        }
    }

    @Override
    public void cursorDragged(Point oldLoc, Point newLoc, MouseEvent me) {
        // Setting y to -1 hides the crosshair while dragging (drawMouseCursor treats y ≤ 0 as no
        // cursor). The check on -1 means this repaints only once per drag.
        if (!mouseTrackingLineFreezed && mousePoint.y != -1) {
            mousePoint.y = -1;
            chart.repaint();
        }
        // A bar picked by the last scanPriceBars follows the pointer: its price becomes the price
        // at the new y.
        if (dragIndex >= 0 && dragIndex < chartModel.getPriceBarCount()) {
            chartModel.setPriceAt(dragIndex, chart.retranslateY(newLoc.y));
        }
    }

    @Override
    public void cursorMoved(int x, int y) {
        // Scanning runs even when the crosshair is frozen, so the cursor shape and the drag target
        // still follow the pointer.
        scanPriceBars(y);
        if (!mouseTrackingLineFreezed) {
            mousePoint.x = x;
            mousePoint.y = y;
            chart.repaint();
        }
    }

    @Override
    public void setCursorPoint(double x, double y, MouseEvent me) {
        // A left click passes y, a price value and not a pixel, to setNearestPrice.
        if (SwingUtilities.isLeftMouseButton(me))
            chartModel.setNearestPrice(y);
        // right click toggles freezing of the mouse tracking lines
        if (SwingUtilities.isRightMouseButton(me)) {
            mouseTrackingLineFreezed = !mouseTrackingLineFreezed;
            // On unfreezing, the crosshair jumps to the clicked point instead of staying where it
            // was frozen.
            if (!mouseTrackingLineFreezed) {
                mousePoint.setLocation(me.getPoint());
                chart.repaint();
            }
        }
        // The price y is turned back into a pixel row so that the scan can compare it with the
        // bars' rows.
        scanPriceBars(chart.translateY(y));
    }

    /**
     * Picks the first bar, in index order, whose row lies within 3 pixels of y. Example: a bar at
     * row 120 matches any y from 117 to 123. A match gives a vertical-resize cursor and no match
     * gives the default cursor, and the cursor is replaced only when its type changes.
     */
    private void scanPriceBars(int y) {
        dragIndex = -1;
        if (chartModel.getPriceBarCount() > 0 && dragIndex < 0) {
            for (int i = 0; i < chartModel.getPriceBarCount(); i++) {
                int p = chart.translateY(chartModel.getPriceAt(i));
                if (y >= p - 3 && y <= p + 3) {
                    dragIndex = i;
                    break;
                }
            }
        }
        int c = dragIndex < 0 ? Cursor.DEFAULT_CURSOR : Cursor.N_RESIZE_CURSOR;
        if (chart.getCursor().getType() != c)
            chart.setCursor(Cursor.getPredefinedCursor(c));
    }

    /**
     * Unfreezes the crosshair and resets daysRatio to 1.0 before initHorizontalAxis, so xTo
     * returns to 130. Then update() recomputes both curves.
     */
    public void reset() {
        mouseTrackingLineFreezed = false;
        daysRatio = 1.0;
        initHorizontalAxis();
        update();
    }

    public void setMouseTrackingLineState(LineControlState state) {
        this.mouseTrackingLineState = state;
    }

    public void probabilityTypeChanged() {
        ProbabilityType type = analysisModel.getProbabilityControlModel().getProbabilityType();
        // A null selection falls back to ITM. Both curves get the functions for that type and
        // share a single colour.
        probabilityType = type != null ? type : ProbabilityType.ITM;
        curveUp.setFunction(functionProvider.getUpFunction(probabilityType));
        curveDown.setFunction(functionProvider.getDownFunction(probabilityType));
        Color curveColor = functionProvider.getCurveColor(probabilityType);
        curves.forEach(curve -> curve.setCurveColor(curveColor));
    }
}
