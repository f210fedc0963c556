/*
 * Gives constant sizing values for a pie chart: diameter ratio, preferred diameter, and arc and
 * dash lengths for the inset, the smallest visible slice and the marks. It has no state.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PieChartSizeScheme;

/**
 * Sample {@link PieChartSizeScheme} implementation.
 */
public class PieChartSizeSchemeImpl implements PieChartSizeScheme {

    /**
     * A ratio of 0.7, kept separate from the absolute preferred diameter of 24 below.
     */
    @Override
    public float getDiameterRatio() {
        return 0.7f;
    }

    @Override
    public float getInsetArcLength() {
        return 0.1f;
    }

    /**
     * Equal to the inset arc length, 0.1; the two are separate getters, so they can be changed
     * independently.
     */
    @Override
    public float getMinVisibleArcLength() {
        return 0.1f;
    }

    @Override
    public float getMarkArcLength() {
        return 0.15f;
    }

    @Override
    public float getMarkDashSize() {
        return 0.2f;
    }

    /**
     * Gap 0.25 is slightly larger than the dash 0.2, so one dash plus one gap spans 0.45.
     */
    @Override
    public float getMarkGapSize() {
        return 0.25f;
    }

    @Override
    public float getPreferredDiameter() {
        return 24f;
    }

}
