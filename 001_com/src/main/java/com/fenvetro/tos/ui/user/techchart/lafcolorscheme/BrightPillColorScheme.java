/*
 * Wraps the palette with one background key chosen by the creator, so a single class serves every
 * pill variant. The foreground is the same B_202 lookup whatever background key was given.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class BrightPillColorScheme
        implements ComponentColorScheme
{
    protected final ColorPalette colorPalette;
    /**
     * Set once in the constructor; each getBackgroundColor call looks it up again in the palette
     * rather than storing a Color.
     */
    private final ColorKey bgColorKey;

    BrightPillColorScheme(ColorPalette colorPalette, ColorKey bgColorKey) {
        this.colorPalette = colorPalette;
        this.bgColorKey = bgColorKey;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(bgColorKey);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_202);
    }

}
