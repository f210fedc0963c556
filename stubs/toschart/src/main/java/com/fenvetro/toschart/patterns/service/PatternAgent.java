// Stand-in for the chart engine (com.fenvetro.toschart): one chart's link to the pattern search.
package com.fenvetro.toschart.patterns.service;

public interface PatternAgent {
    /**
     * Ends the chart's pattern requests; the agent is not used after this.
     */
    void close();
}
