/*
 * Base Swing panel for the simulation charts. It owns a Chart driven by a ChartMaster that calls
 * back into this panel, and it registers itself as a drawable on that chart. It also keeps x
 * ranges from starting below minX. Subclasses implement update and updateRange: makeRange hands a
 * range to updateRange along with applyRange as the callback that installs it. Cursor and
 * range-stop hooks do nothing by default. When the look and feel changes, the context's palette
 * key is rewritten if needed.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Drawable;
import com.fenvetro.tos.chart.GridAxis;
import com.fenvetro.tos.chart.Range;
import com.fenvetro.tos.chart.Span;
import com.fenvetro.tos.chart.Translator;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JPanel;

public abstract class AbstractChartPanel extends JPanel implements Drawable {
    /**
     * Pixel spacing used by getIdealDistance.
     */
    private static final int PIXELS = 35;

    /**
     * Rounds minutes up or down to a power-of-ten step, shrinking the step until the rounding
     * moves the value by less than distance. Example: distance 37 gives step 10, and 123 rounded
     * up is 130, off by 7 < 37, so 130 is returned. A distance below 1 starts at step 0.1.
     */
    static double scale(double minutes, double distance, boolean isUp) {
        distance = Math.abs(distance);
        double minutesAfterPoint = 0.1;
        for (double s = distance; s >= 1; s /= 10) {
            minutesAfterPoint *= 10;
        }
        while (true) {
            double res = (isUp ? Math.ceil(minutes / minutesAfterPoint) : Math.floor(minutes / minutesAfterPoint)) * minutesAfterPoint;
            if (Math.abs(res - minutes) >= distance) {
                minutesAfterPoint /= 10;
            } else {
                return res;
            }
        }
    }

    protected final Chart chart;
    protected final ContextDescriptor cd;
    /**
     * Lower bound for x ranges, enforced here in makeRange and in ChartMaster.changeRange and
     * onClick.
     */
    protected double minX;

    protected static class CustomParameters {
        protected double userOffset;
        protected double userRatio;

        protected CustomParameters() {}

        protected CustomParameters(double userOffset, double userRatio) {
            this.userOffset = userOffset;
            this.userRatio = userRatio;
        }

    }

    /**
     * Defaults are zero offset and unit ratio.
     */
    protected CustomParameters currentParameters = new CustomParameters(0, 1);

    protected AbstractChartPanel(ContextDescriptor cd) {
        // No x grid axis, and x may not go below 1.
        this(cd, null, 1);
    }

    protected AbstractChartPanel(ContextDescriptor cd, GridAxis xGridAxis, double minX) {
        this.cd = cd;
        this.minX = minX;
        // ChartMaster receives this panel, so its timers call back into updateRange,
        // updateUserMove and the cursor hooks.
        chart = UIName.set(new Chart(xGridAxis, new ChartMaster(this)), "AbstractChartPanel.1");
        chart.addDrawable(this);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Recomputes content whenever the panel becomes visible.
            update();
        }
    }

    public abstract void update();

    protected final void makeRange(double xFrom, double xTo) {
        // Shifts rather than clips, keeping the width: minX 1, from -4 to 10 becomes 1 to 15.
        if (xFrom < minX) {
            xTo += minX - xFrom;
            xFrom = minX;
        }
        Translator tr = chart.getTranslator();
        // The y bounds stay as they are; only x changes.
        Range range = new Range(xFrom, xTo, tr.range().y().min(), tr.range().y().max());
        updateRange(range, this::applyRange);
    }

    protected void applyRange(Range range) {
        chart.getTranslator().setRange(range);
    }

    /**
     * Subclasses compute the final range and pass it to the consumer. ChartMaster supplies its own
     * consumer, which animates y.
     */
    protected abstract void updateRange(Range range, Consumer<Range> edtConsumer);

    protected void updateUserMove(Span xp) {}

    protected double getIdealDistance() {
        Translator tr = chart.getTranslator();
        // Chart's x span in pixels divided by 35; a 700-pixel span gives 20.
        return tr.translateWidth(chart, tr.range().x().distance()) / PIXELS;
    }

    public void setCursorPoint(double x, double y, MouseEvent me) {}

    public void cursorDragged(Point oldLocation, Point newLocation, MouseEvent me) {}

    public void cursorMoved(int x, int y) {}

    public void rangeChangeStop(Point mousePoint) {}

    @Override
    public void updateUI() {
        super.updateUI();
        updatePaletteKey();
    }

    /**
     * Updates this chart panel palette key if current palette key is relevant only for current UI.
     *
     * @see PaletteUtils#PALETTE_KEY
     */
    private void updatePaletteKey() {
        // A panel without a context never touches the palette key, and a null key value is left
        // null.
        if (cd != null) {
            String initialValue = PaletteUtils.PALETTE_KEY.getValue(cd);
            if (initialValue == null)
                return;
            String lafAwarePaletteKeyValue = PaletteUtils.getLafAwarePaletteKeyValue(this, initialValue);
            // Writes only when the look-and-feel-aware value differs.
            if (!lafAwarePaletteKeyValue.equals(initialValue)) {
                PaletteUtils.PALETTE_KEY.setValue(cd, lafAwarePaletteKeyValue);
            }
        }
    }

}
