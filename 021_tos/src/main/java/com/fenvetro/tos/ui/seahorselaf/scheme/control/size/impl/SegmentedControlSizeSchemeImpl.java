/*
 * Gives a segmented control a fixed height of 2.5 and returns null for the focus arc multiplier.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SegmentedControlSizeScheme;

public class SegmentedControlSizeSchemeImpl implements SegmentedControlSizeScheme {

    /**
     * A null from this boxed getter means this scheme supplies no multiplier.
     */
    @Override
    public Float getFocusArcMultiplier() {
        return null;
    }

    @Override
    public float getHeight() {
        return 2.5f;
    }

}
