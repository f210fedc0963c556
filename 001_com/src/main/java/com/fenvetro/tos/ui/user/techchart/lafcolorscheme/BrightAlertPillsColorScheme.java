/*
 * Builds both alert pill schemes from BrightPillColorScheme instances: ColorKey.B_251 for the
 * normal pill and ColorKey.B_226 for hover. Only the normal pill replaces its foreground color.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public class BrightAlertPillsColorScheme extends AbstractAlertPillsColorScheme {
    public BrightAlertPillsColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    protected ComponentColorScheme createAlertPillColorScheme(ColorPalette colorPalette) {
        // This anonymous subclass sets the foreground to ColorKey.B_201 and reads it through the
        // inherited colorPalette field, not the method parameter.
        return new BrightPillColorScheme(colorPalette, ColorKey.B_251) {
            @Override
            public Color getForegroundColor() {
                return this.colorPalette.getColor(ColorKey.B_201);
            }
        };
    }

    @Override
    protected ComponentColorScheme createAlertPillHoverColorScheme(ColorPalette colorPalette) {
        return new BrightPillColorScheme(colorPalette, ColorKey.B_226);
    }
}
