/*
 * Supplies the color scheme for the divider's open and close buttons, with one variant for the
 * dark theme and one for the bright theme. Both are built from colors of the look and feel's
 * palette. Only the dark variant passes its own inner glow scheme; the bright variant passes just
 * the palette.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

/**
 * Implements ResourceGetter, and each of its two methods builds a new scheme object on every call.
 */
class OpenCloseButtonColorGetter implements ResourceGetter<ButtonColorScheme> {

    @Override
    public ButtonColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
        final ColorPalette colorPalette = laf.getColorPalette();
        // The glow uses color D_102 with factor .03f at rest and .1f on hover, and the pressed
        // state reuses the hover value.
        InnerGlowColorScheme glow = new InnerGlowColorScheme() {
            public Color getInnerGlowColor() {
                return colorPalette.getColor(ColorKey.D_102, .03f);
            }

            public Color getInnerGlowHoverColor() {
                return colorPalette.getColor(ColorKey.D_102, .1f);
            }

            public Color getInnerGlowPressedColor() {
                return getInnerGlowHoverColor();
            }
        };

        // Inside this anonymous subclass, the name colorPalette resolves to the palette field
        // inherited from AbstractButtonColorScheme, because the class member shadows the enclosing
        // local variable. The bright variant depends on that same inherited field.
        return new AbstractButtonColorScheme(laf.getColorPalette(), null, null, glow) {
            @Override
            public Color getBackgroundColor() {
                return colorPalette.getColor(ColorKey.D_105);
            }

            public Color getButtonBackgroundHoverColor() {
                return colorPalette.getColor(ColorKey.D_151);
            }

            public Color getButtonBackgroundPressedColor() {
                // Pressed and disabled backgrounds share D_161.
                return colorPalette.getColor(ColorKey.D_161);
            }

            public Color getButtonBackgroundDisabledColor() {
                return colorPalette.getColor(ColorKey.D_161);
            }

            @Override
            public Color getForegroundColor() {
                return colorPalette.getColor(ColorKey.D_116);
            }

            @Override
            public Color getButtonForegroundHoverColor() {
                // Hover and pressed foregrounds share D_102, so only the background separates
                // those two states.
                return colorPalette.getColor(ColorKey.D_102);
            }

            @Override
            public Color getButtonForegroundPressedColor() {
                return colorPalette.getColor(ColorKey.D_102);
            }

            @Override
            public Color getButtonDisabledForegroundColor() {
                return colorPalette.getColor(ColorKey.D_103);
            }
        };
    }

    @Override
    public ButtonColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
        // Uses the palette-only constructor; unlike the dark variant, no glow scheme is passed
        // here.
        return new AbstractButtonColorScheme(laf.getColorPalette()) {
            @Override
            public Color getBackgroundColor() {
                return colorPalette.getColor(ColorKey.B_231);
            }

            public Color getButtonBackgroundHoverColor() {
                return colorPalette.getColor(ColorKey.B_205);
            }

            public Color getButtonBackgroundPressedColor() {
                return colorPalette.getColor(ColorKey.B_207);
            }

            public Color getButtonBackgroundDisabledColor() {
                // The disabled background takes B_236, separate from the pressed B_207.
                return colorPalette.getColor(ColorKey.B_236);
            }

            @Override
            public Color getForegroundColor() {
                return colorPalette.getColor(ColorKey.B_203);
            }

            @Override
            public Color getButtonForegroundHoverColor() {
                // Hover and pressed foregrounds share B_202, and the disabled foreground reuses
                // B_207, the pressed background color.
                return colorPalette.getColor(ColorKey.B_202);
            }

            @Override
            public Color getButtonForegroundPressedColor() {
                return colorPalette.getColor(ColorKey.B_202);
            }

            @Override
            public Color getButtonDisabledForegroundColor() {
                return colorPalette.getColor(ColorKey.B_207);
            }
        };
    }
}
