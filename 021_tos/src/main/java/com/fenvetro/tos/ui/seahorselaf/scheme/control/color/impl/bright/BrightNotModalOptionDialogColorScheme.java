/*
 * Colors non-modal option dialogs like the modal ones, but with B_213 for both background and
 * border. Foreground, title and the disabled component scheme come unchanged from
 * BrightModalOptionDialogColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

import java.awt.Color;

public class BrightNotModalOptionDialogColorScheme extends BrightModalOptionDialogColorScheme {

    public BrightNotModalOptionDialogColorScheme(ColorPalette colorPalette,
        ShadowBorderColorScheme shadowBorderColorScheme)
    {
        super(colorPalette, shadowBorderColorScheme);
    }

    /**
     * The inherited disabled component scheme still uses its own B_201 background, not this one.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_213);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(B_213);
    }
}
