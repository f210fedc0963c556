package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of the histogram canvas: grid, bars inside and outside the frame, and the frame.
 */
public interface HistogramCanvasColorScheme {

    Color getGridColor();

    Color getBarColor();

    Color getBarInFrameColor();

    Color getFrameColor();

    Color getHighlightedFrameColor();

    Color getFrameBodyColor();
}
