/*
 * Sell-message colors with a transparent background; icon and text colors come unchanged from the
 * sell popup scheme.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightSellMessageCenterColorScheme extends BrightSellMessageCenterPopupColorScheme {
    
    public BrightSellMessageCenterColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
    
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
