/*
 * Stores four float multipliers, for small, big and extra-big scales and for icons, and returns
 * each from the matching FontScaleSizeScheme getter. The values are fixed by the public
 * constructor in that order and are neither checked nor changed, so zero or negative inputs are
 * returned as given.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;

public class FontScaleSizeSchemeImpl implements FontScaleSizeScheme {

    private final float smallScaleMultiplier;
    private final float bigScaleMultiplier;
    private final float extraBigScaleMultiplier;
    private final float iconScaleMultiplier;

    public FontScaleSizeSchemeImpl(float smallScaleMultiplier, float bigScaleMultiplier,
                                   float extraBigScaleMultiplier, float iconScaleMultiplier) {
        this.smallScaleMultiplier = smallScaleMultiplier;
        this.bigScaleMultiplier = bigScaleMultiplier;
        this.extraBigScaleMultiplier = extraBigScaleMultiplier;
        this.iconScaleMultiplier = iconScaleMultiplier;
    }

    @Override
    public float getSmallScaleMultiplier() {
        return smallScaleMultiplier;
    }

    @Override
    public float getBigScaleMultiplier() {
        return bigScaleMultiplier;
    }

    @Override
    public float getExtraBigScaleMultiplier() {
        return extraBigScaleMultiplier;
    }

    @Override
    public float getIconScaleMultiplier() {
        return iconScaleMultiplier;
    }

}
