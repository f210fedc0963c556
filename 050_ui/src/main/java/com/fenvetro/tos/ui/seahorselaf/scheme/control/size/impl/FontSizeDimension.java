/*
 * Pairs a nullable width and height, and the constructor ensures at least one of them is non-null,
 * so either getter may return null but never both.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Represents size dimension for custom font size.
 */
public class FontSizeDimension {

    public static final float MAX_FS_DIM_VALUE = 1000f;

    private final Float width;
    private final Float height;

    public FontSizeDimension(Float width, Float height) {
        // at least one must be defined
        if (width == null && height == null) {
            // An absent pair is expressed by a null reference instead; e.g. new
            // FontSizeDimension(null, 12f) is accepted.
            throw new IllegalArgumentException("Both width and height cannot be null, use null FontSizeDimension " +
                "instead");
        }
        this.width = width;
        this.height = height;
    }

    public Float getWidth() {
        return width;
    }

    public Float getHeight() {
        return height;
    }

}
