package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Segmented control size scheme.
 */
public interface SegmentedControlSizeScheme {

    /**
     * Returns fixed or preferred height.
     */
    float getHeight();

    /**
     * Returns focus border thickness - height size scheme.
     */
    Float getFocusArcMultiplier();
}
