/*
 * Maps a list's text, background, selected text and background, focus border and outer border to
 * dark palette keys. The stored palette is read on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ListColorScheme;

import java.awt.Color;

/**
 * List Color Scheme for dark color palettes
 */
public class DarkListColorScheme implements ListColorScheme {

    protected final ColorPalette colorPalette;

    public DarkListColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getListForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getListBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_CONTENT_BACKGROUND);
    }

    /**
     * Selected text keeps the same key as normal text (D_102), so only the background shows the
     * selection.
     */
    @Override
    public Color getListSelectionForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * D_110 is also the menu item selection background, so selected list rows and selected menu
     * items share a fill.
     */
    @Override
    public Color getListSelectionBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getListFocusBorderColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    /**
     * The plain border (D_108) and the focus border (D_111) use different keys, so focus shows as
     * a change of border colour.
     */
    @Override
    public Color getListBorderColor() {
        return colorPalette.getColor(ColorKey.D_108);
    }
}
