package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface SliderSizeScheme {

    /**
     * Returns slider track thickness in font units.
     */
    float getTrackThickness();

    /**
     * Returns slider thumb diameter in font units.
     */
    float getThumbDiameter();

    /**
     * Returns slider selected thumb diameter in font units.
     */
    float getSelectedThumbDiameter();

    /**
     * Returns fat thumb arrow length in font units.
     * Fat thumb displays a small arrow close to it (before or after) which indicate a value above the current.
     * Arrow is rotated for 90 degrees for a horizontal track.
     */
    float getFatThumbLength();

    /**
     * Boxed, so it may be null; callers must check it before unboxing to a float.
     */
    Float getLength();

    /**
     * Unlike the font-unit track and thumb values above, the tooltip values have no stated units.
     */
    float getTooltipBodyHorizontalMargin();

    float getTooltipBodyHeight();

    float getTooltipBorderThickness();

    float getTooltipArcMultiplier();

    float getTooltipShadowThickness();

    float getTrackLabelGap();
}
