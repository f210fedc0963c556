/*
 * Spinner model for a double kept between minimum and maximum, with a DoubleFormat used to show,
 * edit and parse it. setValue takes a Number or any object whose text can be parsed. Text goes
 * through stringToValue and back into setValue. Numbers reach setIfValid, which clamps the value,
 * may take over the format carried by a FormattedValue, and notifies listeners. The getters wrap
 * numbers in FormattedValue with the current format. Subclasses supply the step logic and read
 * these protected fields directly.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractBoundedUpDownSpinnerModel;

import java.text.ParseException;

public abstract class AbstractFormattedUpDownModel extends AbstractBoundedUpDownSpinnerModel<Number, Object> {
    protected double minimum;
    protected double maximum;
    protected double value;
    private DoubleFormat format;

    protected AbstractFormattedUpDownModel(double minimum, double maximum, double value, DoubleFormat format) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = value;
        this.format = format;
    }

    @Override
    public void setValue(Object value) {
        if (value == null)
            throw new NullPointerException("Null values are not allowed here`");
        if (value instanceof Number)
            setIfValid((Number)value);
        else
            try {
                // stringToValue returns a Number, so this second call ends in setIfValid. A parse
                // error is rethrown unchecked.
                setValue(stringToValue(value.toString()));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
    }

    private void setIfValid(Number value)
    {
        if (value == null)
            return;
        boolean formatChanged = false;
        // A FormattedValue with a non-null format that differs from the current one replaces it,
        // which changes all later display and parsing.
        if (value instanceof FormattedValue) {
            final DoubleFormat df = ((FormattedValue)value).getDoubleFomat();
            if (df != null && !df.equals(format)) {
                format = df;
                formatChanged = true;
            }
        }

        boolean valueChanged = false;
        boolean editorValueNotValid = false;
        double val = value.doubleValue();
        // NaN skips clamping and is stored as is. Example: range 0..100 and input 150 gives 100,
        // and editorValueNotValid makes listeners fire even if 100 was already stored.
        if (!Double.isNaN(val)) {
            if (val < minimum) {
                val = minimum;
                editorValueNotValid = true;
            } else if (val > maximum) {
                val = maximum;
                editorValueNotValid = true;
            }
        }

        // Only a value that TosMath.equals treats as different replaces the stored one.
        if (!TosMath.equals(this.value, val)) {
            this.value = val;
            valueChanged = true;
        }
        if (valueChanged || formatChanged || editorValueNotValid)
            fireStateChanged();
    }

    /**
     * Display and edit text use the same format. A non-Number argument throws ClassCastException.
     */
    public String valueToDisplay(Object value) throws ParseException {
        return format.format(((Number)value).doubleValue());
    }

    public String valueToEdit(Object value) throws ParseException {
        return format.format(((Number)value).doubleValue());
    }

    public Number getValue()
    {
        return wrap(value);
    }

    /**
     * Changing a bound neither re-clamps the current value nor notifies listeners.
     */
    public void setMinimum(Number min) {
        minimum = min.doubleValue();
    }

    public void setMaximum(Number max) {
        maximum = max.doubleValue();
    }

    private FormattedValue wrap(double value)
    {
        return FormattedValue.getDouble(value, format);
    }

    public FormattedValue getMinimum()
    {
        return wrap(minimum);
    }

    public FormattedValue getMaximum()
    {
        return wrap(maximum);
    }

    @Override
    public Number stringToValue(String text) throws ParseException {
        if(text == null)
            throw new NullPointerException("Null values are not allowed here");
        String s = text.trim();
        if(s.isEmpty())
        {
            // Empty text yields the in-range value nearest 0. Range 5..10 gives 5, range -10..-2
            // gives -2, and range -5..5 gives 0.
            return minimum > 0.0 ? minimum : (maximum < 0.0 ? maximum : 0.0);
        }
        try
        {
            double new_value = format.parse(s);
            // For the two adjustment formats, unsigned input is negated when the current value is
            // negative or the maximum is at most 0. With value -1.5, "2" becomes -2, while "+2"
            // stays 2.
            boolean signed_format = format == DoubleFormat.PERCENT_ADJUSTMENT || format == DoubleFormat.PRICE_ADJUSTMENT;
            if (signed_format && (value < 0 || maximum <= 0.0) && !s.startsWith("-") && !s.startsWith("+"))
                new_value = -new_value;
            return new_value;
        }
        catch(NumberFormatException numberformatexception)
        {
            // Offset 0 is reported because the failing position is not known.
            throw new ParseException(numberformatexception.getMessage(), 0);
        }
    }
}
