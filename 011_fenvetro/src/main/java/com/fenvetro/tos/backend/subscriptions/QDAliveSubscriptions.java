/*
 * Keeps the set of distributor-subscribed symbols that a filter accepts, and reports changes of
 * that set to a listener. After startup, a SubscriptionProcessor pushes added and removed symbols
 * into processUpdate. revisitAllSubscriptions reruns that path when the filter's verdicts change.
 * All state changes and listener callbacks happen under this object's monitor.
 */
package com.fenvetro.tos.backend.subscriptions;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.tos.util.SubscriptionProcessor;
import com.fenvetro.tos.utilities.StartupTaskManager;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Subscription processor which listens symbols
 * and notifies whether subscription has been added to {@link QDDistributor}
 */
public class QDAliveSubscriptions {
    private static final Logging log = Logging.getLogging(QDAliveSubscriptions.class);

    /**
     * Holds symbols that were accepted and not yet removed; it is touched only inside synchronized
     * methods.
     */
    private final Set<String> aliveSubscriptionsSet = new HashSet<>();

    private final SubscriptionFilter<String> filter;
    private final SubscriptionListener<String> listener;
    private final String processorName;

    private final QDDistributor distributor;
    private final StartupTaskManager taskRunner;
    private SubscriptionProcessor subscriptionProcessor;

    public QDAliveSubscriptions(QDDistributor distributor, StartupTaskManager taskRunner, SubscriptionFilter<String> filter, String processorName, SubscriptionListener<String> listener) {
        this.filter = filter;
        this.processorName = processorName;
        this.distributor = distributor;
        this.taskRunner = taskRunner;
        this.listener = listener;
    }

    public synchronized void startup() {
        subscriptionProcessor = new SubscriptionProcessor(log, processorName, distributor) {
            protected void processSubscriptionUpdate() {
                // Copies are passed because processUpdate removes elements from its toAdd
                // argument.
                QDAliveSubscriptions.this.processUpdate(new HashSet<>(added.subscription), new HashSet<>(removed.subscription));
            }
        };
        taskRunner.runTask(subscriptionProcessor.createTask());
    }

    public synchronized void revisitAllSubscriptions() {
        //Subscription processor hasn't been started yet. Skipping
        if (subscriptionProcessor == null) {
            return;
        }
        // Example: alive is {A,B}, the filter now rejects B, and the processor holds {A,B,C}; C is
        // then reported as added, B as removed, and A is not reported again.
        Set<String> subscriptionsToRemove = this.aliveSubscriptionsSet.stream().filter(sub -> !filter.accept(sub)).collect(Collectors.toSet());
        Set<String> subscriptionsToRevisit = new HashSet<>(subscriptionProcessor.getSubscription());

        processUpdate(subscriptionsToRevisit, subscriptionsToRemove);
    }

    private synchronized void processUpdate(Set<String> toAdd, Set<String> toRemove) {
        // A symbol that appears in both sets counts as a removal.
        toAdd.removeAll(toRemove);
        Set<String> toInformAdd = new HashSet<>();

        for (String s : toAdd) {
            // add returns false for symbols already alive, so only new ones are reported; rejected
            // symbols are skipped here, not removed.
            if (filter.accept(s) && aliveSubscriptionsSet.add(s)) {
                toInformAdd.add(s);
            }
        }

        toRemove.forEach(aliveSubscriptionsSet::remove);

        toInformAdd.forEach(listener::onSubscription);
        // Every symbol in toRemove is reported, whether or not it was alive, and only after all
        // additions.
        toRemove.forEach(listener::onUnsubscription);
    }
}
