package com.fenvetro.tos.data.forex.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.multicurrency.CompositeKeyMap;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.dxfeed.event.market.Quote;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Utility class for Forex.
 */
public final class ForexUtil {

    private ForexUtil() {
        //nop
    }

    /**
     * @param quote {@link Quote} with necessary bid and ask {@link Quote#getAskPrice()} and {@link
     *              Quote#getBidPrice()} prices to calculate mid price. It must be non-null.
     *
     * @return calculated as (bid + ask) / 2, or Double.NaN if bid or ask size is 0.
     */
    public static double getMidPrice(final Quote quote) {
        // NaN marks a quote missing one side. Callers must test with Double.isNaN, because NaN is
        // unequal to everything, itself included. Example: bid 1.1000 and ask 1.1002 give 1.1001.
        if (quote.getAskSize() == 0 || quote.getBidSize() == 0) {
            return Double.NaN;
        } else {
            return (quote.getAskPrice() + quote.getBidPrice()) / 2d;
        }
    }

    /**
     * @param forex forex {@link Instrument} from which currency should be obtained
     *
     * @return first currency of currency pair
     */
    public static Currency getFirstCurrencyInPair(Instrument forex) {
        // Takes the text before the first '/', so "EUR/USD" gives "EUR". A symbol without '/'
        // makes indexOf return -1 and substring throw StringIndexOutOfBoundsException.
        String currencySymbol = forex.getSymbol().substring(0, forex.getSymbol().indexOf('/'));
        // An unknown code yields Currency.UNKNOWN rather than null.
        return Currency.findByCurrencyCode(currencySymbol, true, Currency.UNKNOWN);
    }

    /**
     * Get Symbol for forex instrument ("AED/USD") for the given currencies.
     *
     * @param accountCurrency    First currency.
     * @param settlementCurrency Second currency.
     *
     * @return Symbol like first currency code + '/' + second currency code.
     */
    public static String getForexSymbolFromCurrencies(final Currency accountCurrency,
                                                      final Currency settlementCurrency) {
        if (!accountCurrency.isForex()) {
            throw new IllegalArgumentException("First currency should be the forex one, but is:" + accountCurrency);
        }

        if (!settlementCurrency.isForex()) {
            throw new IllegalArgumentException("Second currency should be the forex one, but is:" + settlementCurrency);
        }

        // Joins currency codes. getConversionSymbolFromCurrencies joins getSymbol() values
        // instead, and the two may differ.
        return accountCurrency.getCurrencyCode() + "/" + settlementCurrency.getCurrencyCode();
    }

    /**
     * Get Symbol for forex instrument for conversion rate for the given currencies.
     *
     * @param accountCurrency    First currency.
     * @param settlementCurrency Second currency.
     *
     * @return Symbol like first currency symbol + '/' + second currency symbol.
     */
    public static String getConversionSymbolFromCurrencies(final Currency accountCurrency,
                                                           final Currency settlementCurrency) {
        if (!accountCurrency.isForex()) {
            throw new IllegalArgumentException("First currency should be the forex one, but is:" + accountCurrency);
        }

        if (!settlementCurrency.isForex()) {
            throw new IllegalArgumentException("Second currency should be the forex one, but is:" + settlementCurrency);
        }

        return accountCurrency.getSymbol() + "/" + settlementCurrency.getSymbol();
    }

    /**
     * Milliseconds after midnight: 57,600,000 / 3,600,000 = 16, so 16:00:00.000.
     */
    public static final long FOREX_SESSION_END_TIME = 57600000L;

    @Deprecated
    public static long getFxEodForDay(final Timing.Day day) {
        final Calendar eodCalendar = Calendar.getInstance();
        eodCalendar.clear();
        // The zone is set before the time and fields, so HOUR_OF_DAY and the rest are read in
        // server time, not the JVM default zone.
        eodCalendar.setTimeZone(TimeDef.SERVER.getTimeZone());
        eodCalendar.setTimeInMillis(day.day_start);
        int hours = 16;
        eodCalendar.set(Calendar.HOUR_OF_DAY, hours);
        // With the constant at exactly 16 h: (57,600,000 - 57,600,000) / 60,000 = 0 minutes, and
        // seconds and millis also come out 0. Hours stays 16 whatever the constant, so a value
        // below 16 h gives negative minutes, which lenient Calendar rolls back into the hour
        // before.
        int minutes = (int) ((FOREX_SESSION_END_TIME - TimeUnit.HOURS.toMillis(hours)) / 60_000L);
        eodCalendar.set(Calendar.MINUTE, minutes);
        int seconds = (int) ((FOREX_SESSION_END_TIME - TimeUnit.HOURS.toMillis(hours)
                - TimeUnit.MINUTES.toMillis(minutes)) / 1000L);
        eodCalendar.set(Calendar.SECOND, seconds);
        int millis = (int) (FOREX_SESSION_END_TIME - TimeUnit.HOURS.toMillis(hours)
                - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds));
        eodCalendar.set(Calendar.MILLISECOND, millis);
        return eodCalendar.getTimeInMillis();
    }

    /**
     * Converts a map whose keys are forex symbols (currency pairs delimited by '/') to the map from pair of
     * {@link Currency} to the same values.
     *
     * @param origin is a map of symbol-like strings to values of type T
     *
     * @return is a map of pairs of {@link Currency} to values of the given type T
     *
     * @throws IllegalArgumentException if the symbol key of the map isn't forex symbol, or
     *                                  if {@link Currency} instance cant be found from the symbol.
     */
    public static <T> CompositeKeyMap<Currency, Currency, T> forexSymbolToCompositeCurrenciesKeyMap(
            final Map<String, T> origin) {
        final CompositeKeyMap<Currency, Currency, T> result = new CompositeKeyMap<>();
        for (Map.Entry<String, T> entry : origin.entrySet()) {
            if (!SymbolUtil.isForexSymbol(entry.getKey())) {
                throw new IllegalArgumentException(
                        String.format("Symbol: %s expected to be forex, all values are: %s", entry.getKey(), origin));
            }
            final String[] currencyPair = entry.getKey().split(String.valueOf('/'));
            // A null default, unlike getFirstCurrencyInPair, lets unknown codes reach the checks
            // below and fail with an exception.
            final Currency currency1 = Currency.findByCurrencyCode(currencyPair[0], true, null);
            String currency2Symbol = currencyPair[1];
            // strip the trailing '#' suffix from the second currency
            currency2Symbol =
                    currency2Symbol.endsWith(String.valueOf('#')) ? currency2Symbol.substring(0, currency2Symbol.indexOf('#')) : currency2Symbol;
            final Currency currency2 = Currency.findByCurrencyCode(currency2Symbol, true, null);

            if (currency1 == null) {
                throw new IllegalArgumentException(
                        "Cannot find first forex currency for instrument:" + entry.getKey());
            }

            if (currency2 == null) {
                throw new IllegalArgumentException(
                        "Cannot find second forex currency for instrument:" + entry.getKey());
            }
            result.put(currency1, currency2, entry.getValue());
        }
        return result;
    }

    public static <T> T[] singleElementArray(T e) {
        // The runtime array type is Object[]. Assigning the result to a concrete array type such
        // as String[] throws ClassCastException at the call site.
        T[] array = (T[]) new Object[1];
        array[0] = e;
        return array;
    }

    /**
     * Converts a list of elements to single string, where each element separated by separator string
     *
     * @param list     - list of elements to be converted to string
     * @param splitter - the string used for separation
     *
     * @return single string, where each element separated by separator string
     */
    public static <T> String listToString(final List<T> list, final String splitter) {
        return listToString(list, Object::toString, splitter);
    }

    /**
     * Converts a list of elements to single string, where each element separated by separator string.
     *
     * @param list     - list of elements to be converted to string
     * @param splitter - the string used for separation
     * @param toString - function to map objects in list to string form
     *
     * @return single string, where each element separated by separator string
     */
    public static <T> String listToString(final List<T> list, final Function<T, String> toString,
                                          final String splitter) {
        // Null or empty input gives "", never null.
        if (list == null || list.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (T elem : list) {
            // With Object::toString, a null element throws NullPointerException.
            builder.append(toString.apply(elem)).append(splitter);
        }
        // Drops the trailing separator: [a, b] with ", " builds "a, b, " and ends as "a, b".
        // String.valueOf makes a null splitter count as "null", 4 chars, the same text append
        // wrote.
        builder.setLength(builder.length() - String.valueOf(splitter).length());
        return builder.toString();
    }

    /**
     * Parses String to double value or return {@link Double#NaN}.
     *
     * @param str the string
     * @return double value parsed from the string, or
     *         Double.NaN if the string does not contain a parsable double, or
     *         if string is null.
     */
    public static double doubleOrNan(String str) {
        if (str == null)
            return Double.NaN;
        try {
            // Double.valueOf also accepts "NaN", "Infinity" and surrounding whitespace, so those
            // parse here instead of reaching the catch.
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            return Double.NaN; // not a valid double value
        }
    }

    /**
     * Returns account types that belong to the given platform.
     */
    public static Collection<AccountType> getAccountTypesForPlatform(final Platform platform) {
        // Any other platform, null included, gives an empty list. None of the returned lists can
        // grow, and the singleton and empty lists cannot be modified at all.
        if (platform == Platform.DEMO) {
            return Arrays.asList(AccountType.DEMO, AccountType.TDA_DEMO);
        } else if (platform == Platform.PROD) {
            return Collections.singletonList(AccountType.REAL);
        } else {
            return Collections.emptyList();
        }
    }
}
