/*
 * Turns a DistFunction into text and back. Formatting writes each value followed by a fixed or
 * percent marker, and every value except the last is then followed by the minor separator, its
 * distance separator and the major separator. Non-fixed values are multiplied by 100 when printed
 * and divided by 100 when parsed. Parsing splits on the major separator, then on the minor one,
 * and rebuilds the function through the DistFunction constructor, which checks sizes and ordering.
 * Each instance holds a NumberFormat, which is not synchronized, and DoubleMPPValues keeps one
 * instance per thread.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.util.MathUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * This concrete is not complete {@link Format}.
 * It can only parse and format the values of {@link DistFunction}.
 */
public class DistFunctionFormat extends Format {
    private static final long serialVersionUID = 5821298859928948674L;

    private static final String DEFAULT_IS_FIXED_MARKER = "";
    private static final String DEFAULT_IS_PERCENT_MARKER = "%";
    private static final String DEFAULT_MINOR_SEPARATOR = " ";
    private static final String DEFAULT_MAJOR_SEPARATOR = "; ";

    private static final Set<Character> DECIMAL_DESCR_SYMBOLS = new HashSet<>();

    static {
        // These are the characters allowed in a number: the value part of an item is the longest
        // leading run of them, and whatever follows is compared with the markers.
        char[] decimalDescrSymbols = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '-', 'E' };
        for (char ch : decimalDescrSymbols) {
            DECIMAL_DESCR_SYMBOLS.add(ch);
        }
    }

    /**
     * Because the percent marker is null, parse accepts only items whose suffix equals the fixed
     * marker and throws NumberFormatException for anything else.
     */
    public static DistFunctionFormat createFixedValuesOnlyFormat() {
        return new DistFunctionFormat(DEFAULT_IS_FIXED_MARKER, null);
    }

    /**
     * The US locale fixes '.' as the decimal point, matching DECIMAL_DESCR_SYMBOLS, and grouping
     * is off so no commas appear. The later minimum of one integer digit overrides the earlier
     * zero, so 0.5 prints as "0.5", and 2.0 prints as "2" because no fraction digits are forced.
     */
    private static NumberFormat createNumberFormat() {
        NumberFormat df = NumberFormat.getInstance(Locale.US);
        df.setMinimumFractionDigits(0);
        df.setMinimumIntegerDigits(0);
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(10);
        df.setMinimumIntegerDigits(1);
        return df;
    }

    private final NumberFormat decimalFormat;
    private final String isFixedMarker;
    private final String isPercentMarker;
    private final String minorSeparator;
    private final String majorSeparator;

    /**
     * Parsing passes both separators to String.split, which treats them as regular expressions, so
     * a separator containing regex metacharacters would need escaping.
     */
    public DistFunctionFormat(String isFixedMarker, String isPercentMarker, NumberFormat decimalFormat, String minorSeparator, String majorSeparator) {
        this.isFixedMarker = isFixedMarker;
        this.isPercentMarker = isPercentMarker;
        this.decimalFormat = decimalFormat;
        this.majorSeparator = majorSeparator;
        this.minorSeparator = minorSeparator;
    }

    public DistFunctionFormat(String isFixedMarker, String isPercentMarker, NumberFormat decimalFormat) {
        this(isFixedMarker, isPercentMarker, decimalFormat, DEFAULT_MINOR_SEPARATOR, DEFAULT_MAJOR_SEPARATOR);
    }

    public DistFunctionFormat(String isFixedMarker, String isPercentMarker) {
        this(isFixedMarker, isPercentMarker, createNumberFormat());
    }

    public DistFunctionFormat() {
        this(DEFAULT_IS_FIXED_MARKER, DEFAULT_IS_PERCENT_MARKER);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (!(obj instanceof DistFunction)) {
            // Anything that is not a DistFunction, including null, appends the formatted NaN; pos
            // is never used.
            return toAppendTo.append(decimalFormat.format(Double.NaN));
        }
        DistFunction dfunc = (DistFunction) obj;
        double[] doubleValues = dfunc.getValues();
        boolean[] isFixedValues = dfunc.getIsFixedValues();
        double[] distSeparators = dfunc.getDistSeparators();

        int n = doubleValues.length;
        for (int i = 0; i < n; i++) {
            appendDVal(toAppendTo, i, doubleValues, isFixedValues);
            appendIsFixVal(toAppendTo, i, isFixedValues);
            // Only the first n-1 values get a separator group, so the output ends with the last
            // value and its marker.
            if (i < distSeparators.length) {
                toAppendTo.append(minorSeparator);
                appendDistSep(toAppendTo, i, distSeparators);
                toAppendTo.append(majorSeparator);
            }
        }
        return toAppendTo;
    }

    @Override
    public DistFunction parseObject(String source) {
        return parseObject(source, null);
    }

    @Override
    public DistFunction parseObject(String descr, ParsePosition pos) {
        // n items give n values and n-1 separators. pos is ignored, and errors are thrown instead
        // of being reported through it, so a null pos from parseObject(String) is fine.
        String[] itemDescrs = descr.split(majorSeparator);
        int n = itemDescrs.length;
        double[] doubleValues = new double[n];
        double[] distSeparators = new double[n - 1];
        boolean[] isFixedValues = new boolean[n];

        for (int i = 0; i < itemDescrs.length; i++) {
            fillItem(descr, itemDescrs, i, doubleValues, distSeparators, isFixedValues);
        }
        // The constructor then checks the separator order, so descending distances raise
        // IllegalArgumentException.
        return new DistFunction(distSeparators, doubleValues, isFixedValues);
    }

    private void appendDVal(StringBuffer sb, int pos, double[] doubleValues, boolean[] fixedValues) {
        double value = doubleValues[pos];
        if (!fixedValues[pos]) {
            // A non-fixed value is a fraction shown as a percentage, so 0.25 is scaled to 25
            // before MathUtil.roundDecimal and printing.
            value = MathUtil.roundDecimal(value * 100);
        }
        sb.append(decimalFormat.format(value));
    }

    private void appendIsFixVal(StringBuffer sb, int pos, boolean[] isFixedValues) {
        sb.append(isFixedValues[pos] ? isFixedMarker : isPercentMarker);
    }

    private void appendDistSep(StringBuffer sb, int pos, double[] distSeparators) {
        sb.append(decimalFormat.format(distSeparators[pos]));
    }

    private void fillItem(String descr, String[] itemDescrs, int i, double[] doubleValues, double[] distSeparators, boolean[] isFixedValues) {
        String itemDescr = itemDescrs[i];
        String[] valAndDist = itemDescr.split(minorSeparator);
        // Every item except the last must be "value distance". The last may also be a value alone,
        // and a distance given on the last item is ignored. An item containing more than one minor
        // separator throws.
        if (!(valAndDist.length == 2 || (valAndDist.length == 1 && i + 1 == itemDescrs.length))) {
            throw new IllegalArgumentException("Bad description of function: " + descr);
        }
        String valAndFixed = valAndDist[0];
        // Example: "25%" splits into the value text "25" and the marker text "%".
        int maxDecimalLength = findMaxDecimalLength(valAndFixed);
        String valDescr = valAndFixed.substring(0, maxDecimalLength);
        String isFixedDescr = valAndFixed.substring(maxDecimalLength);

        String distDescr = (i + 1 == itemDescrs.length ? null : valAndDist[1]);

        double value;
        double dist;
        // NumberFormat.parse throws ParseException when the text does not start with a number;
        // that exception is rewrapped, so callers only ever see NumberFormatException.
        try {
            value = decimalFormat.parse(valDescr).doubleValue();
            dist = distDescr == null ? Double.NaN : decimalFormat.parse(distDescr).doubleValue();
        } catch (NumberFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new NumberFormatException(e.getMessage());
        }
        // The last item has no slot in distSeparators, so its NaN distance is dropped.
        if (i < distSeparators.length) {
            distSeparators[i] = dist;
        }
        // The fixed marker is tested first, so if both markers were equal every value would be
        // read as fixed.
        if (isFixedDescr.equals(isFixedMarker)) {
            isFixedValues[i] = true;
            doubleValues[i] = value;
        } else if (isFixedDescr.equals(isPercentMarker)) {
            isFixedValues[i] = false;
            // Percent text goes back to a fraction, so "25%" yields 25 / 100 = 0.25 after
            // MathUtil.roundDecimal.
            doubleValues[i] = MathUtil.roundDecimal(value / 100);
        } else {
            throw new NumberFormatException("Bad description of function value semantic, expected: '"
                    + isFixedMarker
                    + "' or '" + isPercentMarker
                    + "' but was: " + itemDescr);
        }
    }

    private int findMaxDecimalLength(String valAndFixed) {
        int i = 0;
        // The scan stops at the first character outside the set, so in "12x" the value is "12" and
        // "x" must match a marker.
        while (i < valAndFixed.length() && DECIMAL_DESCR_SYMBOLS.contains(valAndFixed.charAt(i))) {
            i++;
        }
        return i;
    }
}
