/*
 * Supplies the dark theme's colors for selected table content by reading two palette entries on
 * every call. Only the palette reference is stored here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkTableSelectionColorScheme implements ComponentColorScheme {
    /**
     * Protected, so subclasses can read further keys from the same palette.
     */
    protected final ColorPalette colorPalette;

    public DarkTableSelectionColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // D_133 is also the highlight background in the message scheme and the note selection
        // background in the trader log scheme.
        return this.colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getForegroundColor() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }
}
