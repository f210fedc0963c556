/*
 * Maps a pair of color keys, one per theme, to colors from the look and feel's palette; the
 * palette is fetched from the look and feel on each call, not stored here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;

import java.awt.Color;

/**
 * A default implementation to get dark and bright theme color by {@link ColorKey} from {@link ColorPalette}
 */
public class SimpleColorGetter implements ResourceGetter<Color> {
    /**
     * Package-visible so the panel and label getters can copy both keys from an instance.
     */
    final ColorKey darkColorKey;
    final ColorKey brightColorKey;

    public SimpleColorGetter(ColorKey darkColorKey, ColorKey brightColorKey) {
        this.darkColorKey = darkColorKey;
        this.brightColorKey = brightColorKey;
    }

    @Override
    public Color getDarkResource(SeahorseLookAndFeel laf) {
        return laf.getColorPalette().getColor(darkColorKey);
    }

    @Override
    public Color getBrightResource(SeahorseLookAndFeel laf) {
        return laf.getColorPalette().getColor(brightColorKey);
    }
}
