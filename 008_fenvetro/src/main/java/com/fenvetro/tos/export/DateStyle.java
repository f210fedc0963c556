/*
 * Builds date and time formatters on demand from a base formatter and an ordered list of
 * modifiers. Each constant creates its base formatter in createDateFormatImpl, and
 * createDateFormat then runs the modifiers over it. The corporate variants are decorators that
 * reuse another style's base formatter and add their own modifiers, such as the corporate time
 * zone.
 */
package com.fenvetro.tos.export;

import com.fenvetro.tos.util.ExpirationFormatters;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class DateStyle {

    public static final DateStyle DATE_SHORT = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            return new DateFormatFormatter(DateFormat.getDateInstance(DateFormat.SHORT, Locale.US));
        }
    };
    public static final DateStyle TIME_SHORT = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            return new DateFormatFormatter(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US));
        }
    };
    public static final DateStyle TIME_MEDIUM = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            return new DateFormatFormatter(DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.US));
        }
    };
    public static final DateStyle DATETIME_SHORT = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            return new DateFormatFormatter(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                    Locale.US));
        }
    };
    public static final DateStyle DATE_EXPIRATION = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            // A method reference is not a DateFormatFormatter, so date modifiers have no effect on
            // this formatter.
            return ExpirationFormatters.LOCALIZED::formatExpiration;
        }
    };
    public static final DateStyle DATE_EXPIRATION_DAY = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            // No locale or time zone is given here, so the JVM defaults apply.
            return new DateFormatFormatter(new SimpleDateFormat("yyyy-MM-dd"));
        }
    };
    public static final DateStyle DATE_LISTED_MONTH = new DateStyle() {
        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            return ExpirationFormatters.LOCALIZED::formatListedMonth;
        }
    };
    /**
     * This is the same object as DATE_SHORT, so any cache keyed by style gives both names one
     * shared entry.
     */
    public static final DateStyle DATE_DIVIDEND = DATE_SHORT;

    /**
     * Modifiers run in argument order: TIME_SHORT_CORPORATE first sets the time zone and then
     * appends the zone letter to the pattern.
     */
    public static final DateStyle DATE_SHORT_CORPORATE = new DateStyleDecorator(DATE_SHORT, Modifier.CORPORATE);
    public static final DateStyle TIME_SHORT_CORPORATE = new DateStyleDecorator(TIME_SHORT, Modifier.CORPORATE,
            Modifier.ATTACH_TIMEZONE);
    public static final DateStyle TIME_MEDIUM_CORPORATE = new DateStyleDecorator(TIME_MEDIUM, Modifier.CORPORATE,
            Modifier.ATTACH_TIMEZONE);

    /**
     * Anonymous base styles use the no-argument constructor, so their list is empty and they
     * format with the unmodified base formatter.
     */
    private final List<Modifier> modifiers = new ArrayList<>();

    protected DateStyle(Modifier... modifiers) {
        this.modifiers.addAll(Arrays.asList(modifiers));
    }

    protected abstract DateStyleFormatter createDateFormatImpl();

    /**
     * Each call builds a new formatter, so a modifier's changes never leak into another caller's
     * instance.
     */
    public DateStyleFormatter createDateFormat() {
        DateStyleFormatter df = createDateFormatImpl();
        for (Modifier modifier : modifiers) {
            modifier.applyModifier(df);
        }
        return df;
    }


    private static class DateStyleDecorator extends DateStyle {
        private final DateStyle origin;

        private DateStyleDecorator(DateStyle origin, Modifier... modifiers) {
            super(modifiers);
            this.origin = origin;
        }

        @Override
        protected DateStyleFormatter createDateFormatImpl() {
            // Calls the origin's createDateFormatImpl rather than createDateFormat, so only this
            // decorator's modifiers are applied and none of the origin's.
            return origin.createDateFormatImpl();
        }
    }
}
