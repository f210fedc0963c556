/*
 * Inherits every table header renderer color and replaces only the foreground with key D_142.
 * Sorted headers differ from plain headers in text color alone.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class DarkTableSortedHeaderRendereColorScheme extends DarkTableHeaderRendererColorScheme {
    public DarkTableSortedHeaderRendereColorScheme(final ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return this.colorPalette.getColor(ColorKey.D_142);
    }
}
