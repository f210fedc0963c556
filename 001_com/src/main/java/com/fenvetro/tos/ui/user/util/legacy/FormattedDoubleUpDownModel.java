package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.ui.user.util.legacy.updown.model.DoubleUpDownSpinnerModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * A {@link DoubleUpDownSpinnerModel} that operates with formatted numbers.
 */
public class FormattedDoubleUpDownModel extends DoubleUpDownSpinnerModel {

    private static final long serialVersionUID = 6175892104828862858L;

    private final DecimalFormat df;

    /**
     * Creates a {@link FormattedDoubleUpDownModel} with the specified mask, step,
     * minimum value and maximum value.
     * @param format the {@link DecimalFormat} pattern used for parsing and formatting
     * @param extent an additional amount that is added to the current value of the
     *               model when the next/previous value is calculated
     * @param min the smallest value in the {@link FormattedDoubleUpDownModel} sequence
     * @param max the biggest value in the {@link FormattedDoubleUpDownModel} sequence
     * @param initial the current value of the {@link FormattedDoubleUpDownModel} sequence
     */
    public FormattedDoubleUpDownModel(String format,
            double extent, double min, double max, double initial) {
        super(extent, min, max, initial);

        df = new DecimalFormat(format);
        // US symbols fix '.' as the decimal separator and ',' for grouping whatever the default
        // locale is. With "#,##0.00", 1234.5 formats as "1,234.50".
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Converts string to a double value with the given format.
     * @param text a string to convert.
     * @return a double value parsed from the string with the format, that was
     * specified in the constructor.
     * @throws ParseException if the given string cannot be parsed.
     */
    @Override
    public Double stringToValue(String text) throws ParseException {
        try {
            // DecimalFormat.parse stops at the first character it cannot use, so "1.5x" gives 1.5.
            // It throws only when nothing parses at the start. A NumberFormatException is reported
            // as a ParseException at offset 0.
            return df.parse(text).doubleValue();
        } catch (NumberFormatException nfe) {
            throw new ParseException(nfe.getMessage(), 0);
        }
    }

    /** Formats the value for editing with the format specified in the constructor. */
    public String valueToEdit(Object value) throws ParseException {
        // DecimalFormat.format rejects values that are not numbers with an
        // IllegalArgumentException.
        return df.format(value);
    }

    /** {@inheritDoc} */
    @Override
    public String valueToDisplay(Object value) throws ParseException {
        return df.format(value);
    }

}
