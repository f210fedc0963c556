// Stand-in for com.dxfeed.ondemand.impl.MarketDataToken of the outside dxFeed API, which no
// registry serves.
package com.dxfeed.ondemand.impl;

import java.io.Serializable;

/**
 * Admits to the market data on demand service for a while: tells whether the service is active, the
 * span of time it holds data for and the address it serves that data at.
 */
public class MarketDataToken implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean serviceActive;
    private final long serviceMinTime;
    private final long serviceMaxTime;
    private final String serviceAddress;

    public MarketDataToken(boolean serviceActive, long serviceMinTime, long serviceMaxTime, String serviceAddress) {
        this.serviceActive = serviceActive;
        this.serviceMinTime = serviceMinTime;
        this.serviceMaxTime = serviceMaxTime;
        this.serviceAddress = serviceAddress;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    /**
     * Returns the earliest time, in milliseconds, that the service holds data for.
     */
    public long getServiceMinTime() {
        return serviceMinTime;
    }

    /**
     * Returns the latest time, in milliseconds, that the service holds data for.
     */
    public long getServiceMaxTime() {
        return serviceMaxTime;
    }

    /**
     * Returns the address (http) the service answers at.
     */
    public String getServiceAddress() {
        return serviceAddress;
    }

    @Override
    public String toString() {
        return "MarketDataToken{active=" + serviceActive + ", " + serviceMinTime + ".." + serviceMaxTime + ", " +
            serviceAddress + "}";
    }
}
