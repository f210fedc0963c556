/*
 * Popup colors for high-priority messages, overriding only icon and text on top of the regular
 * bright popup scheme.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightHighMessageCenterPopupColorScheme extends BrightRegularMessageCenterPopupColorScheme {
    
    public BrightHighMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
    
    /**
     * Icon and text share one key, which the bright sell scheme also uses, so high and sell
     * messages show the same color.
     */
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.B_229);
    }
    
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_229);
    }
}
