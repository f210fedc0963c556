/*
 * Script-callable math, crossing and rounding functions, each returning a double computed from
 * plain doubles or IDataHolder series. The crossing functions read two series at the current and
 * previous position and test a direction. The weighted extremes scan a window backwards, adding a
 * per-step bonus to each value. The rounding functions scale by a power of ten and round the
 * magnitude. The only state is a constant message template.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.constants.CrossoverDirection;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

public class MathFunctions {
        
    /**
     * Message template for an unknown direction: the first positional argument is the direction
     * and the second the bar, as crossesLogic passes them.
     */
    private static final String INVALID_DIRECTION_PASSED_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.MathFunctions.InvalidDirectionPassedTemplate",
            "Invalid direction passed: %1$s on bar %2$s");
    
    /**
     * Returns NaN if any of the four values is NaN. Otherwise it returns
     * InternalFunctions.boolean2double of whether data1 crossed data2 between offset - 1 and
     * offset. The direction defaults to the ANY constant.
     */
    public static double crosses(int bar, int offset, 
                                 @FunctionParameterName("data1") IDataHolder x, 
                                 @FunctionParameterName("data2") IDataHolder y,
                                 @FunctionParameterName("direction") 
                                 @DefaultThinkScriptConstantValue(family="CrossingDirection", name="ANY")
                                 double direction)
        throws ThinkScriptArgumentException 
    {
        return crossesLogic(bar, offset, direction, x, y);
    }
    
    /**
     * Like crosses, but when bar + offset is zero or negative it returns NaN without reading one
     * step back. For example, bar 0 with offset 0 gives NaN, while offset 1 runs the full test.
     */
    public static double crossesZeroOffset(int bar, int offset, 
                                           @FunctionParameterName("data1") IDataHolder x, 
                                           @FunctionParameterName("data2") IDataHolder y,
                                           @FunctionParameterName("direction") 
                                           @DefaultThinkScriptConstantValue(family="CrossingDirection", name="ANY")
                                           double direction)
        throws ThinkScriptArgumentException 
    {
        if (bar + offset <= 0) {
            // Both holders are still asked for their current value although the results are
            // discarded, so removing these reads changes which calls the holders receive on early
            // bars.
            x.takeValue2(bar, offset);
            y.takeValue2(bar, offset);
            return Double.NaN;
        } else {
            return crossesLogic(bar, offset, direction, x, y);
        }
    }

    private static double crossesLogic(int bar, int offset, double direction, IDataHolder x, IDataHolder y)
        throws ThinkScriptArgumentException 
    {
        double xPrev = x.takeValue2(bar, offset - 1);
        double xCur = x.takeValue2(bar, offset);
        double yPrev = y.takeValue2(bar, offset - 1);
        double yCur = y.takeValue2(bar, offset);
        // A gap in either series at either position gives NaN rather than false.
        if (Double.isNaN(xPrev) || Double.isNaN(xCur) || Double.isNaN(yPrev) || Double.isNaN(yCur)) {
            return Double.NaN;
        } else {
            boolean result;
            // The direction is compared exactly against each constant's id, and any other value,
            // NaN included, falls through to the exception.
            if (direction == CrossoverDirection.ABOVE.getId()) {
                result = crossesAbove(xCur, xPrev, yCur, yPrev);
            } else if (direction == CrossoverDirection.BELOW.getId()) {
                result = crossesBelow(xCur, xPrev, yCur, yPrev);
            } else if (direction == CrossoverDirection.ANY.getId()) {
                result = crossesAbove(xCur, xPrev, yCur, yPrev) || crossesBelow(xCur, xPrev, yCur, yPrev);
            } else {
                throw new ThinkScriptArgumentException(String.format(INVALID_DIRECTION_PASSED_TEMPLATE, direction, bar));
            }
            return InternalFunctions.boolean2double(result);
        }
    }
    
    /**
     * True only when x is strictly above y now and was at or below it before. For example, x going
     * 1 then 3 against y at 2 then 2 crosses above, but x ending equal to y counts in neither
     * direction.
     */
    private static boolean crossesAbove(double xCur, double xPrev, double yCur, double yPrev) {
        return xCur > yCur && xPrev <= yPrev;
    }
    
    /**
     * Mirror of crossesAbove: a previous tie such as x 2, y 2 followed by x 1, y 2 counts as
     * crossing below.
     */
    private static boolean crossesBelow(double xCur, double xPrev, double yCur, double yPrev) {
        return xCur < yCur && xPrev >= yPrev;
    }
    
    public static double abs(@FunctionParameterName("value") double value) {
        return Math.abs(value);
    }
    
    public static double acos(@FunctionParameterName("value") double value) {
        return Math.acos(value);
    }
    
    public static double asin(@FunctionParameterName("value") double value) {
        return Math.asin(value);
    }
    
    public static double atan(@FunctionParameterName("value") double value) {
        return Math.atan(value);
    }
    
    public static double ceil(@FunctionParameterName("value") double value) {
        return Math.ceil(value);
    }
    
    public static double floor(@FunctionParameterName("value") double value) {
        return Math.floor(value);
    }
    
    public static double cos(@FunctionParameterName("angle") double value) {
        return Math.cos(value);
    }
    
    public double sin(@FunctionParameterName("angle") double value) {
        return Math.sin(value);
    }
    
    public double tan(@FunctionParameterName("angle") double value) {
        return Math.tan(value);
    }
    
    /**
     * Math.signum returns -1.0, 0.0 or 1.0, keeps the sign of a zero and returns NaN for NaN.
     */
    public double sign(@FunctionParameterName("number") double value) {
        return Math.signum(value);
    }

    public static double log10(@FunctionParameterName("number") double value) {
        return Math.log10(value);
    }
    
    public static double log(@FunctionParameterName("number") double value) {
        return Math.log(value);
    }
    
    public static double exp(@FunctionParameterName("number") double value) {
        return Math.exp(value);
    }
    
    public static double max(@FunctionParameterName("value1") double value1,
                             @FunctionParameterName("value2") double value2) 
    {
        return Math.max(value1, value2);
    }
    
    public static double min(@FunctionParameterName("value1") double value1,
                             @FunctionParameterName("value2") double value2) 
    {
        return Math.min(value1, value2);
    }
    
    public static double sqrt(@FunctionParameterName("value") double value) {
        return Math.sqrt(value);
    }
    
    public static double sqr(@FunctionParameterName("value") double value) {
        return value * value;
    }
    
    public static double pow(@FunctionParameterName("number") double a, 
                             @FunctionParameterName("power") double b) 
    {
        return Math.pow(a, b);
    }
    
    /**
     * For example, length 3 gives 3 * 2 * 5 / 6 = 5, which is 0 + 1 + 4. Because length is a
     * double, a fractional length gives a non-integer result.
     */
    public static double sumXsqr(double length) {
        // Closed form of 0^2 + 1^2 + ... + (length - 1)^2.
        return length * (length - 1) * (2 * length - 1) / 6;
    }
    
    /**
     * Smallest value of data plus i * coefficient over positions offset down to offset - length +
     * 1, where i is the number of steps back. The coefficient is read once, at the current
     * position.
     */
    public static double lowestWeighted(int curBar, int offset,
                                        @FunctionParameterName("data") IDataHolder data,
                                        @FunctionParameterName("length") @DefaultIntValue(14) int length,
                                        @TypeForRenderer(double.class)
                                        @FunctionParameterName("coefficient") IDataHolder coeff)
        throws ThinkScriptArgumentException {
        return weightedMinMax(curBar, offset, data, length, true, coeff.takeValue2(curBar, offset));
    }

    /**
     * For example, values 10, 12 and 9 at i = 0, 1, 2 with coefficient 1 become 10, 13 and 11, so
     * this returns 13 and lowestWeighted returns 10.
     */
    public static double highestWeighted(int curBar, int offset,
                                         @FunctionParameterName("data") IDataHolder data,
                                         @FunctionParameterName("length") @DefaultIntValue(14) int length,
                                         @TypeForRenderer(double.class)
                                         @FunctionParameterName("coefficient") IDataHolder coeff)
        throws ThinkScriptArgumentException {
        return weightedMinMax(curBar, offset, data, length, false, coeff.takeValue2(curBar, offset));
    }

    private static double weightedMinMax(int cur_bar, int offset, IDataHolder data, int length, boolean isMin, double coeff)
        throws ThinkScriptArgumentException {        
            ThinkScriptArgumentException.validateLengthBothWays(length);
            double result = isMin ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
            for (int i = 0; i < length; i++) {
                // Math.max and Math.min return NaN when either argument is NaN, so one missing
                // value in the window makes the whole result NaN.
                result = !isMin ? Math.max(result, data.takeValue2(cur_bar, offset - i) + i * coeff)
                                : Math.min(result, data.takeValue2(cur_bar, offset - i) + i * coeff);
            }
            return result;
        }
    
    /**
     * Rounds half away from zero by rounding the magnitude and restoring the sign. round(-2.5, 0)
     * gives -3, where Math.round(-2.5) alone gives -2. A negative numberOfDigits rounds to tens,
     * hundreds and so on.
     */
    public static double round(@FunctionParameterName("number") double d,
                               @FunctionParameterName("numberOfDigits") @DefaultIntValue(2) int power) {
        if (Double.isNaN(d)) {
            return Double.NaN;
        }
        double degree = Math.pow(10., power);
        return Math.signum(d) * Math.round(Math.abs(d) * degree) / degree;
    }
    
    /**
     * Truncates the magnitude toward zero: roundDown(-2.79, 1) scales to 27.9, floors to 27 and
     * returns -2.7.
     */
    public static double roundDown(@FunctionParameterName("number") double d,
                                   @FunctionParameterName("numberOfDigits") @DefaultIntValue(2) int power) {
        if (Double.isNaN(d)) {
            return Double.NaN;
        }
        double degree = Math.pow(10., power);
        return Math.signum(d) * floor(Math.abs(d) * degree) / degree;
    }
       
    /**
     * Pushes the magnitude away from zero: roundUp(2.71, 1) scales to about 27.1, ceils to 28 and
     * returns 2.8.
     */
    public static double roundUp(@FunctionParameterName("number") double d,
                                 @FunctionParameterName("numberOfDigits") @DefaultIntValue(2) int power) {
        if (Double.isNaN(d)) {
            return Double.NaN;
        }
        double degree = Math.pow(10., power);
        return Math.signum(d) * ceil(Math.abs(d) * degree) / degree;
    }
}
