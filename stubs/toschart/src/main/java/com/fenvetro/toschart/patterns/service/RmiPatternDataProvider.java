// Stand-in for the chart engine (com.fenvetro.toschart): pattern search results from the server.
package com.fenvetro.toschart.patterns.service;

import com.fenvetro.rmi.RMIClient;

/**
 * Asks the server for pattern search results through the remote-call client.
 */
public class RmiPatternDataProvider implements PatternDataProvider {
    private final RMIClient client;

    public RmiPatternDataProvider(RMIClient client) {
        this.client = client;
    }
}
