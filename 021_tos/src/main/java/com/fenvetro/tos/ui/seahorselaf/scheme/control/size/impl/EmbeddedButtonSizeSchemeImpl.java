package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Size scheme for buttons that considered to be "embedded" into components.
 */
public class EmbeddedButtonSizeSchemeImpl extends ButtonSizeSchemeImpl {

    @Override
    public float getButtonLeftGap() {
        return 0.5f;
    }

    @Override
    public float getButtonRightGap() {
        return 0.5f;
    }

    /**
     * Null height with 0.5f gaps; width and the other values come from the default button scheme.
     */
    @Override
    public Float getButtonHeight() {
        return null;
    }
}
