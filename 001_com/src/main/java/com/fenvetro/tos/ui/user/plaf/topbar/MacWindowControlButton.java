/*
 * Builds the small colored window control buttons for the Mac style, one for each
 * WindowControlButtonEnum value. The constructor picks the Mac icon and a shared square size
 * scheme, then a color getter for the kind of button. Each getter hands the look and feel a new
 * dark or bright scheme built around one base color key. In both themes the icon is transparent at
 * rest and has a color only on hover and press, while the background uses the base key with a
 * different second palette argument in each state.
 */
package com.fenvetro.tos.ui.user.plaf.topbar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

import javax.swing.Action;

import org.jetbrains.annotations.NonNls;

public class MacWindowControlButton extends AbstractWindowControlButton {
    /**
     * Returned by getUIClassID so that Swing's UI lookup maps this button to its own UI delegate
     * key instead of the inherited one.
     */
    @NonNls
    private static final String uiClassID = "MacWindowControlButtonUI";

    /**
     * Used for both width and height, so the size scheme is square.
     */
    private static final float BUTTON_RADIUS = 1.1f;

    /**
     * The lambda ignores its look-and-feel argument; only height and width are overridden, and the
     * rest comes from ButtonSizeSchemeImpl.
     */
    private static final ResourceGetter<ButtonSizeScheme> BUTTON_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf ->
            new ButtonSizeSchemeImpl() {
                @Override
                public Float getButtonHeight() {
                    return BUTTON_RADIUS;
                }

                @Override
                public Float getButtonWidth() {
                    return BUTTON_RADIUS;
                }
            }
    );

    /**
     * One getter per button kind, each pairing a dark-theme and a bright-theme base color key; all
     * three are static and shared by every instance.
     */
    private static final ButtonColorGetter ICONIFY_COLOR_SCHEME = new ButtonColorGetter(ColorKey.D_130, ColorKey.B_226);
    private static final ButtonColorGetter TOGGLE_COLOR_SCHEME = new ButtonColorGetter(ColorKey.D_120, ColorKey.B_219);
    private static final ButtonColorGetter CLOSE_COLOR_SCHEME = new ButtonColorGetter(ColorKey.D_150, ColorKey.B_221);

    public MacWindowControlButton(Action action, WindowControlButtonEnum buttonEnum) {
        super(action, buttonEnum.getMacIconCharacter(), buttonEnum.getAccessibleName());
        setSizeSchemeGetter(BUTTON_SIZE_SCHEME_GETTER);
        // A null buttonEnum never reaches this switch, because the super call already dereferences
        // it and throws NullPointerException.
        switch (buttonEnum) {
            case ICONIFY:
                setColorSchemeGetter(ICONIFY_COLOR_SCHEME);
                break;
            case TOGGLE:
                setColorSchemeGetter(TOGGLE_COLOR_SCHEME);
                break;
            case CLOSE:
                setColorSchemeGetter(CLOSE_COLOR_SCHEME);
                break;
            default:
                throw new IllegalArgumentException("Unknown value");
        }
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Creates a new scheme on each call, with no focus color scheme, using the palette of the look
     * and feel that asks.
     */
    private static class ButtonColorGetter implements ResourceGetter<ButtonColorScheme> {
        private final ColorKey baseDarkColor;
        private final ColorKey baseBrightColor;

        public ButtonColorGetter(ColorKey baseDarkColor, ColorKey baseBrightColor) {
            this.baseDarkColor = baseDarkColor;
            this.baseBrightColor = baseBrightColor;
        }

        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkColorScheme(baseDarkColor, laf.getColorPalette(), null);
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightColorScheme(baseBrightColor, laf.getColorPalette(), null);
        }
    }

    /**
     * Dark colors built from one base key: the background uses it with 0.3 as the second palette
     * argument, hover uses it plain and pressed uses it with 0.7; the icon is transparent at rest
     * and uses D_101 with 0.5 on both hover and press.
     */
    private static class DarkColorScheme extends DarkIconButtonColorScheme {
        private final ColorKey baseColor;

        public DarkColorScheme(ColorKey baseColor, ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
            super(colorPalette, focusColorScheme);
            this.baseColor = baseColor;
        }

        @Override
        public Color getBackgroundColor() {
            return colorPalette.getColor(baseColor, 0.3f);
        }

        @Override
        public Color getIconColor() {
            return colorPalette.getTransparent();
        }

        @Override
        public Color getButtonBackgroundHoverColor() {
            return colorPalette.getColor(baseColor);
        }

        @Override
        public Color getIconHoverColor() {
            return colorPalette.getColor(ColorKey.D_101, 0.5f);
        }

        @Override
        public Color getButtonBackgroundPressedColor() {
            return colorPalette.getColor(baseColor, 0.7f);
        }

        @Override
        public Color getIconPressedColor() {
            return colorPalette.getColor(ColorKey.D_101, 0.5f);
        }
    }

    /**
     * Bright counterpart: the base key with 0.4 at rest, 0.7 on hover and plain when pressed; the
     * icon is again transparent at rest, then B_202 with 0.4 on hover and 0.6 when pressed.
     */
    private static class BrightColorScheme extends BrightIconButtonColorScheme {
        private final ColorKey baseColor;

        public BrightColorScheme(ColorKey baseColor, ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
            super(colorPalette, focusColorScheme);
            this.baseColor = baseColor;
        }

        @Override
        public Color getBackgroundColor() {
            return colorPalette.getColor(baseColor, 0.4f);
        }

        @Override
        public Color getIconColor() {
            return colorPalette.getTransparent();
        }

        @Override
        public Color getButtonBackgroundHoverColor() {
            return colorPalette.getColor(baseColor, 0.7f);
        }

        @Override
        public Color getIconHoverColor() {
            return colorPalette.getColor(ColorKey.B_202, 0.4f);
        }

        @Override
        public Color getButtonBackgroundPressedColor() {
            return colorPalette.getColor(baseColor);
        }

        @Override
        public Color getIconPressedColor() {
            return colorPalette.getColor(ColorKey.B_202, 0.6f);
        }
    }
}
