/*
 * Drives a MarketDataReplay from a background worker thread on behalf of a UI-side owner. The
 * public methods each call Utils.checkEventDispatchThread and then only enqueue event objects. The
 * worker drains that queue every 100 ms, debounces seeks and subscription changes, and advances
 * the replay position by elapsed wall-clock time. It posts record buffers and state snapshots back
 * through ReplayModelCallback via Threads.invokeLater. Calls that return an id take it from
 * eventCounter, so the owner can compare it with ReplayStateSnapshot.getLastProcessedEventId.
 * Setters have no effect until open has created a worker, because without one nothing is queued.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.util.QDUtil;
import com.dxfeed.ondemand.impl.MarketDataReplay;
import com.dxfeed.ondemand.impl.MarketDataToken;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NonNls;

class ReplayModel {
    @NonNls
    private static final Logging log = Logging.getLogging(ReplayModel.class);
    /**
     * Shared by every worker this model creates; a new worker joins the previous one before
     * calling start, so one worker's start and stop never overlap another's.
     */
    private final MarketDataReplay replay = new MarketDataReplay();
    /**
     * Milliseconds between update fetches, written by the calling thread and read by the worker on
     * every pass, hence volatile.
     */
    private volatile long quoteTickInterval;
    /**
     * Touched only on the calling thread; it increments even when no worker exists, so returned
     * ids stay unique.
     */
    private long eventCounter;
    private WorkerThread thread;
    private ReplayModelCallback callback;

    static {
        log.configureDebugEnabled(false);
    }

    ReplayModel(ReplayModelCallback callback) {
        Utils.checkEventDispatchThread();
        this.callback = callback;
    }

    public void setQuoteTickInterval(long quoteTickInterval) {
        this.quoteTickInterval = quoteTickInterval;
    }

    public long setPosition(long position) {
        Utils.checkEventDispatchThread();
        // The id is returned even without a worker, in which case no seek is queued and the id
        // never appears in a snapshot.
        long eventId = ++eventCounter;
        if (thread != null)
            thread.queue.add(new SeekEvent(position, eventId));
        return eventId;
    }

    public long setState(OnDemandState state) {
        Utils.checkEventDispatchThread();
        long eventId = ++eventCounter;
        if (thread != null)
            thread.queue.add(new StateEvent(state, eventId));
        return eventId;
    }

    public void setSubscription(SubscriptionBuffer sb) {
        Utils.checkEventDispatchThread();
        if (thread != null)
            thread.queue.add(new SubscriptionEvent(sb));
    }

    public void setToken(MarketDataToken marketDataToken) {
        Utils.checkEventDispatchThread();
        if (thread != null)
            thread.queue.add(new TokenEvent(marketDataToken));
    }

    /**
     * Any running worker is sent a CloseEvent and handed to the new one as previous. The initial
     * seek is queued before start, so the first pass waits nearly a second of debounce before
     * seeking.
     */
    public void open(long position) {
        Utils.checkEventDispatchThread();
        if (thread != null)
            close();
        thread = new WorkerThread(thread);
        setPosition(position);
        thread.start();
    }

    /**
     * Only queues the request; the worker stops the replay asynchronously after its current pass,
     * and the thread field still refers to it.
     */
    public void close() {
        Utils.checkEventDispatchThread();
        if (thread != null)
            thread.queue.add(new CloseEvent());
    }

    private static class StateEvent {
        final OnDemandState state;
        final long eventId;

        private StateEvent(OnDemandState state, long eventId) {
            this.state = state;
            this.eventId = eventId;
        }
    }

    private static class SeekEvent {
        final long position;
        final long eventId;
        /**
         * Enqueue time, used by processEvents to debounce: an event that is 300 ms old waits a
         * further 700 ms.
         */
        final long time = System.currentTimeMillis();

        private SeekEvent(long position, long eventId) {
            this.position = position;
            this.eventId = eventId;
        }
    }

    private static class SubscriptionEvent {
        final SubscriptionBuffer sb;
        final long time = System.currentTimeMillis();

        SubscriptionEvent(SubscriptionBuffer sb) {
            this.sb = sb;
        }
    }

    private static class TokenEvent {
        final MarketDataToken token;

        TokenEvent(MarketDataToken token) {
            this.token = token;
        }
    }

    private static class CloseEvent {}

    private class WorkerThread extends Thread {
        private final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<>();
        private final WorkerThread previous;
        private long lastEventId;
        /**
         * A new worker starts paused at position zero until its first seek is applied.
         */
        private OnDemandState state = OnDemandState.PAUSED;
        private long position;
        private long lastQuoteTick;
        /**
         * Cleared by each seek, so the next pass that is not prebuffering sends a full snapshot
         * instead of an update.
         */
        private boolean initialized;
        private boolean prebuffering;

        WorkerThread(WorkerThread previous) {
            super("ReplayModelThread-" + (++threadCounter));
            this.previous = previous;
            setDaemon(true);
        }

        @Override
        public void run() {
            // replay.stop in finally runs even when join or replay.start throws.
            try {
                // previous should still be alive so we wait until it finish and close its replay
                if (previous != null && previous.isAlive())
                    previous.join();
                replay.start();
                log.info("Replay STARTED");
                runLoop();
            } catch (Throwable e) {
                log.error("Unexpected error", e);
            } finally {
                replay.stop();
                log.info("Replay STOPPED");
            }

        }

        private void runLoop() {
            long prevTime = System.currentTimeMillis();
            // Each pass catches its own errors and always sleeps 100 ms in finally, including just
            // before returning after a CloseEvent.
            while (true) {
                try {
                    if (!processEvents())
                        return;

                    double availability = replay.getAvailableData(position);
                    // Any state other than these three never prebuffers. Example: with 0.995 of
                    // the data available, PLAYING is not prebuffering, while PAUSED is.
                    prebuffering = state == OnDemandState.PAUSED && availability < 0.99999 // We need the whole
                                                                                          // snapshot
                            || state == OnDemandState.PLAYING && availability < 0.99 // Prefetch short interval ahead
                            || state == OnDemandState.FAST_FORWARD && availability < 0.999; // Prefetch short interval
                                                                                            // ahead

                    // Use data only if not in prebuffering now
                    long newTime = System.currentTimeMillis();
                    // While prebuffering the position stays put, but prevTime is still advanced
                    // below, so the waiting time is not added afterwards.
                    if (!prebuffering) {
                        // Update quotes (snapshot or update timer expired)
                        if (!initialized) {
                            processSnapshotBuffer(replay.getSnapshot(position));
                            lastQuoteTick = newTime;
                            initialized = true;
                        } else if (newTime - lastQuoteTick > quoteTickInterval) {
                            // Updates are pulled only once more than quoteTickInterval ms have
                            // passed since the last snapshot or update; an empty buffer is not
                            // posted.
                            lastQuoteTick = newTime;
                            RecordBuffer buffer = replay.getUpdate(position);
                            if (!buffer.isEmpty())
                                processUpdateBuffer(buffer);
                        }
                        // Update position
                        long timeDelta = newTime - prevTime;
                        // Position follows wall-clock time: about 100 ms per pass when playing,
                        // and three times that when fast-forwarding.
                        if (state == OnDemandState.PLAYING)
                            position += timeDelta;
                        else if (state == OnDemandState.FAST_FORWARD)
                            position += timeDelta * 3;
                    }
                    reportReplayStateSnapshot();
                    prevTime = newTime;
                } catch (Throwable t) {
                    log.error("Unexpected error", t);
                } finally {
                    sleepFor(100);
                }
            }
        }

        private void sleepFor(long millis) {
            try {
                // An interrupt is swallowed, so interrupting the worker only cuts this sleep
                // short.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        /**
         * Returns false only on a CloseEvent, which ends the worker; events still queued behind it
         * are not read.
         */
        private boolean processEvents() {
            long newPosition = 0;
            SubscriptionBuffer newSubscription = null;
            Object event;
            // The queue is drained completely on each pass, and a later seek or subscription
            // overwrites an earlier one, so only the last of each is applied after the loop.
            while ((event = queue.poll()) != null) {
                long time = System.currentTimeMillis();
                if (event instanceof StateEvent) {
                    StateEvent e = (StateEvent) event;
                    lastEventId = e.eventId;
                    state = e.state;
                    continue;
                }
                if (event instanceof SeekEvent) {
                    SeekEvent e = (SeekEvent) event;
                    long eventAge = time - e.time;
                    // Sleeping here lets further events arrive, and this same loop then polls
                    // them.
                    if (eventAge < 1000)
                        // Debounce the seek: wait up to a second for further seeks,
                        // then perform only the last one
                        sleepFor(1000 - eventAge);
                    newPosition = e.position;
                    initialized = false;
                    lastEventId = e.eventId;
                    continue;
                }
                if (event instanceof SubscriptionEvent) {
                    SubscriptionEvent e = (SubscriptionEvent) event;
                    long eventAge = time - e.time;
                    if (eventAge < 1000)
                        // Debounce the subscription: wait up to a second for further changes,
                        // then perform only the last one
                        sleepFor(1000 - eventAge);
                    newSubscription = e.sb;
                    continue;
                }
                if (event instanceof TokenEvent) {
                    //noinspection CastToConcreteClass
                    replay.setToken(((TokenEvent) event).token);
                    continue;
                }
                if (event instanceof CloseEvent) {
                    return false;
                }
                log.error("Unexpected event: " + event);
            }
            // A seek to zero or to a negative position is not applied.
            if (newPosition > 0) {
                if (log.debugEnabled())
                    log.debug("new position: " + new Date(newPosition));
                position = newPosition;
                replay.setTime(position);
            }
            if (newSubscription != null) {
                if (log.debugEnabled())
                    log.debug("new subscription: " + QDUtil.toString(newSubscription));
                replay.setSubscription(newSubscription);
            }
            return true;
        }

        private void processSnapshotBuffer(final RecordBuffer buffer) {
            // Callbacks are posted through Threads.invokeLater instead of being called on the
            // worker thread.
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    callback.snapshotRecordBufferAvailable(buffer);
                }
            });
        }

        private void processUpdateBuffer(final RecordBuffer buffer) {
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    callback.updateRecordBufferAvailable(buffer);
                }
            });
        }

        private void reportReplayStateSnapshot() {
            // Values are captured now, so the posted callback sees the state of this pass and not
            // later changes.
            final ReplayStateSnapshot snapshot = new ReplayStateSnapshot(prebuffering, position, lastEventId);
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    callback.replayStateChanged(snapshot);
                }
            });
        }
    }

    /**
     * Used only to number worker thread names.
     */
    private static int threadCounter;
}
