/*
 * Border colors for dark text inputs: ColorKey.D_104 for the normal and focused states, a separate
 * ColorKey.D_105 for the disabled state, and no shadow color.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;

import java.awt.Color;

public class DarkTextInputBorderColorScheme implements BorderColorScheme {

    protected final ColorPalette colorPalette;

    public DarkTextInputBorderColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    @Override
    public Color getFocusedBorderColor() {
        return getBorderColor();
    }

    /**
     * Unlike the bright text input scheme, the disabled color does not follow getBorderColor, so a
     * subclass that overrides only getBorderColor leaves this color unchanged.
     */
    @Override
    public Color getDisabledBorderColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getBorderShadowColor() {
        return null;
    }
}
