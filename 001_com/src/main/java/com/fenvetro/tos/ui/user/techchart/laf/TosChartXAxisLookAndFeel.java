/*
 * Supplies the X-axis look and feel. Its colors are handled by the shared axis base class, built
 * either from a chart color scheme or from an explicit pair of axis and scale colors, and the
 * right-expansion control uses the cached EXPANSION font icon.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The look and feel for the X-axis.
 */
public class TosChartXAxisLookAndFeel extends TosChartAxisLookAndFeel implements XAxisLookAndFeel {

    public TosChartXAxisLookAndFeel(TosChartLafColorScheme scheme) {
        super(scheme);
    }

    public TosChartXAxisLookAndFeel(Color axisColor, Color scaleColor) {
        super(axisColor, scaleColor);
    }

    @Override
    public Icon getRightExpansionIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.EXPANSION);
    }

}
