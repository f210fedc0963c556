package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import java.awt.Insets;

/**
 * Cell border is in pixels and may be null; row height and row gap are in font units.
 */
public interface TreeSizeScheme {

    /**
     * Returns left child (when all parents are expanded) margin in font units.
     */
    int getRightChildIndent();

    /**
     * Returns internal table cell padding (or null if cell doesn't have border) in pixels.
     */
    Insets getCellBorder();

    /**
     * Returns row height in font units.
     */
    float getRowHeight();

    /**
     * Returns a gap between rows in font units.
     */
    float getRowGap();
}
