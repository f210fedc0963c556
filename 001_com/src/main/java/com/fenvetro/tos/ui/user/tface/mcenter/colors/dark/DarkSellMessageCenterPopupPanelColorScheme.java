package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link MessageCenterPopupColorScheme} for the pop-up dialogs
 * dedicated for displaying messages about the Sell orders related events.
 */
public class DarkSellMessageCenterPopupPanelColorScheme extends DarkRegularMessageCenterPopupColorScheme {
    public DarkSellMessageCenterPopupPanelColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * Icon and text use D_137, the same key as the High popup, so the Sell and High popups return
     * identical colors.
     */
    @Override
    public Color getIconColor() {
        return colorPalette.getColor(ColorKey.D_137);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_137);
    }
}
