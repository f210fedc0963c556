/*
 * Gives icon color schemes built from two suppliers: one yields the palette's transparent color
 * and the other the color for the theme's key. Both are passed as lambdas that query the look and
 * feel's palette each time they are invoked, rather than as fixed colors.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;

/**
 * A default implementation to get dark and bright theme resources for icons.
 */
public class SimpleIconResourceGetter implements ResourceGetter<ComponentColorScheme> {
    private final ColorKey darkForegroundColorKey;
    private final ColorKey brightForegroundColorKey;

    public SimpleIconResourceGetter(ColorKey darkForegroundColorKey, ColorKey brightForegroundColorKey) {
        this.darkForegroundColorKey = darkForegroundColorKey;
        this.brightForegroundColorKey = brightForegroundColorKey;
    }

    @Override
    public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
        // The first supplier gives the transparent color and the second the key's color; both
        // lambdas capture laf, so the scheme keeps a reference to that look and feel.
        return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getTransparent(),
                () -> laf.getColorPalette().getColor(darkForegroundColorKey)
        );
    }

    @Override
    public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
        return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getTransparent(),
                () -> laf.getColorPalette().getColor(brightForegroundColorKey)
        );
    }
}
