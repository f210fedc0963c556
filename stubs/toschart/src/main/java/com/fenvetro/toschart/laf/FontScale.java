// Stand-in for the chart engine (com.fenvetro.toschart): the size of a chart font relative to the
// regular one.
package com.fenvetro.toschart.laf;

public enum FontScale {
    SMALL(0.85f),
    REGULAR(1f),
    BIG(1.2f);

    private final float factor;

    FontScale(float factor) {
        this.factor = factor;
    }

    public float getFactor() {
        return factor;
    }
}
