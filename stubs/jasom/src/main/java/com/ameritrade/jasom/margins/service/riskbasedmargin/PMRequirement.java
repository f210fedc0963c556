// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.riskbasedmargin;

import java.io.Serializable;

/**
 * The portfolio margin scenarios a component was margined with: price moves as fractions of the
 * underlying's price, and the moves to the expected price range bounds.
 */
public class PMRequirement implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double[] scenarios;
    private final double[] eprScenarios;

    public PMRequirement(double[] scenarios, double[] eprScenarios) {
        this.scenarios = scenarios.clone();
        this.eprScenarios = eprScenarios == null ? new double[0] : eprScenarios.clone();
    }

    /**
     * @param epr the expected price range moves instead of the regular ones.
     */
    public double[] getScenarios(boolean epr) {
        return (epr ? eprScenarios : scenarios).clone();
    }
}
