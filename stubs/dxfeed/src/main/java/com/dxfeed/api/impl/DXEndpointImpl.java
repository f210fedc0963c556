// Stand-in for com.dxfeed.api.impl.DXEndpointImpl of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.api.impl;

import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.fenvetro.qd.QDCollector;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * An endpoint over the given quote-data collectors, whose feed the client's code attaches its
 * subscriptions to. This stand-in turns no records of the collectors into events.
 */
public class DXEndpointImpl extends DXEndpoint {
    private final Role role;
    private final List<QDCollector> collectors;
    private final DXFeed feed = new DXFeed() {
    };
    private volatile Executor executor = Runnable::run;

    public DXEndpointImpl(Role role, QDCollector... collectors) {
        this.role = role;
        this.collectors = Collections.unmodifiableList(Arrays.asList(collectors.clone()));
    }

    @Override
    public DXEndpointImpl executor(Executor executor) {
        this.executor = executor;
        return this;
    }

    @Override
    public DXFeed getFeed() {
        return feed;
    }

    @Override
    public String toString() {
        return "DXEndpoint{" + role + ", " + collectors + "}";
    }
}
