package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link MessageCenterPopupColorScheme} for the pop-up dialogs
 * dedicated for displaying messages about the Urgent priority related events.
 */
public class DarkUrgentMessageCenterPopupColorScheme extends DarkRegularMessageCenterPopupColorScheme {
    public DarkUrgentMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * This is the only popup that overrides the background, using D_124 rather than
     * D_SERVER_MESSAGES_BACKGROUND. Icon and text share D_102.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_124);
    }
}
