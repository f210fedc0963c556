/*
 * Base Swing panel for a line chart of historical values followed by projected values that the
 * user may override. setData copies the data and calls realignPoints, which recomputes the value
 * range and the pixel arrays xCoords, yCoords and yCoordsUser. The painter and subclasses read
 * those fields directly, and resizing reruns realignPoints. convertValueToY and convertYtoValue
 * map between values and pixels inside bounds minus the internal gap on each side; they are valid
 * only after the range is updated.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.AbstractInteractiveChartVisualScheme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public abstract class AbstractInteractiveChart<VS extends AbstractInteractiveChartVisualScheme> extends JPanel {

    protected final AbstractChartPainter<?> painter;

    protected double[] values = new double[0]; // historical values and projected
    protected double[] userValues = new double[0]; // modified projected values
    /**
     * Index in values of the first projected point; userValues[k] matches values[future + k].
     */
    protected int future;
    protected int pointCount;
    /**
     * True only when userValues came from the caller rather than a copy of the projection; the
     * painter draws the user line only then.
     */
    protected boolean modified;

    // must be updated in realignPoints() for subclass-specific stuff
    protected int[] xCoords = new int[0];
    protected int[] yCoords = new int[0];
    protected int[] yCoordsUser = new int[0];

    // must be updated in updateMinMaxValues()
    protected final MinMaxPair minMaxValue = new MinMaxPair();
    /**
     * Range kept across realigns once the data range was nearly flat, so y-coordinates do not
     * jump; it is null when unused and reset by setData.
     */
    protected MinMaxPair fixedMinMaxValue;

    protected final Rectangle bounds = new Rectangle();

    protected VS visualScheme;

    protected AbstractInteractiveChart() {
        // A null layout means child points are placed by explicit coordinates.
        super(null);
        // These overrides run from this constructor, before subclass field initialisers, so they
        // must not rely on subclass fields.
        painter = createPainter();
        setVisualScheme(createDefaultVisualScheme());
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                realignPoints();
            }
        });
    }

    protected abstract AbstractChartPainter<?> createPainter();

    protected abstract VS createDefaultVisualScheme();

    protected abstract void updateChartBounds(Rectangle bounds);
    protected abstract void updateComponentOnUserInput();
    protected abstract void updateComponentOnDataSet();

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy and disposes it, so hints and colours set by the painter do not leak
        // into the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        SeahorseUIHints.tuneGraphics(g2);
        painter.paintComponent(g2);
        g2.dispose();
    }

    protected void realignPoints() {
        updateMinMaxValues(minMaxValue);
        if (fixedMinMaxValue != null) {
            if (Math.abs(minMaxValue.max - minMaxValue.min) > Math.abs(fixedMinMaxValue.max - fixedMinMaxValue.min) * 10 || // if values have changes significantly
                    (minMaxValue.min < fixedMinMaxValue.min && minMaxValue.max > fixedMinMaxValue.max)) // if values exceed old bounds on both sides
                fixedMinMaxValue = null; // cancel old bounds
            else {
                // ensure old bounds will be included to avoid y-coordinates jumps
                minMaxValue.min = Math.min(minMaxValue.min, fixedMinMaxValue.min);
                minMaxValue.max = Math.max(minMaxValue.max, fixedMinMaxValue.max);
            }
        } else if (Math.abs(minMaxValue.max - minMaxValue.min) < 0.01) {
            // fix bounds on this size if distinction is not good enough
            double add = Math.max(Math.abs(minMaxValue.max) / 10, 0.01);
            fixedMinMaxValue = new MinMaxPair();
            // The chained assignment widens minMaxValue and stores the same bounds in
            // fixedMinMaxValue.
            fixedMinMaxValue.min = minMaxValue.min -= add;
            fixedMinMaxValue.max = minMaxValue.max += add;
        }

        updateChartBounds(bounds);

        if (xCoords.length != pointCount)
            xCoords = new int[pointCount];
        // Points are spread evenly between the two internal gaps; width 210, gap 5 and five points
        // give interval 50 and x offsets 5, 55, 105, 155, 205.
        double interval = (double)(bounds.width - visualScheme.getInternalHap() * 2) / (pointCount - 1.0);
        double x = bounds.x + visualScheme.getInternalHap();
        for (int i = 0; i < pointCount; i++, x += interval)
            xCoords[i] = (int) Math.floor(x);

        if (yCoords.length != pointCount)
            yCoords = new int[pointCount];
        // yCoordsUser is sized by userValues, not pointCount, because it holds only the projected
        // part.
        if (yCoordsUser.length != userValues.length)
            yCoordsUser = new int[userValues.length];
        for (int i = 0; i < pointCount; i++)
            yCoords[i] = convertValueToY(values[i]);
        for (int i = 0; i < userValues.length; i++)
            yCoordsUser[i] = convertValueToY(userValues[i]);

        // Runs after every coordinate array is filled, so the hook sees current coordinates.
        updateComponentOnUserInput();
        repaint();
    }

    protected int convertValueToY(double value) {
        // Values outside the current range throw, so the range must already cover every value
        // passed.
        if (value < minMaxValue.min || value > minMaxValue.max)
            throw new IllegalArgumentException("value < minMaxValue.min || value > minMaxValue.max: " +
                    value + " < " + minMaxValue.min + " || " + value + " > " + minMaxValue.max);
        // The maximum maps to the top gap and other values count up from the bottom; with bounds.y
        // 0, height 110, gap 5 and range 0 to 10, value 5 gives 110 - 5 - floor(5 * 100 / 10) =
        // 55.
        return bounds.y + (value == minMaxValue.max ? visualScheme.getInternalHap() :
                bounds.height - visualScheme.getInternalHap() -
                        (int) Math.floor(Math.abs((value - minMaxValue.min) * (bounds.height - visualScheme.getInternalHap() * 2) /
                                (minMaxValue.max - minMaxValue.min))));
    }

    protected double convertYtoValue(int y) {
        // A y above or below the plotted area clamps to max or min; inside it, this inverts
        // convertValueToY, so y 55 in that example gives 10 - 50 * 10 / 100 = 5.
        if (y < bounds.y + visualScheme.getInternalHap())
            return minMaxValue.max;
        if (y > bounds.y + bounds.height - visualScheme.getInternalHap())
            return minMaxValue.min;
        return (minMaxValue.max - ((double)(y - bounds.y - visualScheme.getInternalHap())) *
                (minMaxValue.max - minMaxValue.min) / (double)(bounds.height - visualScheme.getInternalHap() * 2));
    }

    public void setVisualScheme(VS visualScheme) {
        if (visualScheme == null)
            throw new IllegalArgumentException("Null visual scheme is not allowed");
        this.visualScheme = visualScheme;
        repaint();
    }

    protected void updateMinMaxValues(MinMaxPair minMax) {
        minMax.update(values, userValues);
    }

    /**
     * Sets new data for chart displaying.
     * @param data chart data in following format: [historical data ... projected data]
     * @param projectedValuesStartsAt index of first projected data
     * @param userProjectedData modified projected data, null indicates that data was reset to default values
     */
    protected void setData(double[] data, int projectedValuesStartsAt, double[] userProjectedData) {
        if (data == null)
            throw new IllegalArgumentException("Null value for values");
        if (projectedValuesStartsAt < 0)
            throw new IllegalArgumentException("projectedValuesStartsAt must be 0 or positive");
        // userProjectedData must hold exactly one value per projected point.
        if (userProjectedData != null && userProjectedData.length != data.length - projectedValuesStartsAt)
            throw new IllegalArgumentException("passed userValues have bad side");

        this.values = data.clone();
        pointCount = values.length;
        future = projectedValuesStartsAt;
        modified = userProjectedData != null;
        // Without user data, the user line starts as a copy of the projection, so a drag starts
        // from the original values.
        userValues = userProjectedData == null ? getProjectedUserValues() : userProjectedData.clone();
        fixedMinMaxValue = null;

        // Runs before realignPoints, which then calls updateComponentOnUserInput with fresh
        // coordinates.
        updateComponentOnDataSet();

        realignPoints();
    }

    public void clearData() {
        // A non-null empty array passes the length check, since 0 equals 0 - 0.
        setData(new double[0], 0, new double[0]);
    }

    private double[] getProjectedUserValues() {
        // future must not exceed values.length, or the size is negative and creating the array
        // throws.
        double[] newUserValues = new double[values.length - future];
        System.arraycopy(values, future, newUserValues, 0, newUserValues.length);
        return newUserValues;
    }

    public void resetUserData() {
        userValues = getProjectedUserValues();
        // Clearing modified makes the painter draw only the original line again.
        modified = false;
        realignPoints();
    }
}
