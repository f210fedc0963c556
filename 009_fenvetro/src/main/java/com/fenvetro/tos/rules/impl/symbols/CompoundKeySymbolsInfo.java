/*
 * Chains several KeySymbolsInfo sources into one and searches them in the order given to the
 * constructor. Code preparation runs through every source in turn. Lookup stops at the first
 * source that claims a token, so earlier sources win when token sets overlap.
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.impl.elements.DefaultKeySymbolsInfo;
import com.fenvetro.tos.rules.impl.elements.operations.DefaultOperatorsInfo;

public class CompoundKeySymbolsInfo implements KeySymbolsInfo<ScriptSymbol> {
    /**
     * Operators come first, then constants, structure words and expression symbols. A token
     * claimed by more than one source resolves to the earliest one in this list.
     */
    public static final KeySymbolsInfo<ScriptSymbol> DEFAULT_KEY_SYM_INFO = new CompoundKeySymbolsInfo(
            DefaultOperatorsInfo.INSTANCE.getKeySymbolsInfo(),
            ScriptConstantsResolver.INSTANCE,
            DefaultKeySymbolsInfo.STRUCTURE_WORDS_INFO,
            DefaultKeySymbolsInfo.EXPRESSION_SYMBOL_INFO
    );

    private KeySymbolsInfo<? extends ScriptSymbol>[] subinfo;

    public CompoundKeySymbolsInfo(KeySymbolsInfo<? extends ScriptSymbol>... subinfo) {
        this.subinfo = subinfo;
    }

    @Override
    public String prepareCode(String code) {
        String preparedCode = code;
        // Each source receives the previous source's output, so all rewrites add up in array
        // order.
        for (KeySymbolsInfo<? extends ScriptSymbol> info : subinfo) {
            preparedCode = info.prepareCode(preparedCode);
        }
        return preparedCode;
    }

    @Override
    public boolean isKeySymbol(String token) {
        for (KeySymbolsInfo<? extends ScriptSymbol> info : subinfo) {
            if (info.isKeySymbol(token)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ScriptSymbol getSymbol(String token) {
        // getSymbol asks isKeySymbol first and only then calls getSymbol on that same source. It
        // throws only when no source claims the token.
        for (KeySymbolsInfo<? extends ScriptSymbol> info : subinfo) {
            if (info.isKeySymbol(token)) {
                return info.getSymbol(token);
            }
        }
        throw new IllegalArgumentException(token + " is not a key symbol");
    }

}
