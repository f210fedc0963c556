package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import java.text.ParseException;

/**
 * Integer spinner whose bounds and step are plain ints.
 */
public class IntegerUpDownSpinnerModel
    extends AbstractBoundedUpDownSpinnerModel<Integer, Integer>
{
    ////////////////////////////////////////////////////////////////////
    //	Fields
    ////////////////////////////////////////////////////////////////////

    //	Data members
    protected int extent;
    protected int minimum, maximum;
    private int value;



    ////////////////////////////////////////////////////////////////////
    //	Member methods
    ////////////////////////////////////////////////////////////////////


    /*----- constructors -----*/

    /**
     * Construct a <code>IntegerUpDownSpinnerModel</code>.
     *
     * @param extent  The difference between two consecutive values of this model
     * @param min     The newly constructor's minimum value
     * @param max     The newly constructor's maximum value
     * @param initial The initial value
     */
    public IntegerUpDownSpinnerModel(int extent, int min, int max, int initial) {
        //	Initialize data members
        this.extent = extent;
        this.minimum = min;
        this.maximum = max;
        this.value = initial;
        if ((value < minimum) || (value > maximum))
            throw new IllegalArgumentException("Must be minimum <= value <= maximum");
    }


    /*----- IntegerUpDownSpinnerModel methods -----*/

    /**
     * Set the current value for this model.  If the value lies outside of this
     * model's range, set it to either <code>maximum</code> or <code>minimum</code>.
     *
     * @param value The current value for this model
     * @see #getValue
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Number) {
            // intValue truncates toward zero before clamping, so 2.9 becomes 2 and -2.9 becomes
            // -2. Non-Number values are ignored, and a change always fires.
            int intVal = ((Number) value).intValue();
            if (intVal < minimum)
                intVal = minimum;
            else
                if (intVal > maximum)
                    intVal = maximum;
            this.value = intVal;
            fireStateChanged();
        }
    }

    /**
     * No re-clamp and no event, and a null argument throws on unboxing. The same holds for
     * setMaximum and setExtent.
     */
    @Override
    public void setMinimum(Integer min) {
        minimum = min;

    }

    @Override
    public void setMaximum(Integer max) {
        maximum = max;

    }

    @Override
    public void setExtent(Integer extent) {
        this.extent = extent;

    }

    @Override
    public Integer getMinimum() {
        return minimum;
    }

    @Override
    public Integer getMaximum() {
        return maximum;
    }

    @Override
    public Integer getExtent() {
        return extent;
    }

    @Override
    public Integer stringToValue(String str) throws ParseException {
        try{
            // parseInt does not trim, so " 5" fails while "+5" works, and null fails too. The
            // error offset is always 0.
            return Integer.parseInt(str);
        }
        catch(NumberFormatException nfe){
            throw new ParseException(nfe.getMessage(), 0);
        }
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        return String.valueOf(value);
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        return String.valueOf(value);
    }

    /**
     * Return an <code>Integer</code> object representing the current value for
     * this model.
     *
     * @return The current value for this model
     * @see #setValue
     * @see javax.swing.SpinnerModel#getValue
     */
    @Override
    public Integer getValue() {
        return value;
    }

    /**
     * Increment the current value and return it.
     *
     * @return The incremented value
     */
    @Override
    public Object getNextValue() {
        // int addition wraps, so Integer.MAX_VALUE plus 1 is negative. The result <= value test
        // catches that, and also a non-positive extent, returning null for no next value.
        int result = value + extent;
        if (result <= value || result > maximum){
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
        // Same for subtraction: wrap-around below Integer.MIN_VALUE, or passing minimum, gives
        // null.
        int result = value - extent;
        if (result >= value || result < minimum){
            return null;
        }
        return result;
    }



}
