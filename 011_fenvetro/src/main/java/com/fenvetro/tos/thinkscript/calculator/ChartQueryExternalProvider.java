/*
 * Sits between a script and its real external subscriber and decides, from the chart query state,
 * whether a feed subscription is passed on now, held back or replayed later. When no query is
 * needed, or once all is processed, adds and removes go through at once with a per-subscription
 * count, so the real subscriber sees only the first add and the last remove. While a query is
 * required or requested, new subscriptions are held in the ignored set. When the answer arrives
 * they move to the backlog, which also takes any later adds until processBacklogSubscriptions
 * forwards them all and switches to the processed state. The sets and counts are guarded by
 * localLock, while the state itself is atomic and changes by compareAndSet.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.tos.thinkscript.qd.ExternalSubscriber;
import com.fenvetro.tos.thinkscript.qd.subscription.ISubscription;
import com.fenvetro.util.IdentityHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that provides decorator logic on top of {@link ExternalSubscriber}.
 *
 * It is used in order to process chart query to QD with possibility of grabbing backlog feed subscriptions for script
 * and processing them later when callback with chart query response arrive.
 *
 * After the chart query response arrives, backlog subscriptions are processed.
 */
public class ChartQueryExternalProvider implements ExternalSubscriber {

    private final ExternalSubscriber realSubscriber;
    private final AtomicReference<ChartQueryState> state = new AtomicReference<>(ChartQueryState.QUERY_NOT_INITIALIZED);

    /**
     * Both held sets compare subscriptions by identity, while the count map keys them by equals
     * and hashCode.
     */
    private final Set<ISubscription> ignoredSubscriptions = new IdentityHashSet<>();
    private final Set<ISubscription> backlogSubscriptions = new IdentityHashSet<>();
    /**
     * Reference counts for subscriptions already passed to the real subscriber. They survive
     * clear, so counts from one cycle carry into the next.
     */
    private final Map<ISubscription, AtomicLong> subscriptionsAmount = new HashMap<>();
    private final Object localLock = new Object();

    public ChartQueryExternalProvider(ExternalSubscriber realSubscriber) {
        this.realSubscriber = realSubscriber;
    }

    @Override
    public void addToExternalSubscription(ISubscription subscription) {
        synchronized (localLock) {
            switch (state.get()) {
                case ALL_PROCESSED:
                case QUERY_NOT_NEEDED:
                    // Example: adding the same subscription twice gives counts 1 and 2, and only
                    // the first add is forwarded.
                    if (addSubscription(subscription) == 1)
                        realSubscriber.addToExternalSubscription(subscription);

                    assert backlogSubscriptions.isEmpty();
                    assert ignoredSubscriptions.isEmpty();

                    break;
                case QUERY_ANSWER_RECEIVED:
                    // Held subscriptions are not counted until processBacklogSubscriptions replays
                    // them.
                    assert !backlogSubscriptions.contains(subscription);
                    backlogSubscriptions.add(subscription);
                    break;

                case QUERY_REQUIRED:
                case QUERY_REQUESTED:
                    assert !ignoredSubscriptions.contains(subscription);
                    ignoredSubscriptions.add(subscription);
                    break;
                case CLOSED:
                default:
                    throw new IllegalStateException("Can't process on closed state");
            }
        }
    }

    @Override
    public void removeFromExternalSubscription(ISubscription subscription) {
        synchronized (localLock) {
            switch (state.get()) {
                case ALL_PROCESSED:
                case QUERY_NOT_NEEDED:
                    // An untracked subscription also yields 0, so its removal is still passed to
                    // the real subscriber. After two adds, removing twice gives counts 1 then 0,
                    // and only the second removal is forwarded.
                    if (removeSubscription(subscription) == 0)
                        realSubscriber.removeFromExternalSubscription(subscription);
                    break;
                case QUERY_ANSWER_RECEIVED:
                    // In this state only the held sets are touched; counts from earlier forwarded
                    // adds are left unchanged.
                    ignoredSubscriptions.remove(subscription);
                    backlogSubscriptions.remove(subscription);
                    break;

                case QUERY_REQUIRED:
                case QUERY_REQUESTED:
                    // Here a subscription can be both held and counted from an earlier cycle, so
                    // it is dropped from the held set and its count is also decremented.
                    ignoredSubscriptions.remove(subscription);
                    if (removeSubscription(subscription) == 0)
                        realSubscriber.removeFromExternalSubscription(subscription);

                    assert backlogSubscriptions.isEmpty();
                    break;
                case CLOSED:
                default:
                    throw new IllegalStateException("Can't process on closed state");
            }
        }
    }

    private long addSubscription(ISubscription subscription) {
        return subscriptionsAmount.computeIfAbsent(subscription, c -> new AtomicLong(0))
                .incrementAndGet();
    }

    /**
     * Returns 0 for an unknown subscription without creating a counter, and drops the counter when
     * it reaches 0, so a later add starts again at 1.
     */
    private long removeSubscription(ISubscription subscription) {
        AtomicLong counter = subscriptionsAmount.get(subscription);
        if (counter == null) {
            return 0;
        }

        final long amount = counter.decrementAndGet();
        if (amount == 0) {
            subscriptionsAmount.remove(subscription);
        }

        return amount;
    }

    /**
     * The error message prints the current state held by the reference.
     */
    public void chartQueryRequested() {
        if (!state.compareAndSet(ChartQueryState.QUERY_REQUIRED, ChartQueryState.QUERY_REQUESTED)) {
            throw new IllegalStateException("Can't switch state: " + state);
        }
    }

    public void chartQueryRequired() {
        if (!state.compareAndSet(ChartQueryState.QUERY_NOT_INITIALIZED, ChartQueryState.QUERY_REQUIRED)) {
            throw new IllegalStateException("Can't switch state");
        }
    }

    public void chartQueryNotRequired() {
        if (!state.compareAndSet(ChartQueryState.QUERY_NOT_INITIALIZED, ChartQueryState.QUERY_NOT_NEEDED)) {
            throw new IllegalStateException("Can't switch state");
        }
    }

    /**
     * The closed check happens outside the lock. Both held sets must be empty, or clear throws and
     * the state is not reset; counts are kept either way.
     */
    public void clear() {
        if (state.get() == ChartQueryState.CLOSED) {
            throw new IllegalStateException("Can't process on closed state");
        }
        synchronized (localLock) {
            if (!backlogSubscriptions.isEmpty() || !ignoredSubscriptions.isEmpty()) {
                throw new IllegalStateException("Have not processed subscriptions. Can't clear.");
            }
        }

        state.set(ChartQueryState.QUERY_NOT_INITIALIZED);
    }

    @Override
    public void close() {
        // Subscriptions still in the ignored set are dropped and backlog ones are forwarded first;
        // then the real subscriber is closed, and any later add or remove throws.
        synchronized (localLock) {
            ignoredSubscriptions.clear();
            processBacklogSubscriptions();

            realSubscriber.close();

            state.set(ChartQueryState.CLOSED);
        }
    }

    /**
     * Method that will be invoked as soon as ChartQueryResponse arrives
     */
    public void onChartQueryResponseArrival() {
        synchronized (localLock) {
            // The compareAndSet result is ignored: if the state is not requested it stays as it
            // is, but held subscriptions still move to the backlog.
            state.compareAndSet(ChartQueryState.QUERY_REQUESTED, ChartQueryState.QUERY_ANSWER_RECEIVED);
            assert backlogSubscriptions.isEmpty();
            backlogSubscriptions.addAll(ignoredSubscriptions);
            ignoredSubscriptions.clear();
        }
    }

    public ChartQueryState currentState() {
        return state.get();
    }

    /**
     * The usual paths run from NOT_INITIALIZED through QUERY_REQUIRED, QUERY_REQUESTED and
     * QUERY_ANSWER_RECEIVED to ALL_PROCESSED, or from NOT_INITIALIZED to QUERY_NOT_NEEDED; clear
     * returns to NOT_INITIALIZED and close moves to CLOSED.
     */
    public enum ChartQueryState {
        QUERY_NOT_INITIALIZED,
        QUERY_REQUIRED,
        QUERY_REQUESTED,
        QUERY_NOT_NEEDED,
        QUERY_ANSWER_RECEIVED,
        ALL_PROCESSED,
        CLOSED
    }

    public void processBacklogSubscriptions() {
        synchronized (localLock) {
            // With an empty backlog it returns before touching the state, so the state stays as it
            // was.
            if (backlogSubscriptions.isEmpty())
                return;

            if (state.get() == ChartQueryState.CLOSED) {
                throw new IllegalStateException("Can't process on closed state");
            }

            assert ignoredSubscriptions.isEmpty();

            // Each replayed subscription is counted, and only those reaching a count of 1 are
            // forwarded, so one that is already live from an earlier cycle is not added again.
            backlogSubscriptions.forEach(subscription -> {
                if (addSubscription(subscription) == 1) {
                    realSubscriber.addToExternalSubscription(subscription);
                }
            });
            backlogSubscriptions.clear();
            // A non-empty backlog may only be replayed in the answer-received state; any other
            // state throws after the backlog has already been forwarded and cleared.
            if (!state.compareAndSet(ChartQueryState.QUERY_ANSWER_RECEIVED, ChartQueryState.ALL_PROCESSED)) {
                throw new IllegalStateException("Can't switch state.");
            }
        }
    }
}
