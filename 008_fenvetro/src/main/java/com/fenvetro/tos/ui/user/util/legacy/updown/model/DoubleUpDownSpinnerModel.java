package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import java.text.ParseException;

/**
 * Double spinner whose bounds and step are plain doubles.
 */
public class DoubleUpDownSpinnerModel
extends AbstractBoundedUpDownSpinnerModel<Double, Double>
{
    ////////////////////////////////////////////////////////////////////
    //	Fields
    ////////////////////////////////////////////////////////////////////

    //	Data members
    private double extent;
    private double minimum, maximum, value;



    ////////////////////////////////////////////////////////////////////
    //	Member methods
    ////////////////////////////////////////////////////////////////////


    /*----- constructors -----*/

    /**
     * Construct a <code>DoubleUpDownSpinnerModel</code>.
     *
     * @param extent  The difference between two consecutive values of this model
     * @param min     The newly constructor's minimum value
     * @param max     The newly constructor's maximum value
     * @param initial The initial value
     */
    public DoubleUpDownSpinnerModel(double extent, double min, double max, double initial) {
        //	Initialize data members
        this.extent = extent;
        this.minimum = min;
        this.maximum = max;
        this.value = initial;
        if ((value < minimum) || (value > maximum))
            throw new IllegalArgumentException("Must be minimum <= value <= maximum");
    }

    /*----- DoubleUpDownSpinnerModel methods -----*/

    /**
     * Set the current value for this model.  If the value lies outside of this
     * model's range, set it to either <code>maximum</code> or <code>minimum</code>.
     *
     * @param value The current value for this model
     * @see #getValue
     */
    @Override
    public void setValue(Object value) {
        // Non-Number values are ignored. Others are clamped into range and always fire a change,
        // even when equal to the current value.
        if (value instanceof Number) {
            double dbl = ((Number) value).doubleValue();
            if (dbl < minimum)
                dbl = minimum;
            else
                if (dbl > maximum)
                    dbl = maximum;
            this.value = dbl;
            fireStateChanged();
        }
    }

    /**
     * Increment the current value and return it.
     *
     * @return The incremented value
     */
    @Override
    public Object getNextValue() {
        // Null means there is no next value: the step does not increase the value, or it passes
        // maximum. Value 9.5 with extent 1 and maximum 10 gives null. Steps of 0.1 from 0 reach
        // 0.30000000000000004 after three.
        double result = value + extent;
        if (!(result > value && result <= maximum)){
            return null;
        }
        return result;
    }

    /**
     * Decrement the current value and return it.
     *
     * @return The decremented value
     */
    @Override
    public Object getPreviousValue() {
        // Mirror of getNextValue, returning null below minimum.
        double result = value - extent;
        if (!(result < value && result >= minimum)){
            return null;
        }
        return result;
    }

    @Override
    public Double stringToValue(String str) throws ParseException {
        try{
            // parseDouble ignores surrounding whitespace and accepts forms like NaN and 1e3. The
            // error offset is always 0.
            return Double.parseDouble(str);
        }
        catch(NumberFormatException nfe){
            throw new ParseException(nfe.getMessage(), 0);
        }
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        // Uses the Double.toString style, so 10000000.0 shows as 1.0E7, which parseDouble reads
        // back.
        return String.valueOf(value);
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        return String.valueOf(value);
    }

    /**
     * No re-clamp and no event. A null argument throws on unboxing.
     */
    @Override
    public void setMinimum(Double min) {
        minimum = min;
    }

    @Override
    public void setMaximum(Double max) {
        maximum = max;
    }

    @Override
    public void setExtent(Double extent) {
        this.extent = extent;

    }

    @Override
    public Double getMinimum() {
        return minimum;
    }

    @Override
    public Double getMaximum() {
        return maximum;
    }

    @Override
    public Double getExtent() {
        return extent;
    }

    @Override
    public Double getValue() {
        return value;
    }

    private static final long serialVersionUID = -2126831009170018195L;
}
