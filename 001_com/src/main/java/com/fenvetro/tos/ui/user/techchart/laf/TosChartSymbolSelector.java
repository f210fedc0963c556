/*
 * Adapts the application's SymbolSelector to the chart's symbol selector widget. The text field
 * shows what was typed, lastOkSymbol keeps the last non-null symbol that was set, and registered
 * listeners hear about changes. Every setter ends in setSymbol(String, boolean), which always
 * rewrites the field but notifies listeners only on a real change.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.toschart.widgets.SymbolSelectorListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class TosChartSymbolSelector extends SymbolSelector implements com.fenvetro.toschart.widgets.SymbolSelector {

    private final static String EMPTY_SYMBOL = "";

    /**
     * Copy-on-write lets a listener add or remove listeners during symbolChanged without a
     * ConcurrentModificationException, because the loop walks a snapshot.
     */
    private final List<SymbolSelectorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first non-null symbol is set, so getView presets null before then.
     */
    private String lastOkSymbol;

    public TosChartSymbolSelector(ContextDescriptor contextDescriptor) {
        super(
            createInnerCD(contextDescriptor),
            SymbolValidator.COMPOSITE, PopupPosition.FLOATING,
            true, WatchListMenuMode.NO_MENU, InstrumentNamespace.ANY
        );
    }

    private static ContextDescriptor createInnerCD(ContextDescriptor contextDescriptor) {
        ContextDescriptor innerContextDescriptor = new ContextDescriptor(contextDescriptor);
        innerContextDescriptor.bind(SymbolProperty.KEY);
        return innerContextDescriptor;
    }

    @Override
    public JComponent getView() {
        return getPresetSymbolSelectorOnly(lastOkSymbol);
    }

    @NotNull
    @Override
    public String getSymbol() {
        String symbol = Util.canonizeSymbol(symbolField.getText());
        // Maps a null from canonizeSymbol to the empty string so the @NotNull contract holds.
        return symbol == null ? EMPTY_SYMBOL : symbol;
    }

    @Override
    public void setSymbol(String symbol) {
        setSymbol(symbol, true);
    }

    @Override
    public void setSymbolFromField(boolean interactive) {
        // The interactive flag is ignored. The canonized field text is set with events on, so an
        // emptied field reports "" as a change when lastOkSymbol held something else.
        setSymbol(getSymbol());
    }

    @Override
    public void addListener(SymbolSelectorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SymbolSelectorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent event) { }

    public void setSymbol(String symbol, boolean fireSymbolChangedEvent) {
        symbolField.setText(textToShow(symbol));
        // Example: calling setSymbol("X") twice fires once, and the second call only rewrites the
        // text. A null symbol updates the field but leaves lastOkSymbol and the listeners alone.
        if(symbol != null && !symbol.equals(lastOkSymbol)) {
            lastOkSymbol = symbol;
            if (fireSymbolChangedEvent) {
                listeners.forEach(listener -> listener.symbolChanged(symbol));
            }
        }
    }
}
