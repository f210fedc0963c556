/*
 * Holds the data and layout for an editable line chart. setData checks the labels and values and
 * hands them to the base class. The base class then calls updateComponentOnDataSet, which rebuilds
 * the child point components, and updateChartBounds and updateComponentOnUserInput, which place
 * them. Dragging a point ends in setUserValue. That method may realign the other user values
 * through a RealignStrategy, marks the chart modified and notifies UserFeedbackListeners through a
 * shared controller. InteractiveChartPainter reads the label arrays, widths and coordinates kept
 * here.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.SimpleValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.strategy.RealignStrategy;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.DefaultInteractiveChartVisualScheme;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.InteractiveChartVisualScheme;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class InteractiveChart extends AbstractInteractiveChart<InteractiveChartVisualScheme> {

    protected static final int CHART_X = 1;

    protected static final int CHART_Y = 1;

    public static final int USER_MODIFIFCATION_FIRE_DELAY = 200;

    /**
     * Both user edits (fireListeners) and resets (fireListenersImmediately) notify listeners
     * through this one controller.
     */
    private final CollapseUserFeedbackListenerController listenerController = new CollapseUserFeedbackListenerController();

    Hint hint = UIName.set(new Hint(this), "InteractiveChart.2");

    /**
     * Holds one FixedPoint per data index, so it has pointCount entries after a rebuild.
     */
    List<FixedPoint> points = new ArrayList<>();

    /**
     * Holds only the editable points: index 0 here matches data index future.
     */
    List<InteractivePoint> userPoints = new ArrayList<>();

    String[] xAxisText = new String[0];

    int yAxisWidth;

    int xAxisHeight;

    /**
     * Set during layout when full x labels would overlap; the painter then draws xAxisShortenText.
     */
    boolean xUseShortenText;

    String[] yAxisText = new String[0];

    String[] xAxisShortenText = new String[0];

    ValueFormatter valueFormatter;

    ValueFormatter hintValueFormatter;

    RealignStrategy realignStrategy;

    ChartMouseListener chartMouseListener;

    String descriptionText;

    public InteractiveChart() {
        super();
        valueFormatter = new SimpleValueFormatter();
        hintValueFormatter = valueFormatter;
        chartMouseListener = new ChartMouseListener(this);
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setHintValueFormatter(ValueFormatter hintValueFormatter) {
        this.hintValueFormatter = hintValueFormatter;
    }

    @Override
    protected AbstractChartPainter<?> createPainter() {
        return new InteractiveChartPainter(this);
    }

    @Override
    protected InteractiveChartVisualScheme createDefaultVisualScheme() {
        return new DefaultInteractiveChartVisualScheme();
    }

    /**
     * Builds five y labels from max down to min, sizes the right-hand label column and bottom
     * label row from the font, and gives the rest of the component to the plot. For example, min 0
     * and max 100 give a step of 25 and labels for 100, 75, 50, 25 and 0.
     */
    @Override
    protected void updateChartBounds(Rectangle bounds) {
        FontMetrics fm = getFontMetrics(getFont());
        if (yAxisText.length != 5) {
            yAxisText = new String[5];
        }
        yAxisWidth = 0;
        double y_value = minMaxValue.max;
        double valueIncrement = (minMaxValue.max - minMaxValue.min) / (yAxisText.length - 1);
        double[] yAxisValues = new double[yAxisText.length];
        for (int i = 0; i < yAxisText.length; i++) {
            yAxisValues[i] = y_value;
            // After the second-to-last label is stored, the value is set straight to min, so the
            // bottom label is exactly min and not min plus accumulated rounding error.
            if (i == yAxisText.length - 2) {
                y_value = minMaxValue.min;
            } else {
                y_value -= valueIncrement;
            }
        }
        yAxisText = valueFormatter.format(yAxisText, minMaxValue, yAxisValues);
        for (String yText : yAxisText) {
            yAxisWidth = Math.max(yAxisWidth, fm.stringWidth(yText));
        }
        yAxisWidth += 2 * visualScheme.getHap();

        xAxisHeight = fm.getHeight() + 2 * visualScheme.getHap();

        // The y labels sit right of the plot, so only their width and the CHART_X offset are taken
        // from the component width.
        int chartWidth = getWidth() - yAxisWidth - CHART_X;
        int chartHeight = getHeight() - xAxisHeight - CHART_Y;

        bounds.setBounds(CHART_X, CHART_Y, chartWidth, chartHeight);
    }

    @Override
    protected void updateComponentOnUserInput() {
        FontMetrics fm = getFontMetrics(getFont());
        int lastX = 0;
        xUseShortenText = false;
        // Each label is centred on its point. Shortened text is used as soon as a label's left
        // edge reaches within 2 px of the previous label's right edge. For example, with the
        // previous label ending at 35, a 40 px label at x=50 starts at 30, which is at most 37, so
        // labels are shortened.
        for (int i = 0; i < pointCount; i++) {
            int x = xCoords[i];
            int width = fm.stringWidth(xAxisText[i]);
            if (x - width / 2 <= lastX + (i > 0 ? 2 : 0)) {
                xUseShortenText = true;
                break;
            }
            lastX = x + width / 2;
        }
        for (int i = 0; i < pointCount; i++) {
            points.get(i).setCenterX(xCoords[i]);
            // User point i - future sits on the same x as data point i.
            if (i >= future) {
                userPoints.get(i - future).setCenterX(xCoords[i]);
            }
        }
        realignPointsY();
    }

    void realignPointsY() {
        for (int i = 0; i < pointCount; i++) {
            points.get(i).setCenterY(yCoords[i]);
        }
        for (int i = 0; i < userPoints.size(); i++) {
            userPoints.get(i).setCenterY(yCoordsUser[i]);
        }
    }

    /**
     * Returns one tenth of the value range; for example, a range of 20 to 70 gives 5.
     */
    double getIncrementValue() {
        return (minMaxValue.max - minMaxValue.min) / 10.0;
    }

    public void setData(String[] xAxisText, String[] xAxisShortenText, double[] values, int projectedValuesStartsAt) {
        setData(xAxisText, xAxisShortenText, values, projectedValuesStartsAt, null);
    }

    /**
     * xAxisShortenText is neither checked nor copied. The painter indexes it per point once labels
     * are shortened, so it should match values in length.
     */
    public void setData(String[] xAxisText, String[] xAxisShortenText, double[] values, int projectedValuesStartsAt, double[] userValues) {
        if (values == null) {
            throw new IllegalArgumentException("Null value for values");
        }
        if (xAxisText == null) {
            throw new IllegalArgumentException("Null value for xAxisText");
        }
        if (xAxisText.length != values.length) {
            throw new IllegalArgumentException("xAxisText must be equal size to values");
        }
        this.xAxisShortenText = xAxisShortenText;
        this.xAxisText = xAxisText.clone();
        setData(values, projectedValuesStartsAt, userValues);
    }

    @Override
    protected void updateComponentOnDataSet() {
        // Detaches the listener from the old points before clearing the lists, so discarded points
        // no longer route mouse events to the chart.
        removeAll();
        for (FixedPoint fp : points) {
            fp.removeMouseListener(chartMouseListener);
            fp.removeMouseMotionListener(chartMouseListener);
        }
        points.clear();
        for (InteractivePoint fp : userPoints) {
            fp.removeMouseListener(chartMouseListener);
            fp.removeMouseMotionListener(chartMouseListener);
        }
        userPoints.clear();

        hint.setVisible(false);
        // Removing all children also removed the hint, so it is added back hidden.
        add(hint);

        int i = 0;
        for (; i < future; i++) {
            FixedPoint fixedPoint = UIName.set(new FixedPoint(this, false), "InteractiveChart.4");
            fixedPoint.addMouseListener(chartMouseListener);
            fixedPoint.addMouseMotionListener(chartMouseListener);
            points.add(fixedPoint);
            add(fixedPoint);
        }
        // Each editable index gets two components: an InteractivePoint and a FixedPoint flagged
        // true.
        for (; i < pointCount; i++) {
            InteractivePoint interactivePoint = UIName.set(new InteractivePoint(this), "InteractiveChart.3");
            interactivePoint.addMouseListener(chartMouseListener);
            interactivePoint.addMouseMotionListener(chartMouseListener);
            userPoints.add(interactivePoint);
            add(interactivePoint);

            FixedPoint fixedPoint = UIName.set(new FixedPoint(this, true), "InteractiveChart.1");
            fixedPoint.addMouseListener(chartMouseListener);
            fixedPoint.addMouseMotionListener(chartMouseListener);

            points.add(fixedPoint);
            add(fixedPoint);
        }
    }

    /**
     * Empty arrays give pointCount zero, so the rebuild leaves only the hidden hint.
     */
    @Override
    public void clearData() {
        setData(new String[0], new String[0], new double[0], 0, new double[0]);
    }

    @Override
    public void setVisualScheme(InteractiveChartVisualScheme visualScheme) {
        // Null is rejected before the scheme's font size is read. The font is derived first and
        // the scheme is then passed to the base class.
        if (visualScheme == null) {
            throw new IllegalArgumentException("Null visual scheme is not allowed");
        }
        setFont(getFont().deriveFont(visualScheme.getFontSize()));
        super.setVisualScheme(visualScheme);
    }

    public double getUserValuesSize() {
        return userValues.length;
    }

    public double getUserValue(int userPoint) {
        return userValues[userPoint];
    }

    /**
     * A realign strategy gets the whole array plus the old and new value and may change other
     * entries. Without one, only this entry changes. The points are then moved to the new values.
     */
    void setUserValue(int userPoint, double newValue) {
        double oldValue = userValues[userPoint];
        if (realignStrategy != null) {
            realignStrategy.recalculateUserValues(userValues, userPoint, oldValue, newValue);
        } else {
            userValues[userPoint] = newValue;
        }
        modified = true;
        onUserDataModified();
        realignPoints();
    }

    public void setRealignStrategy(RealignStrategy realignStrategy) {
        this.realignStrategy = realignStrategy;
    }

    @Override
    public void resetUserData() {
        super.resetUserData();
        listenerController.fireListenersImmediately();
    }
    
    public void addUserFeedbackListener(UserFeedbackListener listener) {
        listenerController.addListener(listener);
    }

    public void removeUserFeedbackListener(UserFeedbackListener listener) {
        listenerController.removeListener(listener);
    }

    protected void onUserDataModified() {
        listenerController.fireListeners();
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the description text the painter draws at the top left; it doesn't touch the Hint
     * component.
     */
    public void setHint(String hintText) {
        descriptionText = hintText;
    }
}
