/*
 * Constant button sizing: 0.7f side gaps, null width and height, a 0.0f focus arc multiplier, no
 * rounding, an unclipped focus background and a 0.4f icon-text gap. The class has no fields, so
 * every instance returns the same values.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;

public class FlatButtonSizeSchemeImpl implements ButtonSizeScheme {

    @Override
    public float getButtonLeftGap() {
        return 0.7f;
    }

    @Override
    public float getButtonRightGap() {
        return 0.7f;
    }

    @Override
    public Float getButtonWidth() {
        return null;
    }

    @Override
    public Float getButtonHeight() {
        return null;
    }

    @Override
    public Float getFocusArcMultiplier() {
        return 0.0f;
    }

    @Override
    public Rounding getRounding() {
        return Rounding.NONE;
    }

    @Override
    public boolean isClipFocusBackground() {
        return false;
    }

    @Override
    public float getIconTextGap() {
        return 0.4f;
    }

}
