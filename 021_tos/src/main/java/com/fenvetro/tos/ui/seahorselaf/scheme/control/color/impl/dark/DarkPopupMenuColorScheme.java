/*
 * Provides dark popup colors from the palette: background D_105, border D_114 and shadow D_101.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkPopupMenuColorScheme implements PopupColorScheme {

    /**
     * Protected so subclasses can read keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkPopupMenuColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }
    @Override
    public Color getPopupBackground() {
        return colorPalette.getColor(D_105);
    }

    public Color getPopupBorderColor() {
        return colorPalette.getColor(D_114);
    }

    @Override
    public Color getShadowColor() {
        return colorPalette.getColor(D_101);
    }

    /**
     * A fixed number, not a palette lookup, so it stays the same whatever palette is passed in.
     */
    @Override
    public float getInitialOpacity() {
        return 0.3f;
    }
}
