/*
 * Batches incoming symbol collections and hands them to the listener on a repeating timer instead
 * of at once. process only adds to a shared set under that set's lock. Each timer tick drains the
 * set into a copy and passes the copy to the listener outside the lock, so the listener never sees
 * the live set. The timer starts in the constructor, and stop does one last drain before stopping
 * it.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.processor;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.jetbrains.annotations.NonNls;

public class AsyncInstrumentMessageProcessor implements InstrumentMessageProcessor {

    @NonNls
    private static final Logging log = Logging.getLogging(AsyncInstrumentMessageProcessor.class);

    /**
     * Pending symbols, guarded by its own lock. A symbol sent by several process calls within one
     * period is delivered once.
     */
    private final Set<String> instrumentSet;

    private final InstrumentProcessorListener listener;

    private Timer instrumentRequestTimer;

    public AsyncInstrumentMessageProcessor(InstrumentProcessorListener listener) {
        this.listener = listener;
        this.instrumentSet = new HashSet<>();
        start();
    }

    @Override
    public void process(Collection<String> symbols) {
        synchronized (instrumentSet) {
            instrumentSet.addAll(symbols);
        }
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public void stop() {
        // Flushes symbols queued since the last tick so they still reach the listener when the
        // timer stops.
        sendInstrumentRequests();
        instrumentRequestTimer.stop();
        logDebug("Async processor stopped.");
    }

    private void start() {
        // random period of 1 to 5 minutes
        int delay = ThreadLocalRandom.current().nextInt(5) + 1;
        // nextInt(5) yields 0 to 4, so delay ranges from 1 to 5. A delay of 3 gives 180000 ms
        // between ticks.
        instrumentRequestTimer = Threads.createTimer(
            (int) (delay * 60000L),
            actionEvent -> sendInstrumentRequests()
        );
        instrumentRequestTimer.setRepeats(true);
        instrumentRequestTimer.start();
        logDebug("Async processor started with delay of %s minutes.", delay);
    }

    private static void logDebug(String message, Object... params) {
        if (log.debugEnabled()) {
            // String.format runs only when parameters are given, so a message with a literal
            // percent sign and no parameters is logged unchanged.
            if (params != null && params.length > 0) {
                log.debug(String.format(message, params));
            } else {
                log.debug(message);
            }
        }
    }

    /**
     * The lock is held only while copying and clearing. An empty set produces no listener call at
     * all.
     */
    private void sendInstrumentRequests() {
        Set<String> symbols = null;
        synchronized (instrumentSet) {
            if (!instrumentSet.isEmpty()) {
                symbols = new HashSet<>(instrumentSet);
                instrumentSet.removeAll(symbols);
            }
        }
        if (symbols != null) {
            listener.processInstrumentMessage(symbols);
        }
    }
}
