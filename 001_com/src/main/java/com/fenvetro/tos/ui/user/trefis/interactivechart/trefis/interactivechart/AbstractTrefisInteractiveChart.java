/*
 * A Swing panel base class that wraps one chart component and fills it from a Driver's chart
 * series. The constructor gets the chart and the visual scheme from subclass factory methods,
 * installs the scheme on the chart, puts the chart in the center and applies colors. setDriver
 * then works out the value multiplier, lets the subclass set up formatting, finds the TREFIS and
 * USER series, checks them and passes their point lists to updateChartData. Subclasses share the
 * driver, multiplier, chart and visualScheme fields with this class.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.AbstractInteractiveChart;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisBadDataException;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.AbstractInteractiveChartVisualScheme;
import com.insightguru.ameritrade.ChartPoint;
import com.insightguru.ameritrade.ChartSeries;
import com.insightguru.ameritrade.Driver;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * E is the visual scheme type, and T is a chart that accepts E or a supertype of it. That is why
 * chart.setVisualScheme(visualScheme) type-checks.
 */
abstract class AbstractTrefisInteractiveChart<E extends AbstractInteractiveChartVisualScheme, T extends AbstractInteractiveChart<? super E>>
    extends JPanel
{
    @NonNls
    private static final Logging log = Logging.getLogging(AbstractTrefisInteractiveChart.class);

    /**
     * createChart and createVisualScheme run inside this constructor, before the subclass's own
     * field initializers. Overrides must therefore not rely on subclass instance fields.
     */
    protected final T chart;
    protected Driver driver;
    protected final E visualScheme;
    /**
     * Scale applied to raw point values before display. It is 0.0 until the first non-null driver
     * is loaded, and it is recomputed from the unit on every non-null setDriver.
     */
    protected double multiplier;

    protected AbstractTrefisInteractiveChart() {
        super(new BorderLayout());
        chart = createChart();
        visualScheme = createVisualScheme();
        chart.setVisualScheme(visualScheme);
        add(chart, BorderLayout.CENTER);
        updateVisualScheme();
    }

    protected abstract E createVisualScheme();

    protected abstract T createChart();

    protected abstract void updateChartData(List<ChartPoint> trefisChartData, List<ChartPoint> userChartData)
        throws TrefisBadDataException;

    protected abstract void updateChartInfo(Driver driver)
        throws TrefisBadDataException;

    protected abstract ResourceGetter<? extends TrefisChartPreviewColorScheme> getColorSchemeGetter();

    protected abstract void updateVisualScheme();

    public Driver getDriver() {
        return driver;
    }

    /**
     * Reloads everything from the current driver. With no driver this only clears the chart.
     */
    public void updateDataFromDriver() throws TrefisBadDataException {
        setDriver(driver);
    }

    /**
     * The field is assigned before any check. If a TrefisBadDataException is thrown, getDriver
     * returns the rejected driver while the chart data is not replaced.
     */
    public void setDriver(Driver driver) throws TrefisBadDataException {
        this.driver = driver;

        if (driver == null) {
            chart.clearData();
        } else {
            if (log.debugEnabled())
                log.debug("Loading driver: " + driver.getName() + " (" + TrefisUtils.driverToString(driver) + ")");

            // Computed before updateChartInfo and updateChartData, because both steps scale values
            // with it.
            multiplier = TrefisUtils.getValueMultiplier(driver.getUnit());

            updateChartInfo(driver);

            List<ChartSeries> chartSeries = driver.getChartSeries();
            ChartSeries trefisSeries = null;
            ChartSeries userSeries = null;
            // If several series share a type, the last one wins. Types other than TREFIS and USER
            // are ignored.
            for (ChartSeries cs : chartSeries)
                switch (cs.getType()) {
                case TREFIS:
                    trefisSeries = cs;
                    break;
                case USER:
                    userSeries = cs;
                    break;
                }

            if (trefisSeries == null || userSeries == null)
                throw new TrefisBadDataException("Missing user or projected data");

            List<ChartPoint> trefisChartData = trefisSeries.getChartData();
            List<ChartPoint> userChartData = userSeries.getChartData();

            // Subclasses read user points at the same indexes as projected points, so the two
            // lists must line up one to one.
            if (trefisChartData.size() != userChartData.size())
                throw new TrefisBadDataException("User and projected data have different size");

            updateChartData(trefisChartData, userChartData);
        }
    }

    /**
     * Same effect as setDriver(null), but without the checked exception. The multiplier is left
     * unchanged.
     */
    public void clear() {
        driver = null;
        chart.clearData();
    }

    @Override
    public void updateUI() {
        // The JPanel constructor calls updateUI before visualScheme is assigned, so colors can
        // only be applied once the scheme exists.
        if (visualScheme != null)
            updateVisualScheme();
        super.updateUI();
    }
}
