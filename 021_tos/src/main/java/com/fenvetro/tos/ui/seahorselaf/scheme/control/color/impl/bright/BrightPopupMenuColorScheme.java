/*
 * Gives popup menus their bright background, border and shadow colors, which are read from the
 * palette on each call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;

import java.awt.Color;

public class BrightPopupMenuColorScheme implements PopupColorScheme {

    protected final ColorPalette colorPalette;

    public BrightPopupMenuColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getPopupBackground() {
        return colorPalette.getColor(B_212);
    }

    public Color getPopupBorderColor() {
        return colorPalette.getColor(B_204);
    }

    @Override
    public Color getShadowColor() {
        return colorPalette.getColor(B_202);
    }

    /**
     * Returns a fixed 0.1 that does not depend on the palette, so every popup under this scheme
     * gets the same starting value.
     */
    @Override
    public float getInitialOpacity() {
        return 0.1F;
    }
}
