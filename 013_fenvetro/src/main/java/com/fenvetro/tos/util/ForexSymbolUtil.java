package com.fenvetro.tos.util;

/**
 * Forex conversion symbol utils.
 */
public class ForexSymbolUtil {

    /**
     * Returns whether symbol format matches forex symbols pattern.
     */
    public static boolean isForexSymbol(String symbol) {
        // The namespace is dropped first, so "EUR/USD:X" is checked as "EUR/USD".
        symbol = BasicSymbolUtil.dropNamespace(symbol);
        // Accepts only "CCC/CCC" (7 characters) or the NBBO form "CCC/CCC#" (8 characters), with
        // both codes known currencies.
        if (symbol == null || (symbol.length() != 7 && symbol.length() != 8) ||
                symbol.charAt(3) != BasicSymbolUtil.NUMBER_SEPARATOR
                || symbol.length() == 8 && symbol.charAt(7) != BasicSymbolUtil.NBBO_SUFFIX) {
            return false;
        }
        return Currencies.isCurrency(symbol.charAt(0), symbol.charAt(1), symbol.charAt(2)) &&
                Currencies.isCurrency(symbol.charAt(4), symbol.charAt(5), symbol.charAt(6));
    }

    /**
     * Returns true if the first character is Thinkorswim currency rate suffix
     */
    private static boolean isTosRateSuffix(char c0) {
        // Checks only for the rate separator '$'.
        return BasicSymbolUtil.RATE_SEPARATOR == c0;
    }

    /**
     * Returns true if the rest of a passed character set is TwoTrack currency rate suffix
     */
    private static boolean isForexRateSuffix(char c0, char c1, char c2) {
        // Checks for the suffix "$FX".
        return BasicSymbolUtil.RATE_SEPARATOR == c0 && 'F' == c1 && 'X' == c2;
    }

    /**
     * Returns true if the symbol passed as parameter represent either TwoTrack ('CCC$FX/CCC$FX') or Thinkorswim
     * ('CCC$/CCC$') conversion rate symbol. Here, CCC is a currency symbol represented by 3 letters.
     */
    public static boolean isConversionRateSymbol(String symbol) {
        if (symbol == null) {
            return false;
        }
        // "CCC$/CCC$" has 9 characters, with '/' at index 4. No namespace is dropped here, so
        // "EUR$/USD$:X" is rejected.
        if (symbol.length() == 9) {
            return Currencies.isCurrency(symbol.charAt(0), symbol.charAt(1), symbol.charAt(2)) &&
                    isTosRateSuffix(symbol.charAt(3)) && BasicSymbolUtil.NUMBER_SEPARATOR == symbol.charAt(4) &&
                    Currencies.isCurrency(symbol.charAt(5), symbol.charAt(6), symbol.charAt(7)) &&
                    isTosRateSuffix(symbol.charAt(8));
        }
        // "CCC$FX/CCC$FX" has 13 characters, with '/' at index 6.
        if (symbol.length() == 13) {
            return Currencies.isCurrency(symbol.charAt(0), symbol.charAt(1), symbol.charAt(2)) &&
                    isForexRateSuffix(symbol.charAt(3), symbol.charAt(4), symbol.charAt(5)) &&
                    BasicSymbolUtil.NUMBER_SEPARATOR == symbol.charAt(6) &&
                    Currencies.isCurrency(symbol.charAt(7), symbol.charAt(8), symbol.charAt(9)) &&
                    isForexRateSuffix(symbol.charAt(10), symbol.charAt(11), symbol.charAt(12));
        }
        return false;
    }
}
