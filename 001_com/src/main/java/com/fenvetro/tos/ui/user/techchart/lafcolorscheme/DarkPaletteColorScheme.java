/*
 * Supplies two fixed key arrays for palette pickers: the main set comes from a shared picker
 * constant, and the background set comes from nine keys declared here.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

public class DarkPaletteColorScheme implements PaletteColorScheme {

    private static final ColorKey[] BACKGOUND_COLORS = new ColorKey[]{
        ColorKey.D_141, ColorKey.D_101, ColorKey.D_144, ColorKey.D_106,
        ColorKey.D_108, ColorKey.D_158, ColorKey.D_102, ColorKey.D_142, ColorKey.D_143};

    @Override
    public ColorKey[] getMainPaletteCodes() {
        return SeahorseColorPickers.DARK_STUDIES_COLOR_PALLETTE;
    }

    @Override
    public ColorKey[] getBackgroundPaletteCodes() {
        // Every caller gets the same static array, so a write into it shows in all instances.
        return BACKGOUND_COLORS;
    }
}
