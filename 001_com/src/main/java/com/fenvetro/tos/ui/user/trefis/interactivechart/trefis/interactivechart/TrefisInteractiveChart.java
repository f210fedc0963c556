/*
 * A full-size chart panel with edit support. It loads a driver's historical and projected points
 * into an InteractiveChart with year labels. When the user edits projected values, it converts
 * them back to raw units and writes them into the driver, keyed by point identifier. The base
 * setDriver calls updateChartInfo, which installs formatters and min/max bounds on the shared
 * ValueUpdater, and then updateChartData, which fills the axis arrays and records
 * userDataIdentifiers. chartUserDataModified relies on those identifiers matching the chart's user
 * values one to one, and then notifies registered listeners.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.interactivechart.InteractiveChart;
import com.fenvetro.tos.ui.user.trefis.interactivechart.UserFeedbackListener;
import com.fenvetro.tos.ui.user.trefis.interactivechart.strategy.RealignStrategy;
import com.fenvetro.tos.ui.user.trefis.interactivechart.strategy.SinglePointRealignStrategy;
import com.fenvetro.tos.ui.user.trefis.interactivechart.strategy.ValueUpdater;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisBadDataException;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.DefaultInteractiveChartVisualScheme;
import com.insightguru.ameritrade.ChartPoint;
import com.insightguru.ameritrade.Driver;
import com.insightguru.ameritrade.Identifier;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class TrefisInteractiveChart
    extends AbstractTrefisInteractiveChart<DefaultInteractiveChartVisualScheme, InteractiveChart>
    implements UserFeedbackListener
{
    @NonNls
    private static final Logging log = Logging.getLogging(TrefisInteractiveChart.class);

    /**
     * Matches exactly four digits. Only such labels are shortened by shortenYear.
     */
    private static final Pattern YEAR_PATTERN = Pattern.compile("^[\\d]{4}$");

    /**
     * Static, so it is already available when the base constructor calls updateVisualScheme before
     * this class's instance fields exist. Both variants pass 17 keys in the constructor's
     * parameter order.
     */
    private static final ResourceGetter<TrefisChartColorScheme> COLOR_SCHEME_GETTER =
        new ResourceGetter<TrefisChartColorScheme>() {
            @Override
            public TrefisChartColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new TrefisChartColorScheme(
                    laf.getColorPalette(),
                    ColorKey.D_101,     // background
                    ColorKey.D_130,       // historical
                    ColorKey.D_131,       // projected
                    ColorKey.D_137,       // modifiedNegative
                    ColorKey.D_139,       // modifiedPositive
                    ColorKey.D_141,       // chartBackground
                    ColorKey.D_103,       // border
                    ColorKey.D_103,       // axisLines
                    ColorKey.D_107,       // axisText
                    ColorKey.D_107,       // axisMark
                    ColorKey.D_107,       // description
                    ColorKey.D_104,
                    ColorKey.D_104,
                    ColorKey.D_104,
                    ColorKey.D_142,
                    ColorKey.D_140,
                    ColorKey.D_140
                );
            }

            @Override
            public TrefisChartColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new TrefisChartColorScheme(
                    laf.getColorPalette(),
                    ColorKey.B_201,     //background
                    ColorKey.B_226,       //historical
                    ColorKey.B_227,       //projected
                    ColorKey.B_223,       //userModifiedNegative
                    ColorKey.B_228,       //userModifiedPositive
                    ColorKey.B_201,       //chartBackground
                    ColorKey.B_205,       //border
                    ColorKey.B_205,       //axisLines
                    ColorKey.B_206,       //axisText
                    ColorKey.B_206,       //axisMark
                    ColorKey.B_206,       //descriptionColor
                    ColorKey.B_212,       //pointCenter
                    ColorKey.B_212,       //pointCenterPressed
                    ColorKey.B_212,       //pointCenterHover
                    ColorKey.B_208,       //pointOuter
                    ColorKey.B_203,       //pointTriangle
                    ColorKey.B_203        //pointTrianglePressed
                );
            }
        };

    public static final String DRAG_ROUND_HANDLES = LocalizerHook.getString_u(
        "userbase.trefis.interactivechart.trefis.interactivechart.TrefisInteractiveChart.DragRoundHandles",
        "Drag round handles to try different scenarios");

    /**
     * Shared by both realign strategies, so the bounds set in updateChartInfo apply to whichever
     * strategy is active.
     */
    protected final ValueUpdater valueUpdater = new ValueUpdater();

    protected final RealignStrategy singlePointRealignStrategy = new SinglePointRealignStrategy(valueUpdater);
    protected final RealignStrategy smoothRealignStrategy = new TrefisRealignStrategy(valueUpdater);

    /**
     * Copy-on-write lets a listener add or remove listeners while fireUserDataModified iterates,
     * because iteration runs over a snapshot.
     */
    protected final List<UserFeedbackListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Identifiers of the user points from the first projected index onward, in the same order as
     * the chart's user values.
     */
    protected Identifier[] userDataIdentifiers;

    public TrefisInteractiveChart() {
        setMinimumSize(new Dimension(200, 140));
        setPreferredSize(new Dimension(200, 140));
    }

    @Override
    protected DefaultInteractiveChartVisualScheme createVisualScheme() {
        return new DefaultInteractiveChartVisualScheme();
    }

    @Override
    protected InteractiveChart createChart() {
        // Runs inside the base constructor. Registering this panel makes chart edits reach
        // chartUserDataModified.
        InteractiveChart chart = UIName.set(new InteractiveChart(), "TrefisInteractiveChart.1");
        chart.setHint(DRAG_ROUND_HANDLES);
        chart.addUserFeedbackListener(this);
        return chart;
    }

    @Override
    protected void updateChartData(List<ChartPoint> trefisChartData, List<ChartPoint> userChartData)
        throws TrefisBadDataException
    {

        String[] xAxisText = new String[trefisChartData.size()];
        String[] xAxisShortenText = new String[trefisChartData.size()];
        double[] data = new double[trefisChartData.size()];

        // Index of the first projected point, or -1 until one is seen.
        int future = -1;

        for (int i = 0; i < trefisChartData.size(); i++) {
            ChartPoint cp = trefisChartData.get(i);
            if (cp.isProjected()) {
                if (future == -1)
                    future = i;
            } else {
                // Points must be all historical first and then all projected. A historical point
                // after a projected one is rejected.
                if (future != -1)
                    throw new TrefisBadDataException("Mixed historic and projected data");
            }

            xAxisText[i] = cp.getYear();
            xAxisShortenText[i] = shortenYear(xAxisText[i]);

            data[i] = cp.getValue() * multiplier;
        }
        // With no projected points, the start index falls back to 0. For example, with 5 points
        // where indexes 3 and 4 are projected, future is 3 and the user arrays have length 2. With
        // all 5 historical, future is 0 and the arrays have length 5.
        if (future == -1)
            future = 0;

        boolean userModified = driver.isUserModified();
        int userDataArrayLength = trefisChartData.size() - future;
        // Values are only copied when the driver reports user changes, but identifiers are always
        // collected so that later edits can be mapped back.
        double[] userData = userModified ? new double[userDataArrayLength] : null;
        Identifier[] userDataIdentifiers = new Identifier[userDataArrayLength];

        // i walks the user series from future, while r fills the arrays from 0. The base class
        // checked that both series have the same size, so r stays below userDataArrayLength. Any
        // non-projected user point in that range raises TrefisBadDataException.
        for (int i = future, r = 0; i < userChartData.size(); i++, r++) {
            ChartPoint cp = userChartData.get(i);
            if (!cp.isProjected())
                throw new TrefisBadDataException("User data must be projected");
            userDataIdentifiers[r] = cp.getPointIdentifier();

            if (userModified)
                userData[r] = cp.getValue() * multiplier;
        }
        // Assigned only after the loop succeeds, so a rejected driver leaves the previous
        // identifiers in place.
        this.userDataIdentifiers = userDataIdentifiers;

        if (driver.isUserModified())
            chart.setData(xAxisText, xAxisShortenText, data, future, userData);
        else
            chart.setData(xAxisText, xAxisShortenText, data, future);
    }

    /**
     * A four-digit label keeps an apostrophe and its last two digits, so "2015" becomes "'15". Any
     * other label, such as "2015E", is returned unchanged.
     */
    private static String shortenYear(String v) {
        if (v.length() != 4 || !YEAR_PATTERN.matcher(v).matches())
            return v;
        return "'" + v.substring(2);
    }

    @Override
    protected void updateChartInfo(Driver driver) throws TrefisBadDataException {
        if (log.debugEnabled()) {
            log.debug("Driver unit: " + driver.getUnit());
            log.debug("Driver <min,max> values: <" + driver.getMinValue() + "," + driver.getMaxValue() + ">");
        }

        chart.setValueFormatter(TrefisUtils.getChartValueFormatter(driver.getUnit()));
        chart.setHintValueFormatter(TrefisUtils.getHintValueFormatter(driver.getUnit()));

        valueUpdater.setMaxValue(driver.getMaxValue());
        valueUpdater.setMinValue(driver.getMinValue());
    }

    /**
     * Both strategies wrap the same valueUpdater, so switching keeps the same bounds.
     */
    public void setSmooth(boolean smooth) {
        if (smooth)
            chart.setRealignStrategy(smoothRealignStrategy);
        else
            chart.setRealignStrategy(singlePointRealignStrategy);
    }

    /**
     * Expects a loaded driver, because driver is dereferenced without a null check. Listeners are
     * notified directly, not through chartUserDataModified.
     */
    public void reset() {
        if (log.debugEnabled())
            log.debug("reset");
        chart.resetUserData();
        driver.resetDriverModification();

        fireUserDataModified();
    }

    @Override
    public void chartUserDataModified() {
        // Ignores callbacks when no driver is loaded or the chart reports no modification.
        if (driver == null || !chart.isModified())
            return;

        if (log.debugEnabled())
            log.debug("chartUserDataModified");

        // The identifiers recorded in updateChartData must pair one to one with the chart's
        // current user values.
        if (chart.getUserValuesSize() != userDataIdentifiers.length)
            throw new IllegalStateException("Internal illegal state");

        Map<Identifier, Double> userData = new HashMap<>();

        // Dividing by multiplier undoes the display scaling. For example, with a multiplier of
        // 1000, a displayed 2500.0 is stored as 2.5. If two identifiers are equal, the later value
        // replaces the earlier one in the map.
        for (int i = 0; i < userDataIdentifiers.length; i++)
            userData.put(userDataIdentifiers[i], chart.getUserValue(i) / multiplier);

        driver.setDriverModification(userData);

        fireUserDataModified();
    }

    @Override
    protected ResourceGetter<TrefisChartColorScheme> getColorSchemeGetter() {
        return COLOR_SCHEME_GETTER;
    }

    @Override
    protected void updateVisualScheme() {
        // Resolves the color scheme for this component's current look and feel, then copies each
        // color into the visual scheme. This runs at construction and on every updateUI.
        final TrefisChartColorScheme colorScheme =
            LAFUtil.resolve(LAFUtil.getCurrent(this), getColorSchemeGetter());
        // The panel background and the chart background are set separately: one comes from the
        // preview-level key, the other from chartBackground.
        visualScheme.setPanelBackground(colorScheme.getBackgroundColor());
        visualScheme.setHistorical(colorScheme.getHistoricalColor());
        visualScheme.setProjected(colorScheme.getProjectedColor());
        visualScheme.setUserModifiedNegative(colorScheme.getUserModifiedNegativeColor());
        visualScheme.setUserModifiedPositive(colorScheme.getUserModifiedPositiveColor());
        visualScheme.setBackground(colorScheme.getChartBackgroundColor());
        visualScheme.setBorderColor(colorScheme.getBorderColor());
        visualScheme.setAxisLinesColor(colorScheme.getAxisLinesColor());
        visualScheme.setAxisTextColor(colorScheme.getAxisTextColor());
        visualScheme.setAxisMarkColor(colorScheme.getAxisMarkColor());
        visualScheme.setDescriptionColor(colorScheme.getDescriptionColor());
        visualScheme.setPointCenter(colorScheme.getPointCenter());
        visualScheme.setPointCenterPressed(colorScheme.getPointCenterPressed());
        visualScheme.setPointCenterHover(colorScheme.getPointCenterHover());
        visualScheme.setPointOuter(colorScheme.getPointOuter());
        visualScheme.setPointTriangle(colorScheme.getPointTriangle());
        visualScheme.setPointTrianglePressed(colorScheme.getPointTrianglePressed());
    }

    public void addUserFeedbackListener(UserFeedbackListener listener) {
        listeners.add(listener);
    }

    public void removeUserFeedbackListener(UserFeedbackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each registered listener is called synchronously, in registration order.
     */
    private void fireUserDataModified() {
        for (UserFeedbackListener listener : listeners)
            listener.chartUserDataModified();
    }
}
