/*
 * Tracks the economic-data instrument for the symbol held in a context descriptor and tells
 * listeners when its extracted description, units and frequency change. A symbol-property
 * listener, registered in the constructor with addAndFireListener, runs requestInstrument.
 * requestInstrument loads the instrument asynchronously from the central, maps it to SymbolData
 * and hands the result to setSymbolData. setSymbolData stores the value and notifies listeners
 * only when it differs from the current one.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.fred.FredCentral;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class EconomicDataWidgetModel {

    public interface Listener {
        void dataReceived();
    }

    private final ContextDescriptor cd;
    private final FredCentral central;
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * Null both before the first load completes and when there is no symbol or the load failed.
     */
    private SymbolData symbolData;

    public EconomicDataWidgetModel(ContextDescriptor cd) {
        this.cd = cd;
        this.central = FredCentral.lookup(this.cd);
        cd.addAndFireListener(SymbolProperty.KEY, symbolDescriptor -> requestInstrument());
    }

    private void requestInstrument() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        if (symbol == null) {
            setSymbolData(null);
        } else {
            // exceptionally turns any failure from the load or the extraction into null, so a
            // failed load clears the data instead of leaving the previous symbol's text in place.
            central.loadInstrument(symbol)
                .thenApply(EconomicDataWidgetModel::extractSymbolData)
                .exceptionally(throwable -> null)
                .thenAccept(this::setSymbolData);
        }
    }

    private static SymbolData extractSymbolData(FredInstrument instrument) {
        String description = instrument.getDescription();
        String units = instrument.getFredUnitsShort();
        String frequency = instrument.getFrequencyType().getFriendlyName();
        return new SymbolData(description, units, frequency);
    }

    /**
     * Equality goes through SymbolData.equals, so a reload that yields the same three strings, or
     * two failures in a row that both give null, notifies nobody.
     */
    private void setSymbolData(SymbolData symbolData) {
        if (Objects.equals(this.symbolData, symbolData)) {
            return;
        }
        this.symbolData = symbolData;
        listeners.forEach(Listener::dataReceived);
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

}
