package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

/**
 * Interface represents entity that has its own Delta, Gamma, Theta, and Vega values.
 */
public interface GreeksEntity extends MulticurrencyEntity {

    /**
     * Values come from the entity itself, as the interface comment says.
     */
    double getDelta();

    double getGamma();

    double getTheta();

    double getVega();
}
