/*
 * Colours menu items in the dark scheme: the icon, normal and selected text, normal and selected
 * background, and disabled text. Each colour is looked up in the stored palette on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;

import java.awt.Color;

public class DarkMenuItemColorScheme implements MenuItemColorScheme {

    protected final ColorPalette colorPalette;

    public DarkMenuItemColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getMenuItemIconColor() {
        return colorPalette.getColor(ColorKey.D_107);
    }

    @Override
    public Color getMenuItemForeground() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getMenuItemBackground() {
        // The normal background is the palette's transparent colour, so an unselected item shows
        // what lies beneath it. Only a selected item gets the D_110 fill.
        return colorPalette.getTransparent();
    }

    @Override
    public Color getMenuItemSelectionForeground() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getMenuItemSelectionBackground() {
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getMenuItemDisabledForeground() {
        // Disabled text uses D_116, the same key the icon button scheme uses for disabled
        // foreground.
        return colorPalette.getColor(ColorKey.D_116);
    }
}
