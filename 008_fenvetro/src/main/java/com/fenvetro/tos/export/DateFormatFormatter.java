package com.fenvetro.tos.export;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats dates with a {@link DateFormat}, which modifiers may change before it is used.
 */
class DateFormatFormatter implements DateStyleFormatter {
    private final DateFormat dateFormat;

    DateFormatFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    DateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
    public String format(Date date) {
        return dateFormat.format(date);
    }
}
