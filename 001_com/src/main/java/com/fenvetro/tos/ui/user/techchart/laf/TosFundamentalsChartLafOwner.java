/*
 * Gathers the fonts, axes, background, bubbles and fractional pips look-and-feel objects for a
 * fundamentals chart and hands them out through getters. The constructor builds every piece once
 * from the given SeahorseLookAndFeel and from the Swing UIDefaults current at that moment. The
 * returned objects stay fixed for the life of this owner, so a look-and-feel change needs a new
 * owner. One color scheme feeds the y axis, x axis, background and bubble settings, which keeps
 * them consistent with each other.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafBrightColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafDarkColorScheme;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLaf;
import com.fenvetro.toschart.fundamentals.laf.FundamentalsChartLafOwner;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontResolver;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class TosFundamentalsChartLafOwner implements FundamentalsChartLafOwner {

    /**
     * Both factory methods build a new scheme object from the given look and feel each time they
     * run; LAFUtil.resolve receives this getter to obtain the scheme.
     */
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

    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final FontLookAndFeel fontLookAndFeel;
    private final FundamentalsChartLaf fundamentalsChartLaf;
    private final BubbleLaf bubbleLookAndFeel;

    /**
     * The order of steps has no dependencies between fields except that the color scheme must be
     * resolved before the four objects taken from it.
     */
    public TosFundamentalsChartLafOwner(SeahorseLookAndFeel seahorseLookAndFeel) {
        this.fundamentalsChartLaf = new TosFundamentalsChartLaf(seahorseLookAndFeel);
        // Uses the font size resolver already held by the look and feel, unlike the chart look and
        // feel, which builds its own.
        this.fontSizeConverter = new TosChartFontSizeConverter(seahorseLookAndFeel.getFontSizeResolver());

        // Resolved once and shared, so the axes, background and bubble settings all come from the
        // same scheme instance.
        TosChartLafColorScheme colorScheme = LAFUtil.resolve(seahorseLookAndFeel, TOS_CHART_LAF_COLOR_SCHEME_GETTER);
        this.yAxisLookAndFeel = new TosChartYAxisLookAndFeel(colorScheme);
        this.xAxisLookAndFeel = new TosChartXAxisLookAndFeel(colorScheme);
        this.backgroundLookAndFeel = colorScheme.getChartBackgroundLookAndFeel();
        this.bubbleLookAndFeel = colorScheme.getBubbleLookAndFeel();

        // The defaults table is read here, once; the pips and font objects keep whatever this call
        // returned.
        UIDefaults defaults = UIManager.getDefaults();
        this.fractionalPipsLookAndFeel = new DefaultFractionalPipsLookAndFeel(defaults);
        // Fonts come from the UIDefaults table through DefaultFontResolver rather than from the
        // look and feel's own font settings.
        this.fontLookAndFeel = new DefaultFontLookAndFeel(new DefaultFontResolver(defaults));
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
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
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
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
    public FundamentalsChartLaf getFundamentalsChartLaf() {
        return fundamentalsChartLaf;
    }

    /**
     * Returns the bubble settings taken from the shared color scheme at construction.
     */
    public BubbleLaf getBubbleLaf() {
        return bubbleLookAndFeel;
    }
}
