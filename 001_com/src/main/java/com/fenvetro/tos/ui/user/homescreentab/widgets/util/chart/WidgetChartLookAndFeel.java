/*
 * Supplies the look-and-feel a widget's simple chart draws with. Text and background colors are
 * resolved from the current Seahorse look-and-feel, while fonts, axis icons, axis colors and
 * fractional-pip settings come from a TosChartLookAndFeel built for the same context. updateLaf
 * must run before any getter, since until then the delegate and both colors are null;
 * WidgetChartView calls it in its constructor and again on each look-and-feel change. The axis
 * wrappers and the background lambda read the fields on every call, so they follow later updates
 * without being rebuilt.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.chart;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public class WidgetChartLookAndFeel extends DefaultSimpleChartLaf {

    private static final ResourceGetter<Color> TEXT_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_126, ColorKey.B_206);

    private static final ResourceGetter<Color> BACKGROUND_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_141, ColorKey.B_201);

    private final ContextDescriptor cd;

    /**
     * Replaced, not updated in place, on every updateLaf call; null before the first call, so
     * getters that dereference it would throw NullPointerException then.
     */
    private TosChartLookAndFeel tosChartLookAndFeel;

    private Color textColor;
    private Color backgroundColor;

    public WidgetChartLookAndFeel(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * Builds a new delegate and re-resolves both colors against the given look-and-feel; each
     * getter names two color keys, and LAFUtil.resolve decides which applies for laf.
     */
    public void updateLaf(SeahorseLookAndFeel laf) {
        tosChartLookAndFeel = new TosChartLookAndFeel(cd, laf);
        this.textColor = LAFUtil.resolve(laf, TEXT_COLOR_GETTER);
        this.backgroundColor = LAFUtil.resolve(laf, BACKGROUND_COLOR_GETTER);
    }

    public Color getTextColor() {
        return textColor;
    }

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        // The lambda reads the field on each call, so a BackgroundLookAndFeel obtained once keeps
        // reporting the color from the latest updateLaf.
        return () -> backgroundColor;
    }

    public FontLookAndFeel getFontLookAndFeel() {
        return tosChartLookAndFeel.getFontLookAndFeel();
    }

    public FontSizeConverter getFontSizeConverter() {
        return tosChartLookAndFeel.getFontSizeConverter();
    }

    /**
     * Returns a fresh wrapper on each call; icons and axis foreground come from the delegate's
     * Y-axis look-and-feel, while scale lines use the delegate's grid color.
     */
    public YAxisLookAndFeel getYAxisLookAndFeel() {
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
                return tosChartLookAndFeel.getGridColor();
            }
        };
    }

    /**
     * Same scheme as the Y axis: expansion icon and foreground from the delegate's X-axis
     * look-and-feel, scale lines from its grid color.
     */
    public XAxisLookAndFeel getXAxisLookAndFeel() {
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
                return tosChartLookAndFeel.getGridColor();
            }
        };
    }

    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return tosChartLookAndFeel.getFractionalPipsLookAndFeel();
    }

}
