/*
 * Narrows general symbol validation to FRED symbols. A symbol that passes the generic check is
 * still rejected with a localized message unless its namespace resolves to FRED.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.util.SymbolUtil;

import org.jetbrains.annotations.NotNull;

public class FredSymbolValidator extends SymbolValidator {

    private static final String ONLY_FRED_SYMBOLS_ARE_ALLOWED = LocalizerHook.getString_u(
            "userbase.fred.FredSymbolValidator.OnlyFredSymbolsAreAllowed", "Only FRED symbols are allowed");

    @Override
    public String verifySymbol(String symbol) {
        String result = SymbolUtil.isValidSymbol(symbol);
        // A null result means the generic check passed, and only then is the namespace tested.
        if (result == null) {
            if (getNamespace(symbol) != InstrumentNamespace.FRED) {
                result = ONLY_FRED_SYMBOLS_ARE_ALLOWED;
            }
        }
        return result;
    }

    private static InstrumentNamespace getNamespace(@NotNull String symbol) {
        String nsWithColon = SymbolUtil.getNamespace(symbol);
        // A symbol with no namespace yields ANY, which is not FRED, so it is rejected. Otherwise
        // the first character is dropped before the name is resolved.
        if (!nsWithColon.isEmpty()) {
            String namespace = nsWithColon.substring(1);
            return InstrumentNamespace.resolveByName(namespace);
        } else {
            return InstrumentNamespace.ANY;
        }
    }
}
