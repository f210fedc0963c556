/*
 * Builds button size schemes by sending every value-based constructor into the nine-argument one,
 * which forwards to BasicButtonSizeScheme with a fixed border thickness of 0.1f. The shorter
 * constructors fill in defaults: gaps of 1.0f, height 2.5f, null arc multipliers, standard
 * rounding, a clipped focus background and a 0.4f icon-text gap. The copy constructor is the
 * exception: it takes all ten values, border thickness included, from another ButtonSizeScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;

/**
 * Button size scheme.
 */
public class ButtonSizeSchemeImpl extends BasicButtonSizeScheme {

    /**
     * Rounding {@link Rounding#STANDARD}.
     * Icon text gap 0.4f
     */
    public ButtonSizeSchemeImpl() {
        this(1.0f, 1.0f, null, 2.5f, null, null, Rounding.STANDARD, true, 0.4f);
    }

    /**
     * Rounding {@link Rounding#STANDARD}.
     * Icon text gap 0.4f
     */
    public ButtonSizeSchemeImpl(float buttonWidth) {
        this(1.0f, 1.0f, buttonWidth, 2.5f, null, null, Rounding.STANDARD, true, 0.4f);
    }

    /**
     * Rounding {@link Rounding#STANDARD}.
     * Icon text gap 0.4f
     */
    public ButtonSizeSchemeImpl(float buttonLeftGap, float buttonRightGap,
                                Float buttonWidth, Float buttonHeight)
    {
        this(buttonLeftGap, buttonRightGap, buttonWidth, buttonHeight, null, null, Rounding.STANDARD, true, 0.4f);
    }

    public ButtonSizeSchemeImpl(float buttonLeftGap, float buttonRightGap,
                                Float buttonWidth, Float buttonHeight, Float borderArcMultiplier, Float focusArcMultiplier,
                                Rounding rounding, boolean clipFocusBackground, float iconTextGap)
    {
        // Border thickness is not a parameter of this constructor, so every scheme built through
        // it gets 0.1f.
        super(buttonLeftGap, buttonRightGap, buttonWidth, buttonHeight, 0.1f, borderArcMultiplier, focusArcMultiplier, rounding, clipFocusBackground, iconTextGap);
    }

    public ButtonSizeSchemeImpl(ButtonSizeScheme s) {
        // s must be non-null, because its getters are called directly. Its border thickness
        // replaces the 0.1f default.
        super(s.getButtonLeftGap(), s.getButtonRightGap(), s.getButtonWidth(), s.getButtonHeight(), s.getBorderThickness(), s.getBorderArcMultiplier(), s.getFocusArcMultiplier(), s.getRounding(), s.isClipFocusBackground(), s.getIconTextGap());
    }
}
