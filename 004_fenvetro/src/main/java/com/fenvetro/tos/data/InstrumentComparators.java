/*
 * Holds shared Comparator constants that order Instrument objects by chains of keys, each
 * returning the first non-zero key comparison. Most of them compose with each other. The root and
 * underlying comparators fall through to compareAttr, which runs compareAttrsExceptSchedule and
 * then the trading schedule id. The two status-id comparators append STATUS_ID_COMPARATOR as a
 * final tie-break. MMY_FORMAT is a shared yyyyMMdd formatter in GMT that the series-month ordering
 * uses to test whether an MMY string adds anything beyond the real expiration day.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.ThreadSafeDateFormat;
import com.fenvetro.util.Timing;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class InstrumentComparators {
    private InstrumentComparators() {}

    /**
     * Only MMY_FORMAT reads this formatter, through the ThreadSafeDateFormat wrapper built below.
     */
    private static final SimpleDateFormat SIMPLE_MMY_FORMAT = new SimpleDateFormat("yyyyMMdd");

    static {
        // GMT makes a day id times the milliseconds in a day format as that same calendar day,
        // whatever the JVM default zone is.
        SIMPLE_MMY_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static final ThreadSafeDateFormat MMY_FORMAT = new ThreadSafeDateFormat(SIMPLE_MMY_FORMAT);

    /**
     * Orders strings by length only, so two different symbols of equal length compare as 0.
     */
    public static final Comparator<String> SYMBOL_LENGTH_COMPARATOR = Comparator.comparingInt(String::length);

    /**
     * Orders by root symbol, then by every attribute in compareAttr, including the trading
     * schedule id; the same reference returns 0 without reading any field.
     */
    public static final Comparator<Instrument> ROOT_ATTR_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            if (i1 == i2)
                return 0;
            int i;
            i = TosMath.compare(i1.getRootSymbol(), i2.getRootSymbol());
            if (i != 0)
                return i;

            return InstrumentComparators.compareAttr(i1, i2);
        }

    };

    /**
     * Two non-options with the same underlying symbol tie at 0 whatever their other attributes
     * are; if either is an option, the full attribute chain decides.
     */
    public static final Comparator<Instrument> UNDERLYING_ATTR_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            if (i1 == i2)
                return 0;
            int i = TosMath.compare(i1.getUnderlyingSymbol(), i2.getUnderlyingSymbol());
            if (i != 0)
                return i;
            if (!i1.isOption() && !i2.isOption())
                return 0;
            return InstrumentComparators.compareAttr(i1, i2);
        }
    };

    /**
     * Orders by last trading day, then by the whole series-month chain, then by the
     * European-option flag.
     */
    public static final Comparator<Instrument> SERIES_MONTH_EUROPEAN_CLASSIFICATON = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            if (i1 == i2)
                return 0;

            int result;
            result = TosMath.compare(i1.getLastTradingDayId(), i2.getLastTradingDayId());
            if (result != 0)
                return result;

            // SERIES_MONTH_CLASSIFICATON is declared further down, but this field is read only
            // when compare runs, after class initialization has set it.
            result = SERIES_MONTH_CLASSIFICATON.compare(i1, i2);
            if (result != 0)
                return result;

            result = TosMath.compare(i1.isEuropeanOption(), i2.isEuropeanOption());
            if (result != 0)
                return result;

            return 0;
        }
    };

    /**
     * Orders by real expiration day, expiration style, mini flag, SPC, DV, then MMY when it is
     * informative, and finally additional underlyings.
     */
    public static final Comparator<Instrument> SERIES_MONTH_CLASSIFICATON = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            if (i1 == i2)
                return 0;

            int result;
            result = TosMath.compare(i1.getRealExpirationDayId(), i2.getRealExpirationDayId());
            if (result != 0)
                return result;

            result = TosMath.compare(i1.getExpirationStyle(), i2.getExpirationStyle());
            if (result != 0)
                return result;

            result = Boolean.compare(i1.isMiniOption(), i2.isMiniOption());
            if (result != 0)
                return result;

            result = TosMath.compare(i1.getSPC(), i2.getSPC());
            if (result != 0)
                return result;

            result = TosMath.compare(i1.getDV(), i2.getDV());
            if (result != 0)
                return result;

            // MMY is compared unless it is redundant on both sides; if only one side's MMY merely
            // repeats its expiration date, the MMY values still decide.
            if (!shouldIgnoreMmy(i1) || !shouldIgnoreMmy(i2)) {
                result = TosMath.compare(i1.getMMY(), i2.getMMY());
                if (result != 0)
                    return result;
            }

            return TosMath.compare(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
        }

        /* MMY adds nothing when it matches the real expiration date */
        private boolean shouldIgnoreMmy(Instrument i) {
            // A null MMY is never treated as redundant, so it always takes part in the comparison.
            if (i.getMMY() == null) {
                return false;
            } else {
                // The day id times 86,400,000 ms gives GMT midnight of that day; startsWith lets a
                // shorter MMY, such as a six-character year-month prefix, match the full
                // eight-character date.
                return MMY_FORMAT.format(new Date(i.getRealExpirationDayId() * 24L * 3600 * 1000))
                        .startsWith(i.getMMY());
            }
        }
    };

    public static final Comparator<Instrument> SYMBOL_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            // Natural String order of the symbols; a null symbol on the left throws.
            return i1.getSymbol().compareTo(i2.getSymbol());
        }
    };

    /**
     * Compares expiration, SPC and DV directly with relational operators, then the remaining
     * contract keys, and ends with option type; there is no same-reference shortcut.
     */
    public static final Comparator<Instrument> EXP_SPC_DV_AU_STRIKE_TYPE_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            if (i1.getExpiration() < i2.getExpiration())
                return -1;
            else if (i1.getExpiration() > i2.getExpiration())
                return 1;

            if (i1.getSPC() < i2.getSPC())
                return -1;
            else if (i1.getSPC() > i2.getSPC())
                return 1;

            if (i1.getDV() < i2.getDV())
                return -1;
            else if (i1.getDV() > i2.getDV())
                return 1;

            int i;
            i = TosMath.compare(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
            if (i != 0)
                return i;

            i = TosMath.compare(i1.getExpirationStyle(), i2.getExpirationStyle());
            if (i != 0)
                return i;

            i = Boolean.compare(i1.isMini(), i2.isMini());
            if (i != 0)
                return i;

            i = TosMath.compare(i1.getStrike(), i2.getStrike());
            if (i != 0)
                return i;

            return i1.getOptionType().compareTo(i2.getOptionType());
        }
    };

    public static final Comparator<Instrument> STATUS_ID_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            // Traded-status instruments come first, then ascending instrument id; equal status and
            // id give 0.
            if (i1.isTradedStatus() && !i2.isTradedStatus())
                return -1;
            else if (!i1.isTradedStatus() && i2.isTradedStatus())
                return 1;
            else if (i1.getInstrumentId() < i2.getInstrumentId())
                return -1;
            else if (i1.getInstrumentId() > i2.getInstrumentId())
                return 1;
            else
                return 0;
        }
    };

    /**
     * Contract-key order with status and id as the tie-break, so distinct instruments that share
     * every contract key still get a definite order.
     */
    public static final Comparator<Instrument> EXP_SPC_DV_AU_STRIKE_TYPE_STATUS_ID_COMPARATOR =
        new Comparator<Instrument>() {
            @Override
            public int compare(Instrument i1, Instrument i2) {
                int i;
                i = EXP_SPC_DV_AU_STRIKE_TYPE_COMPARATOR.compare(i1, i2);
                if (i != 0)
                    return i;
                return STATUS_ID_COMPARATOR.compare(i1, i2);
            }
        };

    /**
     * Groups instruments by the year of the day before expiration, in Timing.CST days, then sorts
     * by symbol within a year.
     */
    public static final Comparator<Instrument> YEAR_SYMBOL_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            Timing.Day day1 = getLastTradingDay(i1.getExpiration());
            Timing.Day day2 = getLastTradingDay(i2.getExpiration());

            int diff = Integer.compare(day1.yearNumber(), day2.yearNumber());
            if (diff != 0) {
                return diff;
            } else {
                return i1.getSymbol().compareTo(i2.getSymbol());
            }
        }

        private Timing.Day getLastTradingDay(long expiration) {
            // Maps the expiration time to its Timing.CST day and steps back one day id, so an
            // expiration early in a year falls into the previous year's group.
            Timing.Day exp = Timing.CST.getByTime(expiration);
            return Timing.CST.getById(exp.day_id - 1);
        }
    };

    public static final Comparator<Instrument> YEAR_SYMBOL_STATUS_ID_COMPARATOR = new Comparator<Instrument>() {
        @Override
        public int compare(Instrument i1, Instrument i2) {
            int i = YEAR_SYMBOL_COMPARATOR.compare(i1, i2);
            if (i != 0)
                return i;
            return STATUS_ID_COMPARATOR.compare(i1, i2);
        }
    };

    /**
     * Full attribute order with the trading schedule id as the last key.
     */
    private static int compareAttr(Instrument i1, Instrument i2) {
        int i;
        i = compareAttrsExceptSchedule(i1, i2);
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getTradingScheduleId(), i2.getTradingScheduleId());
        return i;
    }

    /**
     * Attribute order shared by the root and underlying comparators: type, the three day ids, MMY,
     * standard flag, SPC, DV, additional underlyings, style, mini, strike, status, option root,
     * option type, OPOL, European flag, settlement type.
     */
    public static int compareAttrsExceptSchedule(Instrument i1, Instrument i2) {

        int i;
        i = TosMath.compare(i1.getType(), i2.getType());
        if (i != 0)
            return i;

        // Only the sign of the day-id difference matters to callers; for example day ids 10 and 12
        // give -2, so the first sorts before the second.
        i = i1.getExpirationDayId() - i2.getExpirationDayId();
        if (i != 0)
            return i;

        i = i1.getRealExpirationDayId() - i2.getRealExpirationDayId();
        if (i != 0)
            return i;

        i = i1.getLastTradingDayId() - i2.getLastTradingDayId();
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getMMY(), i2.getMMY());
        if (i != 0)
            return i;

        // Standard options map to 0 and others to 1, so a standard option against a non-standard
        // one gives -1 and sorts first.
        i = (i1.isStandardOption() ? 0 : 1) - (i2.isStandardOption() ? 0 : 1);
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getSPC(), i2.getSPC());
        if (i != 0)
            return i;

        // The == check makes 0.0 and -0.0 tie; Double.compare alone would put -0.0 first.
        i = i1.getDV() == i2.getDV() ? 0 : Double.compare(i1.getDV(), i2.getDV());
        if (i != 0) {
            return i;
        }

        i = TosMath.compare(i1.getAdditionalUnderlyings(), i2.getAdditionalUnderlyings());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getExpirationStyle(), i2.getExpirationStyle());
        if (i != 0)
            return i;

        i = Boolean.compare(i1.isMini(), i2.isMini());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getStrike(), i2.getStrike());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getStatus(), i2.getStatus());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getOptionRoot(), i2.getOptionRoot());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getOptionType(), i2.getOptionType());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getOPOL(), i2.getOPOL());
        if (i != 0)
            return i;

        i = TosMath.compare((Boolean) i1.isEuropeanOption(), (Boolean) i2.isEuropeanOption());
        if (i != 0)
            return i;

        i = TosMath.compare(i1.getSettlementType(), i2.getSettlementType());
        return i;
    }
}
