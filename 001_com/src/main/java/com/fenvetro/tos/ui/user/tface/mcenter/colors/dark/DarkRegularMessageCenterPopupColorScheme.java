/*
 * Base color scheme for message pop-ups, where each getter reads one key from the palette passed
 * in at construction. The Buy, High, Rejected, Sell and Urgent pop-up schemes in this package
 * extend it and override the icon and foreground colors. Their non-popup variants also override
 * the background to return the palette's transparent color.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.MessageCenterPopupColorScheme;

import java.awt.Color;

/**
 * Implementation of the {@link MessageCenterPopupColorScheme} for the pop-up dialogs
 * dedicated for displaying messages about the Regular priority related events.
 */
public class DarkRegularMessageCenterPopupColorScheme implements MessageCenterPopupColorScheme {
    /**
     * Protected so that subclasses can read their own keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkRegularMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

    @Override
    public Color getAccountForeground() {
        return colorPalette.getColor(ColorKey.D_102, 0.5f);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_SERVER_MESSAGES_BACKGROUND);
    }
}
