/*
 * Gives a shadow border a constant thickness of 1 and an arc multiplier of 0.3.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;

/**
 * Sample {@link ShadowBorderSizeScheme} implementation.
 */
public class ShadowBorderSizeSchemeImpl implements ShadowBorderSizeScheme {

    /**
     * A thicker shadow than the tooltip scheme, which uses 0.5.
     */
    @Override
    public float getShadowThickness() {
        return 1f;
    }

    @Override
    public float getShadowArcMultiplier() {
        return 0.3f;
    }
}
