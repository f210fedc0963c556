package com.fenvetro.margining;

import java.io.Serializable;

/**
 * Decides which working orders need no buying power in a scenario, such as orders that only close
 * positions or that lose to a worse order of their cancel group.
 */
public abstract class RisklessStrategy implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * @param scenarioIndex the risk scenario the decision is made for.
     * @return true if the order needs no buying power in the scenario.
     */
    public abstract boolean isRiskless(MarginableOrder order, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex);
}
