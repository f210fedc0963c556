package com.fenvetro.tos.util;

/**
 * Basic symbols utilities.
 */
public class BasicSymbolUtil {
    /**
     * Maximum length of underlying symbol names.
     */
    public static final int MAX_UNDERLYING_SYMBOL_LENGTH = 40;

    /**
     * Maximum length of option symbol names.
     */
    public static final int MAX_OPTION_SYMBOL_LENGTH = 60;

    /**
     * Special symbol suffix for National Best Bid/Offer.
     */
    public static final char NBBO_SUFFIX = '#';

    public static final char RATE_SEPARATOR = '$';
    public static final char EXCHANGE_SEPARATOR = '&';
    public static final char NUMBER_SEPARATOR = '/';

    /**
     * Separator between symbol body and namespace suffix.
     */
    public static final char NAMESPACE_SEPARATOR = ':';

    private BasicSymbolUtil() {
    }

    static boolean isValidNumberChar(char c) {
        return c == '.' || c >= '0' && c <= '9';
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isLetterOrDigit(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || isDigit(c);
    }

    /**
     * Returns the exchange letter only when the symbol ends with '&' plus an uppercase letter,
     * e.g. "IBM&N" gives 'N'. Otherwise, including for null, it returns 0.
     */
    public static char getExchange(String symbol) {
        if (symbol == null)
            return 0;
        int len = symbol.length();
        if (len < 2 || symbol.charAt(len - 2) != EXCHANGE_SEPARATOR)
            return 0;
        char exchange = symbol.charAt(len - 1);
        return exchange >= 'A' && exchange <= 'Z' ? exchange : 0;
    }

    static boolean isValidRegionalSymbolChar(char c) {
        return isValidTickerSymbolChar(c) || c == EXCHANGE_SEPARATOR;
    }

    /**
     * The exchange separator '&' is deliberately absent here, so "IBM&N" only passes through
     * isValidSymbol(String), which strips that suffix first.
     */
    public static boolean isValidTickerSymbolChar(char c) {
        return c == '.' || c == '=' || c == NUMBER_SEPARATOR || c == RATE_SEPARATOR || c == '#' || c == NAMESPACE_SEPARATOR || isLetterOrDigit(c);
    }

    /**
     * Returns diagnostic message for a syntactically invalid underlying symbol names or
     * {@code null} if symbol is valid and good to go.
     */
    public static String isValidUnderlyingSymbol(String symbol) {
        if (symbol == null)
            return "symbol is null";
        // tos does not allow underlying to start with '.'
        if (symbol.startsWith("."))
            return "underlying symbol cannot start with '.'";
        return isValidSymbol(symbol, symbol.length());
    }

    /**
     * Returns diagnostic message for a syntactically invalid ticker symbol names or
     * {@code null} if symbol is valid and good to go.
     */
    public static String isValidTickerSymbol(String symbol) {
        // Unlike underlying symbols, a ticker may start with '.', and then the longer option limit
        // applies.
        if (symbol == null)
            return "symbol is null";
        return isValidSymbol(symbol, symbol.length());
    }

    /**
     * Returns diagnostic message for a syntactically invalid symbol names or
     * {@code null} if symbol is valid and good to go.
     */
    private static String isValidSymbol(String symbol, int symbol_length) {
        // The length given may be shorter than the string; only the first symbol_length characters
        // are checked, which keeps an exchange suffix out.
        if (symbol_length <= 0)
            return "symbol is empty";
        boolean dot_start = symbol.charAt(0) == '.';
        boolean eq_start = symbol.charAt(0) == '=';
        // Symbols starting with '.' may be up to 60 characters long; all others may be up to 40.
        if (symbol_length > (dot_start ? MAX_OPTION_SYMBOL_LENGTH : MAX_UNDERLYING_SYMBOL_LENGTH))
            return "symbol is too long";
        if (dot_start && symbol_length > 1) {
            if (symbol.charAt(1) == '.')
                return "symbol cannot start with '..'";
            if (symbol.charAt(1) == '=')
                return "symbol cannot start with '.='";
        }
        if (eq_start && symbol_length > 1) {
            if (symbol.charAt(1) == '.')
                return "symbol cannot start with '=.'";
            if (symbol.charAt(1) == '=')
                return "symbol cannot start with '=='";
        }
        if (dot_start && symbol_length == 1)
            return "symbol '.' is invalid";
        if (eq_start && symbol_length == 1)
            return "symbol '=' is invalid";
        boolean after_slash = false;
        boolean after_letter_or_digit = false;
        boolean after_nbbo = false;
        boolean number = false;
        for (int i = 0; i < symbol_length; i++) {
            char c = symbol.charAt(i);
            if (!isValidTickerSymbolChar(c))
                return "symbol contains invalid character '" + c + "'";
            // ':' is allowed only inside names with namespace suffix
            if (c == NAMESPACE_SEPARATOR && (
                    !after_nbbo && !after_letter_or_digit ||
                            i == symbol_length - 1 ||
                            !isLetterOrDigit(symbol.charAt(i + 1))))
                return "symbol has illegal usage of '" + NAMESPACE_SEPARATOR + "'";
            after_letter_or_digit = isLetterOrDigit(c);
            after_nbbo = c == NBBO_SUFFIX;
            // A '/' whose run up to the next '/' or the end holds only digits and '.' is rejected.
            // For example "A/2", "A/" and "A//B" fail, while "/CLZ5" and "A/B" pass.
            if (c == NUMBER_SEPARATOR) {
                if (after_slash && number) {
                    return "symbol has illegal usage of '" + NUMBER_SEPARATOR + "'";
                }
                after_slash = true;
                number = true;
            } else {
                // separator symbol char supports numbers
                if (!isValidNumberChar(c))
                    number = false;
            }
        }
        if (after_slash && number) {
            return "symbol has illegal usage of '" + NUMBER_SEPARATOR + "'";
        }
        return null;
    }

    /**
     * Returns diagnostic message for a syntactically invalid symbol names or
     * {@code null} if symbol is valid and good to go.
     */
    public static String isValidSymbol(String symbol) {
        if (symbol == null)
            return "symbol is null";
        // Check for & in the last two symbol characters
        return isValidSymbol(symbol, symbol.length() - (getExchange(symbol) == 0 ? 0 : 2));
    }

    /**
     * Drops namespace suffix (starting from characters : ) from specified name.
     *
     * @param symbol input name
     * @return name without namespace suffix or null if input was null.
     */
    public static String dropNamespace(String symbol) {
        if (symbol == null) {
            return null;
        }
        // Cuts at the first ':', so "IBM:X:Y" gives "IBM".
        int colonIndex = symbol.indexOf(':');
        if (colonIndex != -1) {
            return symbol.substring(0, colonIndex);
        }
        return symbol;
    }
}
