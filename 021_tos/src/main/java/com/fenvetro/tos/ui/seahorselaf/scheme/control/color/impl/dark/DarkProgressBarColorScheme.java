/*
 * Colors a dark progress bar from the palette, with a bright and a dark strip color for the normal
 * bar and a second pair for the indeterminate one. The palette and border scheme go to
 * AbstractProgressBarColorScheme, and every getter reads a key when called.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractProgressBarColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkProgressBarColorScheme extends AbstractProgressBarColorScheme {

    public DarkProgressBarColorScheme(ColorPalette colorPalette, BorderColorScheme borderColorScheme) {
        super(colorPalette, borderColorScheme);
    }

    public Color getBrightStripColor() {
        return colorPalette.getColor(D_118);
    }

    public Color getDarkStripColor() {
        return colorPalette.getColor(D_125);
    }

    public Color getIndeterminateBrightStripColor() {
        return colorPalette.getColor(D_105);
    }

    public Color getIndeterminateDarkStripColor() {
        return colorPalette.getColor(D_104);
    }

    /**
     * D_102 through the two-argument getColor with 0.1f.
     */
    public Color getInnerGlowColor() {
        return colorPalette.getColor(D_102, 0.1f);
    }

    /**
     * Same key, D_105, as getIndeterminateBrightStripColor.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(D_105);
    }


    public Color getForegroundColor() {
        return colorPalette.getColor(D_101);
    }
}
