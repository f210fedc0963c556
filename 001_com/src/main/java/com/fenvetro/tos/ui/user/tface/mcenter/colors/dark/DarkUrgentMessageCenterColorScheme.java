package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the pop-up dialog
 * dedicated for displaying messages about the Urgent priority related events.
 */
public class DarkUrgentMessageCenterColorScheme extends DarkUrgentMessageCenterPopupColorScheme {
    public DarkUrgentMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    /**
     * Text switches to D_159 while the icon keeps the parent's D_102, so icon and text differ only
     * in this variant.
     */
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_159);
    }
}
