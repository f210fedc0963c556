/*
 * Popup colors for sell messages, overriding only icon and text on the regular bright popup
 * scheme.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightSellMessageCenterPopupColorScheme extends BrightRegularMessageCenterPopupColorScheme {
    
    public BrightSellMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
    
    /**
     * Icon and text use the same key as the bright high scheme, so sell and high messages look
     * alike.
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
