/*
 * Sizes a primary icon button with narrow 0.1 gaps, a fixed height of 1.4, no fixed width, no
 * rounding and no clipping of the focus background. All values are constants.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;

/**
 * Sample {@link ButtonSizeScheme} implementation.
 */
public class PrimaryIconButtonSizeSchemeImpl implements ButtonSizeScheme {

    /**
     * Left and right gaps are both 0.1, so the two sides together add 0.2.
     */
    @Override
    public float getButtonLeftGap() {
        return 0.1f;
    }

    @Override
    public float getButtonRightGap() {
        return 0.1f;
    }

    /**
     * Returns null, so this scheme gives no fixed width. Height below is fixed.
     */
    @Override
    public Float getButtonWidth() {
        return null;
    }

    @Override
    public Float getButtonHeight() {
        return 1.4f;
    }

    /**
     * Boxed to match the interface; this scheme returns the non-null value 1.
     */
    @Override
    public Float getFocusArcMultiplier() {
        return 1f;
    }

    @Override
    public Rounding getRounding() {
        return Rounding.NONE;
    }

    @Override
    public boolean isClipFocusBackground() {
        return false;
    }

    /**
     * The gap between icon and text, 0.4, is four times each side gap.
     */
    @Override
    public float getIconTextGap() {
        return 0.4f;
    }
}
