// Stand-in for the chart engine (com.fenvetro.toschart): the look of a simple chart.
package com.fenvetro.toschart.simplechart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontResolver;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import javax.swing.UIManager;

public class DefaultSimpleChartLaf {
    private final DefaultFontLookAndFeel fontLookAndFeel = new DefaultFontLookAndFeel(new DefaultFontResolver(UIManager.getDefaults()));

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return () -> UIManager.getColor("Panel.background");
    }

    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    public FontSizeConverter getFontSizeConverter() {
        return fontSize -> Math.round(fontSize * fontLookAndFeel.getFont().getSize2D());
    }

    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return null;
    }

    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return null;
    }

    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return null;
    }
}
