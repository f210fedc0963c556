/*
 * Lists seven float size values for a pie chart; no units or defaults are defined here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface PieChartSizeScheme {

    float getDiameterRatio();

    float getInsetArcLength();

    float getMinVisibleArcLength();

    float getMarkArcLength();

    float getMarkDashSize();

    float getMarkGapSize();

    float getPreferredDiameter();
}
