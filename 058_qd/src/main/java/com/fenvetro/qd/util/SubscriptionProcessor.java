package com.fenvetro.qd.util;

import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;

import java.util.concurrent.Executor;

/**
 * Hands the subscription changes of a distributor to its subclass: each time the distributor's
 * added or removed subscription has something to retrieve, it is retrieved on the executor and
 * passed on as a source.
 */
public abstract class SubscriptionProcessor {
    private final Executor executor;
    private final QDContract contract;

    /**
     * @param contract the kind of the collector whose distributor is processed
     */
    protected SubscriptionProcessor(Executor executor, QDContract contract) {
        this.executor = executor;
        this.contract = contract;
    }

    /**
     * Starts listening to the distributor's subscription changes; changes made before are processed
     * at once.
     */
    public void startProcessing(QDDistributor distributor) {
        distributor.getAddedSubscriptionProvider().setSubscriptionListener(listener(true));
        distributor.getRemovedSubscriptionProvider().setSubscriptionListener(listener(false));
    }

    private SubscriptionListener listener(boolean added) {
        return provider -> executor.execute(() -> process(provider, added));
    }

    private void process(SubscriptionProvider provider, boolean added) {
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        provider.retrieveSubscription(buffer);
        if (!buffer.isEmpty()) {
            if (added)
                processAddedSubscription(buffer);
            else
                processRemovedSubscription(buffer);
        }
        buffer.release();
    }

    protected abstract void processAddedSubscription(RecordSource source);

    protected abstract void processRemovedSubscription(RecordSource source);

    @Override
    public String toString() {
        return "SubscriptionProcessor[" + contract + "]";
    }
}
