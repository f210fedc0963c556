package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the pop-up dialog
 * dedicated for displaying messages about the Rejected orders related events.
 */
public class DarkRejectedMessageCenterColorScheme extends DarkRejectedMessageCenterPopupColorScheme {
    public DarkRejectedMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * The only difference from the Rejected popup is a transparent background in place of the
     * inherited server-messages background.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
