/*
 * Base for option-dialog colour schemes. It holds the palette and a shadow border scheme, and
 * getShadowColorScheme returns the shadow border scheme as given to the constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.OptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

public abstract class AbstractOptionDialogColorScheme implements OptionDialogColorScheme {

    protected final ColorPalette colorPalette;
    /**
     * Protected, so subclasses can read it directly as well as through getShadowColorScheme.
     */
    protected final ShadowBorderColorScheme shadowBorderColorScheme;

    protected AbstractOptionDialogColorScheme(ColorPalette colorPalette,
        ShadowBorderColorScheme shadowBorderColorScheme) {
        this.colorPalette = colorPalette;
        this.shadowBorderColorScheme = shadowBorderColorScheme;
    }

    @Override
    public ShadowBorderColorScheme getShadowColorScheme() {
        return shadowBorderColorScheme;
    }
}
