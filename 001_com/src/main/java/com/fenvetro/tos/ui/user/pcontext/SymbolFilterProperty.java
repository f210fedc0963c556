package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashSet;

/**
 * Contains properties determining symbol filtering by a watchlist.
 */
public class SymbolFilterProperty {
    /**
     * Index of watchlist that is used as a filter source.
     */
    public static final PropertyKey<Integer> WATCHLIST = new PropertyKey<>();

    /**
     * Symbols filtered by {@link SymbolFilterProperty#WATCHLIST}.
     */
    public static final PropertyKey<HashSet<String>> SYMBOLS = new PropertyKey<>();

    public static void bind(ContextDescriptor src) {
        src.bind(WATCHLIST);
        src.bind(SYMBOLS);
        // Binding always starts from the cleared state.
        clear(src);
    }

    /**
     * SYMBOLS set to null turns off watchlist mode in GeneralSymbolProperty, so the selector
     * symbol is used again.
     */
    public static void clear(ContextDescriptor src) {
        WATCHLIST.setValue(src, 0);
        SYMBOLS.setValue(src, null);
    }

}
