/*
 * Keeps the separator line thickness and inset given at construction and returns them unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;

/**
 * Sample {@link SeparatorSizeScheme} implementation.
 */
public class SeparatorSizeSchemeImpl implements SeparatorSizeScheme {
    /**
     * Both fields are final and set only in the constructor, so the values never change after
     * creation.
     */
    private final float lineThickness;
    private final float inset;

    /**
     * Takes the values as given. Negative or zero numbers are stored without any check.
     */
    public SeparatorSizeSchemeImpl(float lineThickness, float inset) {
        this.lineThickness = lineThickness;
        this.inset = inset;
    }

    @Override
    public float getSeparatorLineThickness() {
        return lineThickness;
    }

    @Override
    public float getSeparatorInset() {
        return inset;
    }
}
