/*
 * Provides list colors for the normal, selected and focused states plus borders, each looked up
 * from a fixed palette key on every call. Nothing is cached, and the palette is the only state.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ListColorScheme;

import java.awt.Color;

public class BrightListColorScheme implements ListColorScheme {

    protected final ColorPalette colorPalette;

    public BrightListColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getListForegroundColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getListBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_CONTENT_BACKGROUND);
    }

    @Override
    public Color getListSelectionForegroundColor() {
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getListSelectionBackgroundColor() {
        // Selection uses B_211 behind B_201 text, the same pair the menu item scheme uses for its
        // selection.
        return colorPalette.getColor(ColorKey.B_211);
    }

    @Override
    public Color getListFocusBorderColor() {
        // The focus border (B_210) and the plain border (B_204) come from separate keys.
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getListBorderColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }
}
