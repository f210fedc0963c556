/*
 * Converts Edge API TDA symbols to TOS form and back for the AbstractInstrumentSymbolConverter
 * flow. Non-option symbols have their marker characters rewritten, and index symbols beginning
 * with "$" reduce to their letters. Futures pass back unchanged, and "p" maps back to "-".
 */
package com.fenvetro.tos.symbology.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.symbology.AbstractInstrumentSymbolConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class TDAEdgeAPISymbolConverter extends AbstractInstrumentSymbolConverter {
    private static final Logging log = Logging.getLogging(TDAEdgeAPISymbolConverter.class);

    static {
        // The static block runs after log is assigned, because the field is declared above it.
        log.configureDebugEnabled(false);
    }

    /**
     * Captures the capital letters after "$" and ignores anything after an optional dot, so
     * "$ABC.X" gives "ABC".
     */
    private static final Pattern NGOMS_INDEX_SYMBOL_PATTERN = Pattern.compile("\\$([A-Z]+)\\.?.*");

    @Override
    public String convertNonOptionToTos(String tdaSymbol) {
        // a leading "+" becomes "."
        String result = tdaSymbol.startsWith("+") ? "." + tdaSymbol.substring(1) : tdaSymbol;

        // non-regular symbols: "-" becomes "p", "+" and "." are dropped
        if (result.contains("+") || result.contains("-")) {
            if (log.debugEnabled())
                log.debug("[TDA] Found non-regular tda instrument symbol = " + tdaSymbol);
            // For example, "+ABC-A" first becomes ".ABC-A" and then "ABCpA", since the dot from
            // the leading plus is removed too.
            result = result.replace("-", "p")
                    .replace("+", "")
                    .replace(".", "");
        }

        // index symbols start with "$"
        Matcher indexMatcher = NGOMS_INDEX_SYMBOL_PATTERN.matcher(tdaSymbol);
        // The index check uses the original symbol and find(), so a "$" followed by capitals
        // anywhere overrides the result built above.
        if (indexMatcher.find())
            return indexMatcher.group(1);

        return result;
    }

    @Override
    protected String convertFuturesFromTos(final String tosSymbol) {
        return tosSymbol;
    }

    @Override
    protected String generallyConvertFromTos(String tosSymbol) {
        return tosSymbol.contains("p") ? tosSymbol.replace("p", "-") : tosSymbol;
    }
}
