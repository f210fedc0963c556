/*
 * Maps each flat-button state to a palette color. The getters look up fixed keys on every call,
 * and the focus scheme is handed to the abstract button parent. Several states share keys, so
 * changing one key moves more than one state.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class BrightFlatButtonColorScheme extends AbstractButtonColorScheme {

    public BrightFlatButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_232);
    }

    public Color getButtonBackgroundHoverColor() {
        // Hover background uses B_201 at 0.65f, and the selected background below uses the same
        // key at 0.9f, so the two differ only by that factor.
        return colorPalette.getColor(ColorKey.B_201, 0.65f);
    }

    public Color getButtonBackgroundPressedColor() {
        // Pressed background (0.15f) and disabled foreground (0.4f) both draw on B_277, which is
        // also the plain hover foreground.
        return colorPalette.getColor(ColorKey.B_277, 0.15f);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(ColorKey.B_277, 0.4f);
    }

    @Override
    public Color getButtonForegroundHoverColor() {
        return colorPalette.getColor(ColorKey.B_277);
    }

    public Color getButtonBackgroundSelectedColor() {
        return colorPalette.getColor(ColorKey.B_201, 0.9f);
    }

    @Override
    public Color getButtonForegroundSelectedColor() {
        // Same key as the normal foreground, so selection alone does not change the text color;
        // focus while selected switches to B_277.
        return colorPalette.getColor(ColorKey.B_203);
    }

    @Override
    public Color getButtonFocusedForegroundSelectedColor() {
        return colorPalette.getColor(ColorKey.B_277);
    }
}
