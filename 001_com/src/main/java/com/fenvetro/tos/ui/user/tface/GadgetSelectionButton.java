/*
 * Builds a flat, left-aligned button that names one gadget type and is styled like a list row. Its
 * colour scheme has dark and bright variants with identical overrides: the background is
 * transparent, and hover and pressed states use the list selection colours. Its height comes from
 * the list cell label height. The button stores its `GadgetType` and a bottom-menu flag for its
 * users to read back.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ListColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;

import java.awt.Color;

public class GadgetSelectionButton extends CustomButton {
    /**
     * Shared by every instance. Each method builds a scheme from the look-and-feel passed in, so
     * the current palette is used.
     */
    private static final ResourceGetter<ButtonColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            // Anonymous subclass of the dark default scheme. It keeps the inherited values except
            // for the overrides below.
            return new DarkButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getButtonColorScheme()) {
                // The list scheme is fetched once, when the scheme is created, and reused by the
                // colour getters.
                private final ListColorScheme listColorScheme = laf.getColorScheme().getListColorScheme();

                @Override
                public Color getBackgroundColor() {
                    // A transparent background lets the container show through until hover.
                    return colorPalette.getTransparent();
                }

                // Hover uses the list selection background, so the button highlights like a
                // selected list row.
                public Color getButtonBackgroundHoverColor() {
                    return listColorScheme.getListSelectionBackgroundColor();
                }

                // Pressed looks the same as hover, so no separate pressed colour is shown.
                public Color getButtonBackgroundPressedColor() {
                    return getButtonBackgroundHoverColor();
                }

                public Color getForegroundColor() {
                    return listColorScheme.getListForegroundColor();
                }

                public Color getButtonForegroundHoverColor() {
                    return listColorScheme.getListSelectionForegroundColor();
                }

                public Color getButtonForegroundPressedColor() {
                    return getButtonForegroundHoverColor();
                }

                // Null border and inner-glow schemes are returned in place of the inherited ones.
                public BorderColorScheme getButtonBorderColorScheme() {
                    return null;
                }

                public InnerGlowColorScheme getButtonInnerGlowColorScheme() {
                    return null;
                }
            };
        }

        // Same overrides as the dark variant, built on the bright base scheme.
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getButtonColorScheme()) {
                private final ListColorScheme listColorScheme = laf.getColorScheme().getListColorScheme();

                @Override
                public Color getBackgroundColor() {
                    return colorPalette.getTransparent();
                }

                public Color getButtonBackgroundHoverColor() {
                    return listColorScheme.getListSelectionBackgroundColor();
                }

                public Color getButtonBackgroundPressedColor() {
                    return getButtonBackgroundHoverColor();
                }

                public Color getForegroundColor() {
                    return listColorScheme.getListForegroundColor();
                }

                public Color getButtonForegroundHoverColor() {
                    return listColorScheme.getListSelectionForegroundColor();
                }

                public Color getButtonForegroundPressedColor() {
                    return getButtonForegroundHoverColor();
                }

                public BorderColorScheme getButtonBorderColorScheme() {
                    return null;
                }

                public InnerGlowColorScheme getButtonInnerGlowColorScheme() {
                    return null;
                }
            };
        }
    };

    /**
     * Built from one lambda for any look-and-feel, rather than separate dark and bright methods
     * like the colour getter.
     */
    private static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME_GETTER =
        new SingleResourceGetter<ButtonSizeScheme>(
            laf -> new ButtonSizeSchemeImpl(laf.getControlsSizeScheme().getButtonSizeScheme()) {
                private final LabelSizeScheme listSizeScheme = laf.getControlsSizeScheme().getListCellRendererSizeScheme();

                @Override
                public Float getButtonHeight() {
                    // Height is taken from the list cell label height instead of the standard
                    // button height, so stacked buttons match list rows.
                    return listSizeScheme.getLabelHeight();
                }
            }
        );


    /**
     * Gadget this button stands for; its visible name is the button text.
     */
    private final GadgetType gadgetType;

    /**
     * Stored as given and only read back through `isBottomMenuButton()`.
     */
    private final boolean isBottomMenuButton;

    public GadgetSelectionButton(GadgetType gadgetType, boolean isBottomMenuButton) {
        super(gadgetType.getVisibleName());
        this.gadgetType = gadgetType;

        // Custom colour and size getters are installed before the font and alignment settings,
        // right after `super` has set the text.
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        setVerticalAlignment(CENTER);
        setHorizontalAlignment(LEFT);
        // No focus outline is painted when the button has focus.
        setFocusPainted(false);

        this.isBottomMenuButton = isBottomMenuButton;
    }

    public GadgetType getGadgetType() {
        return gadgetType;
    }

    public boolean isBottomMenuButton() {
        return isBottomMenuButton;
    }
}
