/*
 * Resolves one color key per theme through the palette's opacity overload, pairing each key with
 * its own fixed opacity; the palette is taken from the look and feel on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

import java.awt.Color;

public class SimpleOpacityColorGetter implements ResourceGetter<Color> {
    private final ColorKey darkColorKey;
    /**
     * Opacity for the dark key, held as a primitive, so unlike the panel getter's alpha it cannot
     * be left unset.
     */
    private final float garkColorOpacity;

    private final ColorKey brightColorKey;
    private final float brightColorOpacity;

    public SimpleOpacityColorGetter(ColorKey darkColorKey, float garkColorOpacity, ColorKey brightColorKey, float brightColorOpacity) {
        this.darkColorKey = darkColorKey;
        this.garkColorOpacity = garkColorOpacity;
        this.brightColorKey = brightColorKey;
        this.brightColorOpacity = brightColorOpacity;
    }

    @Override
    public Color getDarkResource(SeahorseLookAndFeel laf) {
        return laf.getColorPalette().getColor(darkColorKey, garkColorOpacity);
    }

    @Override
    public Color getBrightResource(SeahorseLookAndFeel laf) {
        return laf.getColorPalette().getColor(brightColorKey, brightColorOpacity);
    }
}
