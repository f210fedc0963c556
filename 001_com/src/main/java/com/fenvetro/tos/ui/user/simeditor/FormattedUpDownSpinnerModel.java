/*
 * A double spinner model whose display, edit and parsed texts all go through one DoubleFormat.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DoubleUpDownSpinnerModel;

import java.text.ParseException;

public class FormattedUpDownSpinnerModel extends DoubleUpDownSpinnerModel {
    private final DoubleFormat format;

    public FormattedUpDownSpinnerModel(DoubleFormat format, double extent, double min, double max, double initial) {
        super(extent, min, max, initial);
        this.format = format;
    }

    @Override
    public String valueToDisplay(Object value) throws ParseException {
        // The value is formatted first, and the resulting string is passed to the superclass
        // display logic; a non-Double value fails the cast.
        return super.valueToDisplay(format.format(((Double) value).doubleValue()));
    }

    public String valueToEdit(Object value) throws ParseException {
        return valueToDisplay(value);
    }

    @Override
    public Double stringToValue(String text) throws ParseException {
        try {
            return format.parse(text);
        } catch (NumberFormatException ignored) {
            // A NumberFormatException from the format is rethrown as a ParseException at offset 0,
            // so callers only ever see ParseException.
            throw new ParseException(text, 0);
        }
    }
}
