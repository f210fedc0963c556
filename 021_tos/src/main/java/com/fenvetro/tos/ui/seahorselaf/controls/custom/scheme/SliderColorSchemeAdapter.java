/*
 * Base for slider color schemes; each SliderColorScheme getter shown here forwards to a default
 * scheme taken from the look and feel. Subclasses override only the colors they want to change,
 * and the rest keep the look and feel's values. The default scheme object is chosen once in the
 * constructor and kept for the adapter's whole life.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseSliderDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

/**
 * Provides default color values from the look and feel.
 */
public abstract class SliderColorSchemeAdapter implements SliderColorScheme {

    /**
     * Protected so subclass overrides can start from, or fall back to, the look and feel's value
     * for the same color.
     */
    protected final SliderColorScheme defaultScheme;

    protected SliderColorSchemeAdapter(SeahorseLookAndFeel laf) {
        // Resolved through the slider defaults getter for the look and feel passed in; later calls
        // do not look it up again.
        defaultScheme = LAFUtil.resolve(laf, SeahorseSliderDefaults.SLIDER_COLOR_SCHEME_GETTER);
    }

    @Override
    public Color getTrackColor() {
        return defaultScheme.getTrackColor();
    }

    @Override
    public Color getThumbColor() {
        return defaultScheme.getThumbColor();
    }

    @Override
    public Color getHighlightColor() {
        return defaultScheme.getHighlightColor();
    }

    @Override
    public Color getTooltipBackgroundColor() {
        return defaultScheme.getTooltipBackgroundColor();
    }

    @Override
    public Color getTooltipOutlineColor() {
        return defaultScheme.getTooltipOutlineColor();
    }

    @Override
    public Color getTooltipTextColor() {
        return defaultScheme.getTooltipTextColor();
    }

    @Override
    public Color getTooltipShadowColor() {
        return defaultScheme.getTooltipShadowColor();
    }

    @Override
    public float getTooltipShadowInitialOpacity() {
        return defaultScheme.getTooltipShadowInitialOpacity();
    }

    @Override
    public Color getLabelColor() {
        return defaultScheme.getLabelColor();
    }

    @Override
    public Color getTooltipInactiveTextColor() {
        return defaultScheme.getTooltipInactiveTextColor();
    }
}
