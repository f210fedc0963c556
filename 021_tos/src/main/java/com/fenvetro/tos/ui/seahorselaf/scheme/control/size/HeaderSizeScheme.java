package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Border thickness is in pixels, while height and left margin are in font units, so do not add
 * them directly.
 */
public interface HeaderSizeScheme {

    /**
     * Returns border thickness in pixels.
     */
    float getBorderThickness();

    /**
     * Returns header height in font units.
     */
    float getHeight();

    /**
     * Returns left margin in font units.
     */
    float getLeftMargin();

    float getTextRightMargin();

    /**
     * Should header draw top border?
     */
    boolean isDrawTopBorder();

    /**
     * Should header draw bottom border?
     */
    boolean isDrawBottomBorder();
}
