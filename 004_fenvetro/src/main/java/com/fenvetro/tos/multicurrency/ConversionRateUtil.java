/*
 * Helpers for conversion-rate symbols and currency-pair checks. getRateSymbol joins the two
 * currencies' symbols with "/", writing USD as "USD$", and isValidRate accepts a pair only when
 * both are non-null, neither is UNKNOWN, and both are forex or both are not. getAllForexRates
 * builds every valid ordered pair of distinct FX_VALUES currencies once and returns the cached
 * read-only collection afterwards.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ConversionRateUtil {

    public static final double COMMON_DOUBLE_LIMIT = 1e12;

    private static final String USD_RATE_SYMBOL = "USD$";

    /**
     * For a non-USD source the part is source.getSymbol(); a USD target in getRateSymbol therefore
     * yields source.getSymbol() + "/USD$".
     */
    private static String getRateSymbolPart(Currency source) {
        return source == Currency.USD ? USD_RATE_SYMBOL : source.getSymbol();
    }

    public static String getRateSymbol(Currency source, Currency target) {
        return getRateSymbolPart(source) + "/" + getRateSymbolPart(target);
    }

    public static boolean isRateSymbol(String symbol) {
        return SymbolUtil.isConversionRateSymbol(symbol);
    }

    public static boolean isUnknownRate(Currency source, Currency target) {
        return source == Currency.UNKNOWN || target == Currency.UNKNOWN;
    }

    /**
     * True when exactly one of the two currencies is forex; false if either is null.
     */
    public static boolean isCrossSystemRate(Currency source, Currency target) {
        return source != null && target != null && source.isForex() != target.isForex();
    }

    public static boolean isValidRate(Currency source, Currency target) {
        return source != null && target != null && !isUnknownRate(source, target) && !isCrossSystemRate(source, target);
    }

    private static Collection<ConversionRate> FOREX_CONVERSION_RATES;

    /**
     * Filled on the first call and then reused.
     */
    public static Collection<ConversionRate> getAllForexRates() {
        if (FOREX_CONVERSION_RATES != null) {
            return FOREX_CONVERSION_RATES;
        }

        Collection<ConversionRate> conversionRates = new ArrayList<>();
        for (Currency source : Currency.FX_VALUES) {
            for (Currency target : Currency.FX_VALUES) {
                if ((source != target) && isValidRate(source, target)) {
                    conversionRates.add(new ConversionRate(source, target));
                }
            }
        }

        FOREX_CONVERSION_RATES = Collections.unmodifiableCollection(conversionRates);
        return FOREX_CONVERSION_RATES;
    }

    private ConversionRateUtil() {
    }
}
