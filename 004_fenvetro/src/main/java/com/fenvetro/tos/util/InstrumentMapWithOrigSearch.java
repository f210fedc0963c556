/*
 * Serializable holder that pairs a map of instruments to Boolean flags with the symbol text of the
 * original search; both values are stored and returned as given.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Instrument;

import java.io.Serializable;
import java.util.Map;

public class InstrumentMapWithOrigSearch implements Serializable {
    private static final long serialVersionUID = -771061630319672781L;

    /**
     * These fields are package-visible, so other classes in this package can read or replace them
     * directly.
     */
    Map<Instrument, Boolean> instrumentMap;
    String origSearchSymbol;

    public InstrumentMapWithOrigSearch(Map<Instrument, Boolean> instrumentMap, String origSearchSymbol) {
        this.instrumentMap = instrumentMap;
        this.origSearchSymbol = origSearchSymbol;
    }

    public Map<Instrument, Boolean> getInstrumentMap() {
        return instrumentMap;
    }

    public String getOrigSearchSymbol() {
        return origSearchSymbol;
    }
}
