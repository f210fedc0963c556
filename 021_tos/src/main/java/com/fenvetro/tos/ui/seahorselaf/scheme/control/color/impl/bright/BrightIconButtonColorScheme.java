/*
 * Maps icon-button states to text and icon colors, each looked up from a fixed palette key on
 * every call, while the focus scheme goes to the abstract button parent. Icon colors form two
 * ramps, each on one key, so the state is shown by the factor rather than by a different key.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class BrightIconButtonColorScheme extends AbstractButtonColorScheme {

    public BrightIconButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_232);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_206);
    }

    @Override
    public Color getButtonForegroundHoverColor() {
        return colorPalette.getColor(ColorKey.B_233);
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return colorPalette.getColor(ColorKey.B_202);
    }

    @Override
    public Color getButtonFocusedForegroundColor() {
        // Focused text uses B_211, B_210 and B_234 for normal, hover and pressed, separate from
        // the unfocused keys B_206, B_233 and B_202.
        return colorPalette.getColor(ColorKey.B_211);
    }

    @Override
    public Color getButtonFocusedForegroundHoverColor() {
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return colorPalette.getColor(ColorKey.B_234);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(ColorKey.B_204);
    }

    @Override
    public Color getIconColor() {
        // Unfocused icons use B_202 at rising factors: 0.2 disabled, 0.4 normal, 0.6 hover and 0.8
        // pressed.
        return colorPalette.getColor(ColorKey.B_202, 0.4f);
    }

    @Override
    public Color getIconHoverColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.6f);
    }

    @Override
    public Color getIconPressedColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.8f);
    }

    @Override
    public Color getIconFocusedColor() {
        // Focused icons use B_210 at 0.7 and 0.85. The pressed focus state calls the one-argument
        // lookup and is the only icon state without a factor.
        return colorPalette.getColor(ColorKey.B_210, 0.7f);
    }

    @Override
    public Color getIconFocusedHoverColor() {
        return colorPalette.getColor(ColorKey.B_210, 0.85f);
    }

    @Override
    public Color getIconFocusedPressedColor() {
        return colorPalette.getColor(ColorKey.B_210);
    }

    @Override
    public Color getIconDisabledColor() {
        return colorPalette.getColor(ColorKey.B_202, 0.2f);
    }
}
