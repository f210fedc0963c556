/*
 * Bright colors for trees, covering the normal foreground and background plus the selection
 * colors. It holds the palette in a protected field and looks up each key when a getter is called.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TreeColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTreeColorScheme implements TreeColorScheme {

    protected final ColorPalette colorPalette;

    public BrightTreeColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getSelectionForegroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getSelectionBackgroundColor() {
        return colorPalette.getColor(B_211);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_232);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_TEXT_AND_VALUES);
    }

}
