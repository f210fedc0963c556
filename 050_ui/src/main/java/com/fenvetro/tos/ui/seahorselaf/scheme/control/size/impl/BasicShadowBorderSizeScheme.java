/*
 * Holds the thickness and corner arc multiplier of a shadow border, and is the base that
 * BasicPopupMenuSizeScheme extends. Its Builder keeps both values in protected fields so subclass
 * builders can read them in their own build.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;

public class BasicShadowBorderSizeScheme implements ShadowBorderSizeScheme {

    private final float thickness;
    private final float arcMultiplier;

    protected BasicShadowBorderSizeScheme(float thickness, float arcMultiplier) {
        this.thickness = thickness;
        this.arcMultiplier = arcMultiplier;
    }

    @Override
    public float getShadowThickness() {
        return thickness;
    }

    @Override
    public float getShadowArcMultiplier() {
        return arcMultiplier;
    }

    /**
     * Both fields start at 0f, so build with no setter calls gives a thickness and arc multiplier
     * of 0f.
     */
    public static class Builder {

        protected float shadowThickness;
        protected float shadowArcMultiplier;

        /**
         * Reads the source's private fields directly, so only this class or a subclass is accepted
         * as the source.
         */
        public Builder copyOf(BasicShadowBorderSizeScheme source) {
            this.shadowThickness = source.thickness;
            this.shadowArcMultiplier = source.arcMultiplier;
            return this;
        }

        public Builder shadowThickness(float value) {
            shadowThickness = value;
            return this;
        }

        public Builder shadowArcMultiplier(float value) {
            shadowArcMultiplier = value;
            return this;
        }

        public BasicShadowBorderSizeScheme build() {
            return new BasicShadowBorderSizeScheme(shadowThickness, shadowArcMultiplier);
        }
    }
}
