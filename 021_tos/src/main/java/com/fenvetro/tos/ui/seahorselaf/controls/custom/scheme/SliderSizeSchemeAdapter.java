/*
 * Base for slider size schemes. Each SliderSizeScheme method shown forwards to a default size
 * scheme resolved once from the look and feel in the constructor. A subclass therefore needs to
 * override only the sizes it changes.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseSliderDefaults;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

/**
 * Provides default size values from the look and feel.
 */
public abstract class SliderSizeSchemeAdapter implements SliderSizeScheme {

    /**
     * Private, unlike the slider color adapter's field, so subclasses reach default sizes only by
     * calling the inherited getters.
     */
    private final SliderSizeScheme defaultScheme;

    protected SliderSizeSchemeAdapter(SeahorseLookAndFeel laf) {
        // The resolved scheme object is kept for the adapter's whole life and is not looked up
        // again by the getters.
        defaultScheme = LAFUtil.resolve(laf, SeahorseSliderDefaults.SLIDER_SIZE_SCHEME_GETTER);
    }

    @Override
    public float getTrackThickness() {
        return defaultScheme.getTrackThickness();
    }

    @Override
    public float getThumbDiameter() {
        return defaultScheme.getThumbDiameter();
    }

    @Override
    public float getSelectedThumbDiameter() {
        return defaultScheme.getSelectedThumbDiameter();
    }

    @Override
    public float getFatThumbLength() {
        return defaultScheme.getFatThumbLength();
    }

    /**
     * A boxed Float, unlike the other getters, so the default scheme's value passes through
     * unchanged, null included.
     */
    @Override
    public Float getLength() {
        return defaultScheme.getLength();
    }

    @Override
    public float getTooltipBodyHorizontalMargin() {
        return defaultScheme.getTooltipBodyHorizontalMargin();
    }

    @Override
    public float getTooltipBodyHeight() {
        return defaultScheme.getTooltipBodyHeight();
    }

    @Override
    public float getTooltipBorderThickness() {
        return defaultScheme.getTooltipBorderThickness();
    }

    @Override
    public float getTooltipArcMultiplier() {
        return defaultScheme.getTooltipArcMultiplier();
    }

    @Override
    public float getTooltipShadowThickness() {
        return defaultScheme.getTooltipShadowThickness();
    }

    @Override
    public float getTrackLabelGap() {
        return defaultScheme.getTrackLabelGap();
    }
}
