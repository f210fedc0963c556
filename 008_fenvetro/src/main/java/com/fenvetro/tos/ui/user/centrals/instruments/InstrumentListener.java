package com.fenvetro.tos.ui.user.centrals.instruments;

/**
 * Object receiving symbol status updates from InstrumentCentral
 */
public interface InstrumentListener {
    /**
     * Receives each event; getSymbols lists every symbol the event concerns.
     */
    void onInstrumentEvent(InstrumentEvent ev);
}
