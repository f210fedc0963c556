/*
 * Gives table cell labels equal left and right gaps taken from one constructor value. All other
 * label sizes are inherited from LabelSizeSchemeImpl.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Sample {@link LabelSizeScheme} implementation.
 */
public class TableRendererLabelSizeSchemeImpl extends LabelSizeSchemeImpl {
    private final Float columnHgap;

    /**
     * The primitive argument is boxed into the Float field, so both gap getters never return null.
     */
    public TableRendererLabelSizeSchemeImpl(float columnHgap) {
        this.columnHgap = columnHgap;
    }

    /**
     * Returns the same value as the right gap, keeping cell padding symmetric.
     */
    @Override
    public Float getLabelLeftGap() {
        return columnHgap;
    }

    @Override
    public Float getLabelRightGap() {
        return columnHgap;
    }

}
