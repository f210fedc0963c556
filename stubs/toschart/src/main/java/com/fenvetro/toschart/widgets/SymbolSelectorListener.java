// Stand-in for the chart engine (com.fenvetro.toschart): told when a symbol selector takes a new
// symbol.
package com.fenvetro.toschart.widgets;

public interface SymbolSelectorListener {
    void symbolChanged(String symbol);
}
