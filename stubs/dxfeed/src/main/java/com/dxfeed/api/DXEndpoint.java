// Stand-in for com.dxfeed.api.DXEndpoint of the outside dxFeed API, which no registry serves.
package com.dxfeed.api;

import java.util.concurrent.Executor;

/**
 * The end of a connection to market data, which hands out its feed.
 */
public abstract class DXEndpoint {
    /**
     * What an endpoint is for.
     */
    public enum Role {
        /**
         * Receives market data through its feed.
         */
        FEED
    }

    /**
     * Sets the executor that the feed tells its listeners on.
     *
     * @return this endpoint
     */
    public abstract DXEndpoint executor(Executor executor);

    public abstract DXFeed getFeed();
}
