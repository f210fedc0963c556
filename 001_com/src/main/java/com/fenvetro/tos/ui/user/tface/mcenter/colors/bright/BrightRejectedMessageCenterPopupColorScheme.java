/*
 * Popup colors for rejected messages. Unlike the buy, sell and high variants, icon and text use
 * two different palette keys.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightRejectedMessageCenterPopupColorScheme extends BrightRegularMessageCenterPopupColorScheme {
    
    public BrightRejectedMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
    
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.B_226);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_227);
    }
}
