/*
 * Gives the My Tools panel its three view-mode icons and its customize icon from
 * SeahorseIconsCache, keyed by icon-font character. Its regular and edit backgrounds, drop-line
 * color and border color are forwarded from the MyToolsColorScheme it was built with.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.MyToolsColorScheme;
import com.fenvetro.toschart.core.mytools.laf.MyToolsLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public class TosChartMyToolsLookAndFeel implements MyToolsLookAndFeel {

    private final MyToolsColorScheme myToolsColorScheme;

    public TosChartMyToolsLookAndFeel(MyToolsColorScheme myToolsColorScheme) {
        this.myToolsColorScheme = myToolsColorScheme;
    }

    /**
     * Icons are looked up on every call rather than stored, so each getter returns whatever
     * SeahorseIconsCache gives for that character at the time.
     */
    @Override
    public Icon getMyToolsAllModeIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.MYTOOLS_ALL);
    }

    @Override
    public Icon getMyToolsGridModeIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.MYTOOLS_GRID);
    }

    @Override
    public Icon getMyToolsSingleModeIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.MYTOOLS_SINGLE);
    }

    /**
     * Uses the settings glyph, the same character as the chart's settings icon and the Likefolio
     * customize icon.
     */
    @Override
    public Icon getCustomizeModeIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS);
    }
    @Override
    public Color getMyToolsRegularBackground() {
        return myToolsColorScheme.getMyToolsRegularBackground();
    }

    @Override
    public Color getMyToolsEditBackground() {
        return myToolsColorScheme.getMyToolsEditBackground();
    }

    @Override
    public Color getDropLineColor() {
        return myToolsColorScheme.getDropLineColor();
    }

    @Override
    public Color getBorderColor() {
        return myToolsColorScheme.getBorderColor();
    }

}
