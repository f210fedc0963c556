/*
 * Supplies menu item colors by looking up a fixed palette key on each call, with the palette as
 * its only state.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;

import java.awt.Color;

public class BrightMenuItemColorScheme implements MenuItemColorScheme {

    protected final ColorPalette colorPalette;

    public BrightMenuItemColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getMenuItemForeground() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getMenuItemBackground() {
        // Returns the palette's transparent color instead of a keyed one, unlike the selection
        // background, which uses B_211.
        return colorPalette.getTransparent();
    }

    @Override
    public Color getMenuItemSelectionForeground() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getMenuItemSelectionBackground() {
        return colorPalette.getColor(ColorKey.B_211);
    }

    @Override
    public Color getMenuItemDisabledForeground() {
        // Disabled and accelerator text share key B_206, so changing that key moves both.
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getMenuItemAcceleratorForeground() {
        return colorPalette.getColor(ColorKey.B_206);
    }
}
