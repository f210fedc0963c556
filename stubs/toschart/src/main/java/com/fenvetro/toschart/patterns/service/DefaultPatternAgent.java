// Stand-in for the chart engine (com.fenvetro.toschart): one chart's requests to the pattern search.
package com.fenvetro.toschart.patterns.service;

/**
 * The pattern search requests of one chart, which its {@link PatternService} schedules.
 */
public class DefaultPatternAgent implements PatternAgent {
    private volatile boolean closed;

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
