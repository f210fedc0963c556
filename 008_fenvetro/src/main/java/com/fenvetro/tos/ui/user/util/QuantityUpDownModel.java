package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractBoundedUpDownSpinnerModel;

import java.text.ParseException;

/**
 * Model for quantity UpDownControlField
 */
public abstract class QuantityUpDownModel extends AbstractBoundedUpDownSpinnerModel<Number, Number> {

    public static final PropertyKey<QuantityUpDownModel> KEY = new PropertyKey<>(QuantityUpDownModel.class);
    public static final PropertyKey<Object> QTY_VALUE_KEY = new AlwaysFirePropertyKey<>(false);

    protected double extent;
    protected double minimum;
    protected double maximum;
    protected double value;

    private final DoubleFormat format = DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP;

    private boolean signed = true;
    /**
     * Reference sign used to keep typed quantities on one side. 0 means no reference.
     */
    private double sign;

    /**
     * Constructs a <code>QuantityUpDownModel</code>.
     *
     * @param extent   the size of the extension
     * @param minimum  the minimum value of the model
     * @param maximum  the maximum value of the model
     * @param initial the initial value of the model
     * @throws IllegalArgumentException if <code>(min <= initialValue <= max)</code> is not a true statement
     */
    protected QuantityUpDownModel(double extent, double minimum, double maximum, double initial) {
        this.extent = extent;
        this.minimum = minimum;
        this.maximum = maximum;
        value = initial;
        // The range is enforced only here. Later setMinimum or setMaximum calls do not clamp the
        // value.
        if ((value < minimum) || (value > maximum)) {
            throw new IllegalArgumentException("Must be minimum <= value <= maximum"); // NON-NLS
        }
    }

    @Override
    public Number getValue() {
        return value;
    }

    public double getDoubleValue() {
        return value;
    }

    public DoubleFormat getFormat() {
        return format;
    }

    private FormattedValue wrap(double value) {
        return FormattedValue.getDouble(value, format);
    }

    @Override
    public Number stringToValue(String text) throws ParseException {
        String s = text == null ? null : text.trim();
        if (s == null || s.isEmpty()) {
            // Empty or null text gives the in-range value nearest zero: 5 for 5..10, -5 for
            // -10..-5, and 0 when the range spans zero.
            return minimum > 0 ? minimum : maximum < 0 ? maximum : 0.0;
        }

        try {
            double newValue = getFormat().parse(s);
            if (signed) {
                // With no reference sign and an all-negative range, a negative sign is assumed.
                sign = sign == 0 && maximum < 0 ? -1 : sign;
                // Text without an explicit + or - takes the reference sign. With reference -1,
                // "100" parses as -100. An explicit sign always wins.
                if (!s.startsWith("-") && !s.startsWith("+") && sign != 0 && !TosMath.equals(sign, Math.signum(newValue))) {
                    newValue = -newValue;
                }
                // Parsing updates the reference sign as a side effect, so the next unsigned entry
                // follows this one. A zero result clears the reference.
                sign = Math.signum(newValue);
            }

            return newValue;
        } catch (NumberFormatException e) {
            // Parse failures from the format are reported as ParseException at offset 0.
            throw new ParseException(e.getMessage(), 0);
        }
    }

    public void setReferenceSign(Double sign) {
        // Null clears the reference sign.
        this.sign = sign == null ? 0 : sign;
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        return getFormat().format(((Number) value).doubleValue());
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        return getFormat().format(((Number) value).doubleValue());
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    protected abstract void setIfValid(Number number);

    @Override
    public void setValue(Object value) {
        if (value instanceof Number) {
            setIfValid((Number) value);
        } else {
            try {
                // Non-numbers are parsed from toString, which throws on null. A ParseException is
                // rethrown unchecked.
                setIfValid(stringToValue(value.toString()));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void setAndFire(Number result) {
        double newValue = result.doubleValue();
        // Listeners fire only when the value actually changes per TosMath.equals.
        if(!TosMath.equals(this.value, newValue)) {
            this.value = newValue;
            fireStateChanged();
        }
    }

    @Override
    public void setMinimum(Number minimum) {
        this.minimum = minimum.doubleValue();
        // The value is not clamped. Listeners are told only when it now lies below the new
        // minimum.
        if (Double.compare(getValue().doubleValue(), minimum.doubleValue()) == -1) {
            fireStateChanged();
        }
    }

    @Override
    public void setMaximum(Number maximum) {
        this.maximum = maximum.doubleValue();
        if (Double.compare(getValue().doubleValue(), maximum.doubleValue()) == 1) {
            fireStateChanged();
        }
    }

    @Override
    public void setExtent(Number extent) {
        // The change is computed before the field is overwritten, so listeners fire only on a real
        // change.
        boolean changed = Double.compare(extent.doubleValue(), getExtent().doubleValue()) != 0;
        this.extent = extent.doubleValue();
        if (changed) {
            fireStateChanged();
        }
    }

    @Override
    public Number getMinimum() {
        // Bounds are returned wrapped with the quantity format. The extent is returned raw.
        return wrap(minimum);
    }

    @Override
    public Number getMaximum() {
        return wrap(maximum);
    }

    @Override
    public Number getExtent() {
        return extent;
    }

    public boolean isValid(Object value, boolean acceptNaN) {
        return isValid(value, getFormat(), minimum, maximum, acceptNaN);
    }

    /**
     * Check,that <code>value</code> is inside the range of <code>min</code> and <code>max</code>
     *
     * @param value       Value, which we want to check
     * @param min         Min value
     * @param max         Max value
     * @param acceptNaN   accept NaN value of <code>value</code>
     * @return true or false
     */
    public static boolean isValid(Object value, double min, double max, boolean acceptNaN) {
        return isValid(value, DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP, min, max, acceptNaN);
    }

    /**
     * Check,that <code>value</code> is inside the range of <code>min</code> and <code>max</code>
     *
     * @param value     Value, which we want to check
     * @param format    Value's format
     * @param min       Min value
     * @param max       Max value
     * @param acceptNaN accept NaN value of <code>value</code>
     * @return true or false
     */
    public static boolean isValid(Object value, DoubleFormat format, double min, double max, boolean acceptNaN) {
        double d;
        if (value instanceof Number) {
            d = ((Number) value).doubleValue();
        } else {
            try {
                // A non-Number value must be a String; any other type fails the cast.
                d = format.parse((String) value);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        // Infinite values are always rejected.
        if ((!acceptNaN && Double.isNaN(d)) || Double.isInfinite(d)) {
            return false;

        }
        return Double.isNaN(d) || (min <= d && d <= max);
    }

    @Override
    public Object getNextValue() {
        // Step results are not clamped to the range. setIfValid decides whether they are accepted.
        return value + extent;
    }

    @Override
    public Object getPreviousValue() {
        return value - extent;
    }
}
