/*
 * Colors tree nodes: selected nodes use D_102 on D_110, and other nodes use the shared text key on
 * D_132.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TreeColorScheme;

import java.awt.Color;

public class DarkTreeColorScheme implements TreeColorScheme {
    protected final ColorPalette colorPalette;

    public DarkTreeColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getSelectionForegroundColor() {
        // Selected foreground D_102 matches the text input's selected text color.
        return this.colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getSelectionBackgroundColor() {
        // Selection background D_110 is the same key as the text input selection and the toggle
        // body right.
        return this.colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getBackgroundColor() {
        // D_132 is used only by the tree among these schemes.
        return this.colorPalette.getColor(ColorKey.D_132);
    }

    @Override
    public Color getForegroundColor() {
        return this.colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }
}
