/*
 * A small preview panel for a driver's series. It applies the same ordering checks and scaling as
 * the full chart's loader, but keeps no axis labels and no point identifiers. updateChartInfo does
 * nothing, so no formatters or value bounds are set. No user-feedback listener is registered here,
 * so nothing in this class writes chart values back to the driver. Colors come from the five-key
 * preview scheme, resolved for the current look and feel.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.interactivechart.InteractiveChartPreview;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisBadDataException;
import com.fenvetro.tos.ui.user.trefis.interactivechart.visual.DefaultInteractiveChartPreviewVisualSceme;
import com.insightguru.ameritrade.ChartPoint;
import com.insightguru.ameritrade.Driver;

import java.awt.Dimension;
import java.util.List;

public class TrefisInteractiveChartPreview
    extends AbstractTrefisInteractiveChart<DefaultInteractiveChartPreviewVisualSceme, InteractiveChartPreview>
{
    /**
     * In the bright variant, historical and projected use the same key, so the two segments share
     * one color there.
     */
    private static final ResourceGetter<TrefisChartPreviewColorScheme> COLOR_SCHEME_GETTER =
        new ResourceGetter<TrefisChartPreviewColorScheme>() {
            @Override
            public TrefisChartPreviewColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new TrefisChartPreviewColorScheme(
                    laf.getColorPalette(),
                    ColorKey.D_132,
                    ColorKey.D_129,
                    ColorKey.D_131,
                    ColorKey.D_137,
                    ColorKey.D_139
                );
            }

            @Override
            public TrefisChartPreviewColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new TrefisChartPreviewColorScheme(
                    laf.getColorPalette(),
                    ColorKey.B_232,
                    ColorKey.B_227,
                    ColorKey.B_227,
                    ColorKey.B_223,
                    ColorKey.B_228
                );
            }
        };

    /**
     * The base constructor has already built the chart and applied colors. They are applied again
     * here after sizing.
     */
    public TrefisInteractiveChartPreview() {
        setPreferredSize(new Dimension(100, 25));
        setMinimumSize(new Dimension(100, 25));
        updateVisualScheme();
    }

    @Override
    protected DefaultInteractiveChartPreviewVisualSceme createVisualScheme() {
        return new DefaultInteractiveChartPreviewVisualSceme();
    }

    @Override
    protected InteractiveChartPreview createChart() {
        return UIName.set(new InteractiveChartPreview(), "TrefisInteractiveChartPreview.1");
    }

    @Override
    protected void updateChartData(List<ChartPoint> trefisChartData, List<ChartPoint> userChartData)
        throws TrefisBadDataException
    {
        double[] data = new double[trefisChartData.size()];

        // Index of the first projected point, or -1 until one is seen. Once projected points
        // start, a later historical point is rejected.
        int future = -1;

        for (int i = 0; i < trefisChartData.size(); i++) {
            ChartPoint cp = trefisChartData.get(i);
            if (cp.isProjected()) {
                if (future == -1)
                    future = i;
            } else {
                if (future != -1)
                    throw new TrefisBadDataException("Mixed historic and projected data");
            }

            data[i] = cp.getValue() * multiplier;
        }
        // With no projected points, the start index falls back to 0, and the user series is then
        // checked from its first point.
        if (future == -1)
            future = 0;

        boolean userModified = driver.isUserModified();
        int userDataArrayLength = trefisChartData.size() - future;
        // Scaled user values are kept only when the driver reports user changes. Otherwise the
        // chart gets no user overlay.
        double[] userData = userModified ? new double[userDataArrayLength] : null;

        // The projected check runs even when the driver is not modified, so unprojected user
        // points still make the load fail.
        for (int i = future, r = 0; i < userChartData.size(); i++, r++) {
            ChartPoint cp = userChartData.get(i);
            if (!cp.isProjected())
                throw new TrefisBadDataException("User data must be projected");

            if (userModified)
                userData[r] = cp.getValue() * multiplier;
        }

        if (driver.isUserModified())
            chart.setData(data, future, userData);
        else
            chart.setData(data, future);
    }

    /**
     * The preview shows no formatted values and allows no bounded edits. The base class still sets
     * multiplier before this call.
     */
    @Override
    protected void updateChartInfo(Driver driver) {
        /*no-op*/
    }

    @Override
    protected ResourceGetter<TrefisChartPreviewColorScheme> getColorSchemeGetter() {
        return COLOR_SCHEME_GETTER;
    }

    /**
     * Only the five preview colors are applied, because the preview visual scheme is given no
     * axis, border or point colors here.
     */
    @Override
    protected void updateVisualScheme() {
        final TrefisChartPreviewColorScheme colorScheme =
            LAFUtil.resolve(LAFUtil.getCurrent(this), getColorSchemeGetter());

        visualScheme.setBackground(colorScheme.getBackgroundColor());
        visualScheme.setHistorical(colorScheme.getHistoricalColor());
        visualScheme.setProjected(colorScheme.getProjectedColor());
        visualScheme.setUserModifiedNegative(colorScheme.getUserModifiedNegativeColor());
        visualScheme.setUserModifiedPositive(colorScheme.getUserModifiedPositiveColor());
    }
}
