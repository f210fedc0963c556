/*
 * Gives constant sizes for a slider: its track, its thumb in normal, selected and fat forms, a
 * null length, its label gap, and a tooltip body with its border, corner arc and shadow. It holds
 * no state.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;

/**
 * Sample {@link SliderSizeScheme} implementation.
 */
public class SliderSizeSchemeImpl implements SliderSizeScheme {

    @Override
    public float getTrackThickness() {
        return 0.1f;
    }

    /**
     * Normal thumb diameter 0.6 grows to 0.8 when selected, a difference of 0.2 across.
     */
    @Override
    public float getThumbDiameter() {
        return 0.6f;
    }

    @Override
    public float getSelectedThumbDiameter() {
        return 0.8f;
    }

    /**
     * The fat thumb length of 1.5 is a separate value from the round thumb diameters.
     */
    @Override
    public float getFatThumbLength() {
        return 1.5f;
    }

    /**
     * Returns null through the boxed Float type, so this scheme supplies no fixed slider length.
     */
    @Override
    public Float getLength() {
        return null;
    }

    /**
     * The tooltip body's horizontal margin, 0.7, is separate from its height of 2.
     */
    @Override
    public float getTooltipBodyHorizontalMargin() {
        return 0.7f;
    }

    @Override
    public float getTooltipBodyHeight() {
        return 2f;
    }

    /**
     * The tooltip border thickness, 0.1, is the same as the track thickness.
     */
    @Override
    public float getTooltipBorderThickness() {
        return 0.1f;
    }

    @Override
    public float getTooltipArcMultiplier() {
        return 0.5f;
    }

    @Override
    public float getTooltipShadowThickness() {
        return 0.4f;
    }

    @Override
    public float getTrackLabelGap() {
        return 0.5f;
    }
}
