package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link MessageCenterPopupColorScheme} for the pop-up dialogs
 * dedicated for displaying messages about the High priority related events.
 */
public class DarkHighMessageCenterPopupColorScheme extends DarkRegularMessageCenterPopupColorScheme {
    public DarkHighMessageCenterPopupColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Text and icon both use D_137, the same key the Sell popup uses. Account and background
     * colors come from the Regular scheme.
     */
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_137);
    }

    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_137);
    }
}
