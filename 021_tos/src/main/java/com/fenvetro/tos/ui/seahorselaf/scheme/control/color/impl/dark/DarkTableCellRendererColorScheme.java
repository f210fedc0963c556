/*
 * Returns the palette's transparent color for the renderer background and D_TEXT_AND_VALUES for
 * its text. That text key is the same one DarkTableColorScheme uses for the table foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

/**
 * The standard implementation of the color scheme for the default table cell renderer
 */
public class DarkTableCellRendererColorScheme implements ComponentColorScheme {

    protected final ColorPalette colorPalette;

    public DarkTableCellRendererColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // Transparent, so the renderer adds no fill of its own.
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        // Shares its key with the table foreground, so cell text and table text stay in step.
        return colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

}
