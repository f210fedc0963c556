/*
 * Builds the flat window control buttons for the non-Mac style. CLOSE gets a wider size scheme and
 * its own color getter, and every other enum value shares one size scheme and one color getter.
 * Each color getter builds a new dark or bright ButtonColorScheme on every call from the palette
 * of the look and feel that asks, overriding the background and icon colors for rest, hover and
 * press. All four getters are static, so every button instance shares them.
 */
package com.fenvetro.tos.ui.user.plaf.topbar;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

import javax.swing.Action;

public class WindowControlButton extends AbstractWindowControlButton {
    /**
     * Shared by both size schemes, so the close button and the other buttons have the same height.
     */
    private static final float BUTTON_HEIGHT = 2.1f;

    /**
     * Rounding.NONE and a focus arc multiplier of 0 replace the defaults from
     * ButtonSizeSchemeImpl; the lambda ignores its look-and-feel argument.
     */
    private static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME = new SingleResourceGetter<>(laf ->
        new ButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return 2f;
            }

            @Override
            public Float getButtonHeight() {
                return BUTTON_HEIGHT;
            }

            @Override
            public Float getFocusArcMultiplier() {
                return 0f;
            }

            @Override
            public Rounding getRounding() {
                return Rounding.NONE;
            }
        }
    );

    /**
     * Same as SIZE_SCHEME except for the width, 3 instead of 2, so the close button is half again
     * as wide as the others.
     */
    private static final ResourceGetter<ButtonSizeScheme> CLOSE_SIZE_SCHEME = new SingleResourceGetter<>(laf ->
        new ButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return 3f;
            }

            @Override
            public Float getButtonHeight() {
                return BUTTON_HEIGHT;
            }

            @Override
            public Float getFocusArcMultiplier() {
                return 0f;
            }

            @Override
            public Rounding getRounding() {
                return Rounding.NONE;
            }
        }
    );

    /**
     * Dark theme: the D_109 background and D_102 icon both take 0.3 as the second palette argument
     * at rest, are plain on hover and take 0.7 when pressed, so background and icon change
     * together.
     */
    private static final ResourceGetter<ButtonColorScheme> COLOR_SCHEME = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // The focus color scheme is passed as null here, as in every other scheme in this
            // class.
            return new DarkIconButtonColorScheme(laf.getColorPalette(), null) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.D_109, 0.3f);
                }

                @Override
                public Color getIconColor() {
                    return colorPalette.getColor(ColorKey.D_102, 0.3f);
                }

                @Override
                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.D_109);
                }

                @Override
                public Color getIconHoverColor() {
                    return colorPalette.getColor(ColorKey.D_102);
                }

                @Override
                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.D_109, 0.7f);
                }

                @Override
                public Color getIconPressedColor() {
                    return colorPalette.getColor(ColorKey.D_102, 0.7f);
                }
            };
        }

        // The bright background uses a separate key for each state (B_207 at rest, B_204 on hover,
        // B_205 when pressed), while the icon stays B_203 with 0.7 at rest and on hover and is
        // plain only when pressed.
        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightIconButtonColorScheme(laf.getColorPalette(), null) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_207);
                }

                @Override
                public Color getIconColor() {
                    return colorPalette.getColor(ColorKey.B_203, 0.7f);
                }

                @Override
                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.B_204);
                }

                @Override
                public Color getIconHoverColor() {
                    return colorPalette.getColor(ColorKey.B_203, 0.7f);
                }

                @Override
                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.B_205);
                }

                @Override
                public Color getIconPressedColor() {
                    return colorPalette.getColor(ColorKey.B_203);
                }
            };
        }
    };

    /**
     * Same dark layout as COLOR_SCHEME, with D_149 in place of D_109 for the background; the icon
     * keys and factors are identical.
     */
    private static final ResourceGetter<ButtonColorScheme> CLOSE_COLOR_SCHEME = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkIconButtonColorScheme(laf.getColorPalette(), null) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.D_149, 0.3f);
                }

                @Override
                public Color getIconColor() {
                    return colorPalette.getColor(ColorKey.D_102, 0.3f);
                }

                @Override
                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.D_149);
                }

                @Override
                public Color getIconHoverColor() {
                    return colorPalette.getColor(ColorKey.D_102);
                }

                @Override
                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.D_149, 0.7f);
                }

                @Override
                public Color getIconPressedColor() {
                    return colorPalette.getColor(ColorKey.D_102, 0.7f);
                }
            };
        }

        // Bright close scheme: the background is B_223 with 0.5 at rest and plain on both hover
        // and press, so those two states share a background; the icon is B_201 at rest and on
        // hover and B_203 when pressed.
        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightIconButtonColorScheme(laf.getColorPalette(), null) {
                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_223, 0.5f);
                }

                @Override
                public Color getIconColor() {
                    return colorPalette.getColor(ColorKey.B_201);
                }

                @Override
                public Color getButtonBackgroundHoverColor() {
                    return colorPalette.getColor(ColorKey.B_223);
                }

                @Override
                public Color getIconHoverColor() {
                    return colorPalette.getColor(ColorKey.B_201);
                }

                @Override
                public Color getButtonBackgroundPressedColor() {
                    return colorPalette.getColor(ColorKey.B_223);
                }

                @Override
                public Color getIconPressedColor() {
                    return colorPalette.getColor(ColorKey.B_203);
                }
            };
        }
    };

    /**
     * Takes the icon from getIconCharacter, not the Mac icon that MacWindowControlButton uses.
     */
    public WindowControlButton(Action action, WindowControlButtonEnum buttonEnum) {
        super(action, buttonEnum.getIconCharacter(), buttonEnum.getAccessibleName());
        // A null buttonEnum never reaches this check, because the super call already dereferences
        // it.
        if (buttonEnum == WindowControlButtonEnum.CLOSE) {
            setColorSchemeGetter(CLOSE_COLOR_SCHEME);
            setSizeSchemeGetter(CLOSE_SIZE_SCHEME);
        } else {
            setColorSchemeGetter(COLOR_SCHEME);
            setSizeSchemeGetter(SIZE_SCHEME);
        }
    }
}
