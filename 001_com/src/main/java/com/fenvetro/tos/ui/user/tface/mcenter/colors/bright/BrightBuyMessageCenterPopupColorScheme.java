/*
 * Popup colors for buy messages, built on the regular bright popup scheme with only the icon and
 * text colors replaced.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightBuyMessageCenterPopupColorScheme extends BrightRegularMessageCenterPopupColorScheme {
    
    public BrightBuyMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }
    
    /**
     * Icon and text read the same palette key, so the two always match; account text and
     * background come from the regular popup scheme.
     */
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.B_228);
    }
    
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_228);
    }
}
