package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Sample {@link ButtonSizeScheme} implementation.
 */
public class SpinnerModeButtonSizeSchemeImpl extends ButtonSizeSchemeImpl {

    @Override
    public float getButtonLeftGap() {
        return 0.4f;
    }

    @Override
    public float getButtonRightGap() {
        return 0.4f;
    }

    /**
     * Returns null instead of an inherited height, so this scheme gives no fixed height.
     */
    @Override
    public Float getButtonHeight() {
        return null;
    }
}
