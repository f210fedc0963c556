/*
 * Gives the tooltip shadow border a constant thickness and arc multiplier, both 0.5.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;

/**
 * Sample {@link ShadowBorderSizeScheme} implementation.
 */
public class TooltipShadowBorderSizeScheme implements ShadowBorderSizeScheme {

    /**
     * Half the thickness of ShadowBorderSizeSchemeImpl, which returns 1.
     */
    @Override
    public float getShadowThickness() {
        return 0.5f;
    }

    @Override
    public float getShadowArcMultiplier() {
        return 0.5f;
    }
}
