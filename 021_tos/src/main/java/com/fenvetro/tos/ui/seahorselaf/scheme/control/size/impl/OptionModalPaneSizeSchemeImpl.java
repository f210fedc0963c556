/*
 * Adjusts the base option pane sizes for a modal pane by removing the right offset and shrinking
 * the minimal width to match.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Sample {@link OptionPaneSizeScheme} implementation for modal {@link javax.swing.JOptionPane}.
 */
public class OptionModalPaneSizeSchemeImpl extends OptionPaneSizeSchemeImpl {

    /**
     * Zero here affects only callers of this method; getMinimalWidth below still reads the base
     * class offset.
     */
    @Override
    public float getRightOffset() {
        return 0f;
    }

    /**
     * Calls super for both values so it subtracts the base offset, not the overridden zero: 29 −
     * 1.4 ≈ 27.6 in float arithmetic.
     */
    @Override
    public float getMinimalWidth() {
        return super.getMinimalWidth() - super.getRightOffset();
    }

}
