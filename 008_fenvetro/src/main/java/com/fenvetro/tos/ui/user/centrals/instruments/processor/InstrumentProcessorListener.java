/*
 * Receiver of symbol batches from either processor implementation.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.processor;

import java.util.Collection;
import java.util.EventListener;

public interface InstrumentProcessorListener extends EventListener {
    void processInstrumentMessage(Collection<String> symbols);
}
