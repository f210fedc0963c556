/*
 * Earnings compare chart look-and-feel that mixes two sources. A theme-specific
 * EarningsCompareChartColorScheme, picked once at construction through LAFUtil.resolve and a
 * dark/bright ResourceGetter, supplies the background, highlight colour, palette backgrounds and
 * X-axis scale lines. A private TosChartLookAndFeel built from the same context and laf supplies
 * crosshair, component factory, zooming, fonts, font sizes, fractional pips and the axis icons and
 * foregrounds. The Y axis takes everything from the chart look-and-feel except its scale lines,
 * which are blanked out.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.earnings.common.laf.EarningsPaletteUtil;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.HighlightSubgraphLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public class TosEccLookAndFeel implements EccLookAndFeel {

    /**
     * Holds both variants; LAFUtil.resolve decides from the laf passed in which method runs, and
     * each builds a new scheme from that laf's own colour palette.
     */
    private static final ResourceGetter<EarningsCompareChartColorScheme> COLOR_SCHEME_GETTER =
            new ResourceGetter<EarningsCompareChartColorScheme>() {
                @Override
                public EarningsCompareChartColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkEarningsCompareChartColorScheme(laf.getColorPalette());
                }

                @Override
                public EarningsCompareChartColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightEarningsCompareChartColorScheme(laf.getColorPalette());
                }
            };

    private final EarningsCompareChartColorScheme colorScheme;
    /**
     * Both fields are final and set in the constructor, so an instance keeps the scheme and chart
     * look-and-feel it was built with.
     */
    private final TosChartLookAndFeel tosChartLookAndFeel;

    public TosEccLookAndFeel(ContextDescriptor contextDescriptor, SeahorseLookAndFeel laf) {
        colorScheme = LAFUtil.resolve(laf, COLOR_SCHEME_GETTER);
        // Each instance gets its own TosChartLookAndFeel rather than sharing one.
        tosChartLookAndFeel = new TosChartLookAndFeel(contextDescriptor, laf);
    }

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        // A method reference stands in for BackgroundLookAndFeel, so the colour is read from the
        // scheme each time it is asked for, not captured now.
        return colorScheme::getCommonBackground;
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return tosChartLookAndFeel.getCrosshairLookAndFeel();
    }

    public ComponentFactory getComponentFactory() {
        return tosChartLookAndFeel.getComponentFactory();
    }

    public YAxisLookAndFeel getYAxisLookAndFeel() {
        // A new anonymous object on every call; each icon and foreground method asks
        // tosChartLookAndFeel for its Y-axis look-and-feel again and only the scale-lines colour
        // is replaced.
        return new YAxisLookAndFeel() {
            @Override
            public Icon getAutoScaleIcon() {
                return tosChartLookAndFeel.getYAxisLookAndFeel().getAutoScaleIcon();
            }

            @Override
            public Icon getManualScaleIcon() {
                return tosChartLookAndFeel.getYAxisLookAndFeel().getManualScaleIcon();
            }

            @Override
            public Color getAxisForeground() {
                return tosChartLookAndFeel.getYAxisLookAndFeel().getAxisForeground();
            }

            public Color getScaleLinesColor() {
                return new Color(0, 0, 0, 0); // fully transparent, so no scale lines are visible
            }
        };
    }

    public XAxisLookAndFeel getXAxisLookAndFeel() {
        // Unlike the Y axis, X-axis scale lines stay visible and take their colour from the
        // compare-chart scheme, while the icon and foreground still come from the chart
        // look-and-feel.
        return new XAxisLookAndFeel() {
            @Override
            public Icon getRightExpansionIcon() {
                return tosChartLookAndFeel.getXAxisLookAndFeel().getRightExpansionIcon();
            }

            @Override
            public Color getAxisForeground() {
                return tosChartLookAndFeel.getXAxisLookAndFeel().getAxisForeground();
            }

            public Color getScaleLinesColor() {
                return colorScheme.getScaleLinesColor();
            }
        };
    }

    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return tosChartLookAndFeel.getZoomingLookAndFeel();
    }

    public FontLookAndFeel getFontLookAndFeel() {
        return tosChartLookAndFeel.getFontLookAndFeel();
    }

    public FontSizeConverter getFontSizeConverter() {
        return tosChartLookAndFeel.getFontSizeConverter();
    }

    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return tosChartLookAndFeel.getFractionalPipsLookAndFeel();
    }

    public HighlightSubgraphLaf getHighlightSubgraphLaf() {
        return colorScheme::getHighlightColor;
    }

    public PaletteLookAndFeel getPaletteLookAndFeel() {
        // The palette is rebuilt on every call from the scheme's odd and even backgrounds.
        return EarningsPaletteUtil.buildPaletteLaf(colorScheme.getBackgroundOdd(), colorScheme.getBackgroundEven());
    }

}
