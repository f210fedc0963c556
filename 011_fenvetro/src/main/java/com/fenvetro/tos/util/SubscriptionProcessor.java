package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Follows the symbols a distributor is subscribed to. The task it creates listens to the
 * distributor; each time symbols are added or removed they are put into {@link #added} and
 * {@link #removed} and {@link #processSubscriptionUpdate()} is called, under this object's lock.
 */
public abstract class SubscriptionProcessor {
    private final Logging log;
    private final String name;
    private final QDDistributor distributor;
    private final Set<String> subscription = new HashSet<>();

    /**
     * The symbols added by the change being processed.
     */
    protected final Change added = new Change();
    /**
     * The symbols removed by the change being processed.
     */
    protected final Change removed = new Change();

    protected SubscriptionProcessor(Logging log, String name, QDDistributor distributor) {
        this.log = log;
        this.name = name;
        this.distributor = distributor;
    }

    /**
     * Called with the symbols of a change in {@link #added} and {@link #removed}.
     */
    protected abstract void processSubscriptionUpdate();

    /**
     * Returns the task that starts following the distributor's subscription.
     */
    public Runnable createTask() {
        return () -> {
            log.info(name + ": following subscription");
            distributor.getAddedSubscriptionProvider().setSubscriptionListener(provider -> update(provider, added));
            distributor.getRemovedSubscriptionProvider().setSubscriptionListener(provider -> update(provider, removed));
        };
    }

    /**
     * Returns a copy of the symbols subscribed now.
     */
    public synchronized Set<String> getSubscription() {
        return Collections.unmodifiableSet(new HashSet<>(subscription));
    }

    private synchronized void update(SubscriptionProvider provider, Change change) {
        added.subscription.clear();
        removed.subscription.clear();
        provider.retrieveSubscription(change);
        if (change == added)
            subscription.addAll(added.subscription);
        else
            subscription.removeAll(removed.subscription);
        if (!change.subscription.isEmpty())
            processSubscriptionUpdate();
    }

    @Override
    public String toString() {
        return "SubscriptionProcessor[" + name + "]";
    }

    /**
     * The symbols of one side of a change.
     */
    protected static class Change implements SubscriptionVisitor {
        public final Set<String> subscription = new HashSet<>();

        @Override
        public boolean hasCapacity() {
            return true;
        }

        @Override
        public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
            subscription.add(record.getScheme().getCodec().decode(cipher, symbol));
        }
    }
}
