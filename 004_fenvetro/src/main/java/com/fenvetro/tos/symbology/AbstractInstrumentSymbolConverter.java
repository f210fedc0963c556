package com.fenvetro.tos.symbology;

import com.fenvetro.tos.symbology.impl.TDAOSIOptionData;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Optional;

/**
 * Subclasses supply only the futures and plain-symbol conversions. Option and futures-option
 * formats are handled here the same way for every provider.
 */
public abstract class AbstractInstrumentSymbolConverter implements InstrumentSymbolConverter {
    private static final String FUTURE_OPTIONS_PREFIX = ".";

    @Override
    public String toTosSymbol(String tdaSymbol, boolean isOption, boolean isFutureOption) {
        // The futures-option flag is checked first, so it wins when both flags are true.
        if (isFutureOption) {
            return convertFutureOptionToTos(tdaSymbol);
        } else if (isOption) {
            return convertOptionToTos(tdaSymbol);
        } else {
            return convertNonOptionToTos(tdaSymbol);
        }
    }

    @Override
    public boolean isExternalOptionSymbol(String tdaSymbol) {
        // A null symbol is reported as not being an option and is never passed to the OSI check.
        return tdaSymbol != null && isTdaOsiSymbol(tdaSymbol);
    }

    /**
     * Returns underlying symbol (the part before the first "_") from an external option symbol, or null if the
     * symbol is null.
     *
     * @param optionSymbol option symbol
     * @return underlying symbol
     * @see #isExternalOptionSymbol(String)
     */
    @Override
    public String getUnderlyingFromExternalOption(String optionSymbol) {
        // A limit of 2 splits at the first "_" only. A symbol without "_" comes back whole.
        return Optional.ofNullable(optionSymbol).map(s -> s.split("_", 2)[0]).orElse(null);
    }


    @Override
    public String fromTosSymbol(String symbol) {
        // The first matching check wins, so the order matters for a symbol that passes more than
        // one test.
        if (SymbolUtil.isFuturesOptionSymbol(symbol)) {
            return convertFutureOptionFromTos(symbol);
        } else if (SymbolUtil.isOptionSymbol(symbol)) {
            return convertOptionFromTos(symbol);
        } else if (SymbolUtil.isFuturesSymbol(symbol)) {
            return convertFuturesFromTos(symbol);
        }
        return generallyConvertFromTos(symbol);
    }

    /**
     * Converts future option symbol from TOS format to TDA
     *
     * @param tosFutureOptionSymbol TOS futures option symbol
     * @return converted TDA futures option symbol
     */
    protected static String convertFutureOptionFromTos(String tosFutureOptionSymbol) {
        // The root is taken from the symbol without its namespace, but the substring is cut from
        // the original. This assumes the symbol starts with "." followed directly by the root. For
        // ".XYZ123" with root XYZ, the result is "XYZ_123".
        final String underlying = SymbolUtil.getOptionRoot(SymbolUtil.dropNamespace(tosFutureOptionSymbol));
        final String symbolParams = tosFutureOptionSymbol.substring(FUTURE_OPTIONS_PREFIX.length() + underlying.length());
        return String.format("%s_%s", underlying, symbolParams);
    }

    /**
     * Converts option symbol from TOS format to TDA OSI
     *
     * @param tosSymbol TOS option symbol
     * @return TDA OSI option symbol
     */
    protected static String convertOptionFromTos(String tosSymbol) {
        return TDAOSIOptionData.convertTosToTda(tosSymbol);
    }

    /**
     * Converts futures symbol from TOS to TDA
     *
     * @param tosSymbol futures symbol from TOS
     * @return converted futures symbol
     */
    protected abstract String convertFuturesFromTos(String tosSymbol);

    /**
     * Converts non-Option non-Futures symbol from TOS to TDA
     *
     * @param tosSymbol regular symbol from TOS
     * @return converted symbol
     */
    protected abstract String generallyConvertFromTos(String tosSymbol);

    /**
     * Converts futures-option symbol format from TDA to TOS
     *
     * @param tdaFutureOptionSymbol TDA futures option symbol
     * @return converted TOS futures option symbol
     */
    protected static String convertFutureOptionToTos(String tdaFutureOptionSymbol) {
        // Every "_" is removed, not just the first, so "XYZ_123" becomes ".XYZ123".
        return FUTURE_OPTIONS_PREFIX + tdaFutureOptionSymbol.replace("_", "");
    }


    /**
     * Converts option symbol format either from TDA to TOS OSO format or just prepends "." if provided symbol already in
     * support TOS format
     *
     * @param tdaSymbol TDA or TOS option symbol
     * @return converted TOS symbol
     */
    protected static String convertOptionToTos(String tdaSymbol) {
        final String result;
        if (!isTdaOsiSymbol(tdaSymbol)) {
            // make sure that new format is uniform
            if (tdaSymbol.startsWith("+")) {
                tdaSymbol = tdaSymbol.substring(1);
            }
            result = FUTURE_OPTIONS_PREFIX + tdaSymbol;
        } else {
            // OSI symbols are fully parsed rather than just prefixed.
            result = TDAOSIOptionData.parseOptionSymbol(tdaSymbol).getTOSSymbol();
        }
        return result;
    }

    /**
     * Checks if the passed string is TDA OSI
     *
     * @param tdaSymbol TDA or TOS symbol
     * @return true if TDA OSI
     */
    private static boolean isTdaOsiSymbol(String tdaSymbol) {
        return TDAOSIOptionData.isOSISymbol(tdaSymbol);
    }

    /**
     * Converts symbol from non-Option non-Futures symbol in TDA to TOS
     *
     * @param symbolFromTda non-Option symbol from TDA
     * @return converted symbol
     */
    protected abstract String convertNonOptionToTos(String symbolFromTda);
}
