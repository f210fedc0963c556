package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a slider: track, thumb, highlighted range, labels and the value tooltip with its
 * shadow.
 */
public interface SliderColorScheme {

    Color getTrackColor();

    Color getThumbColor();

    Color getHighlightColor();

    Color getTooltipBackgroundColor();

    Color getTooltipOutlineColor();

    Color getTooltipTextColor();

    Color getTooltipShadowColor();

    /**
     * Returns the opacity, from 0 to 1, at which the tooltip shadow starts.
     */
    float getTooltipShadowInitialOpacity();

    Color getLabelColor();

    Color getTooltipInactiveTextColor();
}
