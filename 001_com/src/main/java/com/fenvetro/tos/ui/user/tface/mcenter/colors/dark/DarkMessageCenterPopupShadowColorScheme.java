/*
 * Supplies the shadow drawn around Server Message pop-ups: a fixed starting opacity and a shadow
 * color taken from the palette given at construction.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

import java.awt.Color;

/**
 * Implementation of the {@link ShadowBorderColorScheme} for the pop-up dialogs
 * displaying Server Messages.
 */
public class DarkMessageCenterPopupShadowColorScheme implements ShadowBorderColorScheme {
    protected final ColorPalette colorPalette;

    public DarkMessageCenterPopupShadowColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public float getInitialOpacity() {
        // Half opacity, returned as a constant that does not depend on the palette.
        return 0.5f;
    }

    /**
     * The palette is read on each call; no color is stored at construction.
     */
    public Color getShadowColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }
}
