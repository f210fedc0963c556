/*
 * Dark-theme high-low colours, built like the bright scheme but with a separate alpha function for
 * each sign and a slightly stronger zero line.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.hilowgraph;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.util.IntervalMappingFunction;
import com.fenvetro.tos.ui.user.util.IntervalToDoubleMappingFunction;

import java.awt.Color;
import java.util.function.DoubleFunction;
import java.util.function.DoubleUnaryOperator;

public class DarkHighLowGraphColorScheme extends AbstractHighLowGraphColorScheme {

    private static final DoubleFunction<ColorKey> POSITIVE_COLOR_FUNCTION =
        new IntervalMappingFunction<>(new double[] { 1.0 }, new ColorKey[] { ColorKey.D_125, ColorKey.D_139 });

    /**
     * Six alphas for five boundaries, one more value than boundary, matching the layout of the
     * colour functions.
     */
    private static final DoubleUnaryOperator POSITIVE_ALPHA_FUNCTION =
        new IntervalToDoubleMappingFunction(
            new double[] { 0.2, 0.4, 0.6, 0.8, 1.0 },
            new double[] { 0.4, 0.55, 0.7, 0.85, 1.0, 1.0 });

    private static final DoubleFunction<ColorKey> NEGATIVE_COLOR_FUNCTION =
        new IntervalMappingFunction<>(new double[] { 1.0 }, new ColorKey[] { ColorKey.D_159, ColorKey.D_137 });

    /**
     * Same boundaries as the positive side, but the alphas start at 0.6 instead of 0.4, so each
     * negative entry is more opaque than its positive counterpart.
     */
    private static final DoubleUnaryOperator NEGATIVE_ALPHA_FUNCTION =
        new IntervalToDoubleMappingFunction(
            new double[] { 0.2, 0.4, 0.6, 0.8, 1.0 },
            new double[] { 0.6, 0.7, 0.8, 0.9, 1.0, 1.0 });

    public DarkHighLowGraphColorScheme(ColorPalette palette) {
        super(palette,
            POSITIVE_COLOR_FUNCTION, POSITIVE_ALPHA_FUNCTION,
            NEGATIVE_COLOR_FUNCTION, NEGATIVE_ALPHA_FUNCTION);
    }

    @Override
    public Color getZeroLineColor() {
        // 15% opacity, against 10% in the bright scheme.
        return palette.getColor(ColorKey.D_102, 0.15f);
    }

}
