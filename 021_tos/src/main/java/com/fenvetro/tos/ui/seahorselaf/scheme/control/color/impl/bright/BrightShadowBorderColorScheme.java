/*
 * Provides a shadow color and a starting opacity for shadow borders. The color is read from the
 * palette on each call, while the opacity is fixed at construction, defaulting to 0.25f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

import java.awt.Color;

public class BrightShadowBorderColorScheme implements ShadowBorderColorScheme {

    private final ColorPalette colorPalette;
    /**
     * Returned as given. The constructor does not check that it lies within any range.
     */
    private final float initialOpacity;

    public BrightShadowBorderColorScheme(ColorPalette colorPalette) {
        // Chains to the two-argument constructor so the default 0.25f is set in one place.
        this(colorPalette, 0.25f);
    }

    public BrightShadowBorderColorScheme(ColorPalette colorPalette, float initialOpacity) {
        this.colorPalette = colorPalette;
        this.initialOpacity = initialOpacity;
    }

    @Override
    public float getInitialOpacity() {
        return initialOpacity;
    }

    @Override
    public Color getShadowColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
