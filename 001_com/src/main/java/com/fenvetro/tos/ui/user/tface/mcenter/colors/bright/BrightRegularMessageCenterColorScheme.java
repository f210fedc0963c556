/*
 * Regular message colors with a transparent background; icon, text and account colors come
 * unchanged from the regular popup scheme.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightRegularMessageCenterColorScheme extends BrightRegularMessageCenterPopupColorScheme {
    
    public BrightRegularMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
    
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
