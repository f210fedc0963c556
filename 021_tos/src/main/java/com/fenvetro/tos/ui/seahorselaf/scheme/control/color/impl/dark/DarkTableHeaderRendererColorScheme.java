/*
 * Gives table header cells a fixed background (D_173) and text color (D_135) from the palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkTableHeaderRendererColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public DarkTableHeaderRendererColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // The header uses its own key, unlike the transparent background of the body cell
        // renderer.
        return colorPalette.getColor(ColorKey.D_173);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_135);
    }

}
