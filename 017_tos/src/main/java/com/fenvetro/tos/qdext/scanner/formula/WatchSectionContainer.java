package com.fenvetro.tos.qdext.scanner.formula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds explicit symbols and watch list ids, both as unmodifiable lists. toString joins them into
 * one comma-separated text.
 */
public final class WatchSectionContainer implements Serializable {

    private static final long serialVersionUID = -5371614028200552728L;

    private static final String MARKER_SYMBOL_DELIMITER = ",";

    private final List<String> symbols;
    private final List<String> watch_list_ids;

    /**
     * Sieves out duplicates.
     * <br/>
     * <b>Note</b> that the method does not trim the symbols
     * <br/>
     * (by preference) symbols are left in the same order as
     * <code>symbols</code> have
     *
     * @param symbols
     * @return sieved symbols
     */
    private static List<String> sieve(Collection<String> symbols) {
        // LinkedHashSet keeps the first occurrence and its position, e.g. [A, B, A, C] gives [A,
        // B, C].
        Set<String> sievedSymbols = new LinkedHashSet<String>();
        for (String symbol : symbols) {
            if (!sievedSymbols.contains(symbol)) {
                sievedSymbols.add(symbol);
            }
        }
        return new ArrayList<String>(sievedSymbols);
    }

    public WatchSectionContainer(List<String> symbols, List<String> watch_list_ids) {
        // These are read-only views and not copies. Changes the caller makes to the passed lists
        // still show through. The factory methods always pass fresh lists.
        this.symbols = Collections.unmodifiableList(symbols);
        this.watch_list_ids = Collections.unmodifiableList(watch_list_ids);
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public List<String> getWatchListIds() {
        return watch_list_ids;
    }

    @Override
    public int hashCode() {
        return (629 + symbols.hashCode()) * 37 + watch_list_ids.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof WatchSectionContainer))
            return false;

        WatchSectionContainer section = (WatchSectionContainer) obj;
        return symbols.equals(section.symbols) && watch_list_ids.equals(section.watch_list_ids);
    }

    @Override
    public String toString() {
        StringBuilder toStringBuilder = new StringBuilder();
        for (String symbol : symbols) {
            // Symbols go through FormulaParser.escape. Ids are written as "@" plus the id, so one
            // symbol and id "5" give "<escaped symbol>,@5".
            toStringBuilder.append(FormulaParser.escape(symbol)).append(MARKER_SYMBOL_DELIMITER);
        }
        for (String id : watch_list_ids) {
            // do not output zero watchlist id.
            if (!String.valueOf(0).equals(id)) {
                toStringBuilder.append("@").append(id).append(MARKER_SYMBOL_DELIMITER);
            }
        }

        int length = toStringBuilder.length();
        // Drops the trailing delimiter. An empty container yields "".
        if (length > 0 && toStringBuilder.lastIndexOf(MARKER_SYMBOL_DELIMITER) == length - 1) {
            toStringBuilder.deleteCharAt(length - 1);
        }

        return toStringBuilder.toString();
    }

    /**
     * @param symbols              - used for creation of internal contained, any further changes after will</b> not produce any changes
     * @param check_for_duplicates - if false, then duplicates are not filtered out
     * @return new WSC - that contains SymbolListSection and no WatchListReferenceSection
     * @throws NullPointerException - if symbols is null
     */
    public static WatchSectionContainer createSymbolListSection(Collection<String> symbols,
                                                                boolean check_for_duplicates) {
        if (check_for_duplicates) {
            // Duplicates are matched exactly, with no trimming, so "IBM" and " IBM" are both kept.
            return new WatchSectionContainer(sieve(symbols), Collections.<String>emptyList());
        } else {
            return new WatchSectionContainer(new ArrayList<String>(symbols), Collections.<String>emptyList());
        }
    }

    /**
     * @param symbols - used for creation of internal contained, any further changes after will</b> not produce any changes
     * @return new WSC - that contains SymbolListSection and no WatchListReferenceSection
     * @throws NullPointerException - if symbols is null
     */
    public static WatchSectionContainer createSymbolListSection(Collection<String> symbols) {
        return createSymbolListSection(symbols, true);
    }

    public static WatchSectionContainer createWatchListReferenceSection(int watchListId) {
        // The id is stored as its decimal string, the form toString prints after "@".
        return new WatchSectionContainer(Collections.<String>emptyList(),
            Collections.singletonList(String.valueOf(watchListId)));
    }
}
