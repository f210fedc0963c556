package com.fenvetro.tos.ui.seahorselaf.controls.piechart;

/**
 * Ghost section drawn inside a containing value with its own color.
 * The percent offset is relative to the start of the containing value.
 *
 * @see PieChartValue#getPercent()
 */
public class PieChartGhostValue {
    private final Object colorId;
    private final double percentOffset;

    public PieChartGhostValue(Object colorId, double percentOffset) {
        this.colorId = colorId;
        // The offset uses the same percent units as a value's percent. When values merge, the
        // aggregate shifts it by the percent already accumulated.
        this.percentOffset = percentOffset;
    }

    public Object getColorId() {
        return colorId;
    }

    public double getPercentOffset() {
        return percentOffset;
    }
}
