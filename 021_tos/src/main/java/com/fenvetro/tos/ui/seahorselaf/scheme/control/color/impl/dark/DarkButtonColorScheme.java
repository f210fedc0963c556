/*
 * Dark color scheme for a standard button, with fixed keys for background, hover, pressed,
 * foreground and disabled foreground. There are two constructors: one copies the focus, border and
 * inner glow schemes out of an existing ButtonColorScheme, and the other takes them directly. Both
 * end in the four-argument AbstractButtonColorScheme constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class DarkButtonColorScheme extends AbstractButtonColorScheme {

    public DarkButtonColorScheme(ColorPalette colorPalette, ButtonColorScheme buttonColorScheme) {
        // The given scheme must be non-null, because its three getters are called before
        // delegation. Only the sub-schemes it returns are kept; neither the scheme itself nor its
        // own colors are.
        this(colorPalette, buttonColorScheme.getButtonFocusColorScheme(), buttonColorScheme.getButtonBorderColorScheme(),
                buttonColorScheme.getButtonInnerGlowColorScheme());
    }

    public DarkButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme,
                                 InnerGlowColorScheme innerGlowColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme, innerGlowColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_109);
    }

    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    /**
     * The foreground uses D_181, which DarkEmbeddedButtonColorScheme overrides with D_182.
     */
    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_181);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }
}
