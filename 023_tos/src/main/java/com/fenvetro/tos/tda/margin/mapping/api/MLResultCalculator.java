package com.fenvetro.tos.tda.margin.mapping.api;

import com.ameritrade.jasom.margins.service.domain.MarginResult;

/**
 * This is a single abstract method interface, so a lambda or method reference can implement it.
 */
public interface MLResultCalculator {
    /**
     * Gets the actual MarginResult after calling the ML service with the given parameters.
     * @return result of the ML margin calculation
     */
    MarginResult getResult();
}
