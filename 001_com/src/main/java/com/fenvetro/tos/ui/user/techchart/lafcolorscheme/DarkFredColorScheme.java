/*
 * Extends FredColorSchemeWithDoodle with dark-theme colors and hands the superclass a fixed doodle
 * image path. Each color getter reads a fixed key from the palette given to the constructor.
 * getPaletteColorScheme instead returns one DarkPaletteColorScheme created per instance. Several
 * roles share keys: text and query text use D_140; highlight and main title use D_102; plot and
 * page links use D_148; chart background and second-level instruments use D_141.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public class DarkFredColorScheme extends FredColorSchemeWithDoodle {

    @NonNls
    private static final String DOODLE_PATH = "res/dark_fred_doodle.png";
    private final PaletteColorScheme paletteColorScheme = new DarkPaletteColorScheme();

    private final ColorPalette colorPalette;

    public DarkFredColorScheme(ColorPalette colorPalette) {
        // Java requires super to run first, so colorPalette is still null while the superclass
        // constructor executes. Any overridden getter it invoked would fail there.
        super(DOODLE_PATH);
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getTextColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getHoverTextColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getFredBackground() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getMainTitleTextColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getQueryTextColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getFredPlotColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getChartGridColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getChartCrossColor() {
        return colorPalette.getColor(ColorKey.D_107);
    }

    @Override
    public Color getChartBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public PaletteColorScheme getPaletteColorScheme() {
        return paletteColorScheme;
    }

    @Override
    public Color getPageLinkColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getDisclaimerColor() {
        return colorPalette.getColor(ColorKey.D_112);
    }

    @Override
    public Color getSecondLevelInstrumentsBackground() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getSecondLevelCategoriesBackground() {
        return colorPalette.getColor(ColorKey.D_161);
    }

    @Override
    public Color getSelectedLinkBackground() {
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getRecessionHighlightingColor() {
        // Recession shading reuses the grid key D_103, with 0.35f as the second argument.
        return colorPalette.getColor(ColorKey.D_103, 0.35f);
    }
}
