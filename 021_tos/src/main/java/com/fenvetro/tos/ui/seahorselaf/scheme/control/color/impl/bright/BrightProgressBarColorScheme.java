/*
 * Supplies bright progress bar colors on top of AbstractProgressBarColorScheme. There are two
 * strip colors for determinate progress (B_220, B_225) and two for indeterminate progress (B_207,
 * B_204), plus a background and a foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractProgressBarColorScheme;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public class BrightProgressBarColorScheme extends AbstractProgressBarColorScheme {

    public BrightProgressBarColorScheme(ColorPalette colorPalette, BorderColorScheme borderColorScheme) {
        super(colorPalette, borderColorScheme);
    }

    public Color getBrightStripColor() {
        return colorPalette.getColor(B_220);
    }

    public Color getDarkStripColor() {
        return colorPalette.getColor(B_225);
    }

    public Color getIndeterminateBrightStripColor() {
        return colorPalette.getColor(B_207);
    }

    public Color getIndeterminateDarkStripColor() {
        return colorPalette.getColor(B_204);
    }

    /**
     * This always returns null, so any caller must handle a null result.
     */
    @Nullable
    public Color getInnerGlowColor() {
        return null;
    }

    /**
     * B_207 is also the indeterminate bright strip, so those strips match the background.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_207);
    }

    public Color getForegroundColor() {
        return colorPalette.getColor(B_201);
    }
}
