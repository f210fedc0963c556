package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Sample {@link TextInputSizeScheme} implementation for table editors.
 */
public class TableEditorTextInputSizeSchemeImpl extends TextInputSizeSchemeImpl {

    @Override
    public float getHeight() {
        return 1.7f;
    }

    /**
     * Only the left gap drops to zero; the right gap keeps the inherited 0.6.
     */
    @Override
    public float getLeftGap() {
        return 0.0f;
    }
}
