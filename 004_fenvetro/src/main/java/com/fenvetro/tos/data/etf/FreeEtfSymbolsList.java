/*
 * Indexes FreeEtfSymbol beans by symbol name for lookup by name or by whole bean; add replaces any
 * entry of the same name.
 */
package com.fenvetro.tos.data.etf;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * A bean that contains info about free ETF
 */
public class FreeEtfSymbolsList implements Serializable {

    private static final long serialVersionUID = 4135755374670290430L;

    public static final FreeEtfSymbolsList EMPTY = new FreeEtfSymbolsList(Collections.emptySet());

    private final Map<String, FreeEtfSymbol> symbols;

    public FreeEtfSymbolsList(Collection<FreeEtfSymbol> symbolsCollection) {
        // Collectors.toMap throws IllegalStateException if two beans share a symbol, and the
        // mutability of the map it returns is not guaranteed.
        symbols = symbolsCollection.stream().collect(Collectors.toMap(FreeEtfSymbol::getSymbol, s -> s));
    }

    public FreeEtfSymbolsList() {
        symbols = new HashMap<>();
    }

    public boolean containsSymbol(String symbol) {
        return symbols.containsKey(symbol);
    }

    public boolean containsSymbol(FreeEtfSymbol freeEtfSymbol) {
        // Matches only when the stored bean for that name equals the argument, flags included; a
        // name present with other flags gives false.
        return Objects.equals(symbols.get(freeEtfSymbol.getSymbol()), freeEtfSymbol);
    }

    /**
     *
     * @param symbol symbol to get
     * @return {@link FreeEtfSymbol} of the symbol, <tt>null</tt> if specified symbol doesn't exist
     */
    public @Nullable FreeEtfSymbol getSymbol(String symbol) {
        return symbols.get(symbol);
    }

    public Set<FreeEtfSymbol> getSymbols() {
        // Copies into a new set, so later adds do not show up in it, though the beans inside are
        // the same instances.
        return Collections.unmodifiableSet(new HashSet<>(symbols.values()));
    }

    public void add(FreeEtfSymbol freeEtfSymbol) {
        symbols.put(freeEtfSymbol.getSymbol(), freeEtfSymbol);
    }
}
