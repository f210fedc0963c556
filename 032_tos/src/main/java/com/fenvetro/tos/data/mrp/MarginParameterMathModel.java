/*
 * Turns a margin parameter's MPPValues bounds and default into plain doubles for one MarginLimits.
 * Each value is read through getValue(), which takes the first distance-function segment. NaN is
 * replaced by 0, and values are clamped into the range from minimum to maximum. The instance
 * methods bind a parameter and its limits, and the static methods do the work.
 */
package com.fenvetro.tos.data.mrp;

public class MarginParameterMathModel {
    private final IMarginProfileParameter parameter;
    private MarginLimits marginLimits;

    public MarginParameterMathModel(IMarginProfileParameter parameter, MarginLimits marginLimits) {
        this.parameter = parameter;
        this.marginLimits = marginLimits;
    }

    public IMarginProfileParameter.Type getType() {
        return parameter.getType();
    }

    public double calculateInitialValue() {
        return calculateInitialValue(parameter, marginLimits);
    }

    public double calculateMinimum() {
        return calculateMinimum(parameter, marginLimits);
    }

    public double calculateMaximum() {
        return calculateMaximum(parameter, marginLimits);
    }

    public double adjustValue(double value) {
        return adjustValue(value, parameter, marginLimits);
    }

    public static double calculateMinimum(IMarginProfileParameter parameter, MarginLimits marginLimits) {
        return correctIfNaN(parameter.getMinimum(marginLimits).getValue());
    }

    public static double calculateMaximum(IMarginProfileParameter parameter, MarginLimits marginLimits) {
        return correctIfNaN(parameter.getMaximum(marginLimits).getValue());
    }

    public static double calculateInitialValue(IMarginProfileParameter parameter, MarginLimits marginLimits) {
        return adjustValue(parameter.getDefaultValue().getValue(), parameter, marginLimits);
    }

    /**
     * The minimum is checked first. For example, with FIXED_PERCENTAGE, -3 returns 0 and 5 stays
     * 5. For a Type whose bounds are NaN, both bounds become 0, so any value returns 0.
     */
    public static double adjustValue(double value, IMarginProfileParameter parameter, MarginLimits marginLimits) {
        double rawInitialValue = correctIfNaN(value);
        double minimum = calculateMinimum(parameter, marginLimits);
        double maximum = calculateMaximum(parameter, marginLimits);
        if (rawInitialValue < minimum) {
            return minimum;
        }
        if (rawInitialValue > maximum) {
            return maximum;
        }
        return rawInitialValue;
    }

    /**
     * NaN fails every comparison, so without this it would pass through the clamp in adjustValue
     * unchanged.
     */
    private static double correctIfNaN(double value) {
        return !Double.isNaN(value) ? value : 0;
    }
}
