/*
 * Gives text input sizes as constants: 0.6 gaps, a 2.2 height and no fixed width.
 * TableEditorTextInputSizeSchemeImpl overrides the height and left gap.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;

/**
 * Sample {@link TextInputSizeScheme} implementation.
 */
public class TextInputSizeSchemeImpl implements TextInputSizeScheme {

    public float getLeftGap() {
        return 0.6f;
    }

    public float getRightGap() {
        return 0.6f;
    }

    public float getTextRightIconGap() {
        return 0.6f;
    }

    public float getHeight() {
        return 2.2f;
    }

    /**
     * Returns null through the boxed Float type, so this scheme sets no width while the height
     * stays fixed.
     */
    public Float getWidth() {
        return null;
    }
}
