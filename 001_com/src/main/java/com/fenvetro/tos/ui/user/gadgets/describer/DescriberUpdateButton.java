/*
 * An icon button with a reset glyph and left-aligned text, with fixed side gaps and height and a
 * background chosen from the palette by dark or bright theme; it is the describer panel's update
 * button. The look-and-feel resolves the size and colour schemes through the getters set in the
 * constructor. The colour scheme wraps the theme's icon-button scheme and returns one background
 * colour for normal, hover and disabled states.
 */
package com.fenvetro.tos.ui.user.gadgets.describer;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.ButtonColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

import javax.swing.SwingConstants;

class DescriberUpdateButton extends IconButton {
    /**
     * Overrides only the left and right gaps and the height; every other size comes from
     * ButtonSizeSchemeImpl.
     */
    private static final ButtonSizeScheme SIZE_SCHEME = new ButtonSizeSchemeImpl() {
        @Override
        public float getButtonLeftGap() {
            return 1f;
        }

        @Override
        public float getButtonRightGap() {
            return 1f;
        }

        @Override
        public Float getButtonHeight() {
            return 2.7f;
        }
    };

    /**
     * Returns the same shared size scheme for every look-and-feel.
     */
    private static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> SIZE_SCHEME);

    /**
     * Each call builds a new scheme from the given look-and-feel, so the colour follows its
     * palette: D_115 for dark, B_212 for bright.
     */
    private static final ResourceGetter<ButtonColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new UpdateButtonColorScheme(laf.getColorScheme().getIconButtonColorScheme(),
                    laf.getColorPalette().getColor(ColorKey.D_115));
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new UpdateButtonColorScheme(laf.getColorScheme().getIconButtonColorScheme(),
                    laf.getColorPalette().getColor(ColorKey.B_212));
        }
    };

    public DescriberUpdateButton() {
        super(IconFontCharacter.RESET);
        setHorizontalAlignment(SwingConstants.LEFT);
        setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }

    /**
     * Returns the same colour from all three background getters; other colours come from the
     * adapter built on the default scheme.
     */
    private static class UpdateButtonColorScheme extends ButtonColorSchemeAdapter {
        private final Color backgroundColor;

        public UpdateButtonColorScheme(ButtonColorScheme defaultScheme, Color backgroundColor) {
            super(defaultScheme);
            this.backgroundColor = backgroundColor;
        }

        @Override
        public Color getBackgroundColor() {
            return backgroundColor;
        }

        public Color getButtonBackgroundHoverColor() {
            return backgroundColor;
        }

        public Color getButtonBackgroundDisabledColor() {
            return backgroundColor;
        }
    }
}
