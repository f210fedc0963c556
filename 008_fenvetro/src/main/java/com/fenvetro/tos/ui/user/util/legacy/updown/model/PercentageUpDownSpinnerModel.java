/*
 * Integer spinner model that appends a percent sign when formatting and strips one trailing
 * percent sign before parsing, so both "25%" and "25" read as 25.
 */
package com.fenvetro.tos.ui.user.util.legacy.updown.model;

import java.text.ParseException;

public class PercentageUpDownSpinnerModel extends IntegerUpDownSpinnerModel {

    private static final String PERCENT_SYMBOL = "%";

    public PercentageUpDownSpinnerModel(int extent, int min, int max, int initial) {
        super(extent, min, max, initial);
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        return super.valueToDisplay(value) + PERCENT_SYMBOL;
    }

    @Override
    public String valueToEdit(Object value) throws ParseException {
        // Edit text keeps the sign too, and stringToValue accepts it back.
        return valueToDisplay(value);
    }

    @Override
    public Integer stringToValue(String str) throws ParseException {
        if (str.endsWith(PERCENT_SYMBOL))
            str = str.substring(0, str.length() - 1);
        return super.stringToValue(str);
    }
}
