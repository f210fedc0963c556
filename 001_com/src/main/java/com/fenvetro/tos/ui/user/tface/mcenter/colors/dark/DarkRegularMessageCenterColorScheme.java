package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the pop-up dialog
 * dedicated for displaying messages about the Regular priority related events.
 */
public class DarkRegularMessageCenterColorScheme extends DarkRegularMessageCenterPopupColorScheme {
    public DarkRegularMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Transparent instead of D_SERVER_MESSAGES_BACKGROUND. This is the only difference from the
     * Regular popup scheme.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
