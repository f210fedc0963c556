package com.fenvetro.tos.backend.scriptcalculator.scheduler;

/**
 * Lifecycle of a calculation entity. Transitions are guarded by CalculationEntityStateHolder.
 */
public enum EntityState {
    IDLE,
    PROCESSING,
    NEED_TO_BE_RESOLVED,
    // Compiling must be performed for script of current entity
    NEED_TO_BE_COMPILED,
    // Initializing must be done for current entity
    NEED_TO_BE_INITIALIZED,
    // Waiting for data to calculate
    WAITING_FOR_DATA,
    // Waiting for self to calculate
    WAITING_FOR_CALCULATION,
    CALCULATING,
    CALCULATED,
    // Notifies, that overall script is not correct and not calculable.
    NON_CALCULATION_ERROR,
    /**
     * Once CLOSED, forceChange makes no further changes.
     */
    CLOSED,
    TERMINATION_REQUEST,
    TERMINATED
}
