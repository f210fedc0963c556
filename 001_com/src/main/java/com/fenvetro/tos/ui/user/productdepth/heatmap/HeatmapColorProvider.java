/*
 * Maps a value to a color by blending a neutral color toward the low or high color, according to
 * the value's distance from a pivot inside a configured range.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

/**
 * Provides color for particular node
 */
public class HeatmapColorProvider {

    private final SimpleValueRange valueRange;

    private final Color minValueColor;
    private final Color maxValueColor;
    private final Color zeroValueColor;

    public HeatmapColorProvider(SimpleValueRange valueRange, Color minValueColor, Color maxValueColor, Color zeroValueColor) {
        this.valueRange = valueRange;
        this.minValueColor = minValueColor;
        this.maxValueColor = maxValueColor;
        this.zeroValueColor = zeroValueColor;
    }

    public Color getColor(double value) {
        double max = valueRange.getMaxValue().getValue();
        double min = valueRange.getMinValue().getValue();
        double zero = 0;

        // The pivot is zero only when zero lies strictly inside the range; otherwise it is the
        // midpoint. Example: range 1..5 gives pivot 3, so 2 shades toward the low color.
        if (zero <= min || zero >= max)
            zero = (min + max) / 2;

        value = Math.min(max, Math.max(min, value));
        // The clamped distance from the pivot is scaled to 0..1 toward the nearer end, then bent
        // by adjust. Example: range -3..3 and value 1.5 give 0.5, then log 1.5 / log 2 ≈ 0.58.
        double balance = adjust((value - zero) / ((value < zero ? min : max) - zero));

        Color color = value < zero ? minValueColor : maxValueColor;
        return ColorUtil.mix(zeroValueColor, color, balance);
    }

    private static final double LOG_SHIFT = 1.0;
    private static final double LOG0 = Math.log(LOG_SHIFT);
    private static final double LOG1 = Math.log(2.0);

    private static double adjust(double value) {
        return (Math.log(value + LOG_SHIFT) - LOG0) / (LOG1 - LOG0);
    }

    public SimpleValueRange getValueRange() {
        return valueRange;
    }
}
