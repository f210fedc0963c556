/*
 * Bright tooltip scheme that sets the foreground and background and gives the parent a shadow
 * border scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractToolTipColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightToolTipColorScheme extends AbstractToolTipColorScheme {

    /**
     * Each instance builds its own BrightShadowBorderColorScheme from the same palette, with 0.1f
     * as its second argument.
     */
    public BrightToolTipColorScheme(final ColorPalette colorPalette) {
        super(colorPalette, new BrightShadowBorderColorScheme(colorPalette, 0.1f));
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_TOOLTIPS_BACKGROUND);
    }

}
