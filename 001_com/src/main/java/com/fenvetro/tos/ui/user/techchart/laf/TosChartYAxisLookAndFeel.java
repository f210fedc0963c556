/*
 * Supplies the Y-axis look and feel. Its colors are handled by the shared axis base class, built
 * either from a chart color scheme or from an explicit pair of axis and scale colors, and the two
 * scale-mode controls take the AUTO_SCALE and MANUAL_SCALE icons from the shared icon cache.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The look and feel for the Y-axis.
 */
public class TosChartYAxisLookAndFeel extends TosChartAxisLookAndFeel implements YAxisLookAndFeel {

    public TosChartYAxisLookAndFeel(TosChartLafColorScheme scheme) {
        super(scheme);
    }

    public TosChartYAxisLookAndFeel(Color axisColor, Color scaleColor) {
        super(axisColor, scaleColor);
    }

    @Override
    public Icon getAutoScaleIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.AUTO_SCALE);
    }

    @Override
    public Icon getManualScaleIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.MANUAL_SCALE);
    }
}
