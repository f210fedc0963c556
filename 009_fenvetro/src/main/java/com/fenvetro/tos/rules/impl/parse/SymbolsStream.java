package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;

import java.util.List;

/**
 * Provides access to symbols stream
 */
public class SymbolsStream {
    /**
     * Held by reference. The stream only moves pos and never changes the list.
     */
    private List<? extends ScriptSymbol> symbols;
    private int pos = 0;

    public SymbolsStream(List<? extends ScriptSymbol> symbols) {
        this.symbols = symbols;
    }

    /**
     * Check if stream has symbols
     */
    public boolean hasNext() {
        return pos < symbols.size();
    }

    /**
     * Return next symbol
     */
    public ScriptSymbol nextSymbol() {
        return nextSymbol(true);
    }

    /**
     * Return next symbol; move past it if argument is true.
     * @param increase if true, increase position after symbol
     */
    public ScriptSymbol nextSymbol(boolean increase) {
        // Reading at or past the end throws IndexOutOfBoundsException from List.get, so check
        // hasNext first.
        ScriptSymbol result = symbols.get(pos);
        if (increase) {
            pos++;
        }
        return result;
    }

    /**
     * Ignore first <code>ignoreFirst</code> symbols and return next
     */
    public ScriptSymbol nextSymbol(int ignoreFirst) {
        // Lookahead relative to the current position without consuming. 0 is the same as
        // nextSymbol(false).
        return symbols.get(pos + ignoreFirst);
    }

    /**
     * @return count of symbols left in stream
     */
    public int remaindSymbols() {
        return symbols.size() - pos;
    }

    @Override
    public String toString() {
        return symbols.subList(pos, symbols.size()).toString();
    }
}
