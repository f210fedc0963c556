/*
 * Lists the color keys offered in the bright theme's pickers. The main set is taken as-is from
 * SeahorseColorPickers, while the background set is the nine keys held here.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightPaletteColorScheme
        implements PaletteColorScheme
{
    /**
     * getBackgroundPaletteCodes returns this array directly, the same instance on each call; the
     * order shown here is the order callers see.
     */
    private static final ColorKey[] BACKGOUND_COLORS = { B_201, B_236, B_237, B_235, B_244, B_248, B_207, B_204, B_213 };

    @Override
    public ColorKey[] getMainPaletteCodes() {
        return SeahorseColorPickers.BRIGHT_STUDIES_COLOR_PALLETTE;
    }

    @Override
    public ColorKey[] getBackgroundPaletteCodes() {
        return BACKGOUND_COLORS;
    }
}
