/*
 * Constant histogram canvas sizing, with no fields. The 3.2f frame inner height is 0.2f larger
 * than the 3f histogram height. Frame thickness, frame arc radius and thumb border thickness are
 * each 0.1f. The thumb diameter is 0.6f, the selected thumb height 1.5f and the grid thickness
 * 0.2f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HistogramCanvasSizeScheme;

public class HistogramCanvasSizeSchemeImpl implements HistogramCanvasSizeScheme {

    @Override
    public float getGridThickness() {
        return 0.2f;
    }

    @Override
    public float getHistogramHeight() {
        return 3f;
    }

    @Override
    public float getFrameThickness() {
        return 0.1f;
    }

    @Override
    public float getFrameInnerHeight() {
        return 3.2f;
    }

    @Override
    public float getFrameArcRadius() {
        return 0.1f;
    }

    @Override
    public float getThumbDiameter() {
        return 0.6f;
    }

    @Override
    public float getSelectedThumbHeight() {
        return 1.5f;
    }

    @Override
    public float getThumbBorderThickness() {
        return 0.1f;
    }
}
