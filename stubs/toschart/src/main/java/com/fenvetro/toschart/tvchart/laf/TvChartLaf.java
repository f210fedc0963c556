// Stand-in for the chart engine (com.fenvetro.toschart): the look of the simple chart with a quote
// panel above it.
package com.fenvetro.toschart.tvchart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DialogComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import java.awt.Color;

public interface TvChartLaf {
    DialogComponentFactory getDialogComponentFactory();

    ComponentFactory getComponentFactory();

    /**
     * Its "regular" palette holds the plot, plot background, mark, axis background, header
     * background, header border, symbol, symbol description, time frame, label, up, down, neutral
     * and grid colors, in this order.
     */
    PaletteLookAndFeel getPaletteLookAndFeel();

    Color getTextColor();

    /** The line at the price the chart starts from. */
    Color getInitialPriceLineColor();

    BackgroundLookAndFeel getBackgroundLookAndFeel();

    FontLookAndFeel getFontLookAndFeel();

    FontSizeConverter getFontSizeConverter();

    YAxisLookAndFeel getYAxisLookAndFeel();

    XAxisLookAndFeel getXAxisLookAndFeel();

    FractionalPipsLookAndFeel getFractionalPipsLookAndFeel();

    ChartBorderFactory getBorderFactory();

    StyleSettingsLookAndFeel getStyleSettingsLookAndFeel();

    BaseIconsLookAndFeel getBaseIconsLookAndFeel();
}
