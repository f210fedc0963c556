package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link MessageCenterPopupColorScheme} for the pop-up dialogs
 * dedicated for displaying messages about the Buy orders related events.
 */
public class DarkBuyMessageCenterPopupColorScheme extends DarkRegularMessageCenterPopupColorScheme {
    public DarkBuyMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Icon and text share D_119. The account foreground and the background come unchanged from the
     * Regular popup scheme.
     */
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_119);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_119);
    }
}
