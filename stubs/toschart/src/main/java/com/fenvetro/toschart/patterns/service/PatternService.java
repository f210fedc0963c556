// Stand-in for the chart engine (com.fenvetro.toschart): the pattern search shared by the charts.
package com.fenvetro.toschart.patterns.service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the charts' pattern agents against one data provider. Subclasses decide whether an agent is
 * scheduled at all.
 */
public class PatternService {
    private final PatternDataProvider provider;
    private final Set<DefaultPatternAgent> scheduledAgents = ConcurrentHashMap.newKeySet();

    public PatternService(PatternDataProvider provider) {
        this.provider = provider;
    }

    /**
     * Schedules the agent's requests; the stand-in keeps the agent among the scheduled ones.
     */
    protected void scheduleAgentProcessing(DefaultPatternAgent agent) {
        scheduledAgents.removeIf(DefaultPatternAgent::isClosed);
        scheduledAgents.add(agent);
    }

    /**
     * A new agent for one chart, scheduled at once.
     */
    public PatternAgent createAgent() {
        DefaultPatternAgent agent = new DefaultPatternAgent();
        scheduleAgentProcessing(agent);
        return agent;
    }
}
