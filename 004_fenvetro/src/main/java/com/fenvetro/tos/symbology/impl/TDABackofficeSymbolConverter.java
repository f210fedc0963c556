/*
 * Maps Backoffice TDA symbols to TOS form and back, leaving the shared flow to
 * AbstractInstrumentSymbolConverter and supplying the per-format hooks. Option and future-option
 * symbols lose their dashes before the parent converts them. Non-option suffixes such as " WI", "
 * PR", " WS", " RT" and " U" become compact TOS markers, and generallyConvertFromTos reverses them
 * in a matching order.
 */
package com.fenvetro.tos.symbology.impl;

import com.fenvetro.tos.symbology.AbstractInstrumentSymbolConverter;

@SuppressWarnings("unused")
public class TDABackofficeSymbolConverter extends AbstractInstrumentSymbolConverter {

    @Override
    public String toTosSymbol(String tdaSymbol, boolean isOption, boolean isFutureOption) {
        if (isOption || isFutureOption) {
            // remove "-" from option symbols
            tdaSymbol = tdaSymbol.replace("-", "");
        }

        return super.toTosSymbol(tdaSymbol, isOption, isFutureOption);
    }

    @Override
    public String convertNonOptionToTos(String tdaSymbol) {
        // replacing TDA symbology to TOS format
        if (tdaSymbol.endsWith(" WI")) {
            // The first matching rule wins, so "ABC WI" becomes "ABCw" before any later rule sees
            // it.
            return tdaSymbol.replace(" WI", "w");
        } else if (tdaSymbol.contains(" PR")) {
            // " PR" may sit anywhere in the symbol, so "ABC PRA" gives "ABCpA".
            return tdaSymbol.replace(" PR", "p");
        } else if (tdaSymbol.endsWith(" WS")) {
            return tdaSymbol.replace(" WS", "/WS");
        } else if (tdaSymbol.contains(" WS")) {
            // An inner warrant marker is handled only after the suffix case, so "ABC WS A" gives
            // "ABC/WS/A".
            return tdaSymbol.replace(" WS ", "/WS/").replace(" WS", "/WS/");
        } else if (tdaSymbol.endsWith(" RT")) {
            return tdaSymbol.replace(" RT", "r");
        } else if (tdaSymbol.endsWith(" U")) {
            // TD trading symbology uses " U", but in TOS it's "/U"
            return tdaSymbol.replace(" U", "/U");
        } else if (tdaSymbol.contains("-")) {
            // Dashes are tested before dots, so "ABC-B" gives "ABC.B"; a dotted symbol gets
            // slashes instead of its dots, and any other spaces become slashes.
            return tdaSymbol.replace("-", ".");
        } else if (tdaSymbol.contains(".")) {
            return tdaSymbol.replace(".", "/");
        } else {
            return tdaSymbol.replace(" ", "/");
        }
    }

    /**
     * Drops the first character of the TOS symbol, prefixes "/" and turns the remaining slashes
     * into spaces, so "/ABC/D" gives "/ABC D".
     */
    @Override
    protected String convertFuturesFromTos(final String tosSymbol) {
        // for non-option futures symbol
        return "/" + tosSymbol.substring(1).replace("/", " ");
    }

    @Override
    protected String generallyConvertFromTos(String tosSymbol) {
        // This mirrors convertNonOptionToTos. The "/WS" ending is tested before an inner "/WS/",
        // which map back to " WS" and " WS " respectively.
        if (tosSymbol.endsWith("w")) {
            // The "w" suffix test runs before the "p" test, so "ABCw" gives "ABC WI".
            return tosSymbol.replace("w", " WI");
        } else if (tosSymbol.contains("p")) {
            return tosSymbol.replace("p", " PR");
        } else if (tosSymbol.endsWith("/WS")) {
            return tosSymbol.replace("/WS", " WS");
        } else if (tosSymbol.contains("/WS/")) {
            return tosSymbol.replace("/WS/", " WS ");
        } else if (tosSymbol.endsWith("r")) {
            return tosSymbol.replace("r", " RT");
        } else if (tosSymbol.endsWith("/U")) {
            return tosSymbol.replace("/U", " U");
        } else if (tosSymbol.contains(".")) {
            // Dots go back to dashes, and any remaining slashes become spaces, so "ABC.B" gives
            // "ABC-B" and "ABC/B" gives "ABC B".
            return tosSymbol.replace(".", "-");
        } else {
            return tosSymbol.replace("/", " ");
        }
    }

}
