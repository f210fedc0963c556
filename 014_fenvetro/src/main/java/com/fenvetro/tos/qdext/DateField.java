/*
 * Stores a date as a whole number of days since the epoch, formatted and parsed as a short
 * US-style date in GMT, with 0 meaning N/A.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.kit.CompactIntField;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

final class DateField extends CompactIntField {
    private static final ThreadSafeDateFormat FORMAT;
    private static final long DAY_MS = 86400000L;

    static {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        // GMT keeps formatted day boundaries aligned with the epoch-day arithmetic, whatever the
        // local zone.
        df.setTimeZone(new SimpleTimeZone(0, "GMT"));
        FORMAT = new ThreadSafeDateFormat(df);
    }

    public DateField(int index, String name) {
        super(index, name);
    }

    @Override
    public DataIntField getDataIntField() {
        return this;
    }

    @Override
    public String toString(int value) {
        if (value == 0)
            return "N/A";
        // DAY_MS widens the product to long, so it cannot overflow; for example, 1 becomes
        // 86400000 ms, one day after the epoch.
        return FORMAT.format(new Date(value * DAY_MS));
    }

    @Override
    public int parseString(String value) {
        if (value == null || value.equalsIgnoreCase("N/A"))
            return 0;
        try {
            // A date that parses to the epoch day itself yields 0, which toString shows as N/A.
            return (int) (FORMAT.parse(value).getTime() / DAY_MS);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public double toDouble(int value) {
        return Double.NaN;
    }

    @Override
    public int toInt(double value) {
        return 0;
    }
}
