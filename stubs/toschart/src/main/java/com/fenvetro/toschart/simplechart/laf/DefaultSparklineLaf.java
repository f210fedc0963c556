// Stand-in for the chart engine (com.fenvetro.toschart): the look of a sparkline.
package com.fenvetro.toschart.simplechart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;

import java.awt.Color;

import javax.swing.UIManager;

public class DefaultSparklineLaf {
    public Color getLineColor() {
        return UIManager.getColor("Label.foreground");
    }

    public Color getLastPriceDotColor() {
        return getLineColor();
    }

    public Color getInitialPriceLineColor() {
        return Color.GRAY;
    }

    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return () -> UIManager.getColor("Panel.background");
    }
}
