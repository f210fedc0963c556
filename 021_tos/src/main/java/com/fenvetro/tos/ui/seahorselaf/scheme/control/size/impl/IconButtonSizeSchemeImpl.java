/*
 * Constant sizing for icon-only buttons: 0.3f side gaps, a null width, a 2.0f height, a null focus
 * arc multiplier, no rounding, an unclipped focus background and a 0.4f icon-text gap. Unlike
 * FlatButtonSizeSchemeImpl, the height is fixed at 2.0f, and the focus arc multiplier is null
 * rather than 0.0f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;

/**
 * Size scheme for buttons that consist of icon only and don't have any text.
 */
public class IconButtonSizeSchemeImpl implements ButtonSizeScheme {

    @Override
    public float getButtonLeftGap() {
        return 0.3f;
    }

    @Override
    public float getButtonRightGap() {
        return 0.3f;
    }

    @Override
    public Float getButtonWidth() {
        return null;
    }

    @Override
    public Float getButtonHeight() {
        return 2.0f;
    }

    @Override
    public Float getFocusArcMultiplier() {
        return null;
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
