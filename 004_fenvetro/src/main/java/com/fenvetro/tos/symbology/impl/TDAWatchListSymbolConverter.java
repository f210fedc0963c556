/*
 * Maps watch-list TDA symbols to TOS form and back for the AbstractInstrumentSymbolConverter flow.
 * Symbols that SymbolUtil judges to be futures pass through unchanged in both directions. Other
 * symbols swap ".RT", ".", "-" and "+" for TOS markers, and generallyConvertFromTos reverses them.
 */
package com.fenvetro.tos.symbology.impl;

import com.fenvetro.tos.symbology.AbstractInstrumentSymbolConverter;
import com.fenvetro.tos.util.SymbolUtil;

@SuppressWarnings("unused")
public class TDAWatchListSymbolConverter extends AbstractInstrumentSymbolConverter {

    @Override
    public String convertNonOptionToTos(final String tdaSymbol) {
        // replacing TDA symbology to TOS format
        if (SymbolUtil.isFuturesSymbol(tdaSymbol)) {
            return tdaSymbol;
        } else if (tdaSymbol.endsWith(".RT")) {
            // ".RT" is tested before the general dot rule, so "ABC.RT" gives "ABCr" rather than
            // "ABC/RT".
            return tdaSymbol.replace(".RT", "r");
        } else if (tdaSymbol.contains(".")) {
            return tdaSymbol.replace(".", "/");
        } else if (tdaSymbol.contains("-")) {
            return tdaSymbol.replace("-", "p");
        } else if (tdaSymbol.endsWith("+")) {
            // A trailing "+" gives "ABC/WS", and a "+" elsewhere becomes "/WS/".
            return tdaSymbol.replace("+", "/WS");
        } else if (tdaSymbol.contains("+")) {
            return tdaSymbol.replace("+", "/WS/");
        } else {
            return tdaSymbol;
        }
    }

    @Override
    protected String convertFuturesFromTos(final String tosSymbol) {
        // for non-option futures symbol
        return tosSymbol;
    }

    @Override
    protected String generallyConvertFromTos(final String tosSymbol) {
        if (tosSymbol.endsWith("r")) {
            return tosSymbol.replace("r", ".RT");
        } else if (tosSymbol.contains("p")) {
            return tosSymbol.replace("p", "-");
        } else if (tosSymbol.endsWith("/WS")) {
            // Both warrant forms map back to "+", and they are tested before the plain slash rule
            // so that "ABC/WS" does not become "ABC.WS".
            return tosSymbol.replace("/WS", "+");
        } else if (tosSymbol.contains("/WS/")) {
            return tosSymbol.replace("/WS/", "+");
        } else if (tosSymbol.contains("/")) {
            return tosSymbol.replace("/", ".");
        }
        return tosSymbol;
    }
}
