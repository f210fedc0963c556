/*
 * Transparent background with a palette foreground for an unread urgent message. It implements the
 * general ComponentColorScheme directly rather than the message-center popup scheme, so it
 * supplies only these two colors.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightUrgentUnreadMessageCenterColorScheme implements ComponentColorScheme {
    
    protected final ColorPalette colorPalette;

    public BrightUrgentUnreadMessageCenterColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }
    
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
    
    /**
     * Same key as the regular bright icon and the popup shadow color.
     */
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }
}
