/*
 * Passes each symbol collection straight to the listener on the caller's thread, with no buffering
 * or copying.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.processor;

import java.util.Collection;

public class SyncInstrumentMessageProcessor implements InstrumentMessageProcessor {
    private final InstrumentProcessorListener listener;

    public SyncInstrumentMessageProcessor(InstrumentProcessorListener listener) {
        this.listener = listener;
    }

    @Override
    public void process(Collection<String> symbols) {
        listener.processInstrumentMessage(symbols);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    /**
     * Nothing is buffered or scheduled, so there is nothing to flush or release.
     */
    @Override
    public void stop() {

    }
}
