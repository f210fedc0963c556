/*
 * Tracks one instrument symbol through an InstrumentAgent subscription and runs a listener when
 * data for that symbol changes. setSymbol replaces the subscription with just that symbol, or with
 * none for null. getValue reads the instrument from the agent on demand and is empty while no
 * symbol is set.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

class ObservableInstrument {

    private final InstrumentAgent instrumentAgent;
    private final Runnable changeListener;

    private String symbol;

    public ObservableInstrument(ContextDescriptor cd, Runnable changeListener) {
        this.changeListener = changeListener;
        this.instrumentAgent = new InstrumentAgent(cd);
        this.instrumentAgent.setListener(this::onInstrumentEvent);
    }

    private void onInstrumentEvent(InstrumentEvent e) {
        // Only root-instrument and instrument-class updates that list the current symbol trigger
        // the listener; events of other types or for other symbols are ignored.
        if ((e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
                || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
            && e.getSymbols().contains(symbol)
        ) {
            changeListener.run();
        }
    }

    public void setSymbol(String symbol) {
        // Setting a symbol does not run the listener, so callers must read getValue themselves
        // after switching.
        this.symbol = symbol;
        Set<String> subscription = symbol != null ? Collections.singleton(symbol) : Collections.emptySet();
        instrumentAgent.setSubscription(subscription);
    }

    public String getSymbol() {
        return symbol;
    }

    public Optional<Instrument> getValue() {
        return Optional.ofNullable(symbol).map(instrumentAgent::getInstrument);
    }

}
