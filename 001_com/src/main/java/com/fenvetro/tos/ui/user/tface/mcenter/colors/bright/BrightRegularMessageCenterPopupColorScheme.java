/*
 * Base bright popup scheme: every color is looked up in the palette on each call, and the buy,
 * sell, high, rejected and urgent variants extend it by overriding only some of its getters.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.MessageCenterPopupColorScheme;

import java.awt.Color;

public class BrightRegularMessageCenterPopupColorScheme implements MessageCenterPopupColorScheme {
    
    /**
     * Shared with subclasses, which read their own keys from this palette.
     */
    protected final ColorPalette colorPalette;
    
    public BrightRegularMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }
    
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }
    
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_TEXT_AND_VALUES);
    }
    
    /**
     * Uses the same key as the icon color, with 0.7 passed to the palette as a second argument.
     */
    @Override
    public Color getAccountForeground() {
        return colorPalette.getColor(ColorKey.B_202, .7f);
    }
    
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_SERVER_MESSAGES_BACKGROUND);
    }
}
