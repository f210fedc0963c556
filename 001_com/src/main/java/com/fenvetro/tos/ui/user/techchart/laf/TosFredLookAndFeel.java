/*
 * Assembles the FRED chart's look and feel from a Seahorse look and feel. Two color schemes are
 * resolved once: a FRED scheme for the panel and palette, and a chart scheme for general chart
 * parts. They are then shared across the axis, crosshair, background, data box and panel sub-looks
 * passed to DefaultFredLookAndFeel. Fonts, font sizes, borders, components and subgraph borders
 * are adapted from the same Seahorse instance. createPrintingLaf builds its own bright Seahorse
 * instance with fixed settings instead of using one supplied by the caller.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.BrightFredColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.DarkFredColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.FredColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.PaletteColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafBrightColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafDarkColorScheme;
import com.fenvetro.toschart.fred.ui.chart.DefaultFredLookAndFeel;
import com.fenvetro.toschart.fred.ui.laf.FredPaletteUtils;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The look and feel of the FRED chart.
 */
public class TosFredLookAndFeel extends DefaultFredLookAndFeel {

    /**
     * Each getter offers a dark and a bright variant; LAFUtil.resolve receives the getter together
     * with the Seahorse instance to obtain one scheme. The FRED variants are built from the laf's
     * color palette.
     */
    private static final ResourceGetter<FredColorScheme> FRED_COLOR_SCHEME_GETTER = new ResourceGetter<>() {

        @Override
        public FredColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkFredColorScheme(laf.getColorPalette());
        }

        @Override
        public FredColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightFredColorScheme(laf.getColorPalette());
        }
    };

    /**
     * Chart-wide scheme; unlike the FRED variants, these take the whole Seahorse instance rather
     * than just its palette.
     */
    private static final ResourceGetter<TosChartLafColorScheme> TOS_CHART_LAF_COLOR_SCHEME_GETTER =
            new ResourceGetter<>() {

                @Override
                public TosChartLafColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new TosChartLafDarkColorScheme(laf);
                }

                @Override
                public TosChartLafColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new TosChartLafBrightColorScheme(laf);
                }
            };

    public static TosFredLookAndFeel createPrintingLaf(ContextDescriptor cd) {
        // Fixed settings for printing: bright palette, roomy controls and small scale.
        SeahorseLookAndFeelSettings settings = new SeahorseLookAndFeelSettings(PredefinedColorPalettes.BRIGHT,
            ControlsSizeSchemes.ROOMY, ScaleScheme.SMALL, false, true);
        SeahorseLookAndFeel brightLaf = new SeahorseLookAndFeel(settings);
        return new TosFredLookAndFeel(cd, brightLaf);
    }

    public TosFredLookAndFeel(ContextDescriptor cd, SeahorseLookAndFeel laf) {
        // Resolves both color schemes before delegating, so the private constructor can hand the
        // same scheme objects to several sub-looks; the fractional pips look reads the current
        // Swing UIManager defaults.
        this(cd, UIManager.getDefaults(), laf, LAFUtil.resolve(laf, FRED_COLOR_SCHEME_GETTER),
                LAFUtil.resolve(laf, TOS_CHART_LAF_COLOR_SCHEME_GETTER));
    }

    private TosFredLookAndFeel(ContextDescriptor cd, UIDefaults defaults, SeahorseLookAndFeel laf,
            FredColorScheme fredColorScheme, TosChartLafColorScheme chartColorScheme) {

        // Every argument is built inline because no statement can run before the super call, which
        // is why the palette helper is static. The single chart scheme feeds both axes, the
        // crosshair, the background and the data box.
        super(
            new TosChartXAxisLookAndFeel(chartColorScheme),
            new TosChartYAxisLookAndFeel(chartColorScheme),
            new TosChartZoomingLookAndFeel(),
            chartColorScheme.getCrosshairLookAndFeel(),
            buildFredPaletteLaf(fredColorScheme, laf.getColorPalette()),
            new TosFredPanelLookAndFeel(fredColorScheme),
            new DefaultFontLookAndFeel(new TosChartFontResolver(laf.getFontResolver())),
            new TosChartFontSizeConverter(laf.getFontSizeResolver()),
            new TosChartComponentFactory(cd, laf),
            new TosChartBorderFactory(laf.getFontSizeResolver()),
            chartColorScheme.getBackgroundLookAndFeel(),
            new DefaultFractionalPipsLookAndFeel(defaults),
            chartColorScheme.getDataBoxLookAndFeel(),
            new TosChartSubgraphBorderLaf(laf));
    }

    private static PaletteLookAndFeel buildFredPaletteLaf(FredColorScheme fredColorScheme,
            ColorPalette colorPalette) {

        PaletteColorScheme paletteColors = fredColorScheme.getPaletteColorScheme();
        Color backgroundColor = fredColorScheme.getChartBackgroundColor();
        Color plotColor = fredColorScheme.getFredPlotColor();
        Color gridColor = fredColorScheme.getChartGridColor();
        Color crossColor = fredColorScheme.getChartCrossColor();
        // Both palettes become lists of concrete colors, looked up in the Seahorse palette from
        // the scheme's color keys.
        List<Color> backgroundPalette = createPalette(colorPalette, paletteColors.getBackgroundPaletteCodes());
        List<Color> mainPalette = createPalette(colorPalette, paletteColors.getMainPaletteCodes());

        return FredPaletteUtils.buildFredPaletteLaf(
            backgroundColor,
            plotColor,
            gridColor,
            crossColor,
            backgroundPalette,
            mainPalette);
    }

    private static List<Color> createPalette(ColorPalette colorPalette, ColorKey... colorKeys) {
        // Keeps key order: keys (k1, k2) give [color of k1, color of k2], no keys give an empty
        // list, and a repeated key gives a repeated color.
        return Arrays.stream(colorKeys)
                .map(colorPalette::getColor)
                .collect(Collectors.toList());
    }
}
