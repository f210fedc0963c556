package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Grid thickness is in pixels, while frame, height and thumb values are in font units. The default
 * scheme's 3.0 bar height stays below its 3.2 inner frame height.
 */
public interface HistogramCanvasSizeScheme {

    /**
     * Returns a histogram grid thickness in pixels
     */
    float getGridThickness();

    /**
     * Returns a distance from the bottom of the frame to the highest point
     * of a histogram bar in font units.
     */
    float getHistogramHeight();

    /**
     * Returns a histogram frame thickness in font units.
     */
    float getFrameThickness();

    /**
     * Returns a distance from the bottom of the inner part of the histogram frame to its top.
     */
    float getFrameInnerHeight();

    /**
     * Returns a histogram frame corner arc diameter in font units.
     */
    float getFrameArcRadius();

    /**
     * Returns a thumb (a marker for a selected / highlighted point or range) diameter in font units
     */
    float getThumbDiameter();

    /**
     * Returns a height for a selected range of histogram points
     */
    float getSelectedThumbHeight();

    float getThumbBorderThickness();
}
