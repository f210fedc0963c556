/*
 * Earnings fit-all chart look-and-feel built the same way as the compare chart: a dark or bright
 * EarningsFitAllChartColorScheme resolved once from the laf, plus a private TosChartLookAndFeel
 * for crosshair, fonts, component factory and axis icons. The upcoming flag given at construction
 * switches the palette between regular and upcoming odd/even backgrounds. Y-axis scale lines here
 * use the scheme colour rather than being hidden, and the HLOC bubble borrows the chart's floating
 * data box background.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.earnings.common.laf.EarningsPaletteUtil;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.HighlightSubgraphLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public class TosFitAllChartLookAndFeel implements FitAllChartLookAndFeel {

    /**
     * Same dark/bright selection pattern as the compare chart, but producing an
     * EarningsFitAllChartColorScheme.
     */
    private static final ResourceGetter<EarningsFitAllChartColorScheme> COLOR_SCHEME_GETTER =
            new ResourceGetter<EarningsFitAllChartColorScheme>() {
                @Override
                public EarningsFitAllChartColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkEarningsFitAllChartColorScheme(laf.getColorPalette());
                }

                @Override
                public EarningsFitAllChartColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightEarningsFitAllChartColorScheme(laf.getColorPalette());
                }
            };

    private final EarningsFitAllChartColorScheme colorScheme;
    private final TosChartLookAndFeel tosChartLookAndFeel;
    /**
     * Read only by getPaletteLookAndFeel; it has no effect on any other colour.
     */
    private final boolean upcoming;

    public TosFitAllChartLookAndFeel(ContextDescriptor contextDescriptor, SeahorseLookAndFeel laf, boolean upcoming) {
        colorScheme = LAFUtil.resolve(laf, COLOR_SCHEME_GETTER);
        this.upcoming = upcoming;
        tosChartLookAndFeel = new TosChartLookAndFeel(contextDescriptor, laf);
    }

    public Color getTimeAndQuarterBgColor() {
        // The background of the time-and-quarter element is the scheme's label foreground colour,
        // and the next method uses the highlighted label foreground for its text.
        return colorScheme.getLabelForeground();
    }

    public Color getTimeAndQuarterFgColor() {
        return colorScheme.getHighlightedLabelForeground();
    }

    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return tosChartLookAndFeel.getCrosshairLookAndFeel();
    }

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return colorScheme::getCommonBackground;
    }

    public ComponentFactory getComponentFactory() {
        return tosChartLookAndFeel.getComponentFactory();
    }

    public YAxisLookAndFeel getYAxisLookAndFeel() {
        // New anonymous object per call; icons and foreground are looked up on the chart
        // look-and-feel each time, and scale lines come from the fit-all scheme.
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
                return colorScheme.getScaleLinesColor();
            }
        };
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
        // Both halves follow the same flag, so regular and upcoming colours never mix: with
        // upcoming true the pair is getUpcomingBackgroundOdd and getUpcomingBackgroundEven, with
        // false it is getBackgroundOdd and getBackgroundEven.
        Color backgroundOdd = upcoming ? colorScheme.getUpcomingBackgroundOdd() : colorScheme.getBackgroundOdd();
        Color backgroundEven = upcoming ? colorScheme.getUpcomingBackgroundEven() : colorScheme.getBackgroundEven();
        return EarningsPaletteUtil.buildPaletteLaf(backgroundOdd, backgroundEven);
    }

    public Color getHlocBubbleBackgroundColor() {
        // Taken from the chart's data box look-and-feel, not from the fit-all scheme, so it
        // follows the general chart theme.
        return tosChartLookAndFeel.getDataBoxLookAndFeel().getFloatingDataBoxBackgroundColor();
    }
}
