/*
 * Created through the default ButtonSizeSchemeImpl constructor, but its overridden getters make
 * the arrow button report zero side gaps, a 1.5f width and a null height.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * The arrow button inside Combo box editor size scheme.
 */
public class ComboBoxArrowButtonSizeSchemeImpl extends ButtonSizeSchemeImpl {

    @Override
    public float getButtonLeftGap() {
        return 0;
    }

    @Override
    public float getButtonRightGap() {
        return 0;
    }

    @Override
    public Float getButtonHeight() {
        return null;
    }

    @Override
    public Float getButtonWidth() {
        return 1.5f;
    }
}
