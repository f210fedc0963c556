package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DoubleUpDownSpinnerModel;

import java.text.ParseException;

/**
 * Proxy SpinnerNumberModel with infinite values translated to empty string.
 * Supports both positive and negative infinity.
 * Note that this class wraps valueToDisplay and valueToEdit routines to check for infinity and other matching
 * values, actual internal math is done in parent model.
 */
public class EmptyInfUpDownModel extends DoubleUpDownSpinnerModel {
    private static final long serialVersionUID = 1487550753136981294L;

    /**
     * emptyValue is what an empty string parses to and never changes. substitutionValue, shown and
     * stepped to in place of infinity, starts equal to it and can be changed.
     */
    private final double emptyValue;
    private double substitutionValue;

    /**
     * The current formatter's text for plus and minus infinity and NaN. They must be recomputed
     * whenever the formatter changes.
     */
    String posInfString;
    String negInfString;
    String nanString;
    boolean showLimits;
    private DoubleFormat formatter;

    /**
     * @param extent The step size to increment or decrement the numeric value.
     * @param initial_and_empty The initial value and the substitution value for Infinities.
     * @param formatter definitely not NULL
     */
    public EmptyInfUpDownModel(double extent, double initial_and_empty, DoubleFormat formatter) {
        // The bounds default to plus and minus infinity.
        super(extent,
            Double.NEGATIVE_INFINITY,
            Double.POSITIVE_INFINITY,
            initial_and_empty);
        emptyValue = initial_and_empty;
        substitutionValue = initial_and_empty;
        this.formatter = formatter;
        // This must follow the formatter assignment, because the comparison strings come from it.
        setCompareStrings();
        setShowLimits(true);
    }

    /**
     * Sets whether model should show explicitly set limits.
     */
    public void setShowLimits(boolean showLimits) {
        this.showLimits = showLimits;
    }

    /**
     * Returns whether model shows explicit limits.
     */
    public boolean getShowLimits() {
        return showLimits;
    }

    /**
     * Updates formatter and stepping in one call.
     */
    public final void setFormatter(final DoubleFormat renderer_formatter, final double extent) {
        setExtent(Double.valueOf(extent));
        formatter = renderer_formatter;
        setCompareStrings();
    }

    /**
     * Updates the formatted infinity and NaN strings used for comparison.
     */
    private void setCompareStrings() {
        posInfString = formatter.format(Double.POSITIVE_INFINITY);
        negInfString = formatter.format(Double.NEGATIVE_INFINITY);
        nanString = formatter.format(Double.NaN);
    }

    /**
     * @param value to use when clicking increment (for infinity)
     */
    public void setSubstitutionValue(double value) {
        substitutionValue = value;
    }

    /**
     * Any failure, including a number that does not parse, becomes a ParseException at offset 0.
     */
    public Double stringToValue(String text) throws ParseException {
        try {
            return parseValue(text.trim());
        } catch (Exception e) {
            throw new ParseException("Bad value: " + text.trim(), 0);
        }
    }

    public String valueToDisplay(Object value) throws ParseException {
        double doubleValue = toDouble(value);
        // Infinity is shown as the substitution value, so the infinity branch in getFormattedValue
        // is taken only if substitutionValue is itself infinite.
        doubleValue = Double.isInfinite(doubleValue) ? substitutionValue : doubleValue;
        return getFormattedValue(doubleValue, false);
    }

    public String valueToEdit(Object value) throws ParseException {
        double doubleValue = toDouble(value);
        doubleValue = Double.isInfinite(doubleValue) ? substitutionValue : doubleValue;
        return getFormattedValue(doubleValue, true);
    }

    public Object getNextValue() {
        setShowLimits(true); // user's interaction always re-enables showing limits
        double value = getValue(); // note, this may be INF
        // With the default infinite bounds, INF minus INF is NaN and this test fails, so an
        // infinite value steps to substitutionValue.
        if (Math.abs(value - getMaximum().doubleValue()) <= 5.e-9)
            return value; // hit limit!
        else
        if (Double.isInfinite(value))
            return substitutionValue;
        else
            return super.getNextValue();
    }

    public Object getPreviousValue() {
        setShowLimits(true); // user's interaction always re-enables showing limits
        double value = getValue(); // note, this may be INF
        if (Math.abs(value - getMinimum().doubleValue()) <= 5.e-9)
            return value; // hit limit!
        else
        if (Double.isInfinite(value))
            return substitutionValue;
        else
            return super.getPreviousValue();

    }

    /**
     * Values must be Numbers; anything else throws ClassCastException.
     */
    private static double toDouble(Object value) {
        return ((Number) value).doubleValue();
    }

    /**
     * Format the value using formatter. Return empty string for INF
     */
    private String getFormattedValue(double value, boolean is_edit) {
        if (Double.isInfinite(value))
            return "";
        else
        if (!showLimits) {
            if (Math.abs(value - getMinimum().doubleValue()) <= 5.e-9)
                return "";
            if (Math.abs(value - getMaximum().doubleValue()) <= 5.e-9)
                return "";
        }
        String svalue = formatter.format(value);
        // Also catches values that the formatter renders with its infinity or NaN text.
        if (svalue.equals(negInfString) || svalue.equals(posInfString) || svalue.equals(nanString))
            return ""; // "-INF" or "INF" or "NAN"
        else {
            // Strips display decoration so parseValue can read the text back. Example: "$12.5 M"
            // becomes "12.5", and "($1,234.50)" becomes "-1234.50".
            if (is_edit) {
                svalue = svalue.replaceAll(",", ""); // remove all commas
                if (svalue.endsWith("%"))
                    svalue = svalue.substring(0, svalue.length() - 1); // remove '%'
                if (svalue.endsWith(" M"))
                    svalue = svalue.substring(0, svalue.length() - 2); // remove ' M'
                if (svalue.startsWith("$"))
                    svalue = svalue.substring(1); // remove leading '$' AFTER ' M' removal
                if (svalue.startsWith("($") && svalue.endsWith(")"))
                    svalue = "-" + svalue.substring(2, svalue.length() - 1);
            }
            return svalue;
        }
    }

    /**
     * Returns the empty value for an empty string, otherwise the parsed value divided by
     * the formatter's multiplier.
     */
    private double parseValue(String s) throws NumberFormatException {
        double value;
        // An empty string maps to emptyValue, not to zero.
        if (s.isEmpty())
            value = emptyValue;
        else {
            value = Double.parseDouble(s);
            // Undoes the formatter's scaling. Example: with a multiplier of 100, "25" parses to
            // 0.25.
            value /= formatter.getMultiplier();
        }
        return value;
    }

}
