/*
 * Builds the dark theme's alert pill schemes for AbstractAlertPillsColorScheme. Each factory
 * override wraps the palette in a DarkPillColorScheme, keyed D_129 for the normal pill and D_152
 * for hover.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class DarkAlertPillsColorScheme extends AbstractAlertPillsColorScheme {

    public DarkAlertPillsColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    protected ComponentColorScheme createAlertPillColorScheme(ColorPalette colorPalette) {
        return new DarkPillColorScheme(colorPalette, ColorKey.D_129);
    }

    @Override
    protected ComponentColorScheme createAlertPillHoverColorScheme(ColorPalette colorPalette) {
        // The anonymous subclass keeps the D_152 pill colors but replaces the foreground with
        // D_101. It reads D_101 on each call through the inherited palette field.
        return new DarkPillColorScheme(colorPalette, ColorKey.D_152) {
            @Override
            public Color getForegroundColor() {
                return this.colorPalette.getColor(ColorKey.D_101);
            }
        };
    }
}
