/*
 * Combines a doodle image path, passed to FredColorSchemeWithDoodle, with palette-key lookups for
 * Fred text, background, chart, link and panel colors. Palette colors are fetched on each call
 * from the palette given at construction. The nested palette scheme is a single
 * BrightPaletteColorScheme made with this object and returned by every getPaletteColorScheme call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public class BrightFredColorScheme extends FredColorSchemeWithDoodle {
    @NonNls
    private static final String DOODLE_PATH = "res/bright_fred_doodle.png";
    /**
     * Unlike the other colors here, this is built without the palette, once for each scheme
     * object.
     */
    private final PaletteColorScheme paletteColorScheme = new BrightPaletteColorScheme();
    /**
     * This field is package-private, not private, so other classes in this package can read it.
     */
    final ColorPalette colorPalette;

    public BrightFredColorScheme(ColorPalette colorPalette) {
        // DOODLE_PATH goes to the superclass before the palette is stored, so nothing run by the
        // superclass constructor can use colorPalette yet.
        super(DOODLE_PATH);
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getTextColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getHoverTextColor() {
        return colorPalette.getColor(ColorKey.B_209);
    }

    @Override
    public Color getFredBackground() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getHighlightColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getMainTitleTextColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getQueryTextColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getFredPlotColor() {
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getChartGridColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    @Override
    public Color getChartCrossColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getChartBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public PaletteColorScheme getPaletteColorScheme() {
        return paletteColorScheme;
    }

    @Override
    public Color getPageLinkColor() {
        return colorPalette.getColor(ColorKey.B_209);
    }

    @Override
    public Color getDisclaimerColor() {
        return colorPalette.getColor(ColorKey.B_205);
    }

    @Override
    public Color getSecondLevelInstrumentsBackground() {
        return colorPalette.getColor(ColorKey.B_252);
    }

    @Override
    public Color getSecondLevelCategoriesBackground() {
        return colorPalette.getColor(ColorKey.B_236);
    }

    @Override
    public Color getSelectedLinkBackground() {
        return colorPalette.getColor(ColorKey.B_211);
    }

    /**
     * Recession highlighting is the only color here that uses the two-argument getColor, with
     * ColorKey.B_205 and a 0.35F factor. ColorKey.B_205 alone also serves the chart grid and the
     * disclaimer.
     */
    @Override
    public Color getRecessionHighlightingColor() {
        return colorPalette.getColor(ColorKey.B_205,0.35F);
    }
}
