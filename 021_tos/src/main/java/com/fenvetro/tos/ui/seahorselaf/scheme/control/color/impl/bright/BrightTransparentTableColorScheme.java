/*
 * Bright table scheme with a transparent background and hover color. It keeps the parent's
 * selection and focus schemes and all of its other colors.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class BrightTransparentTableColorScheme extends BrightTableColorScheme {

    public BrightTransparentTableColorScheme(final ColorPalette colorPalette,
                                             final ComponentColorScheme selectionColorScheme,
                                             final FocusColorScheme focusColorScheme) {
        super(colorPalette, selectionColorScheme, focusColorScheme);
    }

    @Override
    public Color getHoverColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

}
