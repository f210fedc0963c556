/*
 * Popup colors for urgent messages; it alone overrides the background as well as icon and text.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightUrgentMessageCenterPopupColorScheme extends BrightRegularMessageCenterPopupColorScheme {
    
    public BrightUrgentMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }
    
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }
    
    /**
     * The background uses the key that bright high and sell schemes use for text, instead of the
     * regular background key.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_229);
    }
}
