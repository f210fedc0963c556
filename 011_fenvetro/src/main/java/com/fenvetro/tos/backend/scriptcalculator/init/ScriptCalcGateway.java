/*
 * Accepts string subscriptions and hands them to a limited delayed processor that orders
 * unsubscriptions ahead of subscriptions; when the processor releases a request, the script text
 * is turned into an entity by the builder and added to the calculation node under the same string
 * key. Removals go to the node by key.
 */
package com.fenvetro.tos.backend.scriptcalculator.init;

import com.fenvetro.logging.Logging;
import com.fenvetro.monitoring.MetricRegistry;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.ScriptCalculatorEntity;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationNode;
import com.fenvetro.tos.backend.scriptcalculator.utils.Listener;
import com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions.DelayedSubscriptionOrder;
import com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions.LimitedOrderedDelayedSubscriptionProcessor;
import com.fenvetro.tos.backend.scriptcalculator.utils.subscriptions.SubscriptionHost;
import com.fenvetro.tos.backend.subscriptions.SubscriptionListener;

import java.util.concurrent.Executor;

/**
 * ScriptCalcGateway converts string-based subscription request to {@link ScriptCalculatorEntity} and then sends
 * it to the {@link CalculationNode}.
 */
public class ScriptCalcGateway implements SubscriptionListener<String> {
    private static final Logging log = Logging.getLogging(ScriptCalcGateway.class);

    private final LimitedOrderedDelayedSubscriptionProcessor<String, Object> delayedHost;

    /**
     * One shared instance is passed on both subscribe and unsubscribe, so each key's pair of calls
     * carries the same listener.
     */
    private final Listener<String, Object> fakeListener = new FakeListener();

    public ScriptCalcGateway(
        CalculationNode scheduler, ScriptCalculatorEntityBuilder builder, Executor pool, int amountOfProcessors,
        int maximumAmountOfRequests, MetricRegistry metricRegistry
    ) {
        // The node and builder are wrapped into the host that the processor calls back once a
        // queued request is released.
        final SubscriptionBuilder subscriptionBuilder = new SubscriptionBuilder(scheduler, builder);
        this.delayedHost = new LimitedOrderedDelayedSubscriptionProcessor<>(
            subscriptionBuilder, DelayedSubscriptionOrder.UNSUBSCRIPTION_FIRST, pool, amountOfProcessors,
            maximumAmountOfRequests, metricRegistry
        );
    }

    @Override
    public void onSubscription(final String subscription) {
        final int subscriptionLimit = delayedHost.getSubscriptionLimit();
        final int totalAmountOfSubscribed = delayedHost.getTotalAmountOfSubscribed();
        final int queueLength = delayedHost.getSubcriptionQueueSize();

        // The check only logs: with a limit of 100 and 120 already subscribed, the request is
        // still queued and may wait, but this method does not reject it.
        if (subscriptionLimit < totalAmountOfSubscribed) {
            log.warn(
                "Subscription [" + subscription + "] probably will be delayed. Total amount of subscriptions: " +
                    totalAmountOfSubscribed + ", subscription cap: " + subscriptionLimit + ", queue length: " + queueLength
            );
        }

        delayedHost.subscribe(subscription, fakeListener);
    }

    @Override
    public void onUnsubscription(final String subscription) {
        delayedHost.unsubscribe(subscription, fakeListener);
    }

    public int getSubscriptionLimit() {
        return delayedHost.getSubscriptionLimit();
    }

    /**
     * Delegates to the processor; the warning in onSubscription compares against whatever value is
     * current.
     */
    public void setSubscriptionLimit(final int value) {
        delayedHost.setSubscriptionLimit(value);
    }

    private static class SubscriptionBuilder implements SubscriptionHost<String, Object> {
        private final CalculationNode node;
        private final ScriptCalculatorEntityBuilder builder;

        private SubscriptionBuilder(final CalculationNode node, final ScriptCalculatorEntityBuilder builder) {
            this.node = node;
            this.builder = builder;
        }

        @Override
        public void subscribe(final String subscription, final Listener<String, Object> listener) {
            // Any failure while building or adding is logged and swallowed, so one bad script does
            // not propagate back into the processor that called this host.
            try {
                final ScriptCalculatorEntity entity = builder.build(subscription);
                // A null entity means the builder already logged why the script was rejected;
                // nothing is added, so a later unsubscribe removes a key the node never had.
                if (entity != null) {
                    node.add(subscription, entity);
                }
            } catch (final Throwable t) {
                log.error("Error during bundle creation", t);
            }
        }

        @Override
        public void unsubscribe(final String subscription, final Listener<String, Object> listener) {
            node.remove(subscription);
        }
    }

    /**
     * Ignores every update; it exists only because the processor API needs a listener.
     */
    private static class FakeListener implements Listener<String, Object> {
        @Override
        public void onUpdate(final String subscription, final Object update) {
            // do nothing
        }
    }

}
