package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the pop-up dialog
 * dedicated for displaying messages about the Buy orders related events.
 */
public class DarkBuyMessageCenterColorScheme extends DarkBuyMessageCenterPopupColorScheme {
    public DarkBuyMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * The transparent background replaces the Buy popup's background. Icon, text and account
     * colors stay those of the Buy popup.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
