package com.fenvetro.margining.impl.scenario;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;

import java.io.Serializable;

/**
 * Chooses the scenario that decides the margin of a scenario based result.
 */
public abstract class WorstRiskSelector implements Serializable {
    private static final long serialVersionUID = 1L;

    protected ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context;

    public void initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context) {
        this.context = context;
    }

    /**
     * @return index of the worst scenario.
     */
    public abstract int getWorstRiskIndex(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
        RisklessStrategy risklessStrategy);
}
