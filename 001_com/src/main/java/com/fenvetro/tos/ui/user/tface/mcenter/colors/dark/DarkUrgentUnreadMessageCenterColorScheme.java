/*
 * Colors for unread Urgent messages: the background is the palette's transparent color and the
 * foreground uses the key that DarkUrgentMessageCenterPopupColorScheme uses for its icon and text.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the Messages Components
 * dedicated for displaying unread Urgent messages.
 */
public class DarkUrgentUnreadMessageCenterColorScheme implements ComponentColorScheme {
    /**
     * Set once in the constructor, and both getters read from it on every call.
     */
    protected final ColorPalette colorPalette;

    public DarkUrgentUnreadMessageCenterColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }
}
