/*
 * Holds a list of instruments together with a map from symbol to instrument, and exposes both as
 * read-only views.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Instrument;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HistoricalInstrumentsBunch {
    private final List<Instrument> instruments;
    private final Map<String, Instrument> symbolsToInstruments;

    public HistoricalInstrumentsBunch(List<Instrument> instruments, Map<String, Instrument> symbolsToInstruments) {
        // The list and map are wrapped, not copied, so a caller that keeps the originals can still
        // change what the getters return; a null argument throws NullPointerException here.
        this.instruments = Collections.unmodifiableList(instruments);
        this.symbolsToInstruments = Collections.unmodifiableMap(symbolsToInstruments);
    }

    public List<Instrument> getInstruments() {
        return instruments;
    }

    public Map<String, Instrument> getSymbolsToInstrumentsMap() {
        return symbolsToInstruments;
    }
}
