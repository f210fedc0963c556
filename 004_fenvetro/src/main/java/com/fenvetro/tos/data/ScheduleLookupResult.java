/*
 * Immutable, serializable result of a schedule lookup that pairs a symbol and its instrument type
 * with the name of the schedule found for it; the constructor stores its three values as given and
 * the getters only return them.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.InstrumentType;

import java.io.Serializable;

public class ScheduleLookupResult implements Serializable {
    private static final long serialVersionUID = -4830200542293974168L;

    private final String symbol;
    private final InstrumentType instrumentType;
    private final String scheduleName;

    public ScheduleLookupResult(String symbol, InstrumentType instrumentType, String scheduleName) {
        this.symbol = symbol;
        this.instrumentType = instrumentType;
        this.scheduleName = scheduleName;
    }

    public String getSymbol() {
        return symbol;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public String getScheduleName() {
        return scheduleName;
    }
}
