/*
 * Inherits the text input sizing and replaces only the left and right gaps, setting each to 0.4f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Combo box editor size scheme.
 */
public class ComboBoxEditorSizeSchemeImpl extends TextInputSizeSchemeImpl {

    @Override
    public float getLeftGap() {
        return 0.4f;
    }

    @Override
    public float getRightGap() {
        return 0.4f;
    }

}
