package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Instrument;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class FuturesListedMonthExtractor {

    private FuturesListedMonthExtractor() {}

    /**
     * Gets listed month (first day of month, noon) of future.
     * @return listed month or <code>0</code> if you can not determine it
     */
    public static long getListedMonth(Instrument instrument) {
        // Anything other than a future or a future option, including null, yields 0.
        if (instrument != null && (instrument.isFuture() || instrument.isFutureOption())) {
            FuturesExpiration expiration = parseInstrument(instrument);
            Calendar c = Calendar.getInstance(Instrument.EXPIRATION_TIMING.getTimeZone());
            // Calendar months are zero-based, so getMonth() is passed to Calendar as a month
            // index.
            c.set(expiration.getYear(), expiration.getMonth(), 1, 12, 0, 0);
            // getInstance carries the current time's milliseconds, which are cleared here.
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }

        return 0;
    }

    /**
     * @param instrument to get year from.
     * @return the year parsed from the instrument's futures expiration.
     */
    public static int getYearCalendarIndex(@NotNull Instrument instrument) {
        return parseInstrument(instrument).getYear();
    }

    /**
     *
     * @deprecated This method is deprecated since needs properties only from instrument.
     * Use <code>getYearCalendarIndex(instrument)</code> instead.
     */
    @Deprecated
    public static int getYearCalendarIndex(@NotNull String symbol, Instrument instrument) {
        return getYearCalendarIndex(instrument);
    }

    private static FuturesExpiration parseInstrument(@NotNull Instrument instrument) {
        // Future options are parsed from their option root and futures from their symbol, in both
        // cases without the namespace.
        String symbol = instrument.isFutureOption() ? instrument.getOptionRoot() : instrument.getSymbol();
        symbol = SymbolUtil.dropNamespace(symbol);
        FuturesExpiration expiration = FuturesExpiration.fromExpirationString(symbol);
        if (expiration == FuturesExpiration.UNPARSABLE) {
            // If we can't parse symbol (e.g. it's unknown futures),
            // we assume January of the instrument's expiration year.
            int currentYear = Instrument.EXPIRATION_TIMING.getById(instrument.getRealExpirationDayId()).yearNumber();
            // Builds a month code plus a two-digit year. For example, 2025 gives 2025 % 100 / 10 =
            // 2 and 2025 % 10 = 5, so "F25".
            return FuturesExpiration.fromExpirationString("F" + (currentYear % 100 / 10) + (currentYear % 10));
        } else {
            return expiration;
        }
    }
}
