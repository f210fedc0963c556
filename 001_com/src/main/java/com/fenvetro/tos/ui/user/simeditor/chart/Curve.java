/*
 * Samples a CurveFunction at x values, keeps the samples as two parallel arrays sorted by x, and
 * paints them as a polyline with red ticks where y changes sign. updateRange builds a supplier
 * that evaluates up to 100 evenly spaced points over a span, reusing a stored sample when one lies
 * within a step. It also builds a consumer that merges the new points into the arrays and reports
 * a padded y span. The two public variants differ in the execution strategy they hand this pair
 * to, and in whether the supplier reads the live arrays or copies of them. draw and
 * getBreakEvenPoints walk the same stored samples with the inner Iterator, limited to the chart's
 * visible x range.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Drawable;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.chart.Translator;
import com.fenvetro.tos.math.analysis.AnalysisCalculationDataCache;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SeparateThreadWithEdtConsumerStrategy;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SerialExecutionStrategy;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.SupplierConsumerExecutionStrategy;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;

class Curve implements Drawable {

    private Color curveColor = Color.white;
    private final Color zerolineColor = Color.red;
    private boolean drawZerolines = true;

    /**
     * Sample x values in ascending order; find and Iterator rely on this ordering, and flush keeps
     * it when merging. dy[i] is the function value at dx[i], so both arrays always have the same
     * length.
     */
    private double[] dx = new double[0];
    private double[] dy = new double[0];

    private CurveFunction func;
    /**
     * Set by every consumer run, even one that inserts no points, and reset by clear.
     */
    private boolean isInitialized;

    /**
     * Shared by every Curve: updateRangeInSeparateThread uses the separate-thread strategy,
     * updateRange the serial one.
     */
    private static final SupplierConsumerExecutionStrategy SEPARATE_THREAD_EXECUTION_STRATEGY =
        new SeparateThreadWithEdtConsumerStrategy(DetachedFrame.ACTIVE_FRAME_ERROR_CONSUMER);
    private static final SupplierConsumerExecutionStrategy SERIAL_EXECUTION_STRATEGY = new SerialExecutionStrategy();

    Curve(CurveFunction func) {
        this.func = func;
    }

    public void setCurveColor(Color c) {
        curveColor = c;
    }

    public void disableZeroLines() {
        drawZerolines = false;
    }

    public CurveFunction getFunction() {
        return func;
    }

    public void setFunction(CurveFunction function) {
        func = function;
    }

    /**
     * Returns true if the curve was already initialized: at least one insertion data package was already flushed.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void draw(Graphics g, Chart c) {
        Translator tr = c.getTranslator();
        // Pixel row of y = 0, the centre of each 26-pixel zero-crossing tick.
        int y0 = c.translateY(0);

        // Walks only the stored samples whose x lies inside the visible range; the function is not
        // evaluated while painting.
        Iterator iter = new Iterator(tr.range().x().min(), tr.range().x().max());

        g.setColor(curveColor);
        int lastX = 0;
        double lastY = 0;
        int lastIntY = 0;

        for (boolean first = true; !iter.eos(); iter.next()) {
            int x = tr.translateX(c, iter.getX());
            double y = iter.getY();
            int intY = tr.translateY(c, y);

            if (first)
                first = false;
            else {
                // Connects each sample to the previous one, so a range holding a single sample
                // draws nothing.
                g.drawLine(lastX, lastIntY, x, intY);
                // A negative product means the two neighbouring y values have opposite signs; a
                // sample exactly at zero gives a product of 0 and draws no tick.
                if (drawZerolines && y * lastY < 0) {
                    int x0 = calculateBE(lastX, lastY, x, y);
                    g.setColor(zerolineColor);
                    g.drawLine(x0, y0 - 13, x0, y0 + 13);
                    g.setColor(curveColor);
                }
            }

            lastX = x;
            lastY = y;
            lastIntY = intY;
        }

    }

    public void updateRange(Span xSpan, final Consumer<Span> externalEdtConsumer) {
        updateRange(dx, dy, xSpan, externalEdtConsumer, SERIAL_EXECUTION_STRATEGY, null);
    }

    public void updateRangeInSeparateThread(
        Span xSpan,
        final Consumer<Span> externalEdtConsumer,
        AnalysisCalculationDataCache dataCache)
    {
        // The background supplier gets snapshots of the samples and of the span, so it works on
        // values fixed at call time.
        double[] dxCopy = Arrays.copyOf(dx, dx.length);
        double[] dyCopy = Arrays.copyOf(dy, dy.length);

        updateRange(
            dxCopy,
            dyCopy,
            new Span(xSpan),
            externalEdtConsumer,
            SEPARATE_THREAD_EXECUTION_STRATEGY,
            dataCache);
    }

    private static Supplier<CurveRangeInsertionData> createInsertDataSupplier(
        double[] dx,
        double[] dy,
        CurveFunction supplierFunc,
        Span xSpan,
        AnalysisCalculationDataCache dataCache)
    {
        return () -> {
            CurveRangeInsertionData insertionData = new CurveRangeInsertionData();

            // Dividing by 99 makes the 100 points include both ends: a span from 0 to 99 gives
            // step 1 and x = 0, 1, ..., 99.
            double step = xSpan.distance() / 99.0;
            double x = xSpan.min();

            for (int i = 0; i < 100; i++) {
                // Index of the first stored sample with x at or above the current x.
                int idx = find(dx, x);

                // The function is evaluated only when the next stored sample at or above x is
                // missing or more than one step away; otherwise that stored y counts towards the
                // range and nothing is inserted.
                if (idx >= dx.length || Math.abs(x - dx[idx]) > step) {
                    double y = supplierFunc.func(x, dataCache);
                    // NaN results are not stored, while infinite ones are stored but kept out of
                    // the y range.
                    if (!Double.isNaN(y)) {
                        insertionData.insert(x, y);
                    }

                    if (!Double.isNaN(y) && !Double.isInfinite(y)) {
                        insertionData.updateMinMaxY(y);
                    }
                } else {
                    insertionData.updateMinMaxY(dy[idx]);
                }

                x += step;
            }

            return insertionData;
        };
    }

    private void updateRange(
        double[] supplDx,
        double[] supplDy,
        Span xSpan,
        final Consumer<Span> externalEdtConsumer,
        SupplierConsumerExecutionStrategy executionStrategy,
        AnalysisCalculationDataCache dataCache)
    {
        Supplier<CurveRangeInsertionData> supplier = createInsertDataSupplier(
            supplDx, supplDy, func, xSpan, dataCache);

        // Runs after the supplier: flush merges the new points into the live arrays, then the y
        // extremes become the span reported to the caller.
        Consumer<CurveRangeInsertionData> consumer = curveRangeInsertionData -> {

                isInitialized = true;
                flush(curveRangeInsertionData);

                double minY = curveRangeInsertionData.getMinY();
                double maxY = curveRangeInsertionData.getMaxY();

                // Min and max stay infinite when no finite value was seen; replacing them with 0
                // leads to the default span of -1 to 1 below.
                if (Double.isInfinite(minY)) {
                    minY = 0;
                }

                if (Double.isInfinite(maxY)) {
                    maxY = 0;
                }


                double scope = Math.abs(maxY - minY);

                // margins
                if (scope < 2) {
                    // A span narrower than 2 is widened around its centre: min 4.5 and max 5 give
                    // centre 4.75 and a span of 3.75 to 5.75.
                    double d = (minY + maxY) / 2;
                    minY = d - 1;
                    maxY = d + 1;
                    scope = 2;
                }

                minY = AbstractChartPanel.scale(minY, scope, false);
                maxY = AbstractChartPanel.scale(maxY, scope, true);

                externalEdtConsumer.accept(new Span(minY, maxY));
        };

        executionStrategy.execute(supplier, consumer);
    }

    /**
     * Returns the x values, in ascending order, where the stored samples in the visible range
     * change sign, or an empty array when there are none. Each crossing is interpolated in pixels
     * and converted back with retranslateX, so it is only as fine as one pixel.
     */
    public double[] getBreakEvenPoints(Chart c) {
        Translator tr = c.getTranslator();

        Iterator iter = new Iterator(tr.range().x().min(), tr.range().x().max());

        int lastX = 0;
        double lastY = 0;
        boolean first = true;

        double[] be = new double[10];

        int beIndex = 0;

        while (!iter.eos()) {

            int x = tr.translateX(c, iter.getX());
            double y = iter.getY();

            if (first) {
                first = false;
            } else if (y * lastY < 0) {
                int x0 = calculateBE(lastX, lastY, x, y);

                // Doubles capacity when full: 10, 20, 40 and so on.
                if (beIndex >= be.length) {
                    double[] nbe = new double[be.length * 2];
                    System.arraycopy(be, 0, nbe, 0, be.length);
                    be = nbe;
                }

                be[beIndex++] = tr.retranslateX(c, x0);
            }

            lastX = x;
            lastY = y;

            iter.next();
        }

        // Trims the result to the number of crossings found.
        if (be.length > beIndex) {
            double[] nbe = new double[beIndex];
            System.arraycopy(be, 0, nbe, 0, beIndex);
            be = nbe;
        }

        return be;
    }

    /**
     * Pixel x where the line from (lastX, lastY) to (x, y) crosses zero, by similar triangles:
     * lastX 100, lastY -2, x 110, y 3 gives k = 2/3, fraction 0.4 and 104. A value within 1E-5 of
     * zero is taken as the crossing itself, which also avoids dividing by a near-zero y.
     */
    private static int calculateBE(int lastX, double lastY, int x, double y) {
        if (Math.abs(lastY) < 1E-5)
            return lastX;

        if (Math.abs(y) < 1E-5)
            return x;

        double k = Math.abs(lastY / y);
        return (int) Math.round(lastX + (x - lastX) * k / (1 + k));
    }

    /**
     * Drops all samples, so the next updateRange evaluates the function across its whole span
     * again.
     */
    public void clear() {
        isInitialized = false;
        dx = new double[0];
        dy = new double[0];
    }

    /**
     * Merges the batch into new arrays one point at a time, placing each before the first element
     * with a larger x; a point with an equal x lands after the existing one. An unsorted batch
     * still ends sorted, at the cost of a linear scan per point.
     */
    private void flush(CurveRangeInsertionData insertionData) {
        final int icount = insertionData.getIcount();
        // An empty batch leaves the arrays untouched.
        if (icount == 0)
            return;

        final double[] ix = insertionData.getIx();
        final double[] iy = insertionData.getIy();

        if (ix == null || iy == null) {
            throw new IllegalStateException("arrays missing");
        }

        double[] newX = new double[dx.length + icount];
        double[] newY = new double[dy.length + icount];
        System.arraycopy(dx, 0, newX, 0, dx.length);
        System.arraycopy(dy, 0, newY, 0, dy.length);

        int di;

        for (int si = 0; si < icount; si++) {
            // Only the first dx.length + si slots hold data; when no larger x is found the loop
            // ends with di at that count and the point is appended.
            for (di = 0; di < dx.length + si; di++) {
                if (newX[di] > ix[si]) {
                    // Shifts the tail right by one to open slot di; there is room because newX was
                    // sized for every new point.
                    System.arraycopy(newX, di, newX, di + 1, dx.length + si - di);
                    System.arraycopy(newY, di, newY, di + 1, dy.length + si - di);
                    break;
                }
            }

            newX[di] = ix[si];
            newY[di] = iy[si];
        }

        dx = newX;
        dy = newY;
    }

    /**
     * Lower-bound binary search: returns the first index whose x is not below x, or dx.length if
     * all are smaller. With dx = [1, 3, 5], x = 3 gives 1, x = 4 gives 2 and x = 6 gives 3.
     */
    private static int find(double[] dx, double x) {
        int lPos = 0;
        int rPos = dx.length;
        int iPos;
        while (lPos < rPos) {
            iPos = (lPos + rPos) / 2;
            if (dx[iPos] < x)
                lPos = iPos + 1;
            else
                rPos = iPos;
        }
        return lPos;
    }

    /**
     * Cursor over the outer curve's current arrays, read on every call, starting at the first
     * sample with x at or above min and ending past max or after the last sample.
     */
    private class Iterator  {

        double xMax;

        int idx;
        /**
         * False only after the one-argument constructor, which runs to the end of the samples.
         */
        boolean hasMax;

        Iterator(double min, double max) {
            this(min);
            xMax = max;
            hasMax = true;
        }

        Iterator(double min) {
            idx = find(dx, min);
        }

        boolean eos() {
            if (hasMax)
                return idx == dx.length || dx[idx] > xMax;
            else
                return idx == dx.length;
        }

        void next() {
            idx++;
        }

        /**
         * Throws rather than reading past the end, so callers check eos first.
         */
        double getX() {
            if (eos())
                throw new ArrayIndexOutOfBoundsException("iterator reached end");
            return dx[idx];
        }

        double getY() {
            if (eos())
                throw new ArrayIndexOutOfBoundsException("iterator reached end");
            return dy[idx];
        }
    }

}
