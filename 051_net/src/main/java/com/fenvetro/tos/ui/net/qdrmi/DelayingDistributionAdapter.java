/*
 * Holds back subscription providers until onAuthentication is called, then passes the held ones to
 * the base adapter in arrival order. Providers that arrive after that go straight through. A
 * non-null list means providers are still being held, and null means they have been released. Each
 * call records its duration in one of two histograms, depending on whether the provider was passed
 * on or queued.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.qtp.DistributorAdapter;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.util.Histogram;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription factory which is used while client don't have a status OK. It delays an initial
 * subscription and apply it in case when application came in OK status.
 */
public class DelayingDistributionAdapter extends DistributorAdapter {
    public static final String SUBSCR_DELAYED_HISTO_NAME = "DelayingDistributionAdapter.subscription_delayed";
    public static final String SUBSCR_AVAILABLE_HISTO_NAME = "DelayingDistributionAdapter.subscription_available";

    private List<SubscriptionProvider> delayedSubscription = new ArrayList<>();

    public DelayingDistributionAdapter(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter, QDStats stats) {
        super(ticker, stream, history, filter, stats);
    }

    @Override
    public void subscriptionAvailable(SubscriptionProvider provider) {
        long start = System.currentTimeMillis();
        // The unlocked null check lets calls after release skip the lock. The check inside the
        // lock covers a release that happens between the two checks.
        if (delayedSubscription != null) {
            synchronized (this) {
                if (delayedSubscription == null) {
                    super.subscriptionAvailable(provider);
                    Histogram.addValue(SUBSCR_AVAILABLE_HISTO_NAME, System.currentTimeMillis() - start);
                } else {
                    delayedSubscription.add(provider);
                    Histogram.addValue(SUBSCR_DELAYED_HISTO_NAME, System.currentTimeMillis() - start);
                }
            }
        } else {
            super.subscriptionAvailable(provider);
            Histogram.addValue(SUBSCR_AVAILABLE_HISTO_NAME, System.currentTimeMillis() - start);
        }
    }

    public void onAuthentication() {
        synchronized (this) {
            if (delayedSubscription != null) {
                for (SubscriptionProvider provider : delayedSubscription) {
                    super.subscriptionAvailable(provider);
                }
            }
            // Setting null inside the lock stops the delaying permanently, so a second call finds
            // null and does nothing.
            delayedSubscription = null;
        }
    }
}
