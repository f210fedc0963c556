package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link MessageCenterPopupColorScheme} for the pop-up dialogs
 * dedicated for displaying messages about the Rejected orders related events.
 */
public class DarkRejectedMessageCenterPopupColorScheme extends DarkRegularMessageCenterPopupColorScheme {
    public DarkRejectedMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Icon and text both use D_167, which no other scheme here uses. The account color and
     * background are the Regular ones.
     */
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_167);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_167);
    }
}
