/*
 * Spinner model whose value may be null, with null meaning that side has no bound; a null value is
 * displayed as the strValue text. Values are kept between minimum and maximum (checked by
 * checkValueValid) and step by extent through the subclass's increase. The Type decides what
 * happens when a step leaves the range or starts from null: a MIN model that steps below minimum
 * becomes null, a MAX model that steps above maximum becomes null, and stepping from null lands on
 * currentMinimum or currentMaximum. strongValidation clamps values passed to setValue, and
 * valueHidden blanks the display. IntegerModel and DoubleModel add parsing and their own handling
 * of null.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown;

import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public abstract class NullableNumberUpDownModel<T extends Number> extends AbstractUpDownSpinnerModel<T> {
    /**
     * Step added or subtracted on each up/down click.
     */
    protected int extent;
    protected T minimum;
    protected T maximum;
    /**
     * Landing points when stepping out of null. They start equal to the hard bounds and are moved
     * on their own, for example by updateCurrentMaximum.
     */
    protected T currentMinimum;
    protected T currentMaximum;
    protected final Type type;

    protected T value;
    /**
     * Text displayed when the value is null.
     */
    private final String strValue;
    
    protected boolean valueHidden;

    /**
     * When true, setValue clamps values into [minimum, maximum]; when false, it stores them
     * unchecked.
     */
    private boolean strongValidation;

    public enum Type {MIN, MAX}

    protected NullableNumberUpDownModel(int extent, T minimum, T maximum, T initial, String strValue, Type type, boolean strongValidation) {
        this.extent = extent;
        this.minimum = minimum;
        this.maximum = maximum;
        this.currentMinimum = minimum;
        this.currentMaximum = maximum;
        this.strongValidation = strongValidation;
        this.type = type;

        // A non-null initial value outside the bounds is rejected, while null is always accepted.
        if (!checkValueValid(initial)) {
            throw new IllegalArgumentException("Must be minimum <= value <= maximum");
        }
        this.value = initial;
        this.strValue = strValue;
    }

    /**
     * A null bound leaves that side open. Values are compared as doubles: with bounds 0 and 10, -1
     * and 10.5 fail, while 0, 10 and null pass.
     */
    protected boolean checkValueValid(T value) {
        return value == null ||
                (minimum == null || value.doubleValue() >= minimum.doubleValue()) &&
                        (maximum == null || value.doubleValue() <= maximum.doubleValue());
    }

    /**
     * A hidden value displays as null whatever it is. A Double is formatted without grouping and
     * with US symbols, so 1234.5 shows as 1234.5 with a period and no thousands separator. Any
     * other value shows its toString, and null shows strValue.
     */
    public String valueToDisplay(Object value) throws ParseException {
        if (valueHidden) {
            return null;
        }
        if (value instanceof Double) {
            DecimalFormat df = new DecimalFormat();
            df.setGroupingUsed(false);
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            return df.format(value);
        }
        return value == null ? strValue : value.toString();
    }

    public String valueToEdit(Object value) throws ParseException {
        return valueToDisplay(value);
    }

    protected abstract T increase(T value, int increment);

    /**
     * A step that stays in range is returned without being stored. A step past the top clears a
     * MAX model through setValue(null), which fires a change; extent 1, maximum 10 and value 10
     * gives 11, so the value becomes null. A MIN model returns null without changing its value.
     * From null, a MIN model is set to currentMinimum.
     */
    @Override
    public Object getNextValue() {
        if (value != null) {
            T result = increase(value, extent);
            if (checkValueValid(result)) {
                return result;
            }
            if (type == Type.MAX) {
                setValue(null);
            }
        } else {
            if (type == Type.MIN) {
                setValue(currentMinimum);
            }
        }
        return null;
    }

    /**
     * Mirror of getNextValue. A step below the bottom clears a MIN model, and from null a MAX
     * model returns currentMaximum without storing it.
     */
    @Override
    public Object getPreviousValue() {
        if (value != null) {
            T result = increase(value, -extent);
            if (checkValueValid(result)) {
                return result;
            }
            if (type == Type.MIN) {
                setValue(null);
            }
        } else {
            if (type == Type.MAX) {
                return currentMaximum;
            }
        }
        return null;
    }

    /**
     * Fires a change even when the flag is unchanged, so the editor redraws.
     */
    public void setValueHidden(boolean valueHidden) {
        this.valueHidden = valueHidden;
        fireStateChanged();
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(Object result) {
        // The check compares references, so an equal number in a different boxed object is still
        // stored and fires a change.
        if (value != result) {
            if (strongValidation) {
                setValueIfStrong(result);
            } else {
                setValueIfNotStrong(result);
            }

            fireStateChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void setValueIfStrong(Object result) {
        // Null is ignored while the value is hidden and one is already set, which keeps the hidden
        // value. Otherwise values are clamped: with bounds 0 and 999999999.99, setting 1e10 stores
        // the maximum and setting -5 stores 0.
        T newResult = (T)result;
        if (newResult == null) {
            if (valueHidden && value != null) {
                return;
            }
            value = null;
            return;
        }
        if (Double.compare(newResult.doubleValue(), maximum.doubleValue()) > 0) {
            value = maximum;
        } else if (Double.compare(newResult.doubleValue(), minimum.doubleValue()) < 0) {
            value = minimum;
        } else {
            value = newResult;
        }
    }

    @SuppressWarnings("unchecked")
    private void setValueIfNotStrong(Object result) {
        value = (T)result;
    }

    /**
     * The bound setters do not recheck the current value.
     */
    public void setMinimum(T min) {
        this.minimum = min;
    }

    public void setMaximum(T max) {
        this.maximum = max;
    }

    public void setExtent(Integer extent) {
        this.extent = extent;
    }

    public T getMinimum() {
        return minimum;
    }

    public T getMaximum() {
        return maximum;
    }

    public Integer getExtent() {
        return extent;
    }

    public void setCurrentMinimum(T currentMinimum) {
        this.currentMinimum = currentMinimum;
    }

    public void setCurrentMaximum(T currentMaximum) {
        this.currentMaximum = currentMaximum;
    }

    public static class IntegerModel extends NullableNumberUpDownModel<Integer> {
        public IntegerModel(int extent, Integer minimum, Integer maximum, Integer initial, String strValue, Type type,
                            boolean strongValidation) {
            super(extent, minimum, maximum, initial, strValue, type, strongValidation);
        }

        @Override
        public Integer stringToValue(String text) throws ParseException {
            if (text == null || text.trim().isEmpty()) {
                return null;
            }
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException nfe) {
                if (text.equals(Numeric.MAX) || text.equals(Numeric.MIN)) {
                    return null;
                }
                throw new ParseException(nfe.getMessage(), 0);
            }
        }

        /**
         * From null, a MAX model stays empty. A hidden MIN model is revealed and stays empty, and
         * a visible MIN model returns currentMinimum without storing it. Non-null values go to the
         * base stepping.
         */
        @Override
        public Integer getNextValue() {
            if (value == null) {
                if (type == Type.MAX) {
                    return null;
                }
                if (type == Type.MIN) {
                    if (valueHidden) {
                        setValueHidden(false);
                        return null;
                    }
                    return currentMinimum;
                }
            }
            return (Integer)super.getNextValue();
        }

        /**
         * Mirror of getNextValue: from null, a MIN model stays empty and a MAX model is revealed
         * or returns currentMaximum.
         */
        @Override
        public Integer getPreviousValue() {
            if (value == null) {
                if (type == Type.MAX) {
                    if (valueHidden) {
                        setValueHidden(false);
                        return null;
                    }
                    return currentMaximum;
                }
                if (type == Type.MIN) {
                    return null;
                }
            }
            return (Integer)super.getPreviousValue();
        }

        @Override
        protected Integer increase(Integer value, int increment) {
            return value != null ? value + increment : null;
        }
    }

    public static class DoubleModel extends NullableNumberUpDownModel<Double> {
        public DoubleModel(int extent, Double minimum, Double maximum, Double initial, String strValue, Type type,
                           boolean strongValidation) {
            super(extent, minimum, maximum, initial, strValue, type, strongValidation);
        }

        /**
         * Double.valueOf also accepts forms such as "1e3". Infinity and NaN parse but are
         * rejected, so "Infinity" raises "Bad number".
         */
        @Override
        public Double stringToValue(String text) throws ParseException {
            try {
                if (text == null || text.trim().isEmpty()) {
                    return null;

                }
                Double d = Double.valueOf(text);
                if (Double.isInfinite(d) || Double.isNaN(d)) {
                    throw new ParseException("Bad number", 0);
                }
                return d;
            } catch (NumberFormatException nfe) {
                if (text.equals(Numeric.MAX) || text.equals(Numeric.MIN)) {
                    return null;
                }
                throw new ParseException(nfe.getMessage(), 0);
            }
        }

        @Override
        protected Double increase(Double value, int increment) {
            return value != null ? value + increment : null;
        }

        @Override
        public Double getPreviousValue() {
            if (value == null) {
                if (type == Type.MAX) {
                    if (valueHidden) {
                        setValueHidden(false);
                        return null;
                    }
                    return currentMaximum;
                }
                if (type == Type.MIN) {
                    return null;
                }
            }
            return (Double)super.getPreviousValue();
        }

        @Override
        public Double getNextValue() {
            if (value == null) {
                if (type == Type.MAX) {
                    return null;
                }
                if (type == Type.MIN) {
                    if (valueHidden) {
                        setValueHidden(false);
                        return null;
                    }
                    return currentMinimum;
                }
            }
            return (Double)super.getNextValue();
        }
    }
}
