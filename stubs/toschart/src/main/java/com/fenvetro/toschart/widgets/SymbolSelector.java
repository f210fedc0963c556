// Stand-in for the chart engine (com.fenvetro.toschart): the field a chart's symbol is entered in.
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;

/**
 * Holds a symbol, shows it in its view and tells its listeners when it changes.
 */
public interface SymbolSelector {
    JComponent getView();

    String getSymbol();

    void setSymbol(String symbol);

    /**
     * Takes the text typed in the view as the new symbol.
     */
    void setSymbolFromField(boolean interactive);

    void addListener(SymbolSelectorListener listener);

    void removeListener(SymbolSelectorListener listener);
}
