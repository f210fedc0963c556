/*
 * Sorted-column variant of the bright table header renderer scheme: it keeps every parent color
 * and replaces only the foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTableSortedHeaderRendererColorScheme extends BrightTableHeaderRendererColorScheme {

    public BrightTableSortedHeaderRendererColorScheme(final ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_202);
    }

}
