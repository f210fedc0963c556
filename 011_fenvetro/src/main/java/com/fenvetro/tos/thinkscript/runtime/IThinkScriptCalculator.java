package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.exceptions.TSException;

/**
 * Computes script values by name. Past and future offsets describe how many bars around the
 * current one are needed.
 */
public interface IThinkScriptCalculator {
    /**
     * Throws TSException when the value cannot be produced.
     */
    double getValueOrException(String name) throws TSException;

    /**
     * Returns the past offset for this calculator: how many bars before the current one
     * are required for the calculation.
     *
     * @return past offset
     */
    int getPastOffset();

    /**
     * Returns the future offset for this calculator: how many bars after the current one
     * are required for the calculation.
     *
     * @return future offset
     */
    int getFutureOffset();

    /**
     * Returns the total number of bars required for this calculator.
     *
     * @return the total number of bars.
     */
    int getDesirableBarCount();
}
