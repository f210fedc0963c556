/*
 * Adapts a FRED color scheme to the FRED panel look-and-feel interface. Every color and the doodle
 * image are read from the scheme on each call, and every icon comes from the shared icon cache by
 * font character. The scheme is fixed at construction, so using a different scheme means building
 * a new instance.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.FredColorScheme;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class TosFredPanelLookAndFeel implements FredPanelLaf {

    /**
     * The single source for all panel colors and the doodle; nothing is cached here, so each value
     * is whatever the scheme returns at call time.
     */
    private final FredColorScheme fredColorScheme;

    public TosFredPanelLookAndFeel(FredColorScheme fredColorScheme) {
        this.fredColorScheme = fredColorScheme;
    }

    @Override
    public Color getHighlightTextColor() {
        return fredColorScheme.getHighlightColor();
    }

    @Override
    public Color getTextColor() {
        // Same as the highlight text color
        return getHighlightTextColor();
    }

    @Override
    public Color getQueryTextColor() {
        return fredColorScheme.getQueryTextColor();
    }

    @Override
    public Color getHoverTextColor() {
        return fredColorScheme.getHoverTextColor();
    }

    @Override
    public Color getMainBackgroundColor() {
        return fredColorScheme.getFredBackground();
    }

    @Override
    public Color getSecondLevelCategoriesBackground() {
        return fredColorScheme.getSecondLevelCategoriesBackground();
    }

    @Override
    public Color getSecondLevelInstrumentsBackground() {
        return fredColorScheme.getSecondLevelInstrumentsBackground();
    }

    @Override
    public Color getSelectedLinkBackground() {
        return fredColorScheme.getSelectedLinkBackground();
    }

    @Override
    public Color getMainTitleTextColor() {
        return fredColorScheme.getMainTitleTextColor();
    }

    @Override
    public Color getPageLinkColor() {
        return fredColorScheme.getPageLinkColor();
    }

    @Override
    public Color getDisclaimerColor() {
        return fredColorScheme.getDisclaimerColor();
    }

    @Override
    public Color getRecessionHighlightingColor() {
        return fredColorScheme.getRecessionHighlightingColor();
    }

    @Override
    public Icon getSearchIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SEARCH);
    }

    /**
     * The doodle comes from the color scheme rather than the icon cache, unlike the icons below.
     */
    @Override
    public BufferedImage getDoodle() {
        return fredColorScheme.getDoodle();
    }

    /**
     * Back navigation uses the left V-arrow glyph.
     */
    @Override
    public Icon getGoBackIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.V_ARROW_LEFT);
    }

    @Override
    public Icon getGoHomeIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.HOME);
    }

    @Override
    public Icon getSettingsIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS);
    }

    @Override
    public Icon getShareIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SHARE);
    }
}
