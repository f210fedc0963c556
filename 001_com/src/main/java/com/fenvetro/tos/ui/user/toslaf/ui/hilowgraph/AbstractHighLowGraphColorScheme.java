/*
 * Shared bar colouring for high-low graph schemes. Subclasses pass a palette plus a colour-key
 * function and an alpha function for each sign. getBarColor chooses the pair by the sign of the
 * value's degree, feeds both functions the absolute degree, and asks the palette for that key at
 * that opacity.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.hilowgraph;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph.HighLowGraphValue;

import java.awt.Color;
import java.util.function.DoubleFunction;
import java.util.function.DoubleUnaryOperator;

public abstract class AbstractHighLowGraphColorScheme implements HighLowGraphColorScheme {

    /**
     * Protected so subclasses can look up fixed colours such as the zero line.
     */
    protected final ColorPalette palette;

    private final DoubleFunction<ColorKey> positiveColorFunction;
    private final DoubleUnaryOperator positiveAlphaFunction;
    private final DoubleFunction<ColorKey> negativeColorFunction;
    private final DoubleUnaryOperator negativeAlphaFunction;

    protected AbstractHighLowGraphColorScheme(ColorPalette palette,
        DoubleFunction<ColorKey> positiveColorFunction, DoubleUnaryOperator positiveAlphaFunction,
        DoubleFunction<ColorKey> negativeColorFunction, DoubleUnaryOperator negativeAlphaFunction)
    {
        this.palette = palette;
        this.positiveColorFunction = positiveColorFunction;
        this.positiveAlphaFunction = positiveAlphaFunction;
        this.negativeColorFunction = negativeColorFunction;
        this.negativeAlphaFunction = negativeAlphaFunction;
    }

    @Override
    public Color getBarColor(HighLowGraphValue value) {
        // An empty value has no degree to colour, so callers must check isEmpty first.
        if (value.isEmpty()) {
            throw new IllegalArgumentException("value is empty");
        }

        DoubleFunction<ColorKey> colorFunction;
        DoubleUnaryOperator alphaFunction;
        // Any degree that TosMath.isNegative does not flag takes the positive pair.
        if (TosMath.isNegative(value.getDegree())) {
            colorFunction = negativeColorFunction;
            alphaFunction = negativeAlphaFunction;
        } else {
            colorFunction = positiveColorFunction;
            alphaFunction = positiveAlphaFunction;
        }

        // Both functions see only the magnitude, so degrees of -0.5 and 0.5 are mapped by the same
        // input, each through its own side's functions.
        double absDegree = value.getAbsDegree();
        ColorKey colorKey = colorFunction.apply(absDegree);
        double alpha = alphaFunction.applyAsDouble(absDegree);
        // Alpha is narrowed to float for the palette lookup.
        return palette.getColor(colorKey, (float) alpha);
    }

}
