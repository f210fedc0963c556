package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.Set;

/**
 * A key that aggregates all symbols for a source context using dependencies
 * between different property keys.
 */
public class GeneralSymbolProperty {
    public static final PropertyKey<Set<String>> KEY = new PropertyKey<>();

    private GeneralSymbolProperty() {} // do not create

    /**
     * Binds all dependent keys and updates this value.
     */
    public static void bind(ContextDescriptor cd) {
        // The dependent keys and KEY are bound before the listeners are added, so updateValue can
        // read and write all of them.
        SymbolProperty.bindKeyAndGroup(cd);
        SymbolFilterProperty.bind(cd);
        cd.bind(KEY);
        cd.addListener(SymbolProperty.KEY, key -> updateValue(cd));
        cd.addListener(SymbolFilterProperty.SYMBOLS, key -> updateValue(cd));
        // Computes the first value now, because the listeners only react to later changes.
        updateValue(cd);
    }

    private static void updateValue(ContextDescriptor cd) {
        KEY.setValue(cd, calcValue(cd));
    }

    /**
     * The watchlist filter wins over the selected symbol. For example, with no filter and a symbol
     * "X" the result is {"X"}; an empty or missing symbol gives null.
     */
    private static Set<String> calcValue(ContextDescriptor cd) {
        Set<String> watchlistFilterSymbols = SymbolFilterProperty.SYMBOLS.getValue(cd);
        if (watchlistFilterSymbols != null) // nothing else like selector or color groups matters in watchlist mode
            return watchlistFilterSymbols;
        String symbolSelectorSymbol = SymbolProperty.KEY.getValue(cd); // active symbol
        if (symbolSelectorSymbol != null && !symbolSelectorSymbol.isEmpty())
            return Collections.singleton(symbolSelectorSymbol);
        return null; // no symbol can be determined
    }
}
