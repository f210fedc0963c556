/*
 * Bright-theme high-low colours. Each sign has its own colour-key function with a single boundary
 * at 1.0 and two keys. Both signs share one alpha function, and the zero line is faint.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.hilowgraph;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.util.IntervalMappingFunction;
import com.fenvetro.tos.ui.user.util.IntervalToDoubleMappingFunction;

import java.awt.Color;
import java.util.function.DoubleFunction;
import java.util.function.DoubleUnaryOperator;

public class BrightHighLowGraphColorScheme extends AbstractHighLowGraphColorScheme {

    private static final DoubleFunction<ColorKey> POSITIVE_COLOR_FUNCTION =
        new IntervalMappingFunction<>(new double[] { 1.0}, new ColorKey[] { ColorKey.B_218, ColorKey.B_216});

    private static final DoubleFunction<ColorKey> NEGATIVE_COLOR_FUNCTION =
        new IntervalMappingFunction<>(new double[] { 1.0}, new ColorKey[] { ColorKey.B_221, ColorKey.B_246});

    /**
     * Five boundaries and six alphas rising from 0.4 to 1.0; the last two entries are both 1.0.
     */
    private static final DoubleUnaryOperator ALPHA_FUNCTION =
        new IntervalToDoubleMappingFunction(
            new double[] { 0.2, 0.4, 0.6, 0.8, 1.0},
            new double[] { 0.4, 0.55, 0.7, 0.85, 1.0, 1.0});

    public BrightHighLowGraphColorScheme(ColorPalette palette) {
        super(palette, POSITIVE_COLOR_FUNCTION, ALPHA_FUNCTION, NEGATIVE_COLOR_FUNCTION, ALPHA_FUNCTION);
    }

    @Override
    public Color getZeroLineColor() {
        // Zero line at 10% opacity.
        return palette.getColor(ColorKey.B_202, 0.10f);
    }

}
