/*
 * Holds an unmodifiable view of subscription requests. The view is not a copy, so later changes to
 * the passed list still show through it.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.collector;

import java.util.Collections;
import java.util.List;

public class SubscriptionCollection {
    private final List<SubscriptionRequest> request;

    public SubscriptionCollection(List<SubscriptionRequest> request) {
        this.request = Collections.unmodifiableList(request);
    }

    public List<SubscriptionRequest> getRequest() {
        return request;
    }
}
