/*
 * Stores preferred, minimum and maximum sizes as FontSizeDimension values. The constructors chain
 * down to the three-argument form: a width and height build one dimension, a single dimension
 * serves as both preferred and minimum size, and the maximum defaults to null. The two-argument
 * form takes the preferred size before the minimum.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;

public class LayoutSizeSchemeImpl implements LayoutSizeScheme {
    private final FontSizeDimension minSize;
    private final FontSizeDimension prefSize;
    private final FontSizeDimension maxSize;

    public LayoutSizeSchemeImpl(Float width, Float height) {
        this(new FontSizeDimension(width, height));
    }

    public LayoutSizeSchemeImpl(FontSizeDimension prefSize) {
        // One instance is stored in both fields, so the preferred and minimum getters return the
        // same object.
        this(prefSize, prefSize);
    }

    public LayoutSizeSchemeImpl(FontSizeDimension prefSize, FontSizeDimension minSize) {
        this(prefSize, minSize, null);
    }

    public LayoutSizeSchemeImpl(FontSizeDimension prefSize, FontSizeDimension minSize, FontSizeDimension maxSize) {
        this.minSize = minSize;
        this.prefSize = prefSize;
        this.maxSize = maxSize;
    }

    @Override
    public FontSizeDimension getPreferredFontSizeDimension() {
        return prefSize;
    }

    @Override
    public FontSizeDimension getMinimumFontSizeDimension() {
        return minSize;
    }

    @Override
    public FontSizeDimension getMaximumFontSizeDimension() {
        return maxSize;
    }
}
