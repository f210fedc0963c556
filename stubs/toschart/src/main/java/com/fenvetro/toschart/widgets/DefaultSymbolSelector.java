// Stand-in for the chart engine (com.fenvetro.toschart): the plain symbol selector, a text field.
package com.fenvetro.toschart.widgets;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A text field; Enter takes the typed text, in upper case, as the symbol. Listeners are told only
 * when the symbol really changes.
 */
public class DefaultSymbolSelector implements SymbolSelector {
    private final JTextField field = new JTextField(8);
    private final List<SymbolSelectorListener> listeners = new CopyOnWriteArrayList<>();
    private String symbol = "";

    public DefaultSymbolSelector() {
        field.addActionListener(e -> setSymbolFromField(true));
    }

    @Override
    public JComponent getView() {
        return field;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public void setSymbol(String symbol) {
        String newSymbol = symbol == null ? "" : symbol.trim().toUpperCase(Locale.ROOT);
        field.setText(newSymbol);
        if (!newSymbol.equals(this.symbol)) {
            this.symbol = newSymbol;
            for (SymbolSelectorListener listener : listeners) {
                listener.symbolChanged(newSymbol);
            }
        }
    }

    @Override
    public void setSymbolFromField(boolean interactive) {
        setSymbol(field.getText());
    }

    @Override
    public void addListener(SymbolSelectorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SymbolSelectorListener listener) {
        listeners.remove(listener);
    }
}
