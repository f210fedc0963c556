package com.fenvetro.tos.ui.user.tface.mcenter.colors.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Implementation of the {@link ComponentColorScheme} for the pop-up dialog
 * dedicated for displaying messages about the Sell orders related events.
 */
public class DarkSellMessageCenterPanelColorScheme extends DarkSellMessageCenterPopupPanelColorScheme {
    public DarkSellMessageCenterPanelColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    /**
     * The transparent background replaces the inherited one. Icon and text keep D_137 from the
     * Sell popup panel scheme.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }
}
