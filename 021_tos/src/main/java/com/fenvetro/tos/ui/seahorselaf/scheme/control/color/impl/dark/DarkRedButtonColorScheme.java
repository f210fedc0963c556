/*
 * Colors the red dark button: the background, the hover and pressed backgrounds and the
 * foregrounds come from palette keys, while the focus, border and inner-glow schemes pass to
 * AbstractButtonColorScheme unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkRedButtonColorScheme extends AbstractButtonColorScheme {
    public DarkRedButtonColorScheme(ColorPalette colorPalette,
                                    FocusColorScheme focusColorScheme,
                                    BorderColorScheme borderColorScheme,
                                    InnerGlowColorScheme innerGlowColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, innerGlowColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(D_121);
    }

    /**
     * Hover D_122 and pressed D_150 are the keys DarkRedInnerGlowColorScheme uses for its normal
     * and pressed glow, so when the two are paired the glow matches the fill.
     */
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(D_122);
    }

    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(D_150);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(D_102);
    }

    /**
     * Focused and pressed text switches to D_181, away from the normal D_102.
     */
    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        return colorPalette.getColor(D_181);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(D_123);
    }
}
