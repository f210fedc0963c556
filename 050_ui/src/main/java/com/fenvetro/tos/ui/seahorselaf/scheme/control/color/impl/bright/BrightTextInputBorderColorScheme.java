/*
 * Border colors for bright text inputs. One palette color, ColorKey.B_204, serves the normal,
 * focused and disabled states, and no shadow color is given.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;

import java.awt.Color;

public class BrightTextInputBorderColorScheme implements BorderColorScheme {

    protected final ColorPalette colorPalette;

    public BrightTextInputBorderColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    /**
     * Focused and disabled getters both call getBorderColor, so overriding that one method, as the
     * error subclass does, recolors all three states together.
     */
    @Override
    public Color getFocusedBorderColor() {
        return getBorderColor();
    }

    @Override
    public Color getDisabledBorderColor() {
        return getBorderColor();
    }

    @Override
    public Color getBorderShadowColor() {
        return null;
    }
}
