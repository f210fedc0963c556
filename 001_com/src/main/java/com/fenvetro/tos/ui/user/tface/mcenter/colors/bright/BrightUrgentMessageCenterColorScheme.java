/*
 * Urgent-message colors with a transparent background and their own text color.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightUrgentMessageCenterColorScheme extends BrightUrgentMessageCenterPopupColorScheme {
    
    public BrightUrgentMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
    
    /**
     * Replaces the inherited popup text color with a different key, while the icon keeps the
     * popup's color, so the two no longer match here.
     */
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_222);
    }
}
