package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.InstrumentNamespace;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for processing tos symbols
 */
public final class SymbolUtil {

    public static final char EXCHANGE_SEPARATOR = '&';
    public static final char NUMBER_SEPARATOR = '/';
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final char RATE_SEPARATOR = '$';
    public static final char NBBO_SUFFIX = '#';
    public static final char SPREAD_SYMBOL_PREFIX = '=';
    public static final char OPTION_SYMBOL_PREFIX = '.';
    public static final char SPREAD_SYMBOL_DELIMITER = '-';
    public static final char PUT_OPTION_SUFFIX = 'P';
    public static final char CALL_OPTION_SUFFIX = 'C';

    private static final Pattern OSI_OPTION = Pattern.compile("^\\.(\\w*)\\d{6}[CP][0-9.]*$");
    private static final Pattern FUTURES_OPTION = Pattern.compile("^\\.(.+)[CP]\\d+.?\\d*$");
    private static final char INDICATOR_SYMBOL_PREFIX = '$';

    private static final String EMPTY_NAMESPACE = "";

    private static final Set<String> CRYPTO_SYMBOLS = new HashSet<>(Arrays.asList(
        "BTC/USD:CXERX", "BCH/USD:CXERX", "ETH/USD:CXERX", "LTC/USD:CXERX"));

    /**
     * Maximum length of underlying symbol
     */
    public static final int MAX_UNDERLYING_SYMBOL_LENGTH = 40;
    public static final int MAX_OPTION_SYMBOL_LENGTH = 60;
    public static final int MAX_SYMBOL_LENGTH = 60;

    private SymbolUtil() {
        // prevents instantiation
    }

    public static char getExchange(String symbol) {
        return BasicSymbolUtil.getExchange(symbol);
    }

    /**
     * @deprecated Do not use: in a case of regular composite symbol returns not the last namespace {@link #getNamespace(String)}
     * Use {@link BasicSymbolUtil#dropNamespace} for simple symbols.
     */
    @Deprecated
    public static String dropNamespace(String symbol) {
        return BasicSymbolUtil.dropNamespace(symbol);
    }

    public static boolean isFutureSpreadSymbol(String spread) {
        return FutureSymbolUtil.isFutureSpreadSymbol(spread);
    }

    public static boolean isConversionRateSymbol(String symbol) {
        return ForexSymbolUtil.isConversionRateSymbol(symbol);
    }

    /**
     * @deprecated Use ForexSymbolUtil directly.
     */
    @Deprecated
    public static boolean isForexSymbol(String symbol) {
        return ForexSymbolUtil.isForexSymbol(symbol);
    }

    /**
     * Returns null for null. Exchange 0 means no exchange. Only 'A' to 'Z' is accepted, so "IBM&Q"
     * with 'N' gives "IBM&N".
     */
    public static String setExchange(String symbol, char exchange) {
        if (symbol == null)
            return null;
        char old_exchange = getExchange(symbol);
        if (old_exchange == exchange)
            return symbol;
        // An existing exchange is taken to occupy the last two characters, the separator and one
        // letter, as appended below.
        if (old_exchange != 0)
            symbol = symbol.substring(0, symbol.length() - 2);
        if (exchange == 0)
            return symbol;
        if (exchange >= 'A' && exchange <= 'Z')
            return symbol + EXCHANGE_SEPARATOR + exchange;
        throw new IllegalArgumentException("Illegal exchange: " + exchange);
    }

    public static String dropExchange(String symbol) {
        return setExchange(symbol, (char) 0);
    }

    public static boolean isValidExchange(char exchange) {
        // Zero means no exchange.
        return exchange == 0 || exchange >= 'A' && exchange <= 'Z';
    }


    /**
     * Returns null if symbol is valid underlying symbol of an instrument, return error message otherwise.
     */
    public static String isValidUnderlyingSymbol(String symbol) {
        return BasicSymbolUtil.isValidUnderlyingSymbol(symbol);
    }

    /**
     * Returns null if symbol is valid ticker symbol of an instrument, return error message otherwise.
     * Does not check for namespaces for equities and options.
     */
    public static String isValidTickerSymbol(String symbol) {
        return BasicSymbolUtil.isValidTickerSymbol(symbol);
    }

    /**
     * Returns null if symbol is valid underlying symbol of an instrument, return error message otherwise.
     * Also check if a symbol is a future spread symbol and underlines that it is a calendar spread.
     */
    public static String isValidUnderlyingSpreadableSymbol(String symbol) {
        if (symbol == null) {
            return "symbol is null";
        }

        // Only a two-leg calendar spread passes. The first leg's error wins, and the second leg is
        // checked only when the first is valid.
        if (symbol.startsWith("=")) {
            final String[] symbols = symbol.split("-");
            if (symbols.length == 2) {
                String result = isValidUnderlyingSymbol(symbols[0]);

                if (result == null) {
                    result = isValidUnderlyingSymbol(symbols[1]);
                }

                return result;
            } else {
                return "only calendar futures spread is allowed";
            }
        }

        return isValidUnderlyingSymbol(symbol);
    }

    public static String isValidSymbol(String symbol) {
        return BasicSymbolUtil.isValidSymbol(symbol);
    }

    public static boolean isValidSymbolChar(char c) {
        return isValidTickerSymbolChar(c);
    }

    /**
     * Check if symbol char is valid.
     * Does not check for namespaces for equities and options.
     */
    public static boolean isValidTickerSymbolChar(char c) {
        return BasicSymbolUtil.isValidTickerSymbolChar(c);
    }

    public static boolean isFuturesSymbol(String symbol) {
        // Null is not a futures symbol.
        return symbol != null && FutureSymbolUtil.isFuturesSymbol(symbol, 0, symbol.length());
    }

    public static boolean isSpreadSymbol(String symbol) {
        return FutureSymbolUtil.isSpreadSymbol(symbol);
    }

    public static String getFuturesRootSymbol(String symbol) {
        // A known root is returned as is. Otherwise the expiration is dropped and the result is
        // used only if it is a known root. Any other symbol comes back unchanged.
        if (Futures.FUTURES.containsKey(symbol)) {
            return symbol;
        }
        if (isFuturesSymbol(symbol)) {
            String root = FuturesExpiration.dropExpiration(symbol);
            Futures.Entry entry = Futures.FUTURES.getByKey(root);
            if (entry != null) {
                return root;
            }
        }
        return symbol;
    }

    public static String restoreNamespace(String compositeSymbol) {
        if (compositeSymbol == null)
            return null;
        return convertCompositeSymbol(compositeSymbol, SymbolUtil::restoreNamespaceInternal);
    }

    private static String restoreNamespaceInternal(String futureSymbol) {
        // For an option, the futures check runs on its root, but the namespace is still read from
        // the full symbol.
        String symbol = isOptionSymbol(futureSymbol) ? getOptionRoot(futureSymbol) : futureSymbol;
        // getNamespace keeps the leading ':', so a length of 1 or less means no real namespace.
        // Only then is the default namespace for the futures root appended.
        if (isFuturesSymbol(symbol) && !isLikeNamespace(getNamespace(futureSymbol))) {
            final String root = FuturesExpiration.dropExpiration(symbol);
            final String ns = Futures.getValidNamespaceOrDefault(root);
            return appendNamespace(BasicSymbolUtil.dropNamespace(futureSymbol), ns);
        }
        return futureSymbol;
    }

    private static boolean isLikeNamespace(String namespace) {
        return namespace != null && namespace.length() > 1;
    }

    public static boolean isOptionSymbol(String symbol) {
        // A leading ".." is not an option symbol.
        return symbol != null && symbol.length() > 1 && symbol.charAt(0) == OPTION_SYMBOL_PREFIX && symbol.charAt(1) != OPTION_SYMBOL_PREFIX;
    }

    public static char getOptionCode(String symbol) {
        if (!isOptionSymbol(symbol))
            return 0;
        // The later of the last 'C' and the last 'P' wins. Index 0 is the '.' prefix, so only a
        // code after it counts.
        int i = Math.max(symbol.lastIndexOf(CALL_OPTION_SUFFIX), symbol.lastIndexOf(PUT_OPTION_SUFFIX));
        return i > 0 ? symbol.toCharArray()[i] : 0;
    }

    public static boolean isEquityOptionSymbol(String symbol) {
        // "./" marks a futures option, which is excluded here.
        return symbol != null && symbol.length() > 1
            && symbol.charAt(0) == OPTION_SYMBOL_PREFIX
            && symbol.charAt(1) != OPTION_SYMBOL_PREFIX
            && symbol.charAt(1) != NUMBER_SEPARATOR; // ignore futures option symbols
    }

    /**
     * Returns true if the symbol looks like an OSI option symbol: a root, six digits, an option code and a strike.
     */
    public static boolean isOSIOptionSymbol(String symbol) {
        // The length check requires at least one character beyond the minimal '.', six digits and
        // option code.
        return isEquityOptionSymbol(symbol) && symbol.length() > 8 && OSI_OPTION.matcher(symbol).matches();
    }

    public static boolean isFuturesOptionSymbol(String symbol) {
        return symbol != null && symbol.length() > 1
            && symbol.charAt(0) == OPTION_SYMBOL_PREFIX
            && symbol.charAt(1) == NUMBER_SEPARATOR;
    }

    public static String getOptionSymbol(String symbol) {
        if (symbol == null)
            return null;
        // An option symbol that already validates is returned as is. Otherwise spaces are removed
        // and a '.' is put in front.
        if (isValidSymbol(symbol) == null && isOptionSymbol(symbol))
            return symbol;
        // One extra slot is enough, because at most the prefix is added.
        char[] c = new char[symbol.length() + 1];
        int n = 0;

        // symbol is started with '.'
        c[n++] = OPTION_SYMBOL_PREFIX;
        for (int i = 0; i < symbol.length(); i++)
            if (symbol.charAt(i) != ' ')
                c[n++] = symbol.charAt(i);
        // cut the extra '.' characters
        int start;
        // Extra leading dots collapse to one: " .AAPL" becomes "..AAPL", which becomes ".AAPL". At
        // least one character always remains.
        for (start = 0; start + 1 < n && c[start + 1] == OPTION_SYMBOL_PREFIX; start++);
        return new String(c, start, n - start);
    }

    public static String getOptionRoot(String symbol) {
        if (!isOptionSymbol(symbol))
            return null;

        String namespace = getNamespace(symbol);
        // Removal goes by length only, so the namespace must be the exact suffix found by
        // getNamespace.
        symbol = dropNamespace(symbol, namespace);
        if (isOSIOptionSymbol(symbol)) {
            Matcher matcher = OSI_OPTION.matcher(symbol);
            if (matcher.find())
                return matcher.group(1) + namespace;
        }
        if (isFuturesOptionSymbol(symbol)) {
            Matcher matcher = FUTURES_OPTION.matcher(symbol);
            if (matcher.find())
                return matcher.group(1) + namespace;
        }
        // Short symbols are taken as having no trailing code. Longer ones lose the prefix and the
        // last two characters, so ".ABCXY" gives "ABC".
        if (symbol.length() < 5) {
            return symbol.substring(1, symbol.length()) + namespace;
        }
        return symbol.substring(1, symbol.length() - 2) + namespace;
    }

    public static String getOptionSeriesUuid(String symbol) {
        if (!isOptionSymbol(symbol)) return null;
        String namespace = getNamespace(symbol);
        symbol = dropNamespace(symbol, namespace);
        // For ".AAPL240119C150" the last 'C' is at index 11, so the series is "AAPL240119". The
        // namespace is then put back.
        int i = Math.max(symbol.lastIndexOf(CALL_OPTION_SUFFIX), symbol.lastIndexOf(PUT_OPTION_SUFFIX));
        if (i == -1)
            return null;
        // Futures options start with "./", so two prefix characters are skipped instead of one.
        return (isFuturesOptionSymbol(symbol)
            ? symbol.substring(2, i)
            : symbol.substring(1, i)) + namespace;
    }

    public static boolean isForexNbboSymbol(String symbol) {
        // A forex NBBO symbol is eight characters long once its namespace is dropped.
        return ForexSymbolUtil.isForexSymbol(symbol) &&
            BasicSymbolUtil.dropNamespace(symbol).length() == 8;
    }

    public static double getTickSize(String symbol) {
        // trying to find tick size by exact symbol
        Double explicit = TickSizes.TICK_SIZES.get(symbol);
        if (explicit != null) {
            return explicit;
        }
        // check if it is a future
        if (isFuturesSymbol(symbol)) {
            // get to root symbol
            Futures.Entry entry = Futures.FUTURES.getByKey(getFuturesRootSymbol(symbol));
            if (entry != null) {
                return entry.ticksize;
            }
        } else if (ForexSymbolUtil.isForexSymbol(symbol)) { // check if it is forex
            // it can be nbbo
            if (symbol.length() == 8) {
                String standardSymbol = symbol.substring(0, 7);
                explicit = TickSizes.TICK_SIZES.get(standardSymbol);
                if (explicit != null) {
                    return explicit;
                }
            }
            return 0.00001;
        }
        // default tick size for equities
        return 0.01;
    }

    public static boolean isRegularSymbol(String symbol) {
        return !ForexSymbolUtil.isForexSymbol(symbol) && !isFuturesSymbol(symbol);
    }

    public static boolean isIndicatorSymbol(String symbol) {
        // Requires a non-null symbol.
        return !symbol.isEmpty() && symbol.charAt(0) == INDICATOR_SYMBOL_PREFIX;
    }

    public static boolean isCurrencySymbol(String symbol) {
        // "US$" is a special case. Otherwise the symbol must be three currency letters followed by
        // '$'.
        if ("US$".equals(symbol))
            return true;
        if (symbol != null && symbol.length() == 4 && symbol.charAt(3) == RATE_SEPARATOR)
            return Currencies.isCurrency(symbol.charAt(0), symbol.charAt(1), symbol.charAt(2));
        return false;
    }

    /**
     * Returns whether fundamental data is available for a given symbol.
     */
    public static boolean isFundamentalDataSymbol(String symbol) {
        // Any symbol matching one of these categories has no fundamental data. Null or empty also
        // returns false.
        if (symbol == null || symbol.length() < 1)
            return false;
        if (isOptionSymbol(symbol) || isFuturesOptionSymbol(symbol))
            return false;
        if (isSpreadSymbol(symbol))
            return false;
        if (isFuturesSymbol(symbol))
            return false;
        if (ForexSymbolUtil.isConversionRateSymbol(symbol))
            return false;
        if (isCurrencySymbol(symbol))
            return false;
        if (ForexSymbolUtil.isForexSymbol(symbol))
            return false;
        if (isFredSymbol(symbol))
            return false;
        return true;
    }

    /**
     * Returns either {@code null} if symbol is null,
     * {@link SymbolUtil#EMPTY_NAMESPACE} if no namespace is present or namespace if it is present.
     */
    public static String getNamespace(String symbol) {
        if (symbol == null)
            return null;
        // The namespace runs from the first ':' and includes it, so "X:A:B" gives ":A:B".
        int colonIndex = symbol.indexOf(NAMESPACE_SEPARATOR);
        if (colonIndex != -1)
            return symbol.substring(colonIndex);
        return EMPTY_NAMESPACE;
    }

    public static String dropNamespace(String symbol, String namespace) {
        if (symbol == null)
            return null;
        // Nothing is removed when the namespace is empty or at least as long as the symbol. The
        // suffix itself is not compared.
        if (namespace != null && !namespace.isEmpty() && symbol.length() > namespace.length())
            return symbol.substring(0, symbol.length() - namespace.length());
        return symbol;
    }

    /**
     * Drops a default namespace from composite symbol if it is the default namespace,
     * keeps it in other case.
     */
    public static String dropDefaultNamespace(String symbol) {
        if (symbol == null)
            return null;
        return convertCompositeSymbol(symbol, s -> {
            if (isDefaultNamespace(s)) {
                return BasicSymbolUtil.dropNamespace(s);
            } else {
                return s;
            }
        });
    }

    /**
     * Returns true if a non-composite {@code symbol} has a default namespace for the particular symbol.
     */
    public static boolean isDefaultNamespace(String symbol) {
        String withoutNamespace = BasicSymbolUtil.dropNamespace(symbol);
        // For symbols restoreNamespaceInternal leaves untouched, this holds only when dropping the
        // namespace changes nothing.
        return restoreNamespaceInternal(withoutNamespace).equals(symbol);
    }


    // Appends namespace to a non-composite symbol
    public static String appendNamespace(String symbol, String namespace) {
        if (symbol == null) return null;
        if (namespace == null || namespace.isEmpty()) return symbol;
        // A namespace is accepted with or without the leading ':', so "NS" and ":NS" both give
        // "X:NS".
        if (namespace.charAt(0) == NAMESPACE_SEPARATOR) {
            return symbol + namespace;
        }
        return symbol + NAMESPACE_SEPARATOR + namespace;
    }

    private static boolean isLetterOrDigit(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || isDigit(c);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Check if instrument belongs to FRED namespace
     * @param symbol symbol value
     * @return true if symbol belongs to FRED namespace
     */
    public static boolean isFredSymbol(String symbol) {
        return symbol != null && ((getSymbolNamespace(symbol) == InstrumentNamespace.FRED));
    }

    private static InstrumentNamespace getSymbolNamespace(String symbol) {
        if (!symbol.contains(":")) {
            return InstrumentNamespace.ANY;
        }
        // Everything after the first ':' is resolved. A symbol without ':' belongs to ANY.
        return InstrumentNamespace.resolveByName(symbol.substring(symbol.indexOf(NAMESPACE_SEPARATOR) + 1));
    }

    /**
     * Method converts s given composite symbol with one-digit expirations to two-digit notation.
     * Method also converts non-composite futures symbol with one-digit notation to two-digit notation.
     * If relating symbol is not a futures, then method returns given symbol without any changes.
     * Method does not change already converted to two-digit notation symbols.
     *
     * @param symbol given symbol for converting
     * @return converted symbol
     */
    public static String toTwoDigitNotation(String symbol) {
        return toTwoDigitNotation(symbol, null);
    }

    public static String toTwoDigitNotation(String symbol, @Nullable LocalDate localDate) {
        return convertCompositeSymbol(symbol, oldSymbol ->
            convertToTwoDigit(oldSymbol,
                symbolForExpiration -> FuturesExpiration.fromFutures(toRootSymbol(symbolForExpiration), localDate)));
    }


    /**
     * Converts non-composite futures symbol to two-digit notation, where the specified year is used to determine the decade.
     * If relating symbol is not a futures, then method returns given symbol without any changes.
     * Method does not change already converted to two-digit notation symbols.
     *
     * @param nonCompositeSymbol given not composite symbol for converting
     * @param expirationYear     year which decade will be used for conversion
     * @return converted symbol
     * @see #toTwoDigitNotationWithExpiration(String, ExpirationSource, NonDefaultNamespaceSource)
     */
    public static String toTwoDigitNotationWithExpiration(String nonCompositeSymbol, int expirationYear) {
        return toTwoDigitNotationWithExpiration(nonCompositeSymbol, ExpirationSource.constant(expirationYear));
    }

    /**
     * Converts symbol to two-digit notation, where expirationYear is used to determine the decade for conversion.
     * If relating symbol is not a futures, then method returns given symbol without any changes.
     *
     * @param symbol             symbol for converting
     * @param expirationYear     place where expiration year can be extracted
     * @return converted symbol
     * @see #toTwoDigitNotationWithExpiration(String, ExpirationSource, NonDefaultNamespaceSource)
     */
    public static String toTwoDigitNotationWithExpiration(String symbol, ExpirationSource expirationYear) {
        return toTwoDigitNotationWithExpiration(symbol, expirationYear, NonDefaultNamespaceSource.empty());
    }

    /**
     * Converts a symbol to two-digit notation, where expirationYear is used to determine the decade for conversion.
     * If relating symbol is not a futures, then method returns the given symbol without any changes.
     * If expirationYearSource does not return any expiration year, then year is determined by the current date
     * <p>
     * If the converted symbol has no namespace, a non-default namespace from namespaceSource is appended, if any.
     * </p>
     *
     * @param symbol                symbol for converting
     * @param expirationYearSource  place where expiration year can be extracted
     * @param namespaceSource       a source of a non-default namespace
     * @return converted symbol
     */
    public static String toTwoDigitNotationWithExpiration(String symbol, ExpirationSource expirationYearSource, NonDefaultNamespaceSource namespaceSource) {
        return convertCompositeSymbol(symbol, oldSymbol -> {
            String newSymbol = convertToTwoDigit(oldSymbol, symbolForExpiration ->
                createYearBasedExpiration(symbolForExpiration, expirationYearSource));
            // A real namespace produced by the conversion is kept. Otherwise a non-default
            // namespace is looked up for the original symbol.
            if (isLikeNamespace(getNamespace(newSymbol))) return newSymbol;
            String nonDefaultNamespace = findNonDefaultNamespace(oldSymbol, namespaceSource);
            return appendNamespace(newSymbol, nonDefaultNamespace);
        });
    }

    private static FuturesExpiration createYearBasedExpiration(String symbol, ExpirationSource expirationYearSource) {
        String rootSymbol = toRootSymbol(symbol);
        // The year comes from the source when it has one. Otherwise the expiration is derived from
        // the root alone.
        return expirationYearSource.retrieveExpirationYear(symbol)
            .map(year -> FuturesExpiration.fromFuturesAndExpiration(rootSymbol, year))
            .orElse(FuturesExpiration.fromFutures(rootSymbol));
    }

    private static String findNonDefaultNamespace(String symbol, NonDefaultNamespaceSource namespaceSource) {
        // Only futures and futures options consult the source. A result shorter than two
        // characters counts as no namespace.
        if (!isFuturesSymbol(symbol) && !isFuturesOptionSymbol(symbol)) return "";
        String namespace = namespaceSource.retrieveNamespace(BasicSymbolUtil.dropNamespace(symbol));
        return isLikeNamespace(namespace) ? namespace : "";
    }

    /**
     * Converts a symbol to one-digit notation: if the symbol is a futures with two digits expiration,
     * the symbol is converted to one-digit notation.
     * Already converted one-digit symbol is kept as it is.
     * If relating symbol is not a futures, then method returns given symbol without any changes.
     *
     * @param symbol given symbol for converting
     * @return converted symbol
     */
    public static String toOneDigitNotation(String symbol) {
        return convertCompositeSymbol(symbol, SymbolUtil::convertToOneDigit);
    }

    /**
     * Converts a symbols of components in given {@code sourceSymbol} using provided {@code symbolConverter};
     * if the converter returns {@code null} for a component, the original component symbol is kept as it is.
     *
     * @param sourceSymbol    given composite symbol
     * @param symbolConverter function to convert symbols
     * @return converted composite symbol
     */
    public static String convertCompositeSymbol(String sourceSymbol, Function<String, String> symbolConverter) {
        CompositeSymbol compositeSymbol;
        try {
            // A symbol that cannot be parsed is returned unchanged rather than failing the
            // conversion.
            compositeSymbol = CompositeSymbol.parseSymbol(sourceSymbol);
        } catch (IllegalArgumentException e) {
            // can not parse due to invalid symbol
            return sourceSymbol;
        }

        // including simple symbols
        String convertedSymbol = sourceSymbol;

        for (CompositeSymbol.Component leg : compositeSymbol) {
            String oldLegSymbol = leg.getSymbol();

            String newLegSymbol = symbolConverter.apply(oldLegSymbol);

            // A converter result of null, or an unchanged leg, leaves the composite text as it is.
            if (newLegSymbol == null || newLegSymbol.equals(oldLegSymbol)) {
                continue;
            }

            // Each changed leg is replaced everywhere it appears and is followed by an operator, a
            // closing parenthesis or the end of the text. The old leg text is used as a regular
            // expression and the new one as a replacement string.
            convertedSymbol = convertedSymbol.replaceAll(oldLegSymbol + "(?=[-+*/)]|$)", newLegSymbol);
        }
        return convertedSymbol;
    }


    private static String convertToTwoDigit(String symbol, Function<String, FuturesExpiration> newExpiration) {
        if (!isFuturesSymbol(symbol) && !isFuturesOptionSymbol(symbol)) {
            return symbol;
        }
        String rootSymbol = symbol;
        String strike = "";
        boolean optionSymbol = isOptionSymbol(symbol);
        if (optionSymbol) {
            rootSymbol = getOptionRoot(symbol);
            strike = getOptionStrike(BasicSymbolUtil.dropNamespace(symbol));
        }

        String strippedSymbol = FuturesExpiration.dropExpiration(BasicSymbolUtil.dropNamespace(rootSymbol));
        // Returning null makes convertCompositeSymbol keep the original leg.
        if (strippedSymbol == null || strippedSymbol.isEmpty()) {
            return null;
        }

        // The expiration is computed from the full symbol, option part included.
        String expirationString = newExpiration.apply(symbol).toExpirationString();
        String namespace = getNamespace(rootSymbol);
        // Without a real namespace, the default for the stripped root is used.
        if (!isLikeNamespace(namespace)) {
            namespace = Futures.getValidNamespaceOrDefault(strippedSymbol + namespace);
        }
        // Rebuilds as an optional '.', the root, the new expiration, the option code with strike,
        // and the namespace.
        return (optionSymbol ? '.' : "") + strippedSymbol + expirationString + strike + namespace;
    }

    private static String toRootSymbol(String symbol) {
        return isOptionSymbol(symbol) ? getOptionRoot(symbol) : symbol;
    }

    private static String getOptionStrike(String symbol) {
        String strippedSymbol = BasicSymbolUtil.dropNamespace(symbol);
        int optionCodeIndex = Math.max(strippedSymbol.lastIndexOf(CALL_OPTION_SUFFIX), strippedSymbol.lastIndexOf(PUT_OPTION_SUFFIX));
        // Callers pass symbols with the namespace already dropped, so the index found in the
        // stripped text also fits symbol. The result starts at the option code, as in "C150".
        return optionCodeIndex != -1 ? symbol.substring(optionCodeIndex) : "";
    }

    private static String convertToOneDigit(String symbol) {
        if (isFuturesSymbol(symbol)) {
            return convertFutureToOneDigit(symbol);
        }
        // futures option
        if (isFuturesOptionSymbol(symbol)) {
            symbol = BasicSymbolUtil.dropNamespace(symbol);
            String strike = getOptionStrike(symbol);
            // The result carries no namespace, because it is dropped before conversion.
            return '.' + convertFutureToOneDigit(getOptionRoot(symbol)) + strike;
        }
        return symbol;
    }

    private static String convertFutureToOneDigit(String futureSymbol) {
        // The namespace is dropped from the result whether or not a conversion happens.
        String symbol = BasicSymbolUtil.dropNamespace(futureSymbol);
        if (isFuturesSymbol(futureSymbol)) {
            int n = symbol.length();
            // Only two trailing digits are shortened, so "ABZ24" becomes "ABZ4" and "ABZ4" stays
            // as is.
            if (n > 2 && isDigit(symbol.charAt(n - 1)) && isDigit(symbol.charAt(n - 2))) {
                return symbol.substring(0, n - 2) + symbol.charAt(n - 1);
            }
        }
        return symbol;
    }

    /**
     * Used to define expiration year for a symbol.
     */
    public interface ExpirationSource {

        /**
         * Retrieves an expiration year related to a symbol.
         *
         * @param symbol a given symbol
         * @return an optional expiration year
         */
        Optional<Integer> retrieveExpirationYear(String symbol);

        static ExpirationSource constant(int year) {
            // The same year is returned for every symbol.
            return symbol -> Optional.of(year);
        }
    }

    /**
     * Used to retrieve a non-default namespace for a current symbol.
     */
    public interface NonDefaultNamespaceSource {

        /**
         * Retrieves a non-default namespace for a symbol.
         *
         * @param symbol a given symbol
         * @return a namespace
         */
        String retrieveNamespace(String symbol);

        static NonDefaultNamespaceSource empty() {
            // An empty namespace makes findNonDefaultNamespace append nothing.
            return symbol -> EMPTY_NAMESPACE;
        }
    }

    public static boolean isCryptoSymbol(String symbol) {
        // Matches only these exact symbols, namespace included.
        return CRYPTO_SYMBOLS.contains(symbol);
    }
}
