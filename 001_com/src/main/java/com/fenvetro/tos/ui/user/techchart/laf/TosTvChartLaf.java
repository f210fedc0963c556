/*
 * Supplies a chart with its whole look and feel: component and dialog factories, fonts, axes,
 * palette, borders, style settings and icons. Most pieces are built once in the constructor from a
 * SeahorseLookAndFeel, the Swing UIDefaults and two color schemes resolved through dark and bright
 * resource getters. The text color, initial price line color and background are the exception:
 * they are resolved again through the stored look and feel on every call. One small-scale font
 * size resolver is shared by the font size converter, the fonts and the border factory. The
 * palette is assembled by reading colors from the chart color scheme and turning palette keys into
 * concrete colors.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolverImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolverImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.BrightTvChartDefaultColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.DarkTvChartDefaultColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.PaletteColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafBrightColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafDarkColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TvChartDefaultColorScheme;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.laf.TvChartPaletteUtils;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class TosTvChartLaf implements TvChartLaf {


    /**
     * Each factory builds a new chart default scheme from the look and feel's color palette, so
     * every resolution yields a fresh object.
     */
    private static final ResourceGetter<TvChartDefaultColorScheme> TV_CHART_DEFAULT_COLOR_SCHEME_GETTER =
        new ResourceGetter<TvChartDefaultColorScheme>() {
            @Override
            public TvChartDefaultColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkTvChartDefaultColorScheme(laf.getColorPalette());
            }

            @Override
            public TvChartDefaultColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightTvChartDefaultColorScheme(laf.getColorPalette());
            }
        };

    private static final ResourceGetter<TosChartLafColorScheme> TOS_CHART_LAF_COLOR_SCHEME_GETTER =
        new ResourceGetter<TosChartLafColorScheme>() {
            @Override
            public TosChartLafColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new TosChartLafDarkColorScheme(laf);
            }

            @Override
            public TosChartLafColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new TosChartLafBrightColorScheme(laf);
            }
        };

    private final TosChartComponentFactory tosChartComponentFactory;
    private final DialogComponentFactory dialogComponentFactory;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final SeahorseLookAndFeel seahorseLaf;
    private final FontLookAndFeel fontLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final ChartBorderFactory borderFactory;
    private final StyleSettingsLookAndFeel styleSettingsLookAndFeel;
    private final BaseIconsLookAndFeel baseIconsLookAndFeel;

    /**
     * Convenience form that takes the UIDefaults current at this call and resolves both color
     * schemes from the given look and feel before delegating.
     */
    public TosTvChartLaf(ContextDescriptor cd, SeahorseLookAndFeel seahorseLaf) {
        this(cd, UIManager.getDefaults(), seahorseLaf,
            LAFUtil.resolve(seahorseLaf, TV_CHART_DEFAULT_COLOR_SCHEME_GETTER),
            LAFUtil.resolve(seahorseLaf, TOS_CHART_LAF_COLOR_SCHEME_GETTER)
        );
    }

    /**
     * The defaults and both color schemes are parameters, so a caller can supply them directly
     * instead of having them resolved from the look and feel.
     */
    public TosTvChartLaf(ContextDescriptor cd, UIDefaults defaults, SeahorseLookAndFeel seahorseLaf,
                         TvChartDefaultColorScheme tvChartDefaultColorScheme,
                         TosChartLafColorScheme chartColorScheme) {
        // Kept because three getters resolve color schemes from it again on each call.
        this.seahorseLaf = seahorseLaf;
        // Fixed to ScaleScheme.SMALL together with the look and feel's controls font scale; this
        // one resolver is shared by the converter, the fonts and the border factory.
        FontSizeResolverImpl fontSizeResolver = new FontSizeResolverImpl(ScaleScheme.SMALL,
            seahorseLaf.getControlsSizeScheme().getFontScaleSizeScheme());

        this.fontSizeConverter = new TosChartFontSizeConverter(fontSizeResolver);
        // Needs fontSizeConverter, so the converter must be assigned on the line before.
        this.dialogComponentFactory = new TosChartDialogComponentFactory(chartColorScheme.getDialogLookAndFeel(), fontSizeConverter);
        this.tosChartComponentFactory = new TosChartComponentFactory(cd, seahorseLaf);
        // Built once from the scheme passed in here, so the palette does not follow later scheme
        // changes, unlike getTextColor.
        this.paletteLookAndFeel = buildTvChartPaletteLaf(tvChartDefaultColorScheme, seahorseLaf.getColorPalette());

        SeahorseLookAndFeelSettings lafSettings = seahorseLaf.getSettings();
        // System-font and English-language flags are read once, so changing those settings later
        // does not affect this object.
        fontLookAndFeel = new DefaultFontLookAndFeel(new TosChartFontResolver(
            new FontResolverImpl(fontSizeResolver, lafSettings.isUseSystemFonts(), lafSettings.isEnglishLanguage())));

        this.yAxisLookAndFeel = new TosChartYAxisLookAndFeel(chartColorScheme);
        this.xAxisLookAndFeel = new TosChartXAxisLookAndFeel(chartColorScheme);
        // Pips settings come from the supplied defaults table, not from the color schemes.
        this.fractionalPipsLookAndFeel = new DefaultFractionalPipsLookAndFeel(defaults);

        this.borderFactory = new TosChartBorderFactory(fontSizeResolver);
        this.styleSettingsLookAndFeel = new TosChartSettingsLookAndFeel();
        this.baseIconsLookAndFeel = new TosChartBaseIconsLookAndFeel();
    }

    @Override
    public DialogComponentFactory getDialogComponentFactory() {
        return dialogComponentFactory;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return tosChartComponentFactory;
    }

    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    /**
     * Resolves the chart default scheme afresh on every call instead of using the scheme given to
     * the constructor, and returns its plot color.
     */
    @Override
    public Color getTextColor() {
        return LAFUtil.resolve(seahorseLaf, TV_CHART_DEFAULT_COLOR_SCHEME_GETTER).getPlotColor();
    }

    /**
     * Same per-call resolution as getTextColor, returning the scheme's mark color.
     */
    @Override
    public Color getInitialPriceLineColor() {
        return LAFUtil.resolve(seahorseLaf, TV_CHART_DEFAULT_COLOR_SCHEME_GETTER).getMarkColor();
    }

    /**
     * Resolved per call from the chart color scheme, so it can differ from the one used for the
     * axes, which were built at construction.
     */
    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return LAFUtil.resolve(seahorseLaf, TOS_CHART_LAF_COLOR_SCHEME_GETTER).getBackgroundLookAndFeel();
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    @Override
    public ChartBorderFactory getBorderFactory() {
        return this.borderFactory;
    }

    @Override
    public StyleSettingsLookAndFeel getStyleSettingsLookAndFeel() {
        return styleSettingsLookAndFeel;
    }

    @Override
    public BaseIconsLookAndFeel getBaseIconsLookAndFeel() {
        return baseIconsLookAndFeel;
    }

    /**
     * Reads fourteen single colors and two key lists from the scheme and passes them by position
     * to TvChartPaletteUtils; the arguments share one type, so a swap in the call below still
     * compiles but shows wrong colors.
     */
    private static PaletteLookAndFeel buildTvChartPaletteLaf(TvChartDefaultColorScheme tvChartDefaultColorScheme, ColorPalette colorPalette) {
        PaletteColorScheme paletteColors = tvChartDefaultColorScheme.getPaletteColorScheme();
        Color plotColor = tvChartDefaultColorScheme.getPlotColor();
        Color plotBackgroundColor = tvChartDefaultColorScheme.getPlotBackgroundColor();
        Color markColor = tvChartDefaultColorScheme.getMarkColor();
        Color axisBackgroundColor = tvChartDefaultColorScheme.getAxisBackgroundColor();
        Color headerBackgroundColor = tvChartDefaultColorScheme.getHeaderBackgroundColor();
        Color headerBorderColor = tvChartDefaultColorScheme.getHeaderBorderColor();
        Color symbolColor = tvChartDefaultColorScheme.getSymbolColor();
        Color symbolDescColor = tvChartDefaultColorScheme.getSymbolDescColor();
        Color timeFrameColor = tvChartDefaultColorScheme.getTimeFrameColor();
        Color labelColor =  tvChartDefaultColorScheme.getLabelColor();
        Color upColor = tvChartDefaultColorScheme.getUpColor();
        Color downColor = tvChartDefaultColorScheme.getDownColor();
        Color neutralColor = tvChartDefaultColorScheme.getNeutralColor();
        Color gridColor = tvChartDefaultColorScheme.getGridColor();

        // Keys are turned into colors through the look and feel's palette, not the scheme, so the
        // same keys give different colors under different palettes.
        List<Color> backgroundPalette = createPalette(colorPalette, paletteColors.getBackgroundPaletteCodes());

        List<Color> mainPalette = createPalette(colorPalette, paletteColors.getMainPaletteCodes());
        return TvChartPaletteUtils.buildTvChartPaletteLaf(plotColor, plotBackgroundColor, markColor,
                axisBackgroundColor, headerBackgroundColor, headerBorderColor,
                symbolColor, symbolDescColor, timeFrameColor, labelColor,
                upColor, downColor, neutralColor,
                gridColor, backgroundPalette, mainPalette);
    }

    /**
     * Maps each key through the palette in order, so the list length and order match the keys:
     * keys A, B, A give three colors with the first repeated as the third. No keys give an empty
     * list.
     */
    private static List<Color> createPalette(ColorPalette colorPalette, ColorKey... colorKeys) {
        return Arrays.stream(colorKeys).map(colorPalette::getColor).collect(Collectors.toList());
    }
}
