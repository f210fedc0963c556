/*
 * Supplies a shadow border's color and the starting opacity value, which the caller either chooses
 * or leaves at the default.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

import java.awt.Color;

public class DarkShadowBorderColorScheme implements ShadowBorderColorScheme {

    protected final ColorPalette colorPalette;

    /**
     * Stored exactly as given, with no range check, and returned unchanged by getInitialOpacity.
     */
    private final float initialOpacity;

    public DarkShadowBorderColorScheme(ColorPalette colorPalette) {
        // Without an explicit value the starting opacity is 0.5f, the same value the slider
        // tooltip shadow uses.
        this(colorPalette, 0.5f);
    }

    public DarkShadowBorderColorScheme(ColorPalette colorPalette, float initialOpacity) {
        this.colorPalette = colorPalette;
        this.initialOpacity = initialOpacity;
    }


    @Override
    public float getInitialOpacity() {
        return initialOpacity;
    }

    @Override
    public Color getShadowColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

}
