/*
 * Formats the int values of a BoundedRangeModel for a text field, showing the model's minimum and
 * maximum as the Numeric.MIN and Numeric.MAX strings and every other value through the
 * NumberFormat after converting it to type T. Parsing runs the other way and always yields an int
 * for the model.
 */
package com.fenvetro.tos.ui.controls.filter;

import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BoundedRangeModel;
import javax.swing.text.NumberFormatter;

public class NumberEditorFormatter<T extends Comparable<T>> extends NumberFormatter {
    
    private static final long serialVersionUID = 1459437902763627719L;

    private final BoundedRangeModel model;
    private final IntegerConverter<T> converter;

    public NumberEditorFormatter(BoundedRangeModel model, NumberFormat format, IntegerConverter<T> converter) {
        super(format);
        this.model = model;
        this.converter = converter;
        setValueClass(converter.getClazz());
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // With minimum 0 and maximum 100, 0 becomes Numeric.MIN, 100 becomes Numeric.MAX and 50 is
        // formatted as converter.toType(50).
        int intValue = ((Number) value).intValue();
        if (intValue == model.getMinimum())
            return Numeric.MIN;
        if (intValue == model.getMaximum())
            return Numeric.MAX;
        return super.valueToString(converter.toType(intValue));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object stringToValue(String text) throws ParseException {
        if (Numeric.MIN.equals(text))
            return model.getMinimum();
        if (Numeric.MAX.equals(text))
            return model.getMaximum();
        // Base parsing yields a T and rejects text outside getMinimum to getMaximum.
        return converter.toInt((T) super.stringToValue(text));
    }

    @Override
    public Comparable<T> getMinimum() {
        return converter.toType(model.getMinimum());
    }

    @Override
    public Comparable<T> getMaximum() {
        return converter.toType(model.getMaximum());
    }
}
