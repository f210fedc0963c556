/*
 * Changes the inherited button sizes for spinner up and down buttons: no side gaps, no fixed
 * height and a fixed width of 1.5.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Sample {@link ButtonSizeScheme} implementation.
 */
public class SpinnerUpDownButtonSizeSchemeImpl extends ButtonSizeSchemeImpl {

    /**
     * Both gaps are zero, so the button's extent comes from the fixed width alone.
     */
    @Override
    public float getButtonLeftGap() {
        return 0f;
    }

    @Override
    public float getButtonRightGap() {
        return 0f;
    }

    @Override
    public Float getButtonHeight() {
        return null;
    }

    /**
     * Sets a width of 1.5 while the height returns null, the opposite of the primary icon button
     * scheme.
     */
    @Override
    public Float getButtonWidth() {
        return 1.5f;
    }
}
