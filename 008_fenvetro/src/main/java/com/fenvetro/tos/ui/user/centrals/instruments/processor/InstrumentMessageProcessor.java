/*
 * Strategy for delivering symbol batches to a listener, either at once or deferred.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.processor;

import java.util.Collection;

public interface InstrumentMessageProcessor {
    void process(Collection<String> symbols);

    boolean isAsync();

    void stop();
}
