package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the pop-up dialog
 * dedicated for displaying messages about the High priority related events.
 */
public class DarkHighMessageCenterColorScheme extends DarkHighMessageCenterPopupColorScheme {
    public DarkHighMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Only the background changes, to transparent instead of the inherited popup background. The
     * D_137 icon and text colors are kept.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
