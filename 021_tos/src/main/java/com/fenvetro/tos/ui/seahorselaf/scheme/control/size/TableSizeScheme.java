package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * All sizes are in font units. A tight scheme forces paddings to zero, whatever the margin getters
 * return.
 */
public interface TableSizeScheme {

    /**
     * Returns table row height in font units.
     */
    float getRowHeight();

    /**
     * Returns row internal margin (from top and bottom) in font units.
     */
    float getRowMargin();

    /**
     * Returns column internal margin (from left and right) in font units.
     */
    float getColumnMargin();

    /**
     * Returns true if this size scheme forces paddings to zero.
     */
    boolean isTightSizeScheme();
}
