/*
 * A table cell renderer color set that matches its parent in everything but the foreground, which
 * it reads from key B_204 on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

public class BrightGrayedTableCellRendererColorScheme extends BrightTableCellRendererColorScheme {

    public BrightGrayedTableCellRendererColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }
}
