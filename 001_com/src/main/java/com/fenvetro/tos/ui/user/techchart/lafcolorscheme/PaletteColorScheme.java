/*
 * Declares two arrays of palette keys, one main and one background, instead of resolved colors.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

public interface PaletteColorScheme {

    ColorKey[] getMainPaletteCodes();

    ColorKey[] getBackgroundPaletteCodes();

}
